/*
 * Lets an employee add a detail entry to one task: a client reply with its date and time, plus an
 * optional follow-up date and time. onCreate reads the task id and employee from the intent and
 * wires date and time pickers that write formatted text into the fields. The submit button checks
 * connectivity and the three required fields, then submitDetail posts all five field texts with
 * the employee and task ids to the web service's task_detail_add endpoint. On a successful reply
 * the handler opens EmpTaskDetailList for the same task and finishes this screen; back and up lead
 * there as well.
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
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.EmployeeWrapper;
import app.model.TaskAddResponse;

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

public class EmpTaskDetailAdd extends AppCompatActivity {
    /**
     * calendar backs both date pickers; nowCalendar only supplies the starting hour and minute for
     * the time pickers.
     */
    Calendar calendar, nowCalendar;
    Boolean hasInternet = false;
    EditText detailField, dateField, timeField, followupDateField, followupTimeField;
    Button submitButton;
    TaskAddResponse addResponse;
    ProgressDialog progressDialog;
    String taskId, empId;
    Bundle extras;
    EmployeeWrapper.Employee empUser;
    boolean loading;
    TimePickerDialog timePicker;
    /**
     * Captured once in onCreate, so every time picker opens at the time the screen was created,
     * not at the last value picked.
     */
    int hour, minute;
    String amPm;

    DatePickerDialog.OnDateSetListener dateListener, followupDateListener;

    /**
     * Formats the shared calendar with a two-digit day and month and a four-digit year, separated
     * by slashes; the US locale keeps the digits ASCII.
     */
    private void showFollowupDate() {

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        followupDateField.setText(format.format(calendar.getTime()));
    }

    private class AddDetailResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            String utf = null;
            try {
                utf = new String(responseBody, "UTF-8");
                Type type = new TypeToken<TaskAddResponse>() {
                }.getType();
                addResponse = new Gson().fromJson(utf, type);
                if (addResponse != null) {
                    // Only success 1 leaves the screen; any other value shows the server's title
                    // and keeps the entered text for another try.
                    if (addResponse.success == 1) {

                        Toast.makeText(EmpTaskDetailAdd.this, addResponse.message.title, Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        // Passes on the same "tid" and "emp" extras this screen received.
                        bundle.putString("tid", taskId);
                        bundle.putSerializable("emp",empUser);
                        Intent intent = new Intent(EmpTaskDetailAdd.this, EmpTaskDetailList.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing removes this form, so pressing back from the list does not
                        // return to it.
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } else {
                        Toast.makeText(EmpTaskDetailAdd.this, addResponse.message.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Decoding or JSON errors reuse the failure toast.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(EmpTaskDetailAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    private void submitDetail() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        String web_url;

        web_url = getResources().getString(R.string.webservice) + "task_detail_add";

        // Field texts are sent as entered; the follow-up date and time are not checked and may be
        // sent empty.
        String clientReply = detailField.getText().toString();
        String replyDate = dateField.getText().toString();
        String replyTime = timeField.getText().toString();
        String followupDate = followupDateField.getText().toString();
        String followupTime = followupTimeField.getText().toString();

        params.put("client_reply", clientReply);
        params.put("reply_date", replyDate);
        params.put("reply_time", replyTime);
        params.put("followup_date", followupDate);
        params.put("followup_time", followupTime);
        // empId comes from the employee extra read in onCreate.
        params.put("empid", empId);
        params.put("tid", taskId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(web_url, params, new AddDetailResponseHandler());
    }

    /**
     * Same format as showFollowupDate, but writes to the reply date field.
     */
    private void showDate() {

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateField.setText(format.format(calendar.getTime()));
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen; the detail list is then started again with the
        // task id and employee.
        super.onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putString("tid", taskId);
        bundle.putSerializable("emp",empUser);
        Intent intent = new Intent(getApplicationContext(), EmpTaskDetailList.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_detail_add);

        detailField = findViewById(R.id.edtDetail);
        dateField = findViewById(R.id.edtDate);
        timeField = findViewById(R.id.edtTime);
        followupDateField = findViewById(R.id.edtFDate);
        followupTimeField = findViewById(R.id.edtFTime);
        submitButton = findViewById(R.id.btnSubmit);

        setTitle("Add New Task Detail");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        extras = getIntent().getExtras();
        // The intent must carry "tid" and an "emp" employee whose empId is non-null, or onCreate
        // throws here.
        taskId = extras.getString("tid");

        empUser = (EmployeeWrapper.Employee) extras.getSerializable("emp");
        empId = empUser.empId.toString();

        calendar = Calendar.getInstance();
        // DatePicker months and Calendar.MONTH are both zero-based, so the value is stored
        // unchanged and SimpleDateFormat prints it one higher; for example 2 becomes 03.
        dateListener = (datePicker, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            showDate();
        };
        // Writes to the same calendar as dateListener, so picking either date moves the other
        // picker's starting date to it.
        followupDateListener = (datePicker, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            showFollowupDate();
        };

        followupDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(EmpTaskDetailAdd.this, followupDateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(EmpTaskDetailAdd.this, dateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        nowCalendar = Calendar.getInstance();
        hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        minute = nowCalendar.get(Calendar.MINUTE);

        followupTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The false argument passed with hour and minute opens the picker in 12-hour mode.
                timePicker = new TimePickerDialog(EmpTaskDetailAdd.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minu) {
                        boolean isPM = (hourOfDay >= 12);
                        // Converts 24-hour to 12-hour: 0 gives 12 AM, 12 gives 12 PM and 13 gives
                        // 01 PM; minutes are zero-padded, so 13:05 shows as 01:05 PM.
                        followupTimeField.setText(String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minu, isPM ? "PM" : "AM"));
                    }
                }, hour, minute, false);
                timePicker.show();
            }
        });

        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker = new TimePickerDialog(EmpTaskDetailAdd.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minu) {
                        // amPm carries its own leading space, so this produces the same text shape
                        // as the follow-up field, for example 09:30 AM.
                        amPm = hourOfDay >= 12 ? " PM" : " AM";
                        timeField.setText(String.format("%02d:%02d%s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minu, amPm));
                    }
                }, hour, minute, false);
                timePicker.show();
            }
        });

        // Only warns on entry; submit checks connectivity again before sending.
        hasInternet = new NetworkChecker().isConnected(this);
        if (hasInternet == false) {
            new AlertHelper().showAlert(this, "Demo Portal", "No internet found!!!", Boolean.TRUE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasInternet = new NetworkChecker().isConnected(EmpTaskDetailAdd.this);
                if (hasInternet != false) {

                    // Detail, date and time are required and checked in that order; each branch
                    // clears the previous field's error and focuses the failing field.
                    if (detailField.getText().toString().length() == 0) {
                        detailField.setError("Please enter detail.");
                        detailField.requestFocus();
                    } else if (dateField.getText().toString().length() == 0) {
                        detailField.setError(null);
                        dateField.setError("Please enter date.");
                        dateField.requestFocus();
                    } else if (timeField.getText().toString().length() == 0) {
                        dateField.setError(null);
                        timeField.setError("Please enter time.");
                        timeField.requestFocus();
                    } else {
                        // The follow-up fields are optional and go through without checks.
                        submitDetail();
                    }
                } else {
                    new AlertHelper().showAlert(EmpTaskDetailAdd.this, "Sample Client", "No internet found!!!", Boolean.TRUE);
                }

            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like back and returns to the detail list.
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
