/*
 * Tests the task screens of agents and employees against the test service: the task menu, adding
 * and editing tasks assigned to employees, filtering by day and employee, replies on a task, and
 * an employee's login with its own task and reply screens. Tasks are seeded as JSON rows through
 * task(); agent screens open as agent 1, and employee reply screens take a task id and a
 * serialized employee. Employee spinners fill after their screens open, so tests wait for the
 * adapters before selecting. Failure cases use outage(), a network that is absent while a screen
 * opens, and an employee list that failed to load.
 */
package com.briraria.activities;

import static com.briraria.activities.LicMenuTest.agentScreen;
import static com.briraria.activities.LicMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.AgentData;
import app.model.ClientTaskResponse;
import app.model.EmployeeWrapper;
import app.model.TaskDetailListResponse;

import com.briraria.R;
import com.briraria.StandInTest;
import com.briraria.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends StandInTest {

    /**
     * Adds a Pending task of agent 1 with the given id, subject, date and assignee id. The strings
     * are pasted into the JSON text unescaped, so they must not hold quotes or backslashes.
     */
    private void task(String tid, String subject, String date, String empid) {
        service.table("tasks").add(JsonParser.parseString("{\"tid\":\"" + tid + "\",\"agentid\":\"1\",\"subject\":\"" + subject
                + "\",\"detail\":\"d\",\"assign_date\":\"" + date + "\",\"assign_time\":\"10:00 AM\",\"contact\":\"1\",\"status\":\"Pending\",\"assign_to\":\"" + empid + "\"}"));
    }

    @Test
    public void taskMenuOpensTodaysAndAllTasks() throws Exception {
        AgentTaskMenu menu = agentScreen(AgentTaskMenu.class, null);
        // Menu row 0 leads to today's tasks and row 1 to all tasks; only the target classes of the
        // intents are checked.
        assertEquals(AgentTaskListToday.class.getName(), tap(menu, R.id.lsttask, 0).getComponent().getClassName());
        assertEquals(AgentTaskList.class.getName(), tap(menu, R.id.lsttask, 1).getComponent().getClassName());
    }

    @Test
    public void taskIsAddedToAnEmployeeAndEdited() throws Exception {
        AgentTaskAdd add = agentScreen(AgentTaskAdd.class, null);
        Spinner employees = add.findViewById(R.id.spemp);
        // The employee spinner has no adapter until the employee list loads, so selecting earlier
        // would have nothing to pick.
        TestSupport.idleMainLooperUntil(() -> employees.getAdapter() != null, 10_000);
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter subject.", ((EditText) add.findViewById(R.id.edtSubject)).getError().toString());
        type(add, R.id.edtSubject, "Collect cheque");
        type(add, R.id.edtDetail, "From Mr Mehta");
        type(add, R.id.edtDate, "20/12/2026");
        type(add, R.id.edtTime, "10:30 AM");
        type(add, R.id.edtContactno, "9822000001");
        // Spinner index 1 is stored as assign_to "3".
        employees.setSelection(1);
        add.findViewById(R.id.btnSubmit).performClick();
        AgentTaskList list = open(next(add));
        ListView tasks = rows(list, R.id.lstmember, 1);
        JsonObject stored = service.table("tasks").get(0).getAsJsonObject();
        assertEquals("3", stored.get("assign_to").getAsString());

        AgentTaskEdit edit = open(press(list, tasks, 0, R.id.btnEdit));
        assertEquals("Collect cheque", ((EditText) edit.findViewById(R.id.edtSubject)).getText().toString());
        Spinner editEmployees = edit.findViewById(R.id.spemp);
        TestSupport.idleMainLooperUntil(() -> editEmployees.getAdapter() != null, 10_000);
        // Once filled, the edit screen's spinner has the stored assignee preselected.
        assertEquals("Pooja Rao", editEmployees.getSelectedItem());
        ((Spinner) edit.findViewById(R.id.spstatus)).setSelection(1);
        // Status index 1 saves as "Completed". stored was read before the edit, so the check
        // expects the edit to change that same row object, while the table keeps one task.
        edit.findViewById(R.id.btnSubmit).performClick();
        next(edit);
        assertEquals(1, service.table("tasks").size());
        assertEquals("Completed", stored.get("status").getAsString());
    }

    @Test
    public void taskListsFilterByDayTextAndEmployee() throws Exception {
        // Task 1 falls on the service's today() and task 2 on a past date, so today's list shows
        // one row.
        task("1", "Renewal call", stubs.WebService.today(), "2");
        task("2", "Collect form", "01/01/2026", "3");
        rows(agentScreen(AgentTaskListToday.class, null), R.id.lsttask, 1);

        AgentTaskList list = agentScreen(AgentTaskList.class, null);
        rows(list, R.id.lstmember, 2);
        Spinner employees = list.findViewById(R.id.spemp);
        // The filter holds "All" at index 0 and then the two employees, three items in all; index
        // 2 filters down to the task assigned to 3, "Collect form".
        TestSupport.idleMainLooperUntil(() -> employees.getAdapter() != null && employees.getAdapter().getCount() == 3, 10_000);
        assertEquals("All", employees.getAdapter().getItem(0));
        employees.setSelection(2);
        list.findViewById(R.id.btnSubmit).performClick();
        ListView filtered = rows(list, R.id.lstmember, 1);
        assertEquals("Collect form", ((ClientTaskResponse.ClientTask) filtered.getAdapter().getItem(0)).subject);
    }

    @Test
    public void repliesOfATaskAreAddedAndEditedWithTheAgentHandedOn() throws Exception {
        task("1", "Renewal call", "18/12/2026", "2");
        AgentTaskList tasks = agentScreen(AgentTaskList.class, null);
        // The reply list opens from a task row's view button and starts empty.
        AgentTaskDetailList replies = open(press(tasks, rows(tasks, R.id.lstmember, 1), 0, R.id.btnView));
        rows(replies, R.id.lstmember, 0);
        shadowOf(replies).clickMenuItem(R.id.addTask);
        AgentTaskDetailAdd add = open(shadowOf(replies).getNextStartedActivity());
        type(add, R.id.edtDetail, "Called, will pay Monday");
        type(add, R.id.edtDate, "18/12/2026");
        type(add, R.id.edtTime, "11:00 AM");
        type(add, R.id.edtFDate, "21/12/2026");
        type(add, R.id.edtFTime, "10:00 AM");
        add.findViewById(R.id.btnSubmit).performClick();
        replies = open(next(add));
        ListView list = rows(replies, R.id.lstmember, 1);
        // The add screen's home menu item must carry the agent context with agentid 1 to the
        // screen it starts; the reply edit hands the same context back after saving.
        shadowOf(add).clickMenuItem(R.id.homemenu);
        assertEquals("1", ((AgentData.AgentContext) shadowOf(add).getNextStartedActivity().getSerializableExtra("agentid")).agentid);

        AgentTaskDetailEdit edit = open(press(replies, list, 0, R.id.btnEdit));
        type(edit, R.id.edtDetail, "Paid");
        edit.findViewById(R.id.btnSubmit).performClick();
        assertEquals("1", ((AgentData.AgentContext) next(edit).getSerializableExtra("agentid")).agentid);
        // The edit replaced the reply text in place instead of adding a second reply.
        assertEquals(1, service.table("replies").size());
        assertEquals("Paid", service.table("replies").get(0).getAsJsonObject().get("client_reply").getAsString());
    }

    @Test
    public void theTaskListLoadsOnceTheNetworkIsBackAndPagesOnAfterAFailure() throws Exception {
        for (int i = 1; i <= 12; i++) {
            task("" + i, "Task " + i, "18/12/2026", "2");
        }
        // The active network is cleared while the task list opens and restored before submit is
        // pressed; the list is then expected to load ten of the twelve tasks.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AgentTaskList list = agentScreen(AgentTaskList.class, null);
        shadowOf(cm).setActiveNetworkInfo(online);
        list.findViewById(R.id.btnSubmit).performClick();
        rows(list, R.id.lstmember, 10);
        pagesOnAfterAFailure(list, R.id.lstmember, 12);
    }

    @Test
    public void anEditKeepsTheAssigneeWhenTheEmployeeListFailed() throws Exception {
        task("1", "Renewal call", "18/12/2026", "2");
        AgentTaskList tasks = agentScreen(AgentTaskList.class, null);
        // The edit intent is taken while the service still works, so only the edit screen's own
        // loads meet the outage, and its employee list fails with the FAILED toast.
        Intent editing = press(tasks, rows(tasks, R.id.lstmember, 1), 0, R.id.btnEdit);
        outage(500);
        AgentTaskEdit edit = open(editing);
        toast(FAILED);
        outage(0);
        // With the service back, submit is refused with a toast about the unloaded employee list,
        // and the task keeps assign_to 2.
        edit.findViewById(R.id.btnSubmit).performClick();
        toast("Employee list not loaded. Please try again.");
        assertEquals("2", service.table("tasks").get(0).getAsJsonObject().get("assign_to").getAsString());
    }

    @Test
    public void theEmployeesRepliesComeTenAPageAndTheNextPageLoadsAtTheEnd() throws Exception {
        task("1", "Renewal call", "18/12/2026", "2");
        for (int i = 1; i <= 12; i++) {
            service.table("replies").add(JsonParser.parseString("{\"tdid\":\"" + i + "\",\"tid\":\"1\",\"empid\":\"2\",\"client_reply\":\"Reply " + i + "\"}"));
        }
        // Employee is an inner class of EmployeeWrapper, so it is built through a wrapper
        // instance; only empId 2 is set.
        EmployeeWrapper.Employee kiran = new EmployeeWrapper().new Employee();
        kiran.empId = "2";
        Bundle b = new Bundle();
        b.putString("tid", "1");
        b.putSerializable("emp", kiran);
        // The reply screen opens directly with task id 1 and the employee in its extras.
        EmpTaskDetailList replies = open(new Intent(RuntimeEnvironment.getApplication(), EmpTaskDetailList.class).putExtras(b));
        // Ten of the twelve replies appear first; showing row 9 should bring the other two,
        // putting "Reply 12" at index 11.
        ListView list = rows(replies, R.id.lstmember, 10);
        // showing the list's last row asks for the next page
        list.setSelection(9);
        TestSupport.screenshot(replies, new java.io.File("target/screenshots/employee-replies.png"));
        rows(replies, R.id.lstmember, 12);
        assertEquals("Reply 12", ((TaskDetailListResponse.TaskDetail) list.getAdapter().getItem(11)).clientReply);
    }

    @Test
    public void employeeLogsInSeesTheTasksAndRepliesOnThem() throws Exception {
        task("1", "Renewal call", "18/12/2026", "2");
        task("2", "Other", "18/12/2026", "3");
        // This reply has empid 1, unlike the employee's own reply added later under empid 2; the
        // reply screen must show it under the agent's name with its edit button invisible.
        service.table("replies").add(JsonParser.parseString("{\"tdid\":\"1\",\"tid\":\"1\",\"empid\":\"1\",\"client_reply\":\"Call him\"}"));
        EmpLogin login = Robolectric.buildActivity(EmpLogin.class).setup().get();
        type(login, R.id.editEmail_id, "kiran");
        type(login, R.id.editPassword, "wrong");
        login.findViewById(R.id.btnSubmit).performClick();
        // The wrong-password toast text starts with a space and must match exactly.
        await(() -> " Wrong username or password.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        type(login, R.id.editPassword, "kiran123");
        login.findViewById(R.id.btnSubmit).performClick();
        EmpTaskList tasks = open(next(login));
        // Only one of the two seeded tasks is listed for this employee.
        ListView list = rows(tasks, R.id.lsttask, 1);
        // After the login the "emppass" preference is empty, so the password is not saved.
        assertEquals("the password is not kept", "", login.getSharedPreferences("lifelineconsultancyservices", 0).getString("emppass", ""));
        type(login, R.id.editPassword, "wrong");
        login.findViewById(R.id.btnSubmit).performClick();
        await(() -> " Wrong username or password.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A wrong password typed after a good login must start no new screen.
        assertEquals("a wrong password after a login opens nothing", null, shadowOf(login).getNextStartedActivity());

        EmpTaskDetailList replies = open(press(tasks, list, 0, R.id.btnView));
        ListView agents = rows(replies, R.id.lstmember, 1);
        View agentsReply = agents.getAdapter().getView(0, null, agents);
        assertEquals("the agent's reply is the agent's", "Ravi Sharma", ((TextView) agentsReply.findViewById(R.id.txtFull_name)).getText().toString());
        assertEquals(View.INVISIBLE, agentsReply.findViewById(R.id.btnEdit).getVisibility());
        shadowOf(replies).clickMenuItem(R.id.addTask);
        EmpTaskDetailAdd add = open(shadowOf(replies).getNextStartedActivity());
        add.findViewById(R.id.btnSubmit).performClick();
        // An empty submit is refused on the detail field.
        assertEquals("Please enter detail.", ((EditText) add.findViewById(R.id.edtDetail)).getError().toString());
        type(add, R.id.edtDetail, "Visited the client");
        type(add, R.id.edtDate, "18/12/2026");
        type(add, R.id.edtTime, "04:00 PM");
        type(add, R.id.edtFDate, "19/12/2026");
        type(add, R.id.edtFTime, "10:00 AM");
        add.findViewById(R.id.btnSubmit).performClick();
        replies = open(next(add));
        // The list now holds the agent's reply and the new one; index 1, the employee's own, has a
        // usable edit button.
        ListView own = rows(replies, R.id.lstmember, 2);

        EmpTaskDetailEdit edit = open(press(replies, own, 1, R.id.btnEdit));
        type(edit, R.id.edtDetail, "Visited, form signed");
        edit.findViewById(R.id.btnSubmit).performClick();
        // Saving goes back to the employee reply list with the employee, empId 2, handed on; the
        // second stored reply holds the new text under empid 2.
        Intent back = next(edit);
        assertEquals(EmpTaskDetailList.class.getName(), back.getComponent().getClassName());
        assertEquals("2", ((app.model.EmployeeWrapper.Employee) back.getSerializableExtra("emp")).empId);
        JsonObject reply = service.table("replies").get(1).getAsJsonObject();
        assertEquals("Visited, form signed", reply.get("client_reply").getAsString());
        assertEquals("2", reply.get("empid").getAsString());
    }
}
