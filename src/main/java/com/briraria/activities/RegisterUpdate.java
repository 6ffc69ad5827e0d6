/*
 * Verifies the OTP sent after registration, or asks the service to send it again, then sends a
 * verified agent to the login screen. onCreate takes the mobile number passed in under
 * agent_mobile_no and shows it in the form and the note. It wires two buttons that both call
 * verifyOtp: one sets resend to "1", the other sends the entered OTP with resend "0". The request
 * values are instance state that each button fills before the call. OtpVerifyHandler turns a
 * successful, non-resend reply into verified = 1, and onFinish then saves the OTP in shared
 * preferences and opens AgentLogin.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.ResendResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class RegisterUpdate extends AppCompatActivity {
    /**
     * Values sent by verifyOtp. resend is "1" from the resend button and "0" from submit.
     */
    String mobileNo, otp, dealerMobile, resend;
    Button submitButton, resendButton;
    EditText numberEdit, dealerMobileEdit, otpEdit;
    /**
     * Becomes 1 only after a successful reply that is not a resend; onFinish leaves the screen
     * only then.
     */
    int verified = 0;
    ProgressDialog progressDialog;
    TextView noteView;
    Bundle extras;

    /**
     * The same endpoint serves both buttons. On resend, otp keeps its last submitted value and is
     * null if nothing was submitted yet.
     */
    private void verifyOtp() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(RegisterUpdate.this, "", "Please wait...");
        RequestParams params = new RequestParams();
        try {

            params.put("agent_mobile_no", mobileNo);
            params.put("dealermobile", dealerMobile);
            params.put("agent_otp", otp);
            params.put("resend", resend);
        } catch (Exception e) {
            System.out.println("My Result:" + e.getMessage());
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        String webserviceUrl = getResources().getString(R.string.webservice);
        client.post(webserviceUrl + "agent_registration_verify", params, new OtpVerifyHandler());
    }

    /**
     * commit writes synchronously, so the value is stored before onFinish starts the login screen.
     */
    public void saveVerifyFlag() {
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        pref.putString("verify", otp);
        pref.commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_update);
        this.setTitle("Register Update");

        numberEdit = (EditText) findViewById(R.id.editNumber);
        otpEdit = (EditText) findViewById(R.id.editOtp);
        dealerMobileEdit = (EditText) findViewById(R.id.editdealermobile);
        noteView = (TextView) findViewById(R.id.txtverifynote);


        extras = new Bundle();
        // Precondition: the starting intent must include extras, because getExtras returns null
        // otherwise and the next line throws. Register supplies agent_mobile_no.
        extras = this.getIntent().getExtras();
        mobileNo = extras.getString("agent_mobile_no");
        numberEdit.setText(mobileNo);
        noteView.setText("We've sent an OTP to +91" + mobileNo + ". Please wait while we verify it.if you not getting OTP please contact 9000000001");
        resendButton = (Button) findViewById(R.id.btnResend);
        resendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (numberEdit.getText().toString().length() == 0) {
                    numberEdit.setError("Please enter mobile number.");
                    numberEdit.requestFocus();
                } else if (numberEdit.getText().toString().length() < 10) {
                    numberEdit.setError("Please enter valid mobile number.");
                    numberEdit.requestFocus();
                } else {
                    // The number is taken from the field, so a corrected number replaces the one
                    // passed in before a new OTP is requested.
                    mobileNo = numberEdit.getText().toString();
                    dealerMobile = dealerMobileEdit.getText().toString();
                    resend = "1";
                    verifyOtp();
                }
            }
        });
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (numberEdit.getText().toString().length() == 0) {
                    numberEdit.setError("Please enter mobile number.");
                    numberEdit.requestFocus();
                } else if (numberEdit.getText().toString().length() < 10) {
                    numberEdit.setError("Please enter valid mobile number.");
                    numberEdit.requestFocus();
                } else if (otpEdit.getText().toString().length() == 0) {
                    numberEdit.setError(null);
                    otpEdit.setError("Please enter valid OTP.");
                    otpEdit.requestFocus();
                } else {
                    // All fields are read at click time, so the request carries exactly what is on
                    // screen.
                    resend = "0";
                    otp = otpEdit.getText().toString();
                    mobileNo = numberEdit.getText().toString();
                    dealerMobile = dealerMobileEdit.getText().toString();
                    verifyOtp();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class OtpVerifyHandler extends AsyncHttpResponseHandler {

        public OtpVerifyHandler() {
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                Type type = new TypeToken<ResendResponse>() {
                }.getType();
                ResendResponse profileObj = (ResendResponse) new Gson().fromJson(new String(response, "UTF-8"), type);

                if (profileObj != null) {
                    // A successful reply to a resend resets verified to 0 so the user stays to
                    // enter the new code. Any other successful reply marks the number verified.
                    if (profileObj.success == 1) {
                        Toast.makeText(RegisterUpdate.this, " " + profileObj.message.title.toString(), Toast.LENGTH_LONG).show();
                        if (profileObj.resend == 1) {
                            verified = 0;
                        } else {
                            verified = 1;
                        }
                    } else {
                        // Server rejections are shown centred and long, and verified is left
                        // unchanged.
                        Toast toast = Toast.makeText(RegisterUpdate.this, " " + profileObj.message.title.toString(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Decode or parse errors end in the generic failure toast, with verified
                // unchanged.
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();
            }
        }

        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Toast.makeText(RegisterUpdate.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Runs after either outcome. The flag is saved before startActivity, and finishing
            // here means back from AgentLogin does not return to OTP entry.
            if (verified == 1) {
                saveVerifyFlag();
                Bundle b = new Bundle();
                b.putString("agent_mobile_no", mobileNo);
                b.putString("BA", "No");
                Intent intent = new Intent(RegisterUpdate.this, AgentLogin.class);
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        }
    }
}
