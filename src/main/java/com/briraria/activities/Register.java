/*
 * Collects an agent's registration details, validates them on submit, posts them to the
 * agent_registration service, then moves on to OTP verification. onCreate binds the form, wires a
 * date picker that fills the date-of-birth field, and starts an asynchronous Firebase Messaging
 * token fetch whose result is stored for the request. The submit button runs a chain of field
 * checks and calls submitRegistration only when all of them pass. RegistrationHandler reads the
 * JSON reply, toasts the server's message, and on success sets registrationDone. onFinish then
 * closes the progress dialog and, if the flag is set, opens RegisterUpdate with the mobile number
 * and finishes this screen.
 */
package com.briraria.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.ResendResponse;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Register extends AppCompatActivity {
    /**
     * Snapshots of the form taken by submitRegistration. mobileNo is read again in onFinish to
     * pass on to the next screen.
     */
    String agentName, mobileNo, address, city, state, branchCode, agencyCode, emailId, agencyPassword, dob;
    /**
     * Set asynchronously by the Firebase callback in onCreate. It stays null if the fetch failed
     * or has not completed when the user submits.
     */
    String fcmToken;
    EditText nameEdit, mobileEdit, emailEdit, addressEdit, cityEdit, stateEdit,
            agencyCodeEdit, branchCodeEdit, dobEdit, doNameEdit, doMobileEdit, agencyPasswordEdit;
    /**
     * Set to 1 only by a successful server reply; onFinish checks it to decide whether to leave
     * this screen.
     */
    int registrationDone = 0;
    Button submitButton;
    ProgressDialog progressDialog;
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Holds the chosen birth date. It starts at the current date and is updated by the date
     * picker.
     */
    Calendar calendar;

    /**
     * Reads every form value at submit time rather than during validation, so any edit made after
     * a failed check is included in the request.
     */
    private void submitRegistration() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(Register.this, "", "Please wait...");
        RequestParams params = new RequestParams();
        try {

            agentName = nameEdit.getText().toString();
            mobileNo = mobileEdit.getText().toString();
            emailId = emailEdit.getText().toString();
            address = addressEdit.getText().toString();
            city = cityEdit.getText().toString();
            state = stateEdit.getText().toString();
            agencyCode = agencyCodeEdit.getText().toString();
            branchCode = branchCodeEdit.getText().toString();
            agencyPassword = agencyPasswordEdit.getText().toString();
            dob = dobEdit.getText().toString();
            params.put("agent_name", agentName);
            params.put("agent_mobile_no", mobileNo);
            params.put("agent_email_id", emailId);
            params.put("agent_address", address);
            params.put("agent_city", city);
            params.put("agent_state", state);
            params.put("agent_branch_code", branchCode);
            params.put("agent_agency_code", agencyCode);
            params.put("agent_agency_password", agencyPassword);
            params.put("agent_dob", dob);
            // fcmToken is sent as it stands, including while the token fetch is unfinished or
            // after it has failed.
            params.put("fcmid", fcmToken);
        } catch (Exception e) {
            System.out.println("My Result:" + e.getMessage());
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        String webserviceUrl = getResources().getString(R.string.webservice);
        // The reply goes to RegistrationHandler; the progress dialog shown above stays up until
        // that handler's onFinish.
        client.post(webserviceUrl + "agent_registration", params, new RegistrationHandler());
    }

    /**
     * Formats the calendar as day/month/year with Locale.US so the digits are always Western. For
     * example, 7 May 1990 becomes "07/05/1990".
     */
    private void updateDobField() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dobEdit.setText(sdf.format(calendar.getTime()));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        this.setTitle("Register");
        nameEdit = (EditText) findViewById(R.id.editagent_name);
        mobileEdit = (EditText) findViewById(R.id.editagent_mobile_no);
        emailEdit = (EditText) findViewById(R.id.editagent_email_id);
        addressEdit = (EditText) findViewById(R.id.editagent_address);
        cityEdit = (EditText) findViewById(R.id.editagent_city);
        stateEdit = (EditText) findViewById(R.id.editagent_state);
        agencyCodeEdit = (EditText) findViewById(R.id.editagent_agency_code);
        branchCodeEdit = (EditText) findViewById(R.id.editagent_branch_code);
        dobEdit = (EditText) findViewById(R.id.edit_agent_dob);
        agencyPasswordEdit = (EditText) findViewById(R.id.edit_agent_agency_password);
        doMobileEdit = (EditText) findViewById(R.id.editagent_do_mobile);
        doNameEdit = (EditText) findViewById(R.id.editagent_do_name);


        calendar = Calendar.getInstance();
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's month is zero-based, matching Calendar.MONTH, so it is stored
                // without adjustment; May arrives as 4.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDobField();
            }
        };
        dobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Seeding the dialog from calendar makes it open on today the first time and on
                // the previously chosen date after that.
                new DatePickerDialog(Register.this, dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Runs in parallel with form entry; a failure is only logged and leaves fcmToken null.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                fcmToken = task.getResult();
            }
        });
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The checks run top to bottom and stop at the first failing field, which gets an
                // error and focus. Each later branch clears the error only on the field checked
                // just before it.
                if (nameEdit.getText().toString().length() == 0) {
                    nameEdit.setError("Please enter your full name.");
                    nameEdit.requestFocus();
                } else if (mobileEdit.getText().toString().length() == 0 || mobileEdit.getText().toString().length() < 10) {
                    nameEdit.setError(null);
                    mobileEdit.setError("Please enter 10 digit mobile number.");
                    mobileEdit.requestFocus();
                } else if (emailEdit.getText().toString().length() == 0) {
                    mobileEdit.setError(null);
                    emailEdit.setError("Please enter valid email id.");
                    emailEdit.requestFocus();
                } else if (addressEdit.getText().toString().length() == 0) {
                    emailEdit.setError(null);
                    addressEdit.setError("Please enter address");
                    addressEdit.requestFocus();
                } else if (cityEdit.getText().toString().length() == 0) {
                    addressEdit.setError(null);
                    cityEdit.setError("Please enter city");
                    cityEdit.requestFocus();
                } else if (stateEdit.getText().toString().length() == 0) {
                    cityEdit.setError(null);
                    stateEdit.setError("Please enter state");
                    stateEdit.requestFocus();

                } else if (doNameEdit.getText().toString().length() == 0) {
                    stateEdit.setError(null);
                    doNameEdit.setError("Please enter DO Name");
                    doNameEdit.requestFocus();
                } else if (doMobileEdit.getText().toString().length() == 0) {
                    doNameEdit.setError(null);
                    doMobileEdit.setError("Please enter DO Mobile");
                    doMobileEdit.requestFocus();
                } else if (branchCodeEdit.getText().toString().length() == 0) {
                    doMobileEdit.setError(null);
                    branchCodeEdit.setError("Please enter branch code");
                    branchCodeEdit.requestFocus();
                } else if (agencyCodeEdit.getText().toString().length() == 0) {
                    branchCodeEdit.setError(null);
                    agencyCodeEdit.setError("Please enter agency code");
                    agencyCodeEdit.requestFocus();

                } else {
                    // Reached only when every checked field is non-empty and the mobile entry has
                    // at least 10 characters.
                    submitRegistration();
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

    private class RegistrationHandler extends AsyncHttpResponseHandler {

        public RegistrationHandler() {
        }

        /**
         * Called for a 2xx reply. The JSON body is read as a ResendResponse, and a null result
         * from an empty body is ignored.
         */
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                Type type = new TypeToken<ResendResponse>() {
                }.getType();
                ResendResponse profileObj = (ResendResponse) new Gson().fromJson(new String(response, "UTF-8"), type);

                if (profileObj != null) {
                    Toast toast;
                    // Both outcomes toast the server's message title; only success == 1 sets the
                    // flag that onFinish uses to move on.
                    if (profileObj.success == 1) {
                        registrationDone = 1;
                        toast = Toast.makeText(Register.this, " " + profileObj.message.title.toString(), Toast.LENGTH_LONG);

                    } else {
                        toast = Toast.makeText(Register.this, " " + profileObj.message.title.toString(), Toast.LENGTH_LONG);

                    }

                    toast.show();
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Encoding and JSON errors fall back to the generic failure toast.
                // registrationDone stays 0, so the user remains on the form.
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();

                Log.e("User error: ", e.getMessage());
            }
        }

        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Toast.makeText(Register.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs after either onSuccess or onFailure, so the flag set in onSuccess is already
         * visible here. Finishing this activity after starting RegisterUpdate keeps back from
         * returning to the filled form.
         */
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Bundle b;
            if (registrationDone == 1) {
                b = new Bundle();
                // RegisterUpdate reads this same key to fill in and display the number.
                b.putString("agent_mobile_no", mobileNo);
                Intent intent = new Intent(Register.this, RegisterUpdate.class);
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        }
    }
}
