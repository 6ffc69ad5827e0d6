/*
 * Drives the agent's account screens through their buttons: registration, OTP verification and
 * resend, OTP login, and logout from the home screen. Each check looks both at the screen the
 * activity starts next and at the agents table of the in-process web service, which the base class
 * builds fresh from the data file before every test. That file holds one agent, with id 1 and
 * mobile 9876543210, so a newly registered agent becomes row 1.
 */
package com.briraria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import app.model.AgentData;

import com.briraria.R;
import com.briraria.StandInTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgentAccountTest extends StandInTest {

    /**
     * Fills every field of the registration form with valid values except the agent mobile, which
     * the caller picks; nothing is submitted.
     */
    private Register fillRegistration(String mobile) {
        Register a = Robolectric.buildActivity(Register.class).setup().get();
        type(a, R.id.editagent_name, "Asha Patel");
        type(a, R.id.editagent_mobile_no, mobile);
        type(a, R.id.editagent_email_id, "asha@example.com");
        type(a, R.id.editagent_address, "4 Hill Road");
        type(a, R.id.editagent_city, "Surat");
        type(a, R.id.editagent_state, "Gujarat");
        type(a, R.id.editagent_do_name, "Mehta");
        type(a, R.id.editagent_do_mobile, "9000000002");
        type(a, R.id.editagent_branch_code, "B7");
        type(a, R.id.editagent_agency_code, "AG7");
        return a;
    }

    @Test
    public void registrationStoresTheAgentAndOpensOtpVerification() throws Exception {
        Register a = fillRegistration("9123456780");
        a.findViewById(R.id.btnSubmit).performClick();
        // next waits for the service's answer before it takes the started intent.
        Intent intent = next(a);
        assertEquals(RegisterUpdate.class.getName(), intent.getComponent().getClassName());
        assertEquals("9123456780", intent.getStringExtra("agent_mobile_no"));
        JsonObject agent = service.table("agents").get(1).getAsJsonObject();
        assertEquals("Asha Patel", agent.get("agent_name").getAsString());
        // A new agent is stored unverified; only the right OTP sets this to 1.
        assertEquals("0", agent.get("verified").getAsString());
    }

    @Test
    public void registrationRefusesANineDigitMobile() {
        Register a = fillRegistration("912345678");
        a.findViewById(R.id.btnSubmit).performClick();
        // The check runs on the device before any request, so no wait is needed, and the table
        // below still holds only the data file's single agent.
        assertEquals("Please enter 10 digit mobile number.",
                ((EditText) a.findViewById(R.id.editagent_mobile_no)).getError().toString());
        assertEquals(1, service.table("agents").size());
    }

    /**
     * Registers mobile 9123456780, then opens verification with the very intent Register started,
     * so agent_mobile_no is carried over.
     */
    private RegisterUpdate verification() throws Exception {
        Register r = fillRegistration("9123456780");
        r.findViewById(R.id.btnSubmit).performClick();
        return Robolectric.buildActivity(RegisterUpdate.class, next(r)).setup().get();
    }

    @Test
    public void aWrongOtpIsRefusedAndTheRightOneOpensAgentLogin() throws Exception {
        RegisterUpdate a = verification();
        // A two-digit code stands for a wrong one here.
        type(a, R.id.editOtp, "12");
        a.findViewById(R.id.btnSubmit).performClick();
        await(() -> " Wrong OTP.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());

        // The right OTP is read from the new agent's record in the service's table.
        String otp = service.table("agents").get(1).getAsJsonObject().get("otp").getAsString();
        type(a, R.id.editOtp, otp);
        a.findViewById(R.id.btnSubmit).performClick();
        Intent intent = next(a);
        assertEquals(AgentLogin.class.getName(), intent.getComponent().getClassName());
        assertEquals("9123456780", intent.getStringExtra("agent_mobile_no"));
        assertEquals("1", service.table("agents").get(1).getAsJsonObject().get("verified").getAsString());
    }

    @Test
    public void resendMakesANewOtpAndStays() throws Exception {
        RegisterUpdate a = verification();
        JsonObject agent = service.table("agents").get(1).getAsJsonObject();
        // The stored OTP is blanked first, so the length check below passes only if resend wrote a
        // new one.
        agent.addProperty("otp", "");
        a.findViewById(R.id.btnResend).performClick();
        await(() -> " A new OTP has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, agent.get("otp").getAsString().length());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void agentLogsInWithAnOtpAndReachesHome() throws Exception {
        Intent start = new Intent().putExtra("agent_mobile_no", "9876543210").putExtra("BA", "No");
        AgentLogin a = Robolectric.buildActivity(AgentLogin.class, start).setup().get();
        // Resend asks the service for a login OTP. The wait needs both the stored OTP and a toast,
        // so the answer has also been handled on screen.
        a.findViewById(R.id.btnResend).performClick();
        JsonObject agent = service.table("agents").get(0).getAsJsonObject();
        await(() -> !agent.get("otp").getAsString().isEmpty() && ShadowToast.getTextOfLatestToast() != null);

        type(a, R.id.editOtp, "0");
        a.findViewById(R.id.btnSubmit).performClick();
        await(() -> " Wrong mobile number or OTP.".equals(ShadowToast.getTextOfLatestToast()));

        type(a, R.id.editOtp, agent.get("otp").getAsString());
        a.findViewById(R.id.btnSubmit).performClick();
        Intent home = next(a);
        assertEquals(GeneralInfo.class.getName(), home.getComponent().getClassName());
        // The home screen gets the agent as a serialized AgentContext under the agentid extra,
        // carrying the data file agent's id.
        assertEquals("1", ((AgentData.AgentContext) home.getSerializableExtra("agentid")).agentid);
    }

    @Test
    public void logoutFromHomeReturnsToTheLauncherWithTheTaskCleared() {
        // AgentContext is an inner class, so it is built through an AgentData instance.
        AgentData.AgentContext agent = new AgentData().new AgentContext();
        agent.agentid = "1";
        Bundle b = new Bundle();
        b.putSerializable("agentid", agent);
        GeneralInfo a = Robolectric.buildActivity(GeneralInfo.class, new Intent().putExtras(b)).setup().get();
        shadowOf(a).clickMenuItem(R.id.logout);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Menu.class.getName(), intent.getComponent().getClassName());
        // Masking the flags keeps any other flags set alongside from failing the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
