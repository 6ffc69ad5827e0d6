/*
 * Exercises the agent's target and achievement screens, the birthday and anniversary lists,
 * greeting posters and messages, and the profile video, each against the service's tables. Screens
 * are opened through LicMenuTest.agentScreen. After a submit, each test opens what next returns,
 * so the following assertions read the screen that the save started. greeting builds the extras
 * that a poster or message screen needs for one client. findKotak walks a dialog's view tree to
 * reach the colour picker's square. Outages are switched on partway through a test, after the
 * screens that must still load normally have opened.
 */
package com.briraria.activities;

import static com.briraria.activities.LicMenuTest.agentScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briraria.R;
import com.briraria.StandInTest;
import com.briraria.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GreetingTest extends StandInTest {

    @Test
    public void targetIsSetAndAchievementsCountTowardsIt() throws Exception {
        AgentTargetAchieves achieves = agentScreen(AgentTargetAchieves.class, null);
        TextView summary = achieves.findViewById(R.id.txtTitle);
        // The summary fills in asynchronously, and waiting for text means the targets reply has
        // arrived before the menu is used.
        await(() -> summary.getText().length() > 0);
        // With no target yet, addTask opens AgentTargetAdd; once a target exists, the same item
        // opens AgentTargetAchievesAdd.
        shadowOf(achieves).clickMenuItem(R.id.addTask);
        AgentTargetAdd add = open(shadowOf(achieves).getNextStartedActivity());
        type(add, R.id.edttar_date, "31/03/2027");
        // Submitting a date without an amount must put the error on the amount field.
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter amount.", ((EditText) add.findViewById(R.id.edttar_amount)).getError().toString());
        type(add, R.id.edttar_amount, "500000");
        add.findViewById(R.id.btnSubmit).performClick();
        // A valid submit starts the achievements screen again, opened fresh from its intent.
        achieves = open(next(add));

        TextView header = achieves.findViewById(R.id.txtTitle);
        await(() -> header.getText().toString().startsWith("Target: 500000"));
        shadowOf(achieves).clickMenuItem(R.id.addTask);
        AgentTargetAchievesAdd achievement = open(shadowOf(achieves).getNextStartedActivity());
        type(achievement, R.id.edttar_date, "15/12/2026");
        type(achievement, R.id.edttar_amount, "120000");
        type(achievement, R.id.edttar_remark, "Mehta family");
        achievement.findViewById(R.id.btnSubmit).performClick();
        achieves = open(next(achievement));
        // Wait for the one recorded achievement before reading the header.
        rows(achieves, R.id.lstmember, 1);
        TextView after = achieves.findViewById(R.id.txtTitle);
        // Remaining is target minus achieved: 500000 minus 120000 gives 380000.00, with both
        // figures printed to two decimals.
        assertTrue(after.getText().toString(), after.getText().toString().endsWith("Achieved: 120000.00  Remaining: 380000.00"));

        // Tapping the header edits the existing target, prefilled with its amount.
        after.performClick();
        AgentTargetAdd edit = open(shadowOf(achieves).getNextStartedActivity());
        assertEquals("500000", ((EditText) edit.findViewById(R.id.edttar_amount)).getText().toString());
        type(edit, R.id.edttar_amount, "600000");
        edit.findViewById(R.id.btnSubmit).performClick();
        AgentTargetAchieves again = open(next(edit));
        // The edit must update the target in place, so the table keeps one row, now with the
        // amount 600000.
        assertEquals(1, service.table("targets").size());
        assertEquals("600000", service.table("targets").get(0).getAsJsonObject().get("tar_amount").getAsString());

        ListView achievements = rows(again, R.id.lstmember, 1);
        // press taps the delete button of row 0 and returns the intent it starts; the reopened
        // screen must list no rows, and the achievements table must be empty.
        AgentTargetAchieves deleting = open(press(again, achievements, 0, R.id.btnDelete));
        rows(deleting, R.id.lstmember, 0);
        assertEquals(0, service.table("achievements").size());
    }

    @Test
    public void birthdaysInARangeAndTodaysAnniversariesWithTheirActions() throws Exception {
        AgentClientBirthdayList birthdays = agentScreen(AgentClientBirthdayList.class, null);
        // The range 01/03/2027 to 31/03/2027 must yield exactly one client.
        type(birthdays, R.id.edtStartDate, "01/03/2027");
        type(birthdays, R.id.edtEndDate, "31/03/2027");
        birthdays.findViewById(R.id.btnView).performClick();
        ListView list = birthdays.findViewById(R.id.lstmember);
        // The list has header views, so the expected count is the header count plus one, and the
        // client's row index is the header count.
        TestSupport.idleMainLooperUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1, 10_000);
        int row = list.getHeaderViewsCount();
        // The call button dials the client through a tel: URI.
        assertEquals("tel:9822000001", press(birthdays, list, row, R.id.btnCall).getData().toString());
        // The poster button passes the client's name as client_name.
        Intent poster = press(birthdays, list, row, R.id.btnPoster);
        assertEquals("Suresh Mehta", poster.getStringExtra("client_name"));
        assertEquals(AgentMessageList.class.getName(), press(birthdays, list, row, R.id.btnMsg).getComponent().getClassName());

        // The first two members get today's date as their anniversary, so today's list must show
        // two rows after its headers.
        for (int i = 0; i < 2; i++) {
            service.table("members").get(i).getAsJsonObject().addProperty("anniversary", stubs.WebService.today());
        }
        AgentClientAnniversaryList anniversaries = agentScreen(AgentClientAnniversaryList.class, null);
        ListView today = anniversaries.findViewById(R.id.lsttask);
        TestSupport.idleMainLooperUntil(() -> today.getAdapter().getCount() == today.getHeaderViewsCount() + 2, 10_000);
        assertEquals(today.getHeaderViewsCount() + 2, today.getAdapter().getCount());
    }

    @Test
    public void aTargetWithAnotherRemarkIsEditedAndAFailingServerIsTold() throws Exception {
        // A target with the remark Club member is put in the table before the screen opens.
        service.table("targets").add(com.google.gson.JsonParser.parseString(
                "{\"tar_id\":\"1\",\"agentid\":\"1\",\"tar_date\":\"31/03/2027\",\"tar_amount\":\"500000\",\"tar_remark\":\"Club member\"}"));
        AgentTargetAchieves achieves = agentScreen(AgentTargetAchieves.class, null);
        TextView header = achieves.findViewById(R.id.txtTitle);
        await(() -> header.getText().toString().startsWith("Target: 500000"));
        header.performClick();
        AgentTargetAdd edit = open(shadowOf(achieves).getNextStartedActivity());
        type(edit, R.id.edttar_amount, "600000");
        edit.findViewById(R.id.btnSubmit).performClick();
        AgentTargetAchieves again = open(next(edit));
        // Saving the edit must store COT as the remark, in place of Club member.
        assertEquals("COT", service.table("targets").get(0).getAsJsonObject().get("tar_remark").getAsString());

        shadowOf(again).clickMenuItem(R.id.addTask);
        AgentTargetAchievesAdd achievement = open(shadowOf(again).getNextStartedActivity());
        // The outage starts after the add screen has opened, so the submit is what must show the
        // failure toast.
        outage(500);
        type(achievement, R.id.edttar_date, "15/12/2026");
        type(achievement, R.id.edttar_amount, "120000");
        type(achievement, R.id.edttar_remark, "Mehta family");
        achievement.findViewById(R.id.btnSubmit).performClick();
        toast(FAILED);
        // outage(200) is set before the anniversary list opens, and that list must still show the
        // failure toast.
        outage(200);
        agentScreen(AgentClientAnniversaryList.class, null);
        toast(FAILED);
    }

    /**
     * Extras for one client's greeting: poster_id is put as a Serializable, while birthday,
     * client_name and mobile_no are put as strings.
     */
    private static android.os.Bundle greeting() {
        android.os.Bundle b = new android.os.Bundle();
        b.putSerializable("poster_id", "1");
        b.putString("birthday", "2");
        b.putString("client_name", "Suresh Mehta");
        b.putString("mobile_no", "9822000001");
        return b;
    }

    @Test
    public void posterWithTheClientsNameInAChosenColourIsShared() throws Exception {
        AgentPosterImageList posters = agentScreen(AgentPosterImageList.class, greeting());
        // The poster list must show two rows, and tapping row 1 shows the save view with the
        // client's name as its title.
        ListView list = rows(posters, R.id.lstmember, 2);
        shadowOf(list).performItemClick(1);
        View poster = posters.findViewById(R.id.idForSaveView);
        assertEquals(View.VISIBLE, poster.getVisibility());
        assertEquals("Suresh Mehta", ((TextView) posters.findViewById(R.id.txttitle)).getText().toString());

        shadowOf(posters).clickMenuItem(R.id.textcolor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AmbilWarnaKotak kotak = findKotak(dialog.getWindow().getDecorView());
        // A touch at x 0 and at the square's full height is its bottom-left corner, and the test
        // expects that point to set the title to opaque black, 0xFF000000.
        kotak.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, kotak.getHeight(), 0));
        assertEquals(0xFF000000, ((TextView) posters.findViewById(R.id.txttitle)).getCurrentTextColor());

        shadowOf(posters).clickMenuItem(R.id.addphoto);
        // addphoto asks for an image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(posters).getNextStartedActivity().getAction());

        // The poster is written to a file before sharing, and the share must send a content URI
        // from the com.briraria.provider authority inside a chooser.
        TestSupport.screenshot(posters, new java.io.File("target/screenshots/poster.png"));
        shadowOf(posters).clickMenuItem(R.id.share);
        Intent chooser = started(posters, Intent.ACTION_CHOOSER);
        // The chooser wraps the send intent as EXTRA_INTENT, and that intent's EXTRA_STREAM holds
        // the image URI.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.briraria.provider", image.getAuthority());
    }

    /**
     * Depth-first search of the view tree that returns the first AmbilWarnaKotak in child order,
     * or null if there is none.
     */
    private static AmbilWarnaKotak findKotak(View v) {
        if (v instanceof AmbilWarnaKotak) {
            return (AmbilWarnaKotak) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                AmbilWarnaKotak k = findKotak(((android.view.ViewGroup) v).getChildAt(i));
                if (k != null) {
                    return k;
                }
            }
        }
        return null;
    }

    @Test
    public void greetingMessageGoesToTheClientOnWhatsApp() throws Exception {
        AgentMessageList messages = agentScreen(AgentMessageList.class, greeting());
        ListView list = rows(messages, R.id.lstmember, 2);
        // Tapping the first message must open WhatsApp with 9822000001 written as 919822000001 and
        // the text URL-encoded.
        shadowOf(list).performItemClick(0);
        String url = shadowOf(messages).getNextStartedActivity().getData().toString();
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=919822000001&text=Wishing%20you"));
    }

    @Test
    public void profileVideoPlaysTheAddressTheServiceGives() throws Exception {
        ProfileVideo video = agentScreen(ProfileVideo.class, null);
        VideoView view = video.findViewById(R.id.profilevideo);
        // The video address comes from the service, so the test waits until the VideoView has one.
        await(() -> shadowOf(view).getVideoURIString() != null);
        assertTrue(shadowOf(view).getVideoURIString().endsWith("/videos/profile.mp4"));
        // The address is fetched over HTTP, and it must answer 200 with the video/mp4 content
        // type.
        java.net.HttpURLConnection clip = (java.net.HttpURLConnection) new java.net.URL(shadowOf(view).getVideoURIString()).openConnection();
        assertEquals(200, clip.getResponseCode());
        assertEquals("video/mp4", clip.getContentType());
    }
}
