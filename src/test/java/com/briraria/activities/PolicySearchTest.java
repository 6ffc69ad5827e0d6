/*
 * Covers the LIC searches by group code, holder name, policy number and customer. It also covers
 * the policy register with its filter dialog, the group premium calendar and the premium
 * calculator page. search opens a screen with the agent, types into its search field and presses
 * Search, so the results come from the service's tables; text reads a TextView's string.
 * morePolicies adds copies of the first policy so the register has enough rows to page. One test
 * switches an outage on to check that each search shows the failure toast.
 */
package com.briraria.activities;

import static com.briraria.activities.LicMenuTest.agentScreen;
import static com.briraria.activities.LicMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.model.AgentData;
import app.model.PolicyPayload;

import com.briraria.R;
import com.briraria.StandInTest;
import com.briraria.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PolicySearchTest extends StandInTest {

    /**
     * Extras can carry screen options such as comp_chart; the method only presses Search, and
     * callers wait for the results themselves.
     */
    private static <T extends Activity> T search(Class<T> cls, String text, Bundle extras) throws Exception {
        T a = agentScreen(cls, extras);
        type(a, R.id.edtSearch, text);
        a.findViewById(R.id.btnSearch).performClick();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void groupCodeSearchLeadsToAMembersPoliciesAndAPolicySharedAsAnImage() throws Exception {
        AgentLicMemberSearch search = search(AgentLicMemberSearch.class, "G001", null);
        // Group G001 has two members: tapping the first opens its policies, and its second policy
        // opens the policy view.
        rows(search, R.id.lstmember, 2);
        AgentMemberPolicies policies = open(tap(search, R.id.lstmember, 0));
        rows(policies, R.id.lstmember, 2);
        AgentLicPoliciesView view = open(tap(policies, R.id.lstmember, 1));
        await(() -> text(view, R.id.txtpolicy_no).length() > 0);
        assertEquals("871234562", text(view, R.id.txtpolicy_no));
        // Policy 871234562 must show Hly as its mode.
        assertEquals("Hly", text(view, R.id.txtpolicy_mode));

        TestSupport.screenshot(view, new java.io.File("target/screenshots/policy-view.png"));
        shadowOf(view).clickMenuItem(R.id.share);
        // Sharing sends the screenshot through a chooser, with a content URI from the app's
        // provider.
        Intent chooser = started(view, Intent.ACTION_CHOOSER);
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.briraria.provider", image.getAuthority());
    }

    @Test
    public void holderNameSearchFindsTheMember() throws Exception {
        AgentSearchPolicyHolder search = search(AgentSearchPolicyHolder.class, "iyer", null);
        rows(search, R.id.lstmember, 1);
        assertEquals(AgentMemberPolicies.class.getName(), tap(search, R.id.lstmember, 0).getComponent().getClassName());
    }

    @Test
    public void anEmptyGroupCodeIsRefusedAndOneThatFindsNothingSaysSo() throws Exception {
        AgentLicMemberSearch search = search(AgentLicMemberSearch.class, "", null);
        // An empty code must set the error on the field, and G999, which matches nothing, must
        // toast No record found.
        assertEquals("Please enter group code.", ((EditText) search.findViewById(R.id.edtSearch)).getError().toString());
        type(search, R.id.edtSearch, "G999");
        search.findViewById(R.id.btnSearch).performClick();
        await(() -> "No record found.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void policyNumberSearchOpensThePolicy() throws Exception {
        AgentSearchPolicyNumber search = search(AgentSearchPolicyNumber.class, "871234564", null);
        rows(search, R.id.lstmember, 1);
        AgentLicPoliciesSearchView view = open(tap(search, R.id.lstmember, 0));
        await(() -> text(view, R.id.txtpolicy_status).length() > 0);
        assertEquals("Lakshmi Iyer", text(view, R.id.txtclientname));
        assertEquals("Lapse", text(view, R.id.txtpolicy_status));
    }

    @Test
    public void policyRegisterFiltersByModeAndStatusAndSorts() throws Exception {
        AgentLicPolicyRegister register = agentScreen(AgentLicPolicyRegister.class, null);
        // The register starts with all five policies.
        rows(register, R.id.lstmember, 5);
        shadowOf(register).clickMenuItem(R.id.addTask);
        Dialog filter = ShadowDialog.getLatestDialog();
        // The check boxes are found as siblings of chkInforce; each must start checked, and only
        // the Inforce and Hly boxes are left checked.
        ViewGroup boxes = (ViewGroup) filter.findViewById(R.id.chkInforce).getParent();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof CheckBox) {
                CheckBox box = (CheckBox) boxes.getChildAt(i);
                assertTrue("every box starts checked", box.isChecked());
                box.setChecked(box.getText().toString().equals("Inforce") || box.getText().toString().equals("Hly"));
            }
        }
        ((RadioButton) filter.findViewById(R.id.rdoPremiumwise)).setChecked(true);
        // With Inforce and Hly kept and premium sort chosen, two policies remain, ordered 12400
        // then 18200.
        filter.findViewById(R.id.btnSortContinue).performClick();
        ListView list = rows(register, R.id.lstmember, 2);
        assertEquals("12400", ((PolicyPayload.PolicyInfo) list.getAdapter().getItem(0)).premium);
        assertEquals("18200", ((PolicyPayload.PolicyInfo) list.getAdapter().getItem(1)).premium);

        // reopened, the filter shows the boxes in force; changing only the sort keeps them
        shadowOf(register).clickMenuItem(R.id.addTask);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) again.findViewById(R.id.chkInforce)).isChecked() && ((CheckBox) again.findViewById(R.id.chkHYearwise)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.chkLapse)).isChecked() || ((CheckBox) again.findViewById(R.id.chkQaurterlywise)).isChecked());
        ((RadioButton) again.findViewById(R.id.rdoPolicyNowise)).setChecked(true);
        // Sorting by policy number keeps the same two rows, with the 18200 policy first.
        again.findViewById(R.id.btnSortContinue).performClick();
        rows(register, R.id.lstmember, 2);
        assertEquals("18200", ((PolicyPayload.PolicyInfo) list.getAdapter().getItem(0)).premium);

        // Row 0 after that sort is policy 871234562.
        AgentLicPolicyRegisterView view = open(tap(register, R.id.lstmember, 0));
        await(() -> text(view, R.id.txtpolicy_no).length() > 0);
        assertEquals("871234562", text(view, R.id.txtpolicy_no));

        shadowOf(view).clickMenuItem(R.id.homemenu);
        Intent home = shadowOf(view).getNextStartedActivity();
        assertEquals(GeneralInfo.class.getName(), home.getComponent().getClassName());
        assertEquals("1", ((AgentData.AgentContext) home.getSerializableExtra("agentid")).agentid);
        // Logout must start the launcher Menu with FLAG_ACTIVITY_CLEAR_TASK set, checked by
        // masking the flags.
        shadowOf(register).clickMenuItem(R.id.logout);
        Intent logout = shadowOf(register).getNextStartedActivity();
        assertEquals(Menu.class.getName(), logout.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, logout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /** More policies of the data file's first customer, copies of its first policy under other numbers. */
    static void morePolicies(stubs.WebService service, int count) {
        com.google.gson.JsonArray policies = service.table("lic_policies");
        for (int i = 0; i < count; i++) {
            // deepCopy keeps the edits below off the first policy; copy 3, for example, gets
            // lic_policy_id 93 and lic_policy_no 880000003.
            com.google.gson.JsonObject p = policies.get(0).getAsJsonObject().deepCopy();
            p.addProperty("lic_policy_id", "9" + i);
            p.addProperty("lic_policy_no", "88000000" + i);
            policies.add(p);
        }
    }

    @Test
    public void theRegisterAndTheSearchesTellAFailingServerAndPageOnAfterIt() throws Exception {
        // Seven copies bring the register to twelve policies; ten rows show first, and the paging
        // helper is given 12 as the full count.
        morePolicies(service, 7);
        AgentLicPolicyRegister register = agentScreen(AgentLicPolicyRegister.class, null);
        rows(register, R.id.lstmember, 10);
        pagesOnAfterAFailure(register, R.id.lstmember, 12);

        // From here each search request meets the outage and must show the failure toast.
        outage(200);
        search(AgentLicMemberSearch.class, "G001", null);
        toast(FAILED);
        search(AgentSearchPolicyHolder.class, "iyer", null);
        toast(FAILED);
        search(AgentCustomerSearch.class, "meh", null);
        toast(FAILED);
    }

    @Test
    public void premiumCalendarOfAGroup() throws Exception {
        Bundle b = new Bundle();
        // comp_chart 2 makes the group search show the premium calendar.
        b.putString("comp_chart", "2");
        AgentLicGroupSearch search = search(AgentLicGroupSearch.class, "meh", b);
        rows(search, R.id.lstmember, 1);
        tap(search, R.id.lstmember, 0);
        // The WebView appears only after the tap, so the test waits for it.
        await(() -> search.findViewById(R.id.webcontent) != null);
        String html = shadowOf((WebView) search.findViewById(R.id.webcontent)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Premium Calender G001") && html.contains("871234563"));
        java.util.List<String> months = new java.util.ArrayList<>();
        // Each calendar row starts with an MM/YYYY cell; year then month, for example 03/2027
        // becoming 202703, makes string order follow time order.
        java.util.regex.Matcher month = java.util.regex.Pattern.compile("<tr><td>(\\d\\d)/(\\d{4})</td>").matcher(html);
        while (month.find()) {
            months.add(month.group(2) + month.group(1));
        }
        java.util.List<String> byMonth = new java.util.ArrayList<>(months);
        java.util.Collections.sort(byMonth);
        assertTrue(html, months.size() > 4);
        // There must be more than four months, listed in calendar order.
        assertEquals(byMonth, months);
    }

    @Test
    public void premiumCalculatorLoadsItsPage() throws Exception {
        PremiumCalc calc = agentScreen(PremiumCalc.class, null);
        WebView web = calc.findViewById(R.id.webcontent);
        // The calculator loads a page whose URL ends in /premiumcalc.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/premiumcalc"));
    }

    @Test
    public void customerSearchSharesTheLoginText() throws Exception {
        AgentCustomerSearch search = search(AgentCustomerSearch.class, "meh", null);
        rows(search, R.id.lstmember, 1);
        // The tap starts a chooser whose EXTRA_INTENT holds the login text, with the customer's
        // username and the agent's mobile number.
        Intent share = tap(search, R.id.lstmember, 0).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Username: mehta") && text.contains("Agent MobileNo: 9876543210"));
    }
}
