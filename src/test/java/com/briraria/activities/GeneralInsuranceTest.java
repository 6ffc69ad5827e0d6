/*
 * Drives the agent's general insurance screens under Robolectric against the service data held by
 * the base class, and checks what each tap starts. Every test opens its screen through
 * LicMenuTest.agentScreen, so the activity receives agent 1. The policy list is reached through
 * policies. A row's dialog choice is reached through choose, which taps the row, picks an entry of
 * the latest AlertDialog, drains the main looper and opens the activity that was started. One test
 * edits a row of the gic_policies table before tapping, and another sets an outage so that both
 * the policy list and the commission report must show the failure toast.
 */
package com.briraria.activities;

import static com.briraria.activities.LicMenuTest.agentScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briraria.R;
import com.briraria.StandInTest;
import com.briraria.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneralInsuranceTest extends StandInTest {

    /**
     * Returns the lstmember list from the rows helper, called with the expected count 3, for the
     * three policies the tests refer to as GI-3001 to GI-3003.
     */
    private static ListView policies(Activity a) throws InterruptedException {
        return rows(a, R.id.lstmember, 3);
    }

    /** Taps the policy and picks the dialog's choice. */
    private static Activity choose(Activity a, ListView list, int row, int choice) throws Exception {
        // The item click shows the policy's AlertDialog, and getLatestDialog only finds it if no
        // other dialog was shown after it.
        shadowOf(list).performItemClick(row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // choice indexes the dialog's list: the tests use 0 for the renewal notice and 1 for the
        // group premium due letter.
        shadowOf(dialog.getListView()).performItemClick(choice);
        // Idling the main looper first lets work posted by the click run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return open(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void policiesOpenTheirDocumentAndTheInsurersPage() throws Exception {
        AgentGicMemberPolicies screen = agentScreen(AgentGicMemberPolicies.class, null);
        ListView list = policies(screen);
        // getView with a null convertView inflates a fresh row for position 0, so its buttons can
        // be checked and clicked without the list being laid out.
        View car = list.getAdapter().getView(0, null, list);
        // The first row's copy button must be hidden, while row 1's copy button opens that
        // policy's PDF address.
        assertEquals(View.GONE, car.findViewById(R.id.btnPolicyCopy).getVisibility());
        car.findViewById(R.id.btnComplink).performClick();
        // The insurer button starts an intent whose data is the insurer's site.
        assertEquals("https://national.example/", shadowOf(screen).getNextStartedActivity().getData().toString());
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnPolicyCopy).performClick();
        assertEquals("https://starhealth.example/policies/GI-3002.pdf", shadowOf(screen).getNextStartedActivity().getData().toString());
    }

    @Test
    public void renewalNoticeOfAPolicy() throws Exception {
        AgentGicMemberPolicies screen = agentScreen(AgentGicMemberPolicies.class, null);
        // Row 2 with choice 0 opens the renewal notice, which must name policy GI-3003.
        Activity notice = choose(screen, policies(screen), 2, 0);
        // The notice renders through loadDataWithBaseURL, and the shadow keeps the last HTML given
        // to it.
        String html = shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("GI-3003") && html.contains(notice.getString(R.string.notice1)));
        ((AgentGicPremiumDuePdfShareWebview) notice).OnClickShare(null);
        // OnClickShare is called directly with a null view and must start a chooser.
        assertEquals("the notice is shared as an image", Intent.ACTION_CHOOSER, shadowOf(notice).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailingServerIsToldOnThePoliciesAndTheReports() throws Exception {
        // The outage is set before any screen opens, so both the policy list and the report load
        // against it.
        outage(500);
        agentScreen(AgentGicMemberPolicies.class, null);
        toast(FAILED);
        AgentGicCommissionReport report = agentScreen(AgentGicCommissionReport.class, null);
        type(report, R.id.edtStartDate, "01/01/2026");
        type(report, R.id.edtEndDate, "30/06/2026");
        // The report asks the service only when View is clicked, after both dates are typed.
        report.findViewById(R.id.btnView).performClick();
        toast(FAILED);
    }

    @Test
    public void groupPremiumDueLetterIsSharedOnWhatsApp() throws Exception {
        AgentGicMemberPolicies screen = agentScreen(AgentGicMemberPolicies.class, null);
        // The first policy's end date is set to the service's today before the list loads, and the
        // letter must then contain GI-3001 and GI-3002 but not GI-3003.
        service.table("gic_policies").get(0).getAsJsonObject().addProperty("gi_policy_end_date", stubs.WebService.today());
        Activity letter = choose(screen, policies(screen), 0, 1);
        WebView web = letter.findViewById(R.id.webview);
        // The letter's HTML arrives after the activity starts, so the test waits until the WebView
        // has been given data.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("GI-3001") && html.contains("GI-3002") && !html.contains("GI-3003"));
        letter.findViewById(R.id.btnMsgsharewhatsapp).performClick();
        // started finds the ACTION_VIEW intent, which carries the WhatsApp link to the member's
        // number with the letter text URL-encoded.
        String url = started(letter, Intent.ACTION_VIEW).getData().toString();
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=919822000001&text=") && url.contains("general%20insurance%20policies"));
    }

    @Test
    public void commissionReportForADateRange() throws Exception {
        AgentGicCommissionReport report = agentScreen(AgentGicCommissionReport.class, null);
        type(report, R.id.edtStartDate, "01/01/2026");
        type(report, R.id.edtEndDate, "30/06/2026");
        report.findViewById(R.id.btnView).performClick();
        TextView total = report.findViewById(R.id.txtTotalCommission);
        // The report for 01/01/2026 to 30/06/2026 must give two rows, a total commission of
        // 3500.00 and a total premium of 35400.00, each shown with two decimals once the reply is
        // in.
        await(() -> total.getText().toString().equals("Total Commission:3500.00"));
        assertEquals("Total Premium:35400.00", ((TextView) report.findViewById(R.id.txtTotalPremium)).getText().toString());
        assertEquals(2, ((ListView) report.findViewById(R.id.lstmember)).getAdapter().getCount());
    }
}
