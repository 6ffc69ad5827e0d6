/*
 * Drives the premium report screens under Robolectric against the test service: the group lists by
 * name, by group code and by date, the outstanding and lapsed lists, and the letter screens they
 * open. Each test types dates or search text, waits for the list rows, taps one to get the
 * letter's intent, opens it and reads the HTML its WebView was given. Share buttons are then
 * clicked and the started intents are checked for their text or their WhatsApp link. Some tests
 * switch the service to an outage first and expect the shared FAILED toast instead of data.
 */
package com.briraria.activities;

import static com.briraria.activities.LicMenuTest.agentScreen;
import static com.briraria.activities.LicMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import app.model.PremiumDueResponse;

import com.google.gson.JsonObject;

import com.briraria.R;
import com.briraria.StandInTest;
import com.briraria.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumReportTest extends StandInTest {

    /**
     * Waits until the WebView has been given content through loadDataWithBaseURL and returns that
     * HTML; a page loaded any other way never ends the wait.
     */
    private static String page(Activity a, int webViewId) throws InterruptedException {
        WebView web = a.findViewById(webViewId);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** A group list by name with the dates and search text typed in. */
    private <T extends AgentLicPremiumDueByGroupName> T search(Class<T> cls, String start, String end, String text) throws Exception {
        // The bound on T lets the outstanding-by-name list, passed in further down, reuse this
        // helper. Both dates are typed before the query is set with submit false, so the list must
        // react to the text change alone, and a query with no start date is refused.
        T list = agentScreen(cls, null);
        type(list, R.id.edtStartDate, start);
        type(list, R.id.edtEndDate, end);
        ((SearchView) list.findViewById(R.id.editsearch)).setQuery(text, false);
        return list;
    }

    @Test
    public void premiumDueByNameOpensTheGroupsLetterAndSharesIt() throws Exception {
        // The search "meh" over January to March 2027 must give exactly one group row, and its
        // letter lists three policy numbers and the total.
        AgentLicPremiumDueByGroupName list = search(AgentLicPremiumDueByGroupName.class, "01/01/2027", "31/03/2027", "meh");
        rows(list, R.id.lstmember, 1);
        Activity letter = open(tap(list, R.id.lstmember, 0));
        String html = page(letter, R.id.webview);
        assertTrue(html, html.contains("871234561") && html.contains("871234562") && html.contains("871234563"));
        assertTrue(html, html.contains("Total: 48722.13"));

        // Sharing goes through a chooser whose real send intent rides in EXTRA_INTENT; no bare
        // ACTION_SEND may be started as well, so the text leaves once.
        letter.findViewById(R.id.btnMsgshare).performClick();
        Intent share = started(letter, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("871234562 - 10/02/2027 - 18609.50"));
        assertEquals("the text goes out once", null, started(letter, Intent.ACTION_SEND));

        // The second WhatsApp button opens a view intent on a WhatsApp send link; only the phone
        // and the first encoded bytes of the text are checked.
        letter.findViewById(R.id.btnMsgsharewhatsapphindi).performClick();
        String url = started(letter, Intent.ACTION_VIEW).getData().toString();
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=919822000001&text=%E0%A4"));
    }

    @Test
    public void lettersBearAFailedReportOrNoMemberAndTheListsTellAFailingServer() throws Exception {
        AgentLicPremiumDueByGroupName dues = search(AgentLicPremiumDueByGroupName.class, "01/01/2027", "31/03/2027", "meh");
        rows(dues, R.id.lstmember, 1);
        Intent letter = tap(dues, R.id.lstmember, 0);
        // The tapped row's intent is copied and pointed at the due letter class explicitly, so the
        // same extras open that letter. The closing html tag check proves the whole page was
        // loaded, not a cut-off part.
        String html = page(open(new Intent(letter).setClass(dues, AgentLicPremiumDueByGroupNamePdfShareWebview.class)), R.id.webview);
        assertTrue("the client-built letter is loaded whole: " + html, html.contains("871234563") && html.trim().endsWith("</html>"));

        // Under outage(500) the outstanding letter fails to load and shows the FAILED toast; its
        // WhatsApp link then ends in an empty text parameter.
        outage(500);
        Activity outstanding = open(new Intent(letter).setClass(dues, AgentLicPremiumOutstandingByGroupNamePdfShareWebview.class));
        toast(FAILED);
        outstanding.findViewById(R.id.btnMsgsharewhatsapp).performClick();
        String url = started(outstanding, Intent.ACTION_VIEW).getData().toString();
        assertTrue(url, url.endsWith("&text="));

        // Under outage(200) the lapsed list and the date list's View button also end in the FAILED
        // toast.
        outage(200);
        agentScreen(AgentLicPoliciesLapsed.class, null);
        toast(FAILED);
        agentScreen(AgentLicPremiumDue.class, null).findViewById(R.id.btnView).performClick();
        toast(FAILED);
        // Opened with no extras, the lapsed WhatsApp letter has no member, so its WhatsApp button
        // only toasts that no mobile number was found.
        Activity noMember = agentScreen(AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp.class, null);
        noMember.findViewById(R.id.btnMsgsharewhatsapp).performClick();
        assertEquals("NO Mobile number found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumDueByGroupCodeListsTheGroupsWithDues() throws Exception {
        // The query "G00" between the March dates gives two group rows, and the second row's group
        // head id is G002, so row order is part of the check.
        AgentLicPremiumDueByGroupCode list = agentScreen(AgentLicPremiumDueByGroupCode.class, null);
        type(list, R.id.edtStartDate, "01/03/2027");
        type(list, R.id.edtEndDate, "31/03/2027");
        ((SearchView) list.findViewById(R.id.editsearch)).setQuery("G00", false);
        ListView groups = rows(list, R.id.lstmember, 2);
        assertEquals("G002", ((PremiumDueResponse.Member) groups.getAdapter().getItem(1)).groupHeadNameId);
    }

    @Test
    public void searchingByNameWithoutAStartDateIsRefused() throws Exception {
        // With no start date, setting the query alone puts the error on the start date field and
        // shows the same text as a toast.
        AgentLicPremiumDueByGroupName list = agentScreen(AgentLicPremiumDueByGroupName.class, null);
        ((SearchView) list.findViewById(R.id.editsearch)).setQuery("meh", false);
        assertEquals("Please Enter Start Date", ((EditText) list.findViewById(R.id.edtStartDate)).getError().toString());
        assertEquals("Please Enter Start Date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumOutstandingByNameShowsOnlyPremiumsPastDue() throws Exception {
        // Moves the third policy's follow-up date to 05/10/2026, inside the 2026 range searched
        // below, so its premium is past due; the letter must show that date while policy 871234561
        // stays out.
        service.table("lic_policies").get(2).getAsJsonObject().addProperty("lic_policy_fup_date", "05/10/2026");
        AgentLicPremiumOutstandingByGroupName list = search(AgentLicPremiumOutstandingByGroupName.class, "01/01/2026", "31/12/2026", "meh");
        rows(list, R.id.lstmember, 1);
        Activity letter = open(tap(list, R.id.lstmember, 0));
        // A row of the outstanding list must open the outstanding letter class, not the due one.
        assertEquals(AgentLicPremiumOutstandingByGroupNamePdfShareWebview.class, letter.getClass());
        String html = page(letter, R.id.webview);
        assertTrue(html, html.contains("Premium Outstanding") && html.contains("05/10/2026") && !html.contains("871234561"));
    }

    @Test
    public void lapsedPoliciesUnpaidSinceThePickedDateListTheGroupAndItsLetter() throws Exception {
        // Marks the second policy lapsed with a follow-up date of 20/03/2026. The list first shows
        // two groups; after 01/01/2026 is picked and View pressed, only G002 remains.
        JsonObject lapsedLater = service.table("lic_policies").get(1).getAsJsonObject();
        lapsedLater.addProperty("lic_policy_status", "Lapse");
        lapsedLater.addProperty("lic_policy_fup_date", "20/03/2026");
        AgentLicPoliciesLapsed list = agentScreen(AgentLicPoliciesLapsed.class, null);
        rows(list, R.id.lstmember, 2);
        type(list, R.id.edtStartDate, "01/01/2026");
        list.findViewById(R.id.btnView).performClick();
        ListView groups = rows(list, R.id.lstmember, 1);
        assertEquals("G002", ((PremiumDueResponse.Member) groups.getAdapter().getItem(0)).groupHeadNameId);
        Activity letter = open(tap(list, R.id.lstmember, 0));
        String html = page(letter, R.id.webview);
        assertTrue(html, html.contains("Policy Lapsed") && html.contains("871234564"));
        // The lapsed letter's WhatsApp link addresses the member's phone and starts its text with
        // a greeting by name.
        letter.findViewById(R.id.btnMsgsharewhatsapp).performClick();
        String url = started(letter, Intent.ACTION_VIEW).getData().toString();
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=919822000002&text=Dear%20Lakshmi%20Iyer"));
    }

    /** The due letter of the only premium due between the dates, from the list by date. */
    private static Activity dueLetter(String start, String end) throws Exception {
        // Needs exactly one premium due between the two dates, since the list must show one row
        // before that row is tapped.
        AgentLicPremiumDue list = agentScreen(AgentLicPremiumDue.class, null);
        type(list, R.id.edtStartDate, start);
        type(list, R.id.edtEndDate, end);
        list.findViewById(R.id.btnView).performClick();
        rows(list, R.id.lstmember, 1);
        return open(tap(list, R.id.lstmember, 0));
    }

    @Test
    public void premiumDueByDateOpensTheDueLetter() throws Exception {
        // February 2027 holds only policy 871234562, due 10/02/2027.
        Activity letter = dueLetter("01/02/2027", "28/02/2027");
        String html = page(letter, R.id.webview);
        assertTrue(html, html.contains("Suresh Mehta") && html.contains("871234562") && html.contains("10/02/2027"));
        // The match is on literal markup, newline and indentation included, so any change to the
        // letter template's whitespace breaks it.
        assertTrue(html, html.contains("Amount To Be Pay By Cheque/Cash</td>\n                        <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">18609.50"));
        letter.findViewById(R.id.btnMsgshare).performClick();
        // As with the group letter, the shared text is read from the intent wrapped inside the
        // chooser.
        String text = ((Intent) started(letter, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Please note that Rs. 18609.50 is due"));
    }

    @Test
    public void anEcsPolicyFallsDueAsItsPlainModeAndFillsTheEcsColumn() throws Exception {
        // The April 2027 due is policy 871234563 on 05/04/2027. The first cell check wants an
        // empty right-aligned cell, five spaces, then a cell holding 5100; the second wants
        // 5214.75 on the auto debit row; both compare exact whitespace.
        String html = page(dueLetter("01/04/2027", "30/04/2027"), R.id.webview);
        String cell = "<td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">";
        assertTrue(html, html.contains("871234563") && html.contains("05/04/2027"));
        assertTrue(html, html.contains(cell + "</td>     " + cell + "5100</td>"));
        assertTrue(html, html.contains("Auto Debit From Bank</td>\n                        " + cell + "5214.75"));
    }
}
