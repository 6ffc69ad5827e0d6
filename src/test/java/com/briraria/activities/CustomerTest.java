/*
 * Drives the customer's side of the app: login into the customer menu, its three grid entries for
 * family members and their policies, service requests and referrals, the paging of long lists, and
 * how screens tell a failing server while staying usable. Every check looks at the screens and at
 * the in-process web service's tables, which start fresh from the data file before each test.
 * Screens are opened as Android would open them, from the intent the previous screen started.
 */
package com.briraria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AgentGroupInfo;

import com.briraria.R;
import com.briraria.StandInTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends StandInTest {

    /**
     * Opens a fresh login screen with the data file customer's name and password. Only the agent
     * mobile varies, and nothing is submitted.
     */
    private Login fillLogin(String agentMobile) {
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        type(a, R.id.editEmail_id, "mehta");
        type(a, R.id.editPassword, "mehta123");
        type(a, R.id.editAgentmobileno, agentMobile);
        return a;
    }

    /** The customer's menu after a login as the data file's customer "mehta" (group G001 of agent 1). */
    private ClientLicGicMenu login() throws Exception {
        Login a = fillLogin("9876543210");
        a.findViewById(R.id.btnSubmit).performClick();
        return open(next(a));
    }

    /**
     * Clicks an item of any AdapterView, grid or list, and opens the screen that click started. T
     * comes from the caller's variable, so a different screen fails with ClassCastException there.
     */
    private <T extends android.app.Activity> T choose(android.app.Activity menu, int gridId, int position) throws Exception {
        shadowOf((android.widget.AdapterView<?>) menu.findViewById(gridId)).performItemClick(position);
        return open(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void customerLogsInAndTheLoginIsKept() throws Exception {
        ClientLicGicMenu menu = login();
        assertEquals("G001", menu.group.groupName);
        assertEquals("1", menu.group.agentId);
        // The grid has three entries: position 0 opens family members, 1 service requests and 2
        // referrals, as the tests below use them.
        assertEquals(3, ((GridView) menu.findViewById(R.id.customgrid)).getAdapter().getCount());
        assertEquals("mehta", menu.getSharedPreferences("insureboss", Context.MODE_PRIVATE).getString("cuser", ""));
        // Only the user name is saved in the insureboss preferences; the password key must stay
        // empty.
        assertEquals("the password is not kept", "", menu.getSharedPreferences("insureboss", Context.MODE_PRIVATE).getString("cpass", ""));
    }

    @Test
    public void aFailingServerIsToldOnTheCustomersScreensWhichStayUsable() throws Exception {
        ClientLicGicMenu menu = login();
        // From here each call gets a 500 status and an HTML page, while the menu from the earlier
        // login stays open.
        outage(500);
        Login failed = fillLogin("9876543210");
        failed.findViewById(R.id.btnSubmit).performClick();
        toast(FAILED);
        assertEquals(null, shadowOf(failed).getNextStartedActivity());

        // Twelve tasks go straight into the table, which needs no HTTP, so the list shows a first
        // page of 10 rows and a second page of 2.
        for (int i = 1; i <= 12; i++) {
            service.table("tasks").add(com.google.gson.JsonParser.parseString("{\"tid\":\"" + i + "\",\"agentid\":\"1\",\"group_code\":\"G001\",\"subject\":\"Request " + i + "\"}"));
        }
        outage(0);
        ClientTaskList list = choose(menu, R.id.customgrid, 1);
        ListView rows = rows(list, R.id.lsttask, 10);
        // The second page first fails and the failure is told; it then loads on the next scroll to
        // the end, giving all 12 rows.
        pagesOnAfterAFailure(list, R.id.lsttask, 12);

        // With status 200 and an HTML body, each answer succeeds but holds no JSON, and add, edit
        // and referral must each still show the failure toast.
        outage(200);
        shadowOf(list).clickMenuItem(R.id.addTask);
        ClientTaskAdd add = open(shadowOf(list).getNextStartedActivity());
        type(add, R.id.edtSubject, "Change nominee");
        type(add, R.id.edtDetail, "Nominee should be Neha");
        type(add, R.id.edtContactno, "9822000001");
        add.findViewById(R.id.btnSubmit).performClick();
        toast(FAILED);
        Bundle b = new Bundle();
        b.putSerializable("group", list.group);
        b.putSerializable("taskInfo", (java.io.Serializable) rows.getAdapter().getItem(0));
        // The edit screen gets the group and the first row's task as extras, under the same keys
        // the edit test below uses.
        ClientTaskEdit edit = open(new Intent(list, ClientTaskEdit.class).putExtras(b));
        type(edit, R.id.edtDetail, "Nominee should be Neha");
        type(edit, R.id.edtContactno, "9822000001");
        edit.findViewById(R.id.btnSubmit).performClick();
        toast(FAILED);

        ClientReferenceAdd refer = choose(menu, R.id.customgrid, 2);
        type(refer, R.id.edtProsName, "Anil Kapoor");
        type(refer, R.id.edtProsMobile, "9811100000");
        type(refer, R.id.edtProsAddress, "7 Station Road");
        type(refer, R.id.edtProsRefby, "Suresh Mehta");
        refer.findViewById(R.id.btnSubmit).performClick();
        toast(FAILED);
        assertEquals(0, service.table("prospects").size());
    }

    @Test
    public void loginRefusesANineDigitAgentMobileAndAWrongPassword() throws Exception {
        Login a = fillLogin("987654321");
        a.findViewById(R.id.btnSubmit).performClick();
        // The nine-digit mobile is refused on the field itself, before any request.
        assertEquals("Please enter Agent 10 Digit Mobile No.",
                ((EditText) a.findViewById(R.id.editAgentmobileno)).getError().toString());

        type(a, R.id.editAgentmobileno, "9876543210");
        type(a, R.id.editPassword, "wrong");
        a.findViewById(R.id.btnSubmit).performClick();
        // Waits for any toast and then compares its text, so a different message fails showing
        // both texts instead of timing out.
        await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(" Wrong username, password or agent mobile number.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void resetAccountClearsTheSavedLoginAndReturnsToTheLauncher() throws Exception {
        login();
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        // The new login screen is filled from the name the successful login saved.
        assertEquals("mehta", ((EditText) a.findViewById(R.id.editEmail_id)).getText().toString());
        // The menu item with id share resets the account: it clears cuser and starts Menu.
        shadowOf(a).clickMenuItem(R.id.share);
        assertEquals("", a.getSharedPreferences("insureboss", Context.MODE_PRIVATE).getString("cuser", ""));
        assertEquals(Menu.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void familyMembersTheirPoliciesAndAPolicysDetail() throws Exception {
        LicMember members = choose(login(), R.id.customgrid, 0);
        ListView list = members.findViewById(R.id.lstmember);
        // The data file gives the customer's group two members, and the first of them has two
        // policies.
        await(() -> list.getAdapter().getCount() == 2);
        LicMemberPolicies policies = choose(members, R.id.lstmember, 0);
        ListView policyList = policies.findViewById(R.id.lstmember);
        await(() -> policyList.getAdapter().getCount() == 2);
        assertEquals("Suresh Mehta", ((TextView) policies.findViewById(R.id.txtTitle)).getText().toString());
        LicMemberPoliciesView view = choose(policies, R.id.lstmember, 1);
        TextView no = view.findViewById(R.id.txtpolicy_no);
        // The policy's detail arrives after the screen opens, so its number is awaited before the
        // fields are read.
        await(() -> no.getText().length() > 0);
        assertEquals("871234562", no.getText().toString());
        assertEquals("20/936/16", ((TextView) view.findViewById(R.id.txtpolicy_term_plan_ppt)).getText().toString());
    }

    @Test
    public void aMembersPoliciesComeTenAPageAndTheNextPageFollowsThem() throws Exception {
        // With the member's two policies from the data file, morePolicies brings the total to 12:
        // ten on the first page and two more after scrolling.
        PolicySearchTest.morePolicies(service, 10);
        LicMemberPolicies policies = choose(choose(login(), R.id.customgrid, 0), R.id.lstmember, 0);
        ListView list = rows(policies, R.id.lstmember, 10);
        scrollToEnd(policies, list);
        rows(policies, R.id.lstmember, 12);
        // Row 11 holds one of the added policies, so the second page was appended after the first.
        assertEquals("880000009", ((app.model.PolicyListResponse.PolicyItem) list.getAdapter().getItem(11)).policyNo);
    }

    @Test
    public void serviceRequestIsAddedListedAndEdited() throws Exception {
        ClientTaskList list = choose(login(), R.id.customgrid, 1);
        shadowOf(list).clickMenuItem(R.id.addTask);
        ClientTaskAdd add = open(shadowOf(list).getNextStartedActivity());
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter subject.", ((EditText) add.findViewById(R.id.edtSubject)).getError().toString());
        type(add, R.id.edtSubject, "Change nominee");
        type(add, R.id.edtDetail, "Nominee should be Neha");
        type(add, R.id.edtContactno, "9822000001");
        add.findViewById(R.id.btnSubmit).performClick();

        ClientTaskList back = open(next(add));
        ListView rows = back.findViewById(R.id.lsttask);
        await(() -> rows.getAdapter().getCount() == 1);
        // The data file holds no tasks, so row 0 is the new one, and it carries the group and
        // agent of the login.
        JsonObject task = service.table("tasks").get(0).getAsJsonObject();
        assertEquals("G001", task.get("group_code").getAsString());
        assertEquals("1", task.get("agentid").getAsString());

        Bundle b = new Bundle();
        b.putSerializable("group", back.group);
        b.putSerializable("taskInfo", (java.io.Serializable) rows.getAdapter().getItem(0));
        ClientTaskEdit edit = open(new Intent(back, ClientTaskEdit.class).putExtras(b));
        assertEquals("Change nominee", ((EditText) edit.findViewById(R.id.edtSubject)).getText().toString());
        type(edit, R.id.edtSubject, "Change nominee to Neha");
        edit.findViewById(R.id.btnSubmit).performClick();
        next(edit);
        // There is still one task, so editing changed the record instead of adding another.
        assertEquals(1, service.table("tasks").size());
        // The object read before the edit shows the new subject, so the service changed that
        // record in place.
        assertEquals("Change nominee to Neha", task.get("subject").getAsString());
    }

    @Test
    public void referringAFriendStoresAProspectForTheAgent() throws Exception {
        ClientReferenceAdd refer = choose(login(), R.id.customgrid, 2);
        type(refer, R.id.edtProsName, "Anil Kapoor");
        type(refer, R.id.edtProsMobile, "9811100000");
        type(refer, R.id.edtProsAddress, "7 Station Road");
        type(refer, R.id.edtProsRefby, "Suresh Mehta");
        refer.findViewById(R.id.btnSubmit).performClick();
        // After a referral the app returns to the customer menu.
        assertEquals(ClientLicGicMenu.class.getName(), next(refer).getComponent().getClassName());
        JsonObject prospect = service.table("prospects").get(0).getAsJsonObject();
        assertEquals("Anil Kapoor", prospect.get("pros_name").getAsString());
        // The prospect is filed for agent 1, the agent of the customer's group.
        assertEquals("1", prospect.get("agentid").getAsString());
    }
}
