package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.OtpResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * Agent login with the registered mobile number and a one-time code: "Send OTP" asks the web
 * service for a code (OtpResponse), Submit logs in (AgentData) and opens GeneralInfo with the
 * agent under "agentid". RegisterUpdate hands over the verified mobile number.
 */
public class AgentLogin extends AppCompatActivity {
    String mobileNo, otp;
    Button submitButton, otpButton;
    EditText numberEdit, otpEdit;
    ProgressDialog progressDialog;
    AgentData loginResponse;
    int loginStatus = 0;

    private void post(String endpoint, RequestParams params, AsyncHttpResponseHandler handler) {
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentLogin.this, "", "Please wait...");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + endpoint, params, handler);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_update);
        this.setTitle("Agent Login");
        numberEdit = (EditText) findViewById(R.id.editNumber);
        otpEdit = (EditText) findViewById(R.id.editOtp);
        findViewById(R.id.editdealermobile).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtverifynote)).setText("Enter your registered mobile number and tap Send OTP.");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numberEdit.setText(extras.getString("agent_mobile_no"));
        }

        otpButton = (Button) findViewById(R.id.btnResend);
        otpButton.setText("Send OTP");
        otpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (numberEdit.getText().toString().length() < 10) {
                    numberEdit.setError("Please enter valid mobile number.");
                    numberEdit.requestFocus();
                } else {
                    numberEdit.setError(null);
                    mobileNo = numberEdit.getText().toString();
                    RequestParams params = new RequestParams();
                    params.put("agent_mobile_no", mobileNo);
                    post("agent_login_otp", params, new OtpHandler());
                }
            }
        });

        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setText("Login");
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (numberEdit.getText().toString().length() < 10) {
                    numberEdit.setError("Please enter valid mobile number.");
                    numberEdit.requestFocus();
                } else if (otpEdit.getText().toString().length() == 0) {
                    numberEdit.setError(null);
                    otpEdit.setError("Please enter valid OTP.");
                    otpEdit.requestFocus();
                } else {
                    mobileNo = numberEdit.getText().toString();
                    otp = otpEdit.getText().toString();
                    RequestParams params = new RequestParams();
                    params.put("agent_mobile_no", mobileNo);
                    params.put("agent_otp", otp);
                    post("agent_login", params, new LoginHandler());
                }
            }
        });
    }

    private abstract class Handler extends AsyncHttpResponseHandler {
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        }

        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private class OtpHandler extends Handler {
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                Type type = new TypeToken<OtpResponse>() {
                }.getType();
                OtpResponse reply = new Gson().fromJson(new String(response, "UTF-8"), type);
                if (reply != null) {
                    Toast.makeText(AgentLogin.this, " " + reply.message.title, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("User error: ", e.getMessage());
            }
        }
    }

    private class LoginHandler extends Handler {
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                Type type = new TypeToken<AgentData>() {
                }.getType();
                loginResponse = new Gson().fromJson(new String(response, "UTF-8"), type);
                if (loginResponse != null) {
                    if (loginResponse.success == 1) {
                        loginStatus = 1;
                    }
                    Toast.makeText(AgentLogin.this, " " + loginResponse.message.description, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("User error: ", e.getMessage());
            }
        }

        public void onFinish() {
            super.onFinish();
            if (loginStatus == 1) {
                Bundle b = new Bundle();
                b.putSerializable("agentid", loginResponse.data);
                Intent intent = new Intent(AgentLogin.this, GeneralInfo.class);
                intent.putExtras(b);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
    }
}
