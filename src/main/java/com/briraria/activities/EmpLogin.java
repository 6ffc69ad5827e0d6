/*
 * Signs an employee in by posting the entered username and password to the web service's
 * employee_login endpoint. onCreate pre-fills the fields from shared preferences, and the submit
 * button checks the input and connectivity before submitLogin sends the request. The response
 * handler parses the reply, shows the server's message and sets loginStatus to 1 on success.
 * onFinish then closes the progress dialog and, only on success, saves the username and opens
 * EmpTaskList with the returned employee record. loginStatus is reset at the start of each submit,
 * so navigation depends only on the latest reply.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.EmployeeWrapper;

import app.core.util.NetworkChecker;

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

public class EmpLogin extends AppCompatActivity {
    EditText emailField, passwordField;
    String username, password, fcmId;
    Button submitButton;
    /**
     * Stays 0 until a reply with success 1 arrives; onFinish reads it to decide whether to move
     * on.
     */
    int loginStatus = 0;
    ProgressDialog progressDialog;
    boolean hasInternet = false;
    EmployeeWrapper loginResponse;
    EmployeeWrapper.Employee userInfo;

    private class LoginResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            String utf = null;
            try {
                utf = new String(responseBody, "UTF-8");
                Type type = new TypeToken<EmployeeWrapper>() {
                }.getType();
                loginResponse = new Gson().fromJson(utf, type);
                if (loginResponse != null) {
                    if (loginResponse.success == 1) {
                        // Navigation is left to onFinish, so it happens after the progress dialog
                        // has been dismissed.
                        loginStatus = 1;
                        userInfo =loginResponse.data;
                        // The reply must include message.description in both branches, or this
                        // line throws.
                        Toast.makeText(EmpLogin.this, " " + loginResponse.message.description.toString(), Toast.LENGTH_LONG).show();


                    } else {
                        Toast.makeText(EmpLogin.this, " " + loginResponse.message.description.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Decoding or JSON errors reuse the failure toast; loginStatus stays 0, so
                // onFinish does not navigate.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
                Log.e("User error: ", e.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(EmpLogin.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (loginStatus == 1) {
                Bundle bundle = new Bundle();
                // This is the same preferences file that onCreate reads, so the stored username
                // pre-fills the field on the next visit.
                SharedPreferences loginInfo = getSharedPreferences("lifelineconsultancyservices", 0);
                SharedPreferences.Editor editor = loginInfo.edit();
                editor.putString("empuser", username);
                // The saved password entry is removed on each successful login, so afterwards
                // onCreate finds only the username and the password field gets the empty default.
                editor.remove("emppass");
                editor.apply();
                editor.commit();
                // The employee object from the reply goes to EmpTaskList under the "emp" key; this
                // screen is not finished, so pressing back returns to it.
                bundle.putSerializable("emp",loginResponse.data);
                Intent intent = new Intent(EmpLogin.this, EmpTaskList.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle("Employee Login");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        emailField = findViewById(R.id.editEmail_id);
        passwordField = findViewById(R.id.editPassword);
        SharedPreferences loginInfo = getSharedPreferences("lifelineconsultancyservices", 0);
        String uname = loginInfo.getString("empuser", "");
        String pwd = loginInfo.getString("emppass", "");
        // The fields are pre-filled only when a username was stored; an empty username leaves both
        // fields as they are.
        if (!uname.isEmpty()) {
            emailField.setText(uname.toString());
            passwordField.setText(pwd.toString());
        }
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username must be non-empty and the password at least 4 characters long; for
                // example "abc" is rejected with the password error.
                if (emailField.getText().toString().length() == 0) {
                    emailField.setError("Please enter valid username.");
                    emailField.requestFocus();
                } else if (passwordField.getText().toString().length() < 4) {
                    // Clears a username error left over from an earlier attempt.
                    emailField.setError(null);
                    passwordField.setError("Please enter password.");
                    passwordField.requestFocus();
                } else {
                    username = emailField.getText().toString();
                    password = passwordField.getText().toString();
                    hasInternet = new NetworkChecker().isConnected(EmpLogin.this);
                    if (hasInternet != false) {
                        submitLogin();
                    } else {
                        Toast.makeText(EmpLogin.this, "Internet not found=", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void submitLogin() {
        // Reset so that a success from an earlier attempt cannot trigger navigation after this
        // reply.
        loginStatus = 0;
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        String web_url="";

        web_url=getResources().getString(R.string.webservice)+"employee_login";
        // Any exception while filling the parameters is only printed; the request is still posted
        // with whatever parameters were added.
        try {
            String imei = "1";
            fcmId = imei;
            params.put("fcmid", imei);
            params.put("username", username);
            params.put("password", password);

        } catch (Exception ex) {
            System.out.println("My Result:"+ex.getMessage());
            ex.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // One-minute timeout, given in milliseconds.
        client.setTimeout(60000);
        client.post(web_url, params, new LoginResponseHandler());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return super.onOptionsItemSelected(item);
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
