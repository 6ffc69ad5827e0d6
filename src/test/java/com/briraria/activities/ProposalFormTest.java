/*
 * Covers the proposal form screens: the form itself, its family members and its previous policies,
 * each added, edited and deleted through their list screens, plus what happens when the service
 * fails. Each flow fills EditText fields, clicks save, opens the screen the save starts, waits for
 * the expected row count and checks the JSON rows stored in the service tables. Edits open from a
 * row's edit button and wait for the fields to be filled from the service before typing. Deletes
 * answer Yes in an alert dialog, open the delete screen that starts and then the refreshed list.
 */
package com.briraria.activities;

import static com.briraria.activities.LicMenuTest.agentScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.briraria.R;
import com.briraria.StandInTest;
import com.briraria.TestSupport;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProposalFormTest extends StandInTest {

    /** Answers Yes to the delete question. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the Yes click posts, so the delete screen's start
        // intent is queued before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the extras a form screen reads, the form id under "dfid".
     */
    private static Bundle form(String dfid) {
        Bundle b = new Bundle();
        b.putString("dfid", dfid);
        return b;
    }

    @Test
    public void proposalFormIsAddedEditedAndDeleted() throws Exception {
        AgentLicDummyForm add = agentScreen(AgentLicDummyForm.class, null);
        // Saving an empty form is refused with an error on the insurer field before any field is
        // typed.
        add.findViewById(R.id.button).performClick();
        assertEquals("Insurer name is required!", ((EditText) add.findViewById(R.id.edit_insurer)).getError().toString());
        type(add, R.id.edit_insurer, "Ramesh");
        type(add, R.id.edit_fatherName, "Mohan");
        type(add, R.id.edit_grandFatherName, "Hari");
        type(add, R.id.edit_surName, "Patil");
        type(add, R.id.edit_adress, "3 Lake Road");
        type(add, R.id.edit_mobileNo, "9811122233");
        type(add, R.id.edit_plan, "914");
        add.findViewById(R.id.button).performClick();
        AgentLicDummyFormList list = open(next(add));
        ListView forms = rows(list, R.id.lsttask, 1);
        // The one saved form gives one row, and its created_by is 1, the agent the screens run as.
        assertEquals("1", service.table("dummy_forms").get(0).getAsJsonObject().get("created_by").getAsString());

        AgentLicDummyForm edit = open(press(list, forms, 0, R.id.btnEdit));
        // The edit screen fills its fields after it opens, so the plan field is awaited for up to
        // ten seconds; typing sooner could be overwritten by the loaded value.
        TestSupport.idleMainLooperUntil(() -> field(edit, R.id.edit_plan).length() > 0, 10_000);
        assertEquals("914", field(edit, R.id.edit_plan));
        type(edit, R.id.edit_plan, "936");
        edit.findViewById(R.id.button).performClick();
        rows(open(next(edit)), R.id.lsttask, 1);
        assertEquals("936", service.table("dummy_forms").get(0).getAsJsonObject().get("plan").getAsString());

        // The delete button is pressed on the same row used for editing; the Yes answer starts
        // AgentLicDummyFormDelete, whose next screen must show no rows once the table is empty.
        press(list, forms, 0, R.id.btnDelete);
        confirm();
        AgentLicDummyFormDelete delete = open(shadowOf(list).getNextStartedActivity());
        rows(open(next(delete)), R.id.lsttask, 0);
        assertEquals(0, service.table("dummy_forms").size());
    }

    @Test
    public void aFormThatFailsToLoadGoesBackAndAFailingServerIsTold() throws Exception {
        // A stored form 7 gives the edit screen something to load, and outage(500) makes that load
        // fail.
        service.table("dummy_forms").add(com.google.gson.JsonParser.parseString("{\"dfid\":\"7\",\"created_by\":\"1\",\"plan\":\"914\"}"));
        outage(500);
        AgentLicDummyForm form = agentScreen(AgentLicDummyForm.class, form("7"));
        toast(FAILED);
        // A failed load moves on to the form list and finishes the form screen, so no blank form
        // remains that could be saved over form 7.
        assertEquals(AgentLicDummyFormList.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("no blank form is left to save over the stored one", true, form.isFinishing());
        // The family member edit needs both the form id and the member id "fmid"; its failed load
        // goes back to the family list.
        Bundle member = form("7");
        member.putString("fmid", "1");
        AgentLicDummyFormFamilyAdd memberEdit = agentScreen(AgentLicDummyFormFamilyAdd.class, member);
        toast(FAILED);
        assertEquals(AgentLicDummyFormFamilyList.class.getName(), shadowOf(memberEdit).getNextStartedActivity().getComponent().getClassName());

        // Under outage(200) the form list and the policy list loads also end in the FAILED toast.
        outage(200);
        agentScreen(AgentLicDummyFormList.class, null);
        toast(FAILED);
        agentScreen(AgentLicDummyFormPolicyList.class, form("7"));
        toast(FAILED);

        // After outage(0) loads succeed; the member row stored here has only a name, and the list
        // row must show an empty relation rather than fail on the absent keys.
        outage(0);
        service.table("family_members").add(com.google.gson.JsonParser.parseString("{\"fmid\":\"1\",\"clientid\":\"7\",\"fname\":\"Sita\"}"));
        ListView members = rows(agentScreen(AgentLicDummyFormFamilyList.class, form("7")), R.id.lsttask, 1);
        View row = members.getAdapter().getView(0, null, members);
        assertEquals("a member without relation, dob or education shows them empty", "", ((android.widget.TextView) row.findViewById(R.id.txtfrelation)).getText().toString());
    }

    @Test
    public void familyMembersAreAddedEditedAndDeleted() throws Exception {
        // Form 7 starts with no family members; the add screen opens from the list's add menu
        // item.
        AgentLicDummyFormFamilyList list = agentScreen(AgentLicDummyFormFamilyList.class, form("7"));
        rows(list, R.id.lsttask, 0);
        shadowOf(list).clickMenuItem(R.id.addTask);
        AgentLicDummyFormFamilyAdd add = open(shadowOf(list).getNextStartedActivity());
        type(add, R.id.editfname, "Sita");
        type(add, R.id.editfrelation, "Wife");
        type(add, R.id.editfdob, "01/02/1985");
        type(add, R.id.editfeducation, "B.Com");
        type(add, R.id.editfmobileno, "9800000011");
        add.findViewById(R.id.btnSave).performClick();
        list = open(next(add));
        ListView members = rows(list, R.id.lsttask, 1);

        AgentLicDummyFormFamilyAdd edit = open(press(list, members, 0, R.id.btnEdit));
        // Waits for the loaded name before editing, so the typed education is not overwritten by
        // the load.
        TestSupport.idleMainLooperUntil(() -> field(edit, R.id.editfname).length() > 0, 10_000);
        type(edit, R.id.editfeducation, "M.Com");
        edit.findViewById(R.id.btnSave).performClick();
        list = open(next(edit));
        members = rows(list, R.id.lsttask, 1);
        // The table still holds its one member, now with education M.Com.
        assertEquals("M.Com", service.table("family_members").get(0).getAsJsonObject().get("feducation").getAsString());

        press(list, members, 0, R.id.btnDelete);
        confirm();
        // Opens the delete screen the confirmation starts, then the list it leads to, which must
        // be empty.
        rows(open(next(open(shadowOf(list).getNextStartedActivity()))), R.id.lsttask, 0);
    }

    @Test
    public void previousPoliciesAreAddedEditedAndDeleted() throws Exception {
        AgentLicDummyFormPolicyList list = agentScreen(AgentLicDummyFormPolicyList.class, form("7"));
        rows(list, R.id.lsttask, 0);
        shadowOf(list).clickMenuItem(R.id.addTask);
        AgentLicDummyFormPolicyAdd add = open(shadowOf(list).getNextStartedActivity());
        add.findViewById(R.id.btnSave).performClick();
        // An empty save is refused with the error on the relation field.
        assertEquals("Relation is required!", ((EditText) add.findViewById(R.id.editrelation)).getError().toString());
        // View ids are kept as strings so one String[][] holds both ids and values; the loop
        // parses each id back to an int.
        String[][] values = {{"" + R.id.editrelation, "Self"}, {"" + R.id.editpolicy_no, "861000111"}, {"" + R.id.editsum_assured, "200000"},
            {"" + R.id.editplan_term, "814/20"}, {"" + R.id.editdoc, "01/01/2010"}, {"" + R.id.editrider, "None"},
            {"" + R.id.editfup, "01/01/2027"}, {"" + R.id.editbranch, "Pune"}};
        for (String[] v : values) {
            type(add, Integer.parseInt(v[0]), v[1]);
        }
        add.findViewById(R.id.btnSave).performClick();
        list = open(next(add));
        ListView policies = rows(list, R.id.lsttask, 1);

        AgentLicDummyFormPolicyAdd edit = open(press(list, policies, 0, R.id.btnEdit));
        // Waits for the loaded policy number before the branch is changed.
        TestSupport.idleMainLooperUntil(() -> field(edit, R.id.editpolicy_no).length() > 0, 10_000);
        type(edit, R.id.editbranch, "Mumbai");
        edit.findViewById(R.id.btnSave).performClick();
        list = open(next(edit));
        policies = rows(list, R.id.lsttask, 1);
        // The size check after the delete reuses this reference, so it expects the delete to empty
        // this same array.
        JsonArray stored = service.table("previous_policies");
        assertEquals("Mumbai", stored.get(0).getAsJsonObject().get("branch").getAsString());

        press(list, policies, 0, R.id.btnDelete);
        confirm();
        rows(open(next(open(shadowOf(list).getNextStartedActivity()))), R.id.lsttask, 0);
        assertEquals(0, stored.size());
    }
}
