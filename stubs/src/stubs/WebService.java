/*
 * Stand-in for the app's web service, which can't be had here: a small HTTP server on this machine
 * (JDK com.sun.net.httpserver + Gson). It answers every endpoint the app posts to at
 * R.string.webservice + name with the JSON of the app.model class the caller parses, keeps its
 * records in memory, loaded at start from a data file (stubs/data.json, or the path given), stores
 * what the app sends and computes each answer from its records.
 *
 * Run alone: java -cp "target/test-classes:$(cat target/test-classpath.txt)" stubs.WebService [port] [data file]
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

public class WebService {

    public static final int PORT = 8089;
    public static final String DATA = "stubs/data.json";

    private final HttpServer server;
    /** The records: table name → array of objects whose values are strings. */
    private final JsonObject db;
    private final Map<String, Function<Map<String, String>, JsonObject>> endpoints = new HashMap<>();
    private final Random random = new Random();
    private final String dataFile;

    public WebService(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);

        endpoints.put("agent_registration", this::agentRegistration);
        endpoints.put("agent_registration_verify", this::agentRegistrationVerify);
        endpoints.put("agent_login_otp", this::agentLoginOtp);
        endpoints.put("agent_login", this::agentLogin);
        endpoints.put("client_login", this::clientLogin);
        endpoints.put("client_members", this::clientMembers);
        endpoints.put("client_policies", this::clientPolicies);
        endpoints.put("client_policy_view", this::clientPolicyView);
        endpoints.put("client_task_list", this::clientTaskList);
        endpoints.put("client_task_add", this::clientTaskAdd);
        endpoints.put("agent_lic_prospect_add", f -> store("prospects", "pros_id", f, "Prospect"));
        endpoints.put("agent_lic_prospect_search", this::prospectSearch);
        endpoints.put("agent_lic_prospect_meetings", f -> page(withProspect(where("meetings", "agentid", get(f, "agentid")), f), f));
        endpoints.put("agent_lic_prospect_calls", f -> page(withProspect(where("calls", "agentid", get(f, "agentid")), f), f));
        endpoints.put("agent_lic_prospect_meeting_add", f -> saveUnderProspect("meetings", "meet_id", f, "Meeting"));
        endpoints.put("agent_lic_prospect_call_add", f -> saveUnderProspect("calls", "call_id", f, "Call"));
        endpoints.put("employee", this::employees);
        endpoints.put("employee_login", this::employeeLogin);
        endpoints.put("task_add", this::taskAdd);
        endpoints.put("task_list", this::taskList);
        endpoints.put("today_task_list", f -> page(tasks(where("tasks", "agentid", get(f, "agentid"), "assign_date", today())), f));
        endpoints.put("emp_task_list", f -> page(tasks(where("tasks", "assign_to", get(f, "empid"))), f));
        endpoints.put("task_reply_list", this::replyList);
        endpoints.put("task_detail_add", this::replyAdd);
        endpoints.put("agent_target_add", this::targetAdd);
        endpoints.put("agent_target_achieve_add", this::achievementAdd);
        endpoints.put("agent_target_achieves", this::targetAchieves);
        endpoints.put("agent_target_achieve_delete", this::achievementDelete);
        endpoints.put("birthday_report", this::birthdays);
        endpoints.put("anniversary_report", this::anniversaries);
        endpoints.put("poster_list", this::posters);
        endpoints.put("message_list", f -> page(where("messages", "poster_id", get(f, "poster_id")), f));
        endpoints.put("profilevideo", this::profileVideo);
        endpoints.put("agent_gic_policies", f -> page(where("gic_policies", "agentid", get(f, "agentid")), f));
        endpoints.put("gic_premium_due_report_by_group_name_ws", this::gicGroupDue);
        endpoints.put("agent_commission_report", this::commissionReport);
        endpoints.put("agencyList", this::agencyList);
        endpoints.put("lic_online_download", this::onlineDownload);
        endpoints.put("lic_online_mobile_update", this::onlineMobileUpdate);
        endpoints.put("agent_lic_policies_search", this::memberSearch);
        endpoints.put("agent_lic_member_policies", this::memberPolicies);
        endpoints.put("agent_lic_policy_view", f -> clientPolicyView(f));
        endpoints.put("agent_lic_policy_no_search", this::policyNumberSearch);
        endpoints.put("agent_lic_policies_register", this::policyRegister);
        endpoints.put("agent_customer_search", this::customerSearch);
        endpoints.put("lic_group_chart", this::groupChart);
        endpoints.put("dummy_form_list", f -> page(where("dummy_forms", "created_by", get(f, "agentid")), f));
        endpoints.put("dummy_form_view", f -> view("dummy_forms", "dfid", f));
        endpoints.put("dummy_form_add", f -> store("dummy_forms", "dfid", f, "Proposal form"));
        endpoints.put("dummy_form_delete", this::dummyFormDelete);
        endpoints.put("dummy_form_family_member_list", f -> page(where("family_members", "clientid", get(f, "clientid")), f));
        endpoints.put("dummy_form_family_member_view", f -> view("family_members", "fmid", f));
        endpoints.put("dummy_form_family_member_add", f -> store("family_members", "fmid", f, "Family member"));
        endpoints.put("dummy_form_family_member_delete", f -> delete("family_members", "fmid", f, "Family member"));
        endpoints.put("dummy_form_previous_policy_list", f -> page(where("previous_policies", "clientid", get(f, "clientid")), f));
        endpoints.put("dummy_form_previous_policy_view", f -> view("previous_policies", "pdid", f));
        endpoints.put("dummy_form_previous_policy_add", f -> store("previous_policies", "pdid", f, "Previous policy"));
        endpoints.put("dummy_form_previous_policy_delete", f -> delete("previous_policies", "pdid", f, "Previous policy"));
        endpoints.put("lic_premium_due_report", f -> page(dues(f, false), f));
        endpoints.put("premium_outstanding", f -> page(outstanding(f), f));
        endpoints.put("lic_premium_due_group_search", f -> page(heads(dues(f, false), f, "full_name"), f));
        endpoints.put("lic_premium_due_group_code_search", f -> page(heads(dues(f, false), f, "group_head_name_id"), f));
        endpoints.put("lic_premium_outstanding_group_search", f -> page(heads(dues(f, true), f, "full_name"), f));
        endpoints.put("lic_premium_outstanding_group_code_search", f -> page(heads(dues(f, true), f, "group_head_name_id"), f));
        endpoints.put("policy_lapsed", f -> page(heads(lapsed(f), f, "full_name"), f));
        endpoints.put("lic_premium_due_report_by_group_name", f -> letter(group(dues(f, false), f), f, "Premium Due"));
        endpoints.put("policy_lapsed_by_groupcode", f -> letter(group(dues(f, false), f), f, "Premium Due"));
        endpoints.put("lic_premium_due_report_by_group_name_ws", f -> letter(group(dues(f, false), f), f, "Premium Due"));
        endpoints.put("lic_premium_outstanding_by_group_name_ws", f -> letter(group(dues(f, true), f), f, "Premium Outstanding"));
        endpoints.put("lic_policy_lapsed_report_by_group_name_ws", f -> letter(group(lapsed(f), f), f, "Policy Lapsed"));
    }

    public static void main(String[] args) throws IOException {
        WebService ws = new WebService(args.length > 0 ? Integer.parseInt(args[0]) : PORT,
                args.length > 1 ? args[1] : DATA);
        ws.start();
        System.out.println("web service stand-in on http://127.0.0.1:" + ws.server.getAddress().getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of one table (created empty when the data file has none). */
    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        if (name.startsWith("posters/") || name.startsWith("videos/")) {
            // posters' images and videos: files beside the data file
            java.nio.file.Path file = Paths.get(dataFile).resolveSibling(name);
            byte[] image = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            ex.getResponseHeaders().add("Content-Type", name.startsWith("posters/") ? "image/png" : "video/mp4");
            ex.sendResponseHeaders(image.length == 0 ? 404 : 200, image.length == 0 ? -1 : image.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        Map<String, String> form = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), form);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        Function<Map<String, String>, JsonObject> endpoint = endpoints.get(name);
        JsonObject reply;
        synchronized (this) {
            reply = endpoint == null ? reply(0, "No such service: " + name) : endpoint.apply(form);
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String s, Map<String, String> form) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- shared shapes -------------------------------------------------------------------

    /** success and a message that every model can read (title or description). */
    static JsonObject reply(int success, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("title", text);
        message.addProperty("description", text);
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.add("message", message);
        return o;
    }

    static String get(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    static String str(JsonObject record, String key) {
        JsonElement e = record.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The first record of the table whose key holds the value, or null. */
    JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The records of the table whose keys hold the given values (key, value, key, value …). */
    JsonArray where(String table, String... keyValues) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : table(table)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                match &= str(e.getAsJsonObject(), keyValues[i]).equals(keyValues[i + 1]);
            }
            if (match) {
                rows.add(e);
            }
        }
        return rows;
    }

    static final int PAGE = 10;

    /** One page of rows from the form's sindex: data, the next sindex and is_more. */
    static JsonObject page(JsonArray rows, Map<String, String> form) {
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(get(form, "sindex")));
        } catch (NumberFormatException ignored) {
            // absent: the first page
        }
        JsonArray data = new JsonArray();
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            data.add(rows.get(i));
        }
        JsonObject o = found(data, "No record found.");
        o.addProperty("sindex", from + data.size());
        o.addProperty("is_more", from + data.size() < rows.size() ? 1 : 0);
        return o;
    }

    /** The rows as data: success 1, or 0 with the message when there are none. */
    static JsonObject found(JsonArray rows, String none) {
        JsonObject o = reply(rows.size() == 0 ? 0 : 1, rows.size() == 0 ? none : "");
        o.add("data", rows);
        return o;
    }

    /** A copy of the record with only the given keys. */
    static JsonObject pick(JsonObject record, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, str(record, k));
        }
        return o;
    }

    /** Stores the form's keys in the record with the id, or in a new one when the id is absent. */
    JsonObject save(String table, String idKey, Map<String, String> form, String... keys) {
        JsonObject record = get(form, idKey).isEmpty() ? null : find(table, idKey, get(form, idKey));
        if (record == null) {
            record = new JsonObject();
            record.addProperty(idKey, nextId(table, idKey));
            table(table).add(record);
        }
        for (String k : keys) {
            if (form.containsKey(k)) {
                record.addProperty(k, get(form, k));
            }
        }
        return record;
    }

    public static String today() {
        return java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** One more than the largest numeric id of the table. */
    String nextId(String table, String key) {
        long max = 0;
        for (JsonElement e : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), key)));
            } catch (NumberFormatException ignored) {
                // ids from the data file need not be numbers
            }
        }
        return String.valueOf(max + 1);
    }

    /** A new one-time code for the agent; sending it by SMS can't be had here, so it is logged. */
    private void newOtp(JsonObject agent) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        agent.addProperty("otp", otp);
        System.out.println("[web service stand-in] OTP for " + str(agent, "agent_mobile_no") + ": " + otp);
    }

    // ---- agent accounts ------------------------------------------------------------------

    private JsonObject agentRegistration(Map<String, String> form) {
        String mobile = get(form, "agent_mobile_no");
        if (find("agents", "agent_mobile_no", mobile) != null) {
            return resend(reply(0, "This mobile number is already registered."), 0);
        }
        JsonObject agent = new JsonObject();
        agent.addProperty("agentid", nextId("agents", "agentid"));
        for (String key : new String[] {"agent_name", "agent_mobile_no", "agent_email_id", "agent_address",
                "agent_city", "agent_state", "agent_branch_code", "agent_agency_code", "agent_agency_password",
                "agent_dob", "fcmid"}) {
            agent.addProperty(key, get(form, key));
        }
        agent.addProperty("verified", "0");
        newOtp(agent);
        table("agents").add(agent);
        return resend(reply(1, "Registered. An OTP has been sent to " + mobile + "."), 0);
    }

    private static JsonObject resend(JsonObject o, int resend) {
        o.addProperty("resend", resend);
        return o;
    }

    private JsonObject agentRegistrationVerify(Map<String, String> form) {
        JsonObject agent = find("agents", "agent_mobile_no", get(form, "agent_mobile_no"));
        if (agent == null) {
            return resend(reply(0, "This mobile number is not registered."), 0);
        }
        if (get(form, "resend").equals("1")) {
            newOtp(agent);
            return resend(reply(1, "A new OTP has been sent."), 1);
        }
        if (!get(form, "agent_otp").equals(str(agent, "otp"))) {
            return resend(reply(0, "Wrong OTP."), 0);
        }
        agent.addProperty("verified", "1");
        agent.addProperty("dealermobile", get(form, "dealermobile"));
        return resend(reply(1, "Mobile number verified."), 0);
    }

    private JsonObject agentLoginOtp(Map<String, String> form) {
        JsonObject agent = find("agents", "agent_mobile_no", get(form, "agent_mobile_no"));
        if (agent == null || !str(agent, "verified").equals("1")) {
            return reply(0, "No verified agent has this mobile number.");
        }
        newOtp(agent);
        return reply(1, "An OTP has been sent to " + str(agent, "agent_mobile_no") + ".");
    }

    private JsonObject agentLogin(Map<String, String> form) {
        JsonObject agent = find("agents", "agent_mobile_no", get(form, "agent_mobile_no"));
        if (agent == null || !str(agent, "verified").equals("1") || str(agent, "otp").isEmpty()
                || !get(form, "agent_otp").equals(str(agent, "otp"))) {
            return reply(0, "Wrong mobile number or OTP.");
        }
        agent.addProperty("otp", "");
        JsonObject data = new JsonObject();
        data.addProperty("agentid", str(agent, "agentid"));
        JsonObject o = reply(1, "Welcome " + str(agent, "agent_name"));
        o.add("data", data);
        return o;
    }

    // ---- customers -----------------------------------------------------------------------

    private JsonObject clientLogin(Map<String, String> form) {
        JsonObject agent = find("agents", "agent_mobile_no", get(form, "agent_mobile_no"));
        JsonArray found = agent == null ? new JsonArray() : where("customers", "username", get(form, "username"),
                "password", get(form, "password"), "agentid", str(agent, "agentid"));
        if (found.size() == 0) {
            return reply(0, "Wrong username, password or agent mobile number.");
        }
        JsonObject customer = found.get(0).getAsJsonObject();
        customer.addProperty("fcmid", get(form, "fcmid"));
        JsonObject data = new JsonObject();
        data.addProperty("agent_id", str(customer, "agentid"));
        data.addProperty("group_name", str(customer, "group_name"));
        JsonObject o = reply(1, "Welcome " + str(customer, "group_cname"));
        o.add("data", data);
        return o;
    }

    private JsonObject clientMembers(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("members", "agentid", get(form, "agent_id"), "group_head_name_id", get(form, "group_name"))) {
            rows.add(pick(e.getAsJsonObject(), "cid", "group_head_name_id", "full_name"));
        }
        return found(rows, "No member found.");
    }

    private JsonObject clientPolicies(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("lic_policies", "agentid", get(form, "agent_id"), "cid", get(form, "cid"))) {
            rows.add(pick(e.getAsJsonObject(), "lic_policy_id", "lic_policy_no"));
        }
        return page(rows, form);
    }

    private JsonObject clientPolicyView(Map<String, String> form) {
        JsonArray found = where("lic_policies", "cid", get(form, "lic_cid"), "lic_policy_id", get(form, "lic_policy_id"));
        if (found.size() == 0) {
            return reply(0, "No policy found.");
        }
        JsonObject o = reply(1, "");
        o.add("data", found.get(0));
        return o;
    }

    // ---- tasks ---------------------------------------------------------------------------

    /** A task row as ClientTaskResponse reads it, with the assigned employee's name. */
    private JsonObject taskRow(JsonObject task) {
        JsonObject row = pick(task, "tid", "subject", "detail", "assign_date", "assign_time", "status", "contact", "assign_to");
        JsonObject emp = find("employees", "empid", str(task, "assign_to"));
        row.addProperty("assign_to_emp", emp == null ? "" : str(emp, "emp_name"));
        return row;
    }

    private JsonObject clientTaskList(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("tasks", "agentid", get(form, "agent_id"), "group_code", get(form, "group_code"))) {
            rows.add(taskRow(e.getAsJsonObject()));
        }
        return page(rows, form);
    }

    private JsonObject clientTaskAdd(Map<String, String> form) {
        boolean add = get(form, "tid").isEmpty();
        if (!add && find("tasks", "tid", get(form, "tid")) == null) {
            return reply(0, "No task found.");
        }
        JsonObject task = save("tasks", "tid", form, "subject", "detail", "group_code", "contact");
        if (add) {
            task.addProperty("agentid", get(form, "agent_id"));
            task.addProperty("assign_date", today());
            task.addProperty("assign_time", "");
            task.addProperty("assign_to", "");
            task.addProperty("status", "Pending");
        }
        return reply(1, add ? "Task added." : "Task updated.");
    }

    // ---- agencies and their online downloads ---------------------------------------------

    private JsonObject agencyList(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("agencies", "agentid", get(form, "agentid"))) {
            rows.add(pick(e.getAsJsonObject(), "agent_name", "agent_agency_code", "agent_agency_password", "agent_dob"));
        }
        return found(rows, "No agency found.");
    }

    /**
     * The insurer's portal can't be had: an agency login checks the agency's stored code and
     * password, and the portal's policies are this stand-in's policy records of that agency.
     */
    private JsonArray agencyPolicies(Map<String, String> form) {
        if (where("agencies", "agentid", get(form, "agentid"), "agent_agency_code", get(form, "agency_code"),
                "agent_agency_password", get(form, "agency_password")).size() == 0) {
            return null;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("lic_policies", "agentid", get(form, "agentid"), "agency_code", get(form, "agency_code"))) {
            JsonObject policy = e.getAsJsonObject();
            JsonObject member = find("members", "cid", str(policy, "cid"));
            JsonObject row = pick(policy, "lic_policy_no", "lic_policy_doc", "lic_policy_fup_date", "lic_policy_premium", "lic_policy_status");
            row.addProperty("full_name", member == null ? "" : str(member, "full_name"));
            row.addProperty("mobile_no", member == null ? "" : str(member, "mobile_no"));
            rows.add(row);
        }
        return rows;
    }

    /** New business (option 1): policies begun in the last year; FUP update (2): in-force policies and their next due date. */
    private JsonObject onlineDownload(Map<String, String> form) {
        JsonArray all = agencyPolicies(form);
        JsonObject o = new JsonObject();
        o.addProperty("status", all == null ? 0 : 1);
        JsonArray rows = new JsonArray();
        java.time.LocalDate yearAgo = java.time.LocalDate.now().minusYears(1);
        for (JsonElement e : all == null ? new JsonArray() : all) {
            JsonObject p = e.getAsJsonObject();
            boolean take = get(form, "option").equals("2") ? str(p, "lic_policy_status").equals("Inforce")
                    : !date(str(p, "lic_policy_doc")).isBefore(yearAgo);
            if (take) {
                rows.add(p);
            }
        }
        o.addProperty("count", rows.size());
        o.add("policySearch", rows);
        return o;
    }

    private JsonObject onlineMobileUpdate(Map<String, String> form) {
        JsonArray all = agencyPolicies(form);
        JsonObject o = new JsonObject();
        o.addProperty("status", all == null ? 0 : 1);
        o.add("policies", all == null ? new JsonArray() : all);
        return o;
    }

    static java.time.LocalDate date(String ddMMyyyy) {
        return java.time.LocalDate.parse(ddMMyyyy, java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    // ---- LIC premium due, outstanding and lapsed reports ---------------------------------

    /** Months between a mode's premiums (an ECS mode's as its plain twin's); Single has no further dues. */
    static final Map<String, Integer> MODE_MONTHS = Map.of("Yly", 12, "Hly", 6, "Qly", 3, "Mly", 1, "Qly ECS", 3, "Mly ECS", 1, "Single", 0);

    /** A premium row (DuesResponse.DueItem) of the policy, due on the date. */
    private JsonObject dueRow(JsonObject policy, String dueDate) {
        JsonObject member = find("members", "cid", str(policy, "cid"));
        JsonObject row = pick(policy, "lic_policy_no", "lic_policy_doc", "lic_policy_mode", "lic_policy_plan",
                "lic_policy_term", "lic_policy_ppt", "plan_name", "group_head_name_id");
        double premium = Double.parseDouble(str(policy, "lic_policy_premium"));
        double gst = Math.round(premium * 2.25) / 100.0;
        row.addProperty("premium_due_date", dueDate);
        row.addProperty("premium_adj_amount", str(policy, "lic_policy_premium"));
        row.addProperty("gst", String.format(java.util.Locale.US, "%.2f", gst));
        row.addProperty("subtotal", String.format(java.util.Locale.US, "%.2f", premium + gst));
        row.addProperty("full_name", member == null ? "" : str(member, "full_name"));
        row.addProperty("mobile_no", member == null ? "" : str(member, "mobile_no"));
        return row;
    }

    /**
     * The unpaid premiums of the agent's in-force policies: each instalment from the first unpaid
     * one (FUP) on, a mode's months apart, falling due within [start_date, end_date]; an empty
     * start means no lower bound, an empty end a year after the start (or today). Outstanding
     * ones are those already past due.
     */
    private JsonArray dues(Map<String, String> form, boolean outstandingOnly) {
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate from = get(form, "start_date").isEmpty() ? null : date(get(form, "start_date"));
        java.time.LocalDate to = get(form, "end_date").isEmpty() ? (from == null ? today : from).plusYears(1)
                : date(get(form, "end_date"));
        if (outstandingOnly && !to.isBefore(today)) {
            to = today.minusDays(1);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("lic_policies", "agentid", get(form, "agentid"), "lic_policy_status", "Inforce")) {
            JsonObject policy = e.getAsJsonObject();
            int months = MODE_MONTHS.getOrDefault(str(policy, "lic_policy_mode"), 12);
            for (java.time.LocalDate due = date(str(policy, "lic_policy_fup_date")); !due.isAfter(to); due = due.plusMonths(months)) {
                if (from == null || !due.isBefore(from)) {
                    rows.add(dueRow(policy, due.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
                }
                if (months == 0) {
                    break;
                }
            }
        }
        return rows;
    }

    /** Premiums outstanding as of start_date (today when empty): every unpaid instalment already due. */
    private JsonArray outstanding(Map<String, String> form) {
        Map<String, String> asOf = new HashMap<>(form);
        asOf.put("end_date", get(form, "start_date").isEmpty() ? today() : get(form, "start_date"));
        asOf.put("start_date", "");
        return dues(asOf, true);
    }

    /** One row for each of the agent's lapsed policies unpaid since start_date or before (all when empty). */
    private JsonArray lapsed(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("lic_policies", "agentid", get(form, "agentid"), "lic_policy_status", "Lapse")) {
            JsonObject policy = e.getAsJsonObject();
            if (get(form, "start_date").isEmpty() || !date(str(policy, "lic_policy_fup_date")).isAfter(date(get(form, "start_date")))) {
                rows.add(dueRow(policy, str(policy, "lic_policy_fup_date")));
            }
        }
        return rows;
    }

    /**
     * The groups of the rows, once each, as their heads (PremiumDueResponse.Member: the group's
     * first member), whose key contains search_text.
     */
    private JsonArray heads(JsonArray rows, Map<String, String> form, String searchKey) {
        JsonArray heads = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonElement e : rows) {
            String group = str(e.getAsJsonObject(), "group_head_name_id");
            JsonArray members = where("members", "agentid", get(form, "agentid"), "group_head_name_id", group);
            if (members.size() == 0 || !seen.add(group)) {
                continue;
            }
            JsonObject m = members.get(0).getAsJsonObject();
            JsonObject head = pick(m, "full_name", "group_head_name_id", "address");
            head.addProperty("mobileno", str(m, "mobile_no"));
            if (str(head, searchKey).toLowerCase().contains(get(form, "search_text").toLowerCase())) {
                heads.add(head);
            }
        }
        return heads;
    }

    /** The rows of the group that group_code names. */
    private static JsonArray group(JsonArray rows, Map<String, String> form) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), "group_head_name_id").equals(get(form, "group_code"))) {
                mine.add(e);
            }
        }
        return mine;
    }

    /**
     * A group's letter (R-DUES): its rows, the notices, an HTML letter with the rows and their
     * total, and the same as plain text, English and Hindi WhatsApp messages, which name the
     * policies as LIC's or, for a GIC letter, as general insurance.
     */
    private JsonObject letter(JsonArray rows, Map<String, String> form, String title) {
        JsonObject o = reply(1, rows.size() == 0 ? "No record found." : "");
        o.add("data", rows);
        o.addProperty("is_more", 0);
        o.addProperty("sindex", 0);
        JsonArray members = where("members", "agentid", get(form, "agentid"), "group_head_name_id", get(form, "group_code"));
        String name = members.size() == 0 ? get(form, "group_code") : str(members.get(0).getAsJsonObject(), "full_name");
        StringBuilder html = new StringBuilder("<html><body><h3>" + title + "</h3><p>Dear " + name + ",</p><table border=\"1\">"
                + "<tr><th>Name</th><th>Policy No</th><th>Plan/Term/PPT</th><th>Due Date</th><th>Mode</th><th>Premium</th><th>GST</th><th>Sub Total</th></tr>");
        StringBuilder text = new StringBuilder();
        double total = 0;
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            html.append("<tr><td>").append(str(r, "full_name")).append("</td><td>").append(str(r, "lic_policy_no"))
                    .append("</td><td>").append(str(r, "lic_policy_plan")).append('/').append(str(r, "lic_policy_term"))
                    .append('/').append(str(r, "lic_policy_ppt")).append("</td><td>").append(str(r, "premium_due_date"))
                    .append("</td><td>").append(str(r, "lic_policy_mode")).append("</td><td>").append(str(r, "premium_adj_amount"))
                    .append("</td><td>").append(str(r, "gst")).append("</td><td>").append(str(r, "subtotal")).append("</td></tr>");
            text.append('\n').append(str(r, "lic_policy_no")).append(" - ").append(str(r, "premium_due_date"))
                    .append(" - ").append(str(r, "subtotal"));
            total += Double.parseDouble(str(r, "subtotal"));
        }
        String sum = String.format(java.util.Locale.US, "%.2f", total);
        boolean gic = title.startsWith("GIC");
        String policies = gic ? "general insurance policies" : "LIC policies";
        html.append("</table><p>Total: ").append(sum).append("</p></body></html>");
        o.addProperty("htmldata", html.toString());
        o.addProperty("notice1", title + " Notice");
        o.addProperty("notice2", "Please pay before the due date to keep your policies in force.");
        o.addProperty("notice3", title + " of your " + policies);
        o.addProperty("msg", "Dear " + name + ", " + title + " of your " + policies + ":" + text + "\nTotal: " + sum);
        o.addProperty("engmsg", "Dear " + name + ", " + title + " of your " + policies + ", total Rs. " + sum + "." + text);
        o.addProperty("hindimsg", "प्रिय " + name + ", आपकी " + (gic ? "सामान्य बीमा" : "LIC") + " पॉलिसी: " + title + ", कुल राशि रु. " + sum + "." + text);
        return o;
    }

    // ---- LIC policy searches, register, chart -------------------------------------------

    private JsonObject memberSearch(Map<String, String> form) {
        String key = get(form, "search_type").equals("Group Code") ? "group_head_name_id" : "full_name";
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("members", "agentid", get(form, "agentid"))) {
            if (str(e.getAsJsonObject(), key).toLowerCase().contains(get(form, "search_text").toLowerCase())) {
                rows.add(pick(e.getAsJsonObject(), "cid", "group_head_name_id", "full_name"));
            }
        }
        return page(rows, form);
    }

    private JsonObject memberPolicies(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("lic_policies", "agentid", get(form, "agentid"), "cid", get(form, "cid"))) {
            rows.add(pick(e.getAsJsonObject(), "lic_policy_id", "lic_policy_no"));
        }
        JsonObject o = found(rows, "No policy found.");
        o.addProperty("is_more", 0);
        return o;
    }

    /** A policy row with its holder's name and mobile number. */
    private JsonObject policyRow(JsonObject policy, String... keys) {
        JsonObject row = pick(policy, keys);
        JsonObject member = find("members", "cid", str(policy, "cid"));
        row.addProperty("cid", str(policy, "cid"));
        row.addProperty("full_name", member == null ? "" : str(member, "full_name"));
        row.addProperty("mobile_no", member == null ? "" : str(member, "mobile_no"));
        return row;
    }

    private JsonObject policyNumberSearch(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("lic_policies", "agentid", get(form, "agentid"))) {
            if (str(e.getAsJsonObject(), "lic_policy_no").contains(get(form, "search_text"))) {
                rows.add(policyRow(e.getAsJsonObject(), "lic_policy_id", "lic_policy_no"));
            }
        }
        JsonObject o = found(rows, "No policy found.");
        o.addProperty("is_more", 0);
        return o;
    }

    static final Map<String, String> SORT_KEYS = Map.of("Name", "full_name", "DOC", "lic_policy_doc",
            "Premium", "lic_policy_premium", "Policy No", "lic_policy_no", "FUP", "lic_policy_fup_date",
            "Sum Assured", "lic_policy_sum_assured");

    /**
     * The register: the agent's policies whose group code or holder's name contains search_text,
     * whose mode and status are among the 'A','B', lists sent (none sent or empty: all), sorted by
     * sort_option (dates by their day, amounts by their value), paged.
     */
    private JsonObject policyRegister(Map<String, String> form) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        String text = get(form, "search_text").toLowerCase();
        for (JsonElement e : where("lic_policies", "agentid", get(form, "agentid"))) {
            JsonObject p = e.getAsJsonObject();
            JsonObject row = policyRow(p, "lic_policy_id", "lic_policy_no", "lic_policy_fup_date", "lic_policy_plan",
                    "lic_policy_term", "lic_policy_ppt", "lic_policy_premium", "lic_policy_status", "lic_policy_doc",
                    "lic_policy_sum_assured", "group_head_name_id");
            boolean matches = str(row, "group_head_name_id").toLowerCase().contains(text) || str(row, "full_name").toLowerCase().contains(text);
            if (matches && listed(form, "policy_mode", str(p, "lic_policy_mode")) && listed(form, "policy_status", str(p, "lic_policy_status"))) {
                found.add(row);
            }
        }
        String key = SORT_KEYS.get(get(form, "sort_option"));
        if (key != null) {
            found.sort(java.util.Comparator.comparing(r -> sortValue(str(r, key))));
        }
        JsonArray rows = new JsonArray();
        found.forEach(rows::add);
        return page(rows, form);
    }

    private static boolean listed(Map<String, String> form, String key, String value) {
        return get(form, key).isEmpty() || get(form, key).contains("'" + value + "'");
    }

    /** A sortable form of a value: yyyyMMdd for a date, zero-padded for a number, else itself. */
    private static String sortValue(String v) {
        if (v.matches("\\d{2}/\\d{2}/\\d{4}")) {
            return v.substring(6) + v.substring(3, 5) + v.substring(0, 2);
        }
        return v.matches("\\d+") ? String.format("%020d", Long.parseLong(v)) : v;
    }

    private JsonObject customerSearch(Map<String, String> form) {
        JsonObject agent = find("agents", "agentid", get(form, "agentid"));
        String text = get(form, "search_text").toLowerCase();
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("customers", "agentid", get(form, "agentid"))) {
            JsonObject c = e.getAsJsonObject();
            if ((str(c, "group_name") + " " + str(c, "group_cname")).toLowerCase().contains(text)) {
                JsonObject row = pick(c, "group_name", "group_cname", "username", "password", "mobile_no");
                row.addProperty("agentmobile", agent == null ? "" : str(agent, "agent_mobile_no"));
                rows.add(row);
            }
        }
        return page(rows, form);
    }

    /**
     * A group's comprehensive chart (comp_chart 1: every policy of its members) or premium
     * calendar (2: the premiums due in each of the next twelve months), as HTML.
     */
    private JsonObject groupChart(Map<String, String> form) {
        String group = get(form, "group_code");
        StringBuilder html = new StringBuilder("<html><body>");
        if (get(form, "comp_chart").equals("2")) {
            html.append("<h3>Premium Calender ").append(group).append("</h3><table border=\"1\"><tr><th>Month</th><th>Policy No</th><th>Name</th><th>Premium</th></tr>");
            Map<String, String> year = new HashMap<>(form);
            year.put("start_date", today());
            year.put("end_date", java.time.LocalDate.now().plusYears(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            java.util.List<JsonObject> byMonth = new java.util.ArrayList<>();
            group(dues(year, false), form).forEach(e -> byMonth.add(e.getAsJsonObject()));
            byMonth.sort(java.util.Comparator.comparing(r -> sortValue(str(r, "premium_due_date"))));
            for (JsonObject r : byMonth) {
                html.append("<tr><td>").append(str(r, "premium_due_date").substring(3)).append("</td><td>").append(str(r, "lic_policy_no"))
                        .append("</td><td>").append(str(r, "full_name")).append("</td><td>").append(str(r, "premium_adj_amount")).append("</td></tr>");
            }
        } else {
            html.append("<h3>Comprehensive Chart ").append(group).append("</h3><table border=\"1\"><tr><th>Name</th><th>Policy No</th><th>Plan</th><th>DOC</th><th>Sum Assured</th><th>Mode</th><th>Premium</th><th>Status</th><th>Maturity</th></tr>");
            for (JsonElement e : where("lic_policies", "agentid", get(form, "agentid"), "group_head_name_id", group)) {
                JsonObject p = e.getAsJsonObject();
                JsonObject member = find("members", "cid", str(p, "cid"));
                html.append("<tr><td>").append(member == null ? "" : str(member, "full_name"));
                for (String k : new String[] {"lic_policy_no", "plan_name", "lic_policy_doc", "lic_policy_sum_assured", "lic_policy_mode",
                        "lic_policy_premium", "lic_policy_status", "lic_policy_maturity_date"}) {
                    html.append("</td><td>").append(str(p, k));
                }
                html.append("</td></tr>");
            }
        }
        JsonObject o = reply(1, "");
        o.addProperty("htmldata", html.append("</table></body></html>").toString());
        return o;
    }

    // ---- proposal forms, their family members and previous policies ---------------------

    /** The record the id names, as data. */
    private JsonObject view(String table, String idKey, Map<String, String> form) {
        JsonObject record = find(table, idKey, get(form, idKey));
        if (record == null) {
            return reply(0, "No record found.");
        }
        JsonObject o = reply(1, "");
        o.add("data", record);
        return o;
    }

    /** Stores every field the form sends: an id sent means edit, none means add. */
    private JsonObject store(String table, String idKey, Map<String, String> form, String what) {
        boolean add = get(form, idKey).isEmpty();
        if (!add && find(table, idKey, get(form, idKey)) == null) {
            return reply(0, what + " not found.");
        }
        save(table, idKey, form, form.keySet().toArray(new String[0]));
        return reply(1, what + (add ? " added." : " updated."));
    }

    private JsonObject delete(String table, String idKey, Map<String, String> form, String what) {
        JsonObject record = find(table, idKey, get(form, idKey));
        if (record == null) {
            return reply(0, what + " not found.");
        }
        table(table).remove(record);
        return reply(1, what + " deleted.");
    }

    /** Deletes the form with its family members and previous policies. */
    private JsonObject dummyFormDelete(Map<String, String> form) {
        JsonObject record = find("dummy_forms", "dfid", get(form, "dfid"));
        if (record == null || !str(record, "created_by").equals(get(form, "agentid"))) {
            return reply(0, "Proposal form not found.");
        }
        for (String t : new String[] {"family_members", "previous_policies"}) {
            for (JsonElement e : where(t, "clientid", get(form, "dfid"))) {
                table(t).remove(e);
            }
        }
        table("dummy_forms").remove(record);
        return reply(1, "Proposal form deleted.");
    }

    private JsonObject prospectSearch(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("prospects", "agentid", get(form, "agentid"))) {
            if (str(e.getAsJsonObject(), "pros_name").toLowerCase().contains(get(form, "search_text").toLowerCase())) {
                rows.add(e);
            }
        }
        return page(rows, form);
    }

    /** The rows of the prospect pros_id names (all when absent), each with the prospect's name and mobile. */
    private JsonArray withProspect(JsonArray rows, Map<String, String> form) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if (get(form, "pros_id").isEmpty() || str(row, "pros_id").equals(get(form, "pros_id"))) {
                JsonObject prospect = find("prospects", "pros_id", str(row, "pros_id"));
                row.addProperty("pros_name", prospect == null ? "" : str(prospect, "pros_name"));
                row.addProperty("pros_mobile", prospect == null ? "" : str(prospect, "pros_mobile"));
                mine.add(row);
            }
        }
        return mine;
    }

    /** A meeting or call of one of the agent's prospects: an id sent means edit, none means add. */
    private JsonObject saveUnderProspect(String table, String idKey, Map<String, String> form, String what) {
        JsonObject prospect = find("prospects", "pros_id", get(form, "pros_id"));
        if (prospect == null || !str(prospect, "agentid").equals(get(form, "agentid"))) {
            return reply(0, "No prospect found.");
        }
        return store(table, idKey, form, what);
    }

    // ---- the agent's tasks, employees and replies -----------------------------------------

    private JsonObject employees(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("employees", "agentid", get(form, "agentid"))) {
            JsonObject row = pick(e.getAsJsonObject(), "empid");
            row.addProperty("full_name", str(e.getAsJsonObject(), "emp_name"));
            rows.add(row);
        }
        JsonObject o = reply(1, "");
        o.add("data", rows);
        return o;
    }

    private JsonObject employeeLogin(Map<String, String> form) {
        JsonArray found = where("employees", "username", get(form, "username"), "password", get(form, "password"));
        if (found.size() == 0) {
            return reply(0, "Wrong username or password.");
        }
        JsonObject emp = found.get(0).getAsJsonObject();
        JsonObject o = reply(1, "Welcome " + str(emp, "emp_name"));
        o.add("data", pick(emp, "empid"));
        return o;
    }

    private JsonArray tasks(JsonArray records) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : records) {
            rows.add(taskRow(e.getAsJsonObject()));
        }
        return rows;
    }

    private JsonObject taskAdd(Map<String, String> form) {
        boolean add = get(form, "tid").isEmpty();
        if (!add && find("tasks", "tid", get(form, "tid")) == null) {
            return reply(0, "No task found.");
        }
        save("tasks", "tid", form, "subject", "detail", "assign_to", "assign_date", "assign_time", "contact", "agentid", "status");
        return reply(1, add ? "Task added." : "Task updated.");
    }

    /**
     * The agent's tasks whose subject or detail contains search_text, assigned within
     * [start_date, end_date] (either may be empty) and to assign_to when sent.
     */
    private JsonObject taskList(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        String text = get(form, "search_text").toLowerCase();
        for (JsonElement e : where("tasks", "agentid", get(form, "agentid"))) {
            JsonObject t = e.getAsJsonObject();
            boolean inRange = str(t, "assign_date").isEmpty()
                    || ((get(form, "start_date").isEmpty() || !date(str(t, "assign_date")).isBefore(date(get(form, "start_date"))))
                    && (get(form, "end_date").isEmpty() || !date(str(t, "assign_date")).isAfter(date(get(form, "end_date")))));
            if ((str(t, "subject") + " " + str(t, "detail")).toLowerCase().contains(text) && inRange
                    && (get(form, "assign_to").isEmpty() || get(form, "assign_to").equals(str(t, "assign_to")))) {
                rows.add(taskRow(t));
            }
        }
        return page(rows, form);
    }

    /** A task's replies, each with the name of who wrote it: the agent (empid 1) or an employee. */
    private JsonObject replyList(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        JsonObject task = find("tasks", "tid", get(form, "task_id"));
        JsonObject agent = task == null ? null : find("agents", "agentid", str(task, "agentid"));
        for (JsonElement e : where("replies", "tid", get(form, "task_id"))) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonObject emp = find("employees", "empid", str(row, "empid"));
            row.addProperty("full_name", str(row, "empid").equals("1") ? (agent == null ? "" : str(agent, "agent_name"))
                    : emp == null ? "" : str(emp, "emp_name"));
            rows.add(row);
        }
        return page(rows, form);
    }

    private JsonObject replyAdd(Map<String, String> form) {
        if (find("tasks", "tid", get(form, "tid")) == null) {
            return reply(0, "No task found.");
        }
        return store("replies", "tdid", form, "Reply");
    }

    // ---- targets, greetings, profile video -----------------------------------------------

    private JsonObject targetAdd(Map<String, String> form) {
        boolean add = get(form, "tar_id").isEmpty();
        JsonObject target = add ? null : find("targets", "tar_id", get(form, "tar_id"));
        if (!add && (target == null || !str(target, "agentid").equals(get(form, "agentid")))) {
            return reply(0, "No target found.");
        }
        save("targets", "tar_id", form, "tar_date", "tar_amount", "tar_remark", "agentid");
        return reply(1, add ? "Target added." : "Target updated.");
    }

    private JsonObject achievementAdd(Map<String, String> form) {
        JsonObject target = find("targets", "tar_id", get(form, "tar_id"));
        if (target == null || !str(target, "agentid").equals(get(form, "agentid"))) {
            return reply(0, "No target found.");
        }
        return store("achievements", "achi_id", form, "Achievement");
    }

    private JsonObject achievementDelete(Map<String, String> form) {
        JsonObject achievement = find("achievements", "achi_id", get(form, "achi_id"));
        if (achievement == null || !str(achievement, "agentid").equals(get(form, "agentid"))) {
            return reply(0, "No achievement found.");
        }
        table("achievements").remove(achievement);
        return reply(1, "Achievement deleted.");
    }

    /** The agent's latest target, with the commission its achievements add up to and what remains. */
    private JsonObject targetAchieves(Map<String, String> form) {
        JsonArray targets = where("targets", "agentid", get(form, "agentid"));
        JsonObject o = reply(1, targets.size() == 0 ? "No target yet." : "");
        if (targets.size() == 0) {
            o.add("data", new JsonArray());
            return o;
        }
        JsonObject target = targets.get(targets.size() - 1).getAsJsonObject().deepCopy();
        JsonArray achievements = where("achievements", "tar_id", str(target, "tar_id"));
        double achieved = 0;
        for (JsonElement e : achievements) {
            achieved += Double.parseDouble(str(e.getAsJsonObject(), "achi_comm_amount"));
        }
        target.addProperty("commission", String.format(java.util.Locale.US, "%.2f", achieved));
        target.addProperty("remaining", String.format(java.util.Locale.US, "%.2f",
                Math.max(0, Double.parseDouble(str(target, "tar_amount")) - achieved)));
        o.add("target", target);
        o.add("data", achievements);
        return o;
    }

    /** The agent's clients, as ClientListResponse rows, whose date under key falls on a day in [from, to] of any year. */
    private JsonArray clientsOn(Map<String, String> form, String key, java.time.LocalDate from, java.time.LocalDate to) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("members", "agentid", get(form, "agentid"))) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, key).isEmpty()) {
                continue;
            }
            java.time.MonthDay day = java.time.MonthDay.from(date(str(m, key)));
            java.time.MonthDay start = java.time.MonthDay.from(from), end = java.time.MonthDay.from(to);
            boolean in = start.isAfter(end) ? !day.isBefore(start) || !day.isAfter(end) : !day.isBefore(start) && !day.isAfter(end);
            if (in) {
                JsonObject row = pick(m, "full_name", "mobile_no");
                row.addProperty("dob", str(m, key));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Birthdays in [dob_start_date, dob_end_date] (today where empty). */
    private JsonObject birthdays(Map<String, String> form) {
        java.time.LocalDate from = get(form, "dob_start_date").isEmpty() ? java.time.LocalDate.now() : date(get(form, "dob_start_date"));
        java.time.LocalDate to = get(form, "dob_end_date").isEmpty() ? from : date(get(form, "dob_end_date"));
        return page(clientsOn(form, "dob", from, to), form);
    }

    /** Today's wedding anniversaries. */
    private JsonObject anniversaries(Map<String, String> form) {
        java.time.LocalDate today = java.time.LocalDate.now();
        return page(clientsOn(form, "anniversary", today, today), form);
    }

    /** The posters of the occasion, each as the address of its image on this stand-in. */
    private JsonObject posters(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : where("posters", "poster_id", get(form, "poster_id"))) {
            JsonObject row = new JsonObject();
            row.addProperty("image_name", "http://127.0.0.1:" + server.getAddress().getPort() + "/posters/" + str(e.getAsJsonObject(), "image"));
            rows.add(row);
        }
        return page(rows, form);
    }

    private JsonObject profileVideo(Map<String, String> form) {
        JsonObject agent = find("agents", "agentid", get(form, "agentid"));
        if (agent == null || str(agent, "profile_video").isEmpty()) {
            return reply(0, "No profile video.");
        }
        JsonObject o = reply(1, "");
        o.addProperty("data", "http://127.0.0.1:" + server.getAddress().getPort() + "/videos/" + str(agent, "profile_video"));
        return o;
    }

    // ---- general insurance ---------------------------------------------------------------

    /** The agent's GIC policies whose end date (their renewal) falls within [start_date, end_date]; empty ends are open. */
    private java.util.List<JsonObject> gicRenewals(Map<String, String> form, String groupCode) {
        java.util.List<JsonObject> due = new java.util.ArrayList<>();
        for (JsonElement e : where("gic_policies", "agentid", get(form, "agentid"))) {
            JsonObject p = e.getAsJsonObject();
            java.time.LocalDate end = date(str(p, "gi_policy_end_date"));
            if ((groupCode == null || str(p, "group_code").equals(groupCode))
                    && (get(form, "start_date").isEmpty() || !end.isBefore(date(get(form, "start_date"))))
                    && (get(form, "end_date").isEmpty() || !end.isAfter(date(get(form, "end_date"))))) {
                due.add(p);
            }
        }
        return due;
    }

    /** The group's GIC renewals in the range as a letter (R-DUES), with its share texts. */
    private JsonObject gicGroupDue(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonObject p : gicRenewals(form, get(form, "group_code"))) {
            JsonObject row = new JsonObject();
            row.addProperty("full_name", str(p, "full_name"));
            row.addProperty("lic_policy_no", str(p, "gi_policy_no"));
            row.addProperty("plan_name", str(p, "product_name"));
            row.addProperty("lic_policy_plan", str(p, "comp_name"));
            row.addProperty("lic_policy_term", "1");
            row.addProperty("lic_policy_ppt", "1");
            row.addProperty("lic_policy_mode", "Yly");
            row.addProperty("premium_due_date", str(p, "gi_policy_end_date"));
            row.addProperty("premium_adj_amount", str(p, "gi_policy_total_premium_amt"));
            row.addProperty("gst", "0.00");
            row.addProperty("subtotal", String.format(java.util.Locale.US, "%.2f", Double.parseDouble(str(p, "gi_policy_total_premium_amt"))));
            row.addProperty("group_head_name_id", str(p, "group_code"));
            rows.add(row);
        }
        return letter(rows, form, "GIC Renewal Premium Due");
    }

    /** Commission on the GIC policies begun within the range: each policy's commissionable premium at its rate, and the totals. */
    private JsonObject commissionReport(Map<String, String> form) {
        JsonArray rows = new JsonArray();
        double premium = 0, commission = 0;
        for (JsonElement e : where("gic_policies", "agentid", get(form, "agentid"))) {
            JsonObject p = e.getAsJsonObject();
            java.time.LocalDate start = date(str(p, "gi_policy_start_date"));
            if ((get(form, "start_date").isEmpty() || !start.isBefore(date(get(form, "start_date"))))
                    && (get(form, "end_date").isEmpty() || !start.isAfter(date(get(form, "end_date"))))) {
                rows.add(p);
                premium += Double.parseDouble(str(p, "gi_policy_total_premium_amt"));
                commission += Double.parseDouble(str(p, "commisionable_premium")) * Double.parseDouble(str(p, "commision_percentage")) / 100;
            }
        }
        JsonObject totals = new JsonObject();
        totals.addProperty("total_premium", String.format(java.util.Locale.US, "%.2f", premium));
        totals.addProperty("commisstion", String.format(java.util.Locale.US, "%.2f", commission));
        JsonObject o = found(rows, "No record found.");
        o.add("premium", totals);
        return o;
    }
}
