/*
 * Both buttons read and check the number field, then post it to the web service through a
 * ServiceCall built on the spot. Login keeps its reply in loginResponse and, on success, sets
 * loginStatus; onFinish then reads that flag and passes loginResponse.data on to GeneralInfo. The
 * layout is the register/update screen reused, with its dealer field hidden and its buttons
 * relabelled.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.OtpResponse;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * Agent login with the registered mobile number and a one-time code: "Send OTP" asks the web
 * service for a code (OtpResponse), Submit logs in (AgentData) and opens GeneralInfo with the
 * agent under "agentid". RegisterUpdate hands over the verified mobile number.
 */
public class AgentLogin extends AppCompatActivity {
    /**
     * Copies of the fields, taken at the moment each request is built rather than while the user
     * types.
     */
    String mobileNo, otp;
    Button submitButton, otpButton;
    EditText numberEdit, otpEdit;
    /**
     * Reply to the latest login request; openHome reads its data, so it has to be set before
     * loginStatus becomes 1.
     */
    AgentData loginResponse;
    /**
     * Stays 0 until a login reply reports success 1; onFinish opens the home screen only when it
     * is 1.
     */
    int loginStatus = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_update);
        this.setTitle("Agent Login");
        numberEdit = (EditText) findViewById(R.id.editNumber);
        otpEdit = (EditText) findViewById(R.id.editOtp);
        // The shared layout's dealer mobile field has no role in login, so it is hidden.
        findViewById(R.id.editdealermobile).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtverifynote)).setText("Enter your registered mobile number and tap Send OTP.");
        Bundle extras = getIntent().getExtras();
        // Without extras the number field starts empty; with them, agent_mobile_no prefills it.
        if (extras != null) {
            numberEdit.setText(extras.getString("agent_mobile_no"));
        }

        otpButton = (Button) findViewById(R.id.btnResend);
        otpButton.setText("Send OTP");
        otpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the length is checked: "98765" is rejected, while any text of 10 or more
                // characters is sent.
                if (numberEdit.getText().toString().length() < 10) {
                    numberEdit.setError("Please enter valid mobile number.");
                    numberEdit.requestFocus();
                } else {
                    numberEdit.setError(null);
                    mobileNo = numberEdit.getText().toString();
                    RequestParams params = new RequestParams();
                    params.put("agent_mobile_no", mobileNo);
                    // Constructing the ServiceCall is the only step taken here to send the
                    // request; the reply only feeds a toast, and the OTP itself goes to the
                    // service only with Login.
                    new ServiceCall<OtpResponse>(AgentLogin.this, "agent_login_otp", params, OtpResponse.class) {
                        @Override
                        protected void onReply(OtpResponse reply) {
                            Toast.makeText(AgentLogin.this, " " + reply.message.title, Toast.LENGTH_LONG).show();
                        }
                    };
                }
            }
        });

        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setText("Login");
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Login checks the number again because the field may have changed since Send OTP;
                // an empty OTP is the only OTP case rejected on the device.
                if (numberEdit.getText().toString().length() < 10) {
                    numberEdit.setError("Please enter valid mobile number.");
                    numberEdit.requestFocus();
                } else if (otpEdit.getText().toString().length() == 0) {
                    // The number check has just passed, so its error is cleared.
                    numberEdit.setError(null);
                    otpEdit.setError("Please enter valid OTP.");
                    otpEdit.requestFocus();
                } else {
                    mobileNo = numberEdit.getText().toString();
                    otp = otpEdit.getText().toString();
                    RequestParams params = new RequestParams();
                    params.put("agent_mobile_no", mobileNo);
                    params.put("agent_otp", otp);
                    new ServiceCall<AgentData>(AgentLogin.this, "agent_login", params, AgentData.class) {
                        @Override
                        protected void onReply(AgentData reply) {
                            loginResponse = reply;
                            // Any other success value leaves loginStatus as it was, so home does
                            // not open; the service's description is shown either way.
                            if (reply.success == 1) {
                                loginStatus = 1;
                            }
                            Toast.makeText(AgentLogin.this, " " + reply.message.description, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (loginStatus == 1) {
                                openHome();
                            }
                        }
                    };
                }
            }
        });
    }

    /**
     * Passes the login reply's data under agentid, the key the agent screens read, and finishes
     * login so Back from GeneralInfo does not return here.
     */
    private void openHome() {
        Bundle b = new Bundle();
        b.putSerializable("agentid", loginResponse.data);
        Intent intent = new Intent(AgentLogin.this, GeneralInfo.class);
        intent.putExtras(b);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
