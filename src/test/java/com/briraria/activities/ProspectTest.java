/*
 * Tests the prospect screens: adding, viewing, dialling and editing a prospect, and the calls and
 * meetings kept for one prospect or for all of them, with paging and failure cases. Rows are put
 * straight into the service tables, screens are opened with or without a serialized prospect in
 * their extras, and each save is followed through the next started screen to the list it
 * refreshes. Checks read the screens' views and the stored JSON rows. Screens opened with no
 * prospect are used here as the lists of all prospects' records.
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

import app.model.ProspectListResponse;

import com.briraria.R;
import com.briraria.StandInTest;
import com.briraria.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProspectTest extends StandInTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The data file's prospect of agent 1, as the prospect screens hand it on. */
    private ProspectListResponse.Prospect prospect() throws Exception {
        // Adds prospect 1 of agent 1 and reads it back from the search list, so the object is one
        // the screens themselves produced; the list must show that single row.
        service.table("prospects").add(com.google.gson.JsonParser.parseString(
                "{\"pros_id\":\"1\",\"agentid\":\"1\",\"pros_name\":\"Anil Kapoor\",\"pros_mobile\":\"9811100000\"}"));
        AgentProspectSearch search = agentScreen(AgentProspectSearch.class, null);
        return (ProspectListResponse.Prospect) rows(search, R.id.lstmember, 1).getAdapter().getItem(0);
    }

    /**
     * Puts the prospect under "prospect", the extra key the call and meeting screens are given
     * here.
     */
    private static Bundle with(ProspectListResponse.Prospect prospect) {
        Bundle b = new Bundle();
        b.putSerializable("prospect", prospect);
        return b;
    }

    @Test
    public void prospectIsAddedViewedDialledAndEdited() throws Exception {
        AgentProspectSearch search = agentScreen(AgentProspectSearch.class, null);
        // The add screen opens from the search list's add menu item, and an empty submit is
        // refused on the name field.
        shadowOf(search).clickMenuItem(R.id.addTask);
        AgentProspectEdit add = open(shadowOf(search).getNextStartedActivity());
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter name.", ((EditText) add.findViewById(R.id.edtProsName)).getError().toString());
        String[][] fields = {{"" + R.id.edtProsName, "Meera Nair"}, {"" + R.id.edtProsMobile, "9812345678"},
            {"" + R.id.edtProsEmailid, "meera@example.com"}, {"" + R.id.edtProsAddress, "9 Beach Road"},
            {"" + R.id.edtProsCity, "Kochi"}, {"" + R.id.edtProsState, "Kerala"}, {"" + R.id.edtProsRefby, "Suresh Mehta"}};
        for (String[] f : fields) {
            type(add, Integer.parseInt(f[0]), f[1]);
        }
        add.findViewById(R.id.btnSubmit).performClick();
        search = open(next(add));
        // The new prospect is the list's last row; with one row the index is 1 - 1 = 0.
        AgentProspectView view = open(tap(search, R.id.lstmember, rows(search, R.id.lstmember, 1).getCount() - 1));
        assertEquals("Meera Nair", text(view, R.id.txtpros_name));
        // btnCalls dials the stored mobile number, while btnCall opens the prospect's call list.
        view.findViewById(R.id.btnCalls).performClick();
        assertEquals("tel:9812345678", started(view, Intent.ACTION_DIAL).getData().toString());
        view.findViewById(R.id.btnCall).performClick();
        assertEquals(AgentProspectCalls.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

        view.findViewById(R.id.btnEdit).performClick();
        AgentProspectEdit edit = open(shadowOf(view).getNextStartedActivity());
        assertEquals("Meera Nair", ((EditText) edit.findViewById(R.id.edtProsName)).getText().toString());
        type(edit, R.id.edtProsCity, "Ernakulam");
        edit.findViewById(R.id.btnSubmit).performClick();
        // The edit must update the existing row, not add one, so the table still has a single
        // prospect with the new city.
        next(edit);
        assertEquals(1, service.table("prospects").size());
        assertEquals("Ernakulam", service.table("prospects").get(0).getAsJsonObject().get("pros_city").getAsString());
    }

    @Test
    public void callsOfAProspectAndOfAllProspects() throws Exception {
        ProspectListResponse.Prospect prospect = prospect();
        AgentProspectCalls calls = agentScreen(AgentProspectCalls.class, with(prospect));
        rows(calls, R.id.lstmember, 0);
        shadowOf(calls).clickMenuItem(R.id.addTask);
        AgentProspectCallsAdd add = open(shadowOf(calls).getNextStartedActivity());
        // With date and time typed but no remark, submit puts the error on the remark field.
        type(add, R.id.edtcall_date, "10/12/2026");
        type(add, R.id.edtcall_time, "02:05 PM");
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter remark.", ((EditText) add.findViewById(R.id.edtcall_remark)).getError().toString());
        type(add, R.id.edtcall_remark, "Asked for a quote");
        add.findViewById(R.id.btnSubmit).performClick();
        calls = open(next(add));
        ListView list = rows(calls, R.id.lstmember, 1);

        // Opened with no prospect, the call list still shows the one call added above.
        AgentProspectCalls all = agentScreen(AgentProspectCalls.class, null);
        ListView allList = rows(all, R.id.lstmember, 1);
        AgentProspectCallsEdit edit = open(press(all, allList, 0, R.id.btnEdit));
        assertEquals("Asked for a quote", ((EditText) edit.findViewById(R.id.edtcall_remark)).getText().toString());
        type(edit, R.id.edtcall_remark, "Quote sent");
        edit.findViewById(R.id.btnSubmit).performClick();
        // The edit made from the all-calls list goes back with no prospect extra, yet the stored
        // call keeps pros_id 1.
        Intent back = next(edit);
        assertEquals(null, back.getSerializableExtra("prospect"));
        JsonObject call = service.table("calls").get(0).getAsJsonObject();
        assertEquals("Quote sent", call.get("call_remark").getAsString());
        assertEquals("1", call.get("pros_id").getAsString());
    }

    @Test
    public void meetingsOfAProspectAndOfAllProspects() throws Exception {
        ProspectListResponse.Prospect prospect = prospect();
        AgentProspectMeetings meetings = agentScreen(AgentProspectMeetings.class, with(prospect));
        rows(meetings, R.id.lstmember, 0);
        shadowOf(meetings).clickMenuItem(R.id.addTask);
        AgentProspectMeetingsAdd add = open(shadowOf(meetings).getNextStartedActivity());
        type(add, R.id.edtmeet_date, "12/12/2026");
        type(add, R.id.edtmeet_time, "11:00 AM");
        type(add, R.id.edtmeet_premium, "25000");
        type(add, R.id.edtmeet_remark, "Plan 914 discussed");
        add.findViewById(R.id.btnSubmit).performClick();
        rows(open(next(add)), R.id.lstmember, 1);

        AgentProspectMeetings all = agentScreen(AgentProspectMeetings.class, null);
        // Opened with no prospect, the meeting list's last row is the meeting just added, and
        // tapping the row itself opens its edit screen.
        AgentProspectMeetingsEdit edit = open(tap(all, R.id.lstmember, rows(all, R.id.lstmember, 1).getCount() - 1));
        assertEquals("25000", ((EditText) edit.findViewById(R.id.edtmeet_premium)).getText().toString());
        ((Spinner) edit.findViewById(R.id.spstatus)).setSelection(1);
        // Status spinner index 1 is stored as "Done".
        edit.findViewById(R.id.btnSubmit).performClick();
        next(edit);
        assertEquals("Done", service.table("meetings").get(0).getAsJsonObject().get("meet_status").getAsString());
    }

    @Test
    public void prospectsComeTenAPageAndTheNextPageLoadsAtTheEndOfTheList() throws Exception {
        // Twelve prospects of agent 1, named Prospect 1 to Prospect 12, with no mobile numbers.
        for (int i = 1; i <= 12; i++) {
            service.table("prospects").add(com.google.gson.JsonParser.parseString(
                    "{\"pros_id\":\"" + i + "\",\"agentid\":\"1\",\"pros_name\":\"Prospect " + i + "\"}"));
        }
        AgentProspectSearch search = agentScreen(AgentProspectSearch.class, null);
        // The first page holds ten rows, indices 0 to 9; showing row 9 should fetch the remaining
        // two, for twelve rows with "Prospect 12" at index 11.
        ListView list = rows(search, R.id.lstmember, 10);
        // showing the list's last row asks for the next page
        list.setSelection(9);
        TestSupport.screenshot(search, new java.io.File("target/screenshots/prospects.png"));
        rows(search, R.id.lstmember, 12);
        assertEquals("Prospect 12", ((ProspectListResponse.Prospect) list.getAdapter().getItem(11)).prosName);
    }

    @Test
    public void aFailingServerIsToldAndTheProspectListPagesOnAfterIt() throws Exception {
        ProspectListResponse.Prospect prospect = prospect();
        // prospect() has stored prospect 1, and the loop adds 2 to 12, twelve in all, of which ten
        // show first.
        for (int i = 2; i <= 12; i++) {
            service.table("prospects").add(com.google.gson.JsonParser.parseString(
                    "{\"pros_id\":\"" + i + "\",\"agentid\":\"1\",\"pros_name\":\"Prospect " + i + "\"}"));
        }
        AgentProspectSearch search = agentScreen(AgentProspectSearch.class, null);
        rows(search, R.id.lstmember, 10);
        // The helper is given the final count of twelve after the first ten rows have loaded.
        pagesOnAfterAFailure(search, R.id.lstmember, 12);

        // Under outage(500) a filled call and a filled meeting are each submitted and each shows
        // the FAILED toast; the sum check proves neither table got a row.
        outage(500);
        AgentProspectCallsAdd call = agentScreen(AgentProspectCallsAdd.class, with(prospect));
        type(call, R.id.edtcall_date, "10/12/2026");
        type(call, R.id.edtcall_time, "02:05 PM");
        type(call, R.id.edtcall_remark, "Asked for a quote");
        call.findViewById(R.id.btnSubmit).performClick();
        toast(FAILED);
        AgentProspectMeetingsAdd meeting = agentScreen(AgentProspectMeetingsAdd.class, with(prospect));
        type(meeting, R.id.edtmeet_date, "12/12/2026");
        type(meeting, R.id.edtmeet_time, "11:00 AM");
        type(meeting, R.id.edtmeet_premium, "25000");
        type(meeting, R.id.edtmeet_remark, "Plan 914 discussed");
        meeting.findViewById(R.id.btnSubmit).performClick();
        toast(FAILED);
        assertEquals(0, service.table("calls").size() + service.table("meetings").size());

        // Under outage(200) loading the search list also ends in the FAILED toast.
        outage(200);
        agentScreen(AgentProspectSearch.class, null);
        toast(FAILED);
    }
}
