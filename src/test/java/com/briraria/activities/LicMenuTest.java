/*
 * Checks that the home grid opens the LIC menus, that menu entries start their screens with the
 * agent and an option, and that the agency downloads list what the service holds. The class also
 * holds helpers that the other screen tests import. agent builds the context for agent 1.
 * agentScreen opens any activity with that context under the agentid extra. tap clicks a list or
 * grid item and returns the intent it started. agency opens the agency list for an option and taps
 * a row, and download waits until a screen's list reaches a count.
 */
package com.briraria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AgentData;
import app.model.AgentListResponse;

import com.briraria.R;
import com.briraria.StandInTest;
import com.briraria.test.NewBusiness;
import com.briraria.test.PolicyMobileno;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicMenuTest extends StandInTest {

    static AgentData.AgentContext agent() {
        // AgentContext is an inner class, so an AgentData instance is needed to create it.
        AgentData.AgentContext agent = new AgentData().new AgentContext();
        agent.agentid = "1";
        return agent;
    }

    /** The agent's screen, opened as its menu opens it. */
    static <T extends Activity> T agentScreen(Class<T> cls, Bundle extras) throws Exception {
        // A caller's Bundle is reused, and the agent is added to that same Bundle, so a passed
        // Bundle is changed.
        Bundle b = extras == null ? new Bundle() : extras;
        b.putSerializable("agentid", agent());
        // open builds the activity from this intent, so the screen gets the agent under agentid,
        // as when its menu starts it.
        return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtras(b));
    }

    /**
     * Returns null when the click starts nothing, as for a section header.
     */
    static Intent tap(Activity a, int listId, int position) {
        shadowOf((AdapterView<?>) a.findViewById(listId)).performItemClick(position);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void homeOpensTheLicMenusAndTheirEntriesCarryTheAgentAndOption() throws Exception {
        GeneralInfo home = agentScreen(GeneralInfo.class, null);
        AgentLicSearchMenu menu = open(tap(home, R.id.customgrid, 0));
        // Position 0 of the search menu is a header, while position 3 opens the agency list with
        // option 3 and agent 1.
        assertNull("a section header opens nothing", tap(menu, R.id.customgrid, 0));
        Intent agencies = tap(menu, R.id.customgrid, 3);
        assertEquals(AgentAgencyList.class.getName(), agencies.getComponent().getClassName());
        assertEquals("3", agencies.getStringExtra("option"));
        assertEquals("1", ((AgentData.AgentContext) agencies.getSerializableExtra("agentid")).agentid);

        // The home menu item goes back to GeneralInfo carrying the same agent.
        shadowOf(menu).clickMenuItem(R.id.homemenu);
        Intent back = shadowOf(menu).getNextStartedActivity();
        assertEquals(GeneralInfo.class.getName(), back.getComponent().getClassName());
        assertEquals("1", ((AgentData.AgentContext) back.getSerializableExtra("agentid")).agentid);
    }

    @Test
    public void olderLicMenuSendsTheOptionAndComesBackWithTheAgent() throws Exception {
        // Home grid position 1 opens AgentLicMenu.
        AgentLicMenu menu = open(tap(agentScreen(GeneralInfo.class, null), R.id.customgrid, 1));
        // Position 8 opens the group search with comp_chart 2, and position 0 passes option 1.
        Intent calendar = tap(menu, R.id.customgrid, 8);
        assertEquals(AgentLicGroupSearch.class.getName(), calendar.getComponent().getClassName());
        assertEquals("2", calendar.getStringExtra("comp_chart"));
        assertEquals("1", tap(menu, R.id.customgrid, 0).getStringExtra("option"));

        // Back must start another screen that carries agent 1.
        menu.onBackPressed();
        Intent home = shadowOf(menu).getNextStartedActivity();
        assertEquals("1", ((AgentData.AgentContext) home.getSerializableExtra("agentid")).agentid);
    }

    /**
     * Opens the agency list for an option, waits for its two agencies and returns what tapping the
     * given row starts; the option decides which screen that is.
     */
    private Intent agency(String option, int row) throws Exception {
        Bundle b = new Bundle();
        b.putString("option", option);
        AgentAgencyList list = agentScreen(AgentAgencyList.class, b);
        ListView rows = list.findViewById(R.id.lsttask);
        // The adapter may not exist until the agencies load, so it is checked for null first.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        return tap(list, R.id.lsttask, row);
    }

    private static ListView download(Activity a, int count) throws InterruptedException {
        ListView rows = a.findViewById(R.id.lstmember);
        await(() -> rows.getAdapter().getCount() == count);
        return rows;
    }

    @Test
    public void newBusinessDownloadShowsTheAgencysNewPolicies() throws Exception {
        // The fifth LIC policy's lic_policy_doc becomes today, and the new business download for
        // agency row 1 must then list just that policy, with the date after DOC:.
        service.table("lic_policies").get(4).getAsJsonObject().addProperty("lic_policy_doc", stubs.WebService.today());
        NewBusiness nb = open(agency("1", 1));
        ListView rows = download(nb, 1);
        assertEquals("1 policies", ((TextView) nb.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("871234565 - Lakshmi Iyer\nDOC: " + stubs.WebService.today(), rows.getAdapter().getItem(0));
    }

    @Test
    public void fupUpdateListsTheAgencysInForcePolicies() throws Exception {
        // Option 2 opens the same NewBusiness screen, listing three policies with their FUP date.
        NewBusiness fup = open(agency("2", 0));
        ListView rows = download(fup, 3);
        assertEquals("871234561 - Suresh Mehta\nFUP: 28/03/2027", rows.getAdapter().getItem(0));
    }

    @Test
    public void mobileUpdateListsTheHoldersNumbers() throws Exception {
        // Option 3 opens PolicyMobileno instead, which must list four holders with their mobile
        // numbers.
        Intent intent = agency("3", 0);
        assertEquals(PolicyMobileno.class.getName(), intent.getComponent().getClassName());
        ListView rows = download(open(intent), 4);
        assertEquals("871234564 - Lakshmi Iyer\nMobile: 9822000002", rows.getAdapter().getItem(3));
    }

    @Test
    public void agencyPasswordsAreMaskedAndAFailingServerIsTold() throws Exception {
        Bundle b = new Bundle();
        b.putString("option", "1");
        AgentAgencyList list = agentScreen(AgentAgencyList.class, b);
        ListView rows = rows(list, R.id.lsttask, 2);
        TextView password = rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtAgencyPassword);
        // The password field must use a PasswordTransformationMethod, so the text is masked.
        assertTrue(password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);

        // The list is opened a second time after outage(200), and it must show the failure toast.
        outage(200);
        agentScreen(AgentAgencyList.class, b);
        toast(FAILED);
    }

    @Test
    public void aWrongAgencyPasswordIsRefused() throws Exception {
        // The agency details travel as a Serializable extra; changing its password before the
        // screen opens must make the agency login fail and leave the list empty.
        Intent intent = agency("1", 0);
        ((AgentListResponse.AgentInfo) intent.getSerializableExtra("agencyInfo")).agencyPassword = "wrong";
        NewBusiness nb = open(intent);
        await(() -> "Agency login failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) nb.findViewById(R.id.lstmember)).getAdapter().getCount());
    }
}
