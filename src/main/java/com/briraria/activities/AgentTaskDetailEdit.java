/*
 * Lets an agent change one existing task detail (client reply, reply date and time, follow-up date
 * and time) and posts the change to the web service. onCreate reads the TaskDetail and agent
 * context from the launching intent, pre-fills the fields, and wires date and time pickers that
 * write formatted text back into them. The submit button checks connectivity and three required
 * fields before submitDetail sends the form. UpdateResponseHandler then either reopens
 * AgentTaskDetailList with the task id and agent, or shows the server's message and stays on this
 * screen.
 */
package com.briraria.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.TaskAddResponse;
import app.model.TaskDetailListResponse;

import app.core.util.AlertHelper;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AgentTaskDetailEdit extends AppCompatActivity {

    EditText detailField, dateField, timeField, followUpDateField, followUpTimeField;

    Button submitButton;
    Bundle extras;
    /**
     * Starts at the current date when the screen is created; it is not parsed from the pre-filled
     * date text.
     */
    Calendar calendar;
    Boolean connected = false;
    boolean loading;
    /**
     * Captured once in onCreate from the clock and used as the initial time of both time pickers.
     */
    int hour, minute;
    Calendar timeCalendar;
    TimePickerDialog timePicker;
    /**
     * empId and taskId are copied from taskDetail in onCreate and sent as empid and tid; taskId is
     * also passed back to the list screen.
     */
    String amPm, empId, taskId;
    TaskAddResponse response;
    /**
     * The record being edited; when the launcher supplies none, the Update button is hidden, so
     * submitDetail, which reads its id, cannot be reached by a click.
     */
    TaskDetailListResponse.TaskDetail taskDetail;
    /**
     * Carried through unchanged so the list screen can be reopened for the same agent.
     */
    AgentData.AgentContext agent;
    ProgressDialog progressDialog;
    DatePickerDialog.OnDateSetListener startDateListener;
    DatePickerDialog.OnDateSetListener followUpDateListener;

    /**
     * Formats the shared calendar as day/month/year with Locale.US so the digits and pattern do
     * not depend on the device locale; a single-digit day or month is zero-padded, so the 5th of
     * March shows as 05/03 followed by the four-digit year.
     */
    private void updateFollowUpDateField() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        followUpDateField.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Same pattern as the follow-up date, written to the reply date field instead.
     */
    private void updateDateField() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateField.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Reads all five fields exactly as displayed, adds the three ids, and posts them as form
     * parameters to the webservice base URL plus "task_detail_add". The request is asynchronous;
     * the progress dialog shown here stays up until UpdateResponseHandler.onFinish dismisses it.
     */
    private void submitDetail() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams params = new RequestParams();

        String detail = detailField.getText().toString();
        String rDate = dateField.getText().toString();
        String rTime = timeField.getText().toString();
        String fupDate = followUpDateField.getText().toString();
        String fupTIme = followUpTimeField.getText().toString();
        // taskDetailId tells the server which existing detail this update replaces.
        String tkDetailId = taskDetail.taskDetailId.toString();

        params.put("client_reply", detail);
        params.put("reply_date", rDate);
        params.put("reply_time", rTime);
        params.put("followup_date", fupDate);
        params.put("followup_time", fupTIme);
        params.put("empid", empId);
        params.put("tid", taskId);
        params.put("tdid", tkDetailId);


        AsyncHttpClient client = new AsyncHttpClient();
        // Value is in milliseconds, so the request waits up to 60 seconds.
        client.setTimeout(60000);

        client.post(getResources().getString(R.string.webservice) + "task_detail_add", params, new UpdateResponseHandler());

    }

    /**
     * Handles the update response on behalf of this activity, so it can show toasts, read taskId
     * and agent, and start the list screen directly.
     */
    private class UpdateResponseHandler extends AsyncHttpResponseHandler {

        /**
         * Runs after success and after failure, so the dialog is dismissed on every outcome; the
         * checks skip a dialog that is absent or already closed.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            String content = null;
            // The body is decoded as UTF-8 and parsed by Gson into TaskAddResponse; success == 1
            // means the server accepted the update, any other value shows the server's message
            // title and leaves the form open for another try.
            try {
                content = new String(responseBody, "UTF-8");
                Type collectionType = new TypeToken<TaskAddResponse>() {
                }.getType();
                response = new Gson().fromJson(content, collectionType);

                // Gson returns null for an empty body, and that case ends here with no toast and
                // no navigation.
                if (response != null) {
                    if (response.success == 1) {
                        Toast.makeText(AgentTaskDetailEdit.this, response.message.title, Toast.LENGTH_SHORT).show();

                        // AgentTaskDetailList reads "tid" and "agentid" from its extras, so these
                        // keys must match the ones it expects.
                        Bundle bundle = new Bundle();

                        bundle.putString("tid", taskId);
                        bundle.putSerializable("agentid", agent);

                        Intent listIntent = new Intent(AgentTaskDetailEdit.this, AgentTaskDetailList.class);

                        listIntent.putExtras(bundle);

                        startActivity(listIntent);
                        // finish removes this form from the back stack so Back from the list does
                        // not return to it; the override then plays the backward slide.
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } else {
                        Toast.makeText(AgentTaskDetailEdit.this, response.message.title, Toast.LENGTH_SHORT).show();
                    }
                }


            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Decoding and JSON errors are reported through the same path as a network
                // failure, showing the generic retry toast.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Toast.makeText(AgentTaskDetailEdit.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rather than only closing this screen, it starts a fresh AgentTaskDetailList for the same
     * task and agent, whose onCreate requests the list again from the server.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Bundle bundle = new Bundle();

        bundle.putString("tid", taskId);
        bundle.putSerializable("agentid", agent);

        Intent listIntent = new Intent(getApplicationContext(), AgentTaskDetailList.class);

        listIntent.putExtras(bundle);

        startActivity(listIntent);
        finish();

        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_detail_add);

        detailField = (EditText) findViewById(R.id.edtDetail);
        dateField = (EditText) findViewById(R.id.edtDate);
        timeField = (EditText) findViewById(R.id.edtTime);
        followUpDateField = (EditText) findViewById(R.id.edtFDate);
        followUpTimeField = (EditText) findViewById(R.id.edtFTime);

        submitButton = (Button) findViewById(R.id.btnSubmit);

        submitButton.setText("Update");

        setTitle("Edit Task Detail");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The launcher must supply extras holding "taskDetail" and "agentid".
        extras = getIntent().getExtras();

        taskDetail = (TaskDetailListResponse.TaskDetail) extras.getSerializable("taskDetail");
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");

        // Each field is filled from toString of the stored value, so every one of these members
        // must be non-null whenever taskDetail is present.
        if (taskDetail != null) {
            taskId = taskDetail.taskId.toString();
            empId = taskDetail.empId.toString();
            detailField.setText(taskDetail.clientReply.toString());
            dateField.setText(taskDetail.replyDate.toString());
            timeField.setText(taskDetail.replyTime.toString());
            followUpDateField.setText(taskDetail.followUpDate.toString());
            followUpTimeField.setText(taskDetail.followUpTime.toString());
        } else {
            submitButton.setVisibility(View.INVISIBLE);
        }

        calendar = Calendar.getInstance();

        // Both date listeners write into the same calendar, so each date picker opens on whichever
        // date was picked last in either field.
        startDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };

        followUpDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFollowUpDateField();
            }

        };

        followUpDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calendar.MONTH and the DatePickerDialog month are both zero-based, so the value
                // is passed without adjustment.
                new DatePickerDialog(AgentTaskDetailEdit.this, followUpDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        dateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(AgentTaskDetailEdit.this, startDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Both time pickers open at this creation-time hour and minute, not at the time already
        // shown in the field; inside the listeners the minute parameter shadows this field.
        timeCalendar = Calendar.getInstance();
        hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        minute = timeCalendar.get(Calendar.MINUTE);

        followUpTimeField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePicker = new TimePickerDialog(AgentTaskDetailEdit.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        // 12-hour clock with a suffix. For example, 14:5 gives "02:05 PM".
                        amPm = (hourOfDay >= 12) ? " PM" : " AM";


                        // The modulo maps hours 13 to 23 onto 1 to 11 and the explicit check turns
                        // 0 and 12 into 12; the suffix already holds its leading space, so the
                        // text matches the reply time format.
                        followUpTimeField.setText(String.format("%02d:%02d%s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, amPm));

                    }
                }, hour, minute, false);

                timePicker.show();
            }
        });

        timeField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePicker = new TimePickerDialog(AgentTaskDetailEdit.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Output has the same shape as the follow-up time; for example hour 0,
                        // minute 7 gives "12:07 AM" and hour 12, minute 30 gives "12:30 PM".
                        boolean isPM = (hourOfDay >= 12);
                        // 12-hour clock: midnight and noon are shown as 12
                        timeField.setText(String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM"));

                    }
                }, hour, minute, false);

                timePicker.show();
            }
        });

        // Connectivity is checked here and again on submit, as it may have come back.
        connected = new NetworkChecker().isConnected(this);

        if (!connected) {
            new AlertHelper().showAlert(this, "Excellence App", "No internet found!!!", true);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                connected = new NetworkChecker().isConnected(AgentTaskDetailEdit.this);
                if (connected) {
                    // Only detail, reply date and reply time are required; follow-up date and time
                    // may be sent empty. The first empty field gets the error and focus, and the
                    // field checked just before it has its error cleared.
                    if (detailField.getText().toString().length() == 0) {
                        detailField.setError("Please enter detail.");
                        detailField.requestFocus();
                    } else if (dateField.getText().toString().length() == 0) {
                        dateField.setError("Please enter date.");
                        dateField.requestFocus();
                        detailField.setError(null);
                    } else if (timeField.getText().toString().length() == 0) {
                        timeField.setError("Please enter time.");
                        timeField.requestFocus();
                        dateField.setError(null);
                    } else {
                        submitDetail();
                    }

                } else {
                    new AlertHelper().showAlert(AgentTaskDetailEdit.this, "Cover Agency", "No internet found!!!", true);
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routing Home through onBackPressed makes the action bar Up arrow behave like Back,
        // reopening the list.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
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
