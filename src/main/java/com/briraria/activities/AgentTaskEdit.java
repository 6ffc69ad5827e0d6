/*
 * Lets an agent edit an existing task: the form is filled from a task passed in the launching
 * intent, and the employee list is fetched from the web service to fill the assignee spinner. The
 * edited fields are then posted back. onCreate reads the intent extras, wires the date and time
 * pickers and the field checks, then calls loadEmployees when online. EmployeeListResponseHandler
 * feeds populateEmployeeSpinner, which fills employeeIds; submitTask reads that map to turn the
 * chosen spinner row into an employee id and posts the form. Both requests share progressDialog,
 * which each handler's onFinish dismisses, and every screen change except logout carries agentInfo
 * forward.
 */
package com.briraria.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.EmployeeListResponse;
import app.model.TaskAddResponse;
import app.model.ClientTaskResponse;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AgentTaskEdit extends AppCompatActivity {

    Button submitButton;
    ProgressDialog progressDialog;
    Spinner employeeSpinner,statusSpinner;
    TaskAddResponse taskAddResponse;
    EmployeeListResponse employeeListResponse;
    ArrayAdapter<String> employeeAdapter,statusAdapter;
    EditText subjectEdit,detailEdit,dateEdit,timeEdit,contactEdit;
    AgentData.AgentContext agentInfo;
    Boolean connected = false;
    DatePickerDialog.OnDateSetListener dateSetListener;
    Calendar dateCalendar,timeCalendar;

    /**
     * Starting hour and minute for every time picker, read once from the clock at creation; a
     * picked time is not stored back here, so each new picker opens at that same creation-time
     * value.
     */
    int hour,minute;
    TimePickerDialog timePickerDialog;
    boolean requestPending;
    /**
     * selectedEmployee holds the task's current assignee as given in assignToEmp and is used only
     * to preselect the employee spinner by its display text.
     */
    String agentId,taskId,selectedEmployee;
    Bundle extras;

    /**
     * Maps a spinner position to the employee id sent as assign_to; keys run 0 to n-1 in the order
     * the server listed the employees, matching the adapter rows.
     */
    HashMap<Integer,String> employeeIds = new HashMap<>();
    ClientTaskResponse.ClientTask taskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_add);

        employeeSpinner = (Spinner) findViewById(R.id.spemp);
        subjectEdit = (EditText) findViewById(R.id.edtSubject);
        detailEdit = (EditText) findViewById(R.id.edtDetail);
        dateEdit = (EditText) findViewById(R.id.edtDate);
        timeEdit = (EditText) findViewById(R.id.edtTime);
        contactEdit = (EditText) findViewById(R.id.edtContactno);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        statusSpinner = (Spinner) findViewById(R.id.spstatus);
        submitButton.setText("UPDATE");
        // These strings are both what the spinner shows and what is sent as status, and
        // taskInfo.status is matched against them; any other stored status gets position -1 from
        // getPosition.
        String[] status = { "Pending","Completed"};
        statusAdapter = new ArrayAdapter<String>(AgentTaskEdit.this, R.layout.spinner_item,status);

        statusSpinner.setAdapter(statusAdapter);

        setTitle("Edit Task");

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        // The launching intent must carry extras with an agentid entry, because a missing bundle
        // or entry fails here before any view is filled.
        agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentId = agentInfo.agentid.toString();

        // taskInfo may be absent; the form then stays empty and taskId stays null for the later
        // post.
        taskInfo = (ClientTaskResponse.ClientTask)extras.getSerializable("taskInfo");


        if (taskInfo!=null){
            // Every field is read with toString(), so each one must be non-null in the passed
            // task. Only status and assignToEmp are checked for null.
            taskId = taskInfo.tid.toString();
            subjectEdit.setText(taskInfo.subject.toString());
            detailEdit.setText(taskInfo.detail.toString());
            dateEdit.setText(taskInfo.assignDate.toString());
            timeEdit.setText(taskInfo.assignTime.toString());
            contactEdit.setText(taskInfo.contact.toString());
            if(taskInfo.status!=null){
                int spinnerPosition = statusAdapter.getPosition(taskInfo.status);
                statusSpinner.setSelection(spinnerPosition);
            }
            if(taskInfo.assignToEmp!=null){
                selectedEmployee = taskInfo.assignToEmp.toString();
            }
        }


        dateCalendar = Calendar.getInstance();
        // monthOfYear is zero-based, as Calendar.MONTH is, so it is stored unchanged; the chosen
        // date stays in dateCalendar, so the next picker opens on it.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                dateCalendar.set(Calendar.YEAR, year);
                dateCalendar.set(Calendar.MONTH, monthOfYear);
                dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };

        dateEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until a date is picked the dialog opens on today, not on the task date shown in
                // the field, because dateCalendar is never set from that text.
                new DatePickerDialog(AgentTaskEdit.this, dateSetListener, dateCalendar
                        .get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timeCalendar = Calendar.getInstance();
        hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        minute = timeCalendar.get(Calendar.MINUTE);

        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog = new TimePickerDialog(AgentTaskEdit.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // show the picked time on a 12-hour clock with AM/PM
                        boolean isPM = (hourOfDay >= 12);
                        // Worked cases: hourOfDay 0 gives 12 AM, 12 gives 12 PM, and 15 gives 15 %
                        // 12 = 3, shown as 03 PM; minutes are zero-padded, so 9:05 shows as 09:05
                        // AM.
                        timeEdit.setText(String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM"));
                    }
                },hour, minute,false);
                timePickerDialog.show();
            }
        });

        // Connectivity is checked at creation and again on submit, as it may have come back.
        connected = new NetworkChecker().isConnected(AgentTaskEdit.this);
        if(connected){
            loadEmployees();
        }else{
            new AlertHelper().showAlert(AgentTaskEdit.this,"Excellence App","No internet found!!!",true);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connected = new NetworkChecker().isConnected(AgentTaskEdit.this);
                if (connected) {

                    // Checks run in the order subject, detail, date and stop at the first empty
                    // one; each later branch clears the error on the field checked before it. Time
                    // and contact are not checked, so they may be sent empty.
                    if (subjectEdit.getText().toString().length() == 0) {

                        subjectEdit.setError("Please enter subject.");
                        subjectEdit.requestFocus();
                    } else {
                        if (detailEdit.getText().toString().length() == 0) {

                            detailEdit.setError("Please enter detail.");
                            detailEdit.requestFocus();
                            subjectEdit.setError(null);
                        } else {
                            if (dateEdit.getText().toString().length() == 0) {

                                dateEdit.setError("Please enter date.");
                                dateEdit.requestFocus();
                                detailEdit.setError(null);
                            } else {
                                submitTask();
                            }
                        }
                    }


                } else {
                    new AlertHelper().showAlert(AgentTaskEdit.this, "Sample Agency", "No internet found!!!", true);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the task list is then started with
        // agentInfo in its extras, and the slide animation runs the reverse way.
        super.onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putSerializable("agentid",agentInfo);
        Intent intent = new Intent(getApplicationContext(),AgentTaskList.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Menu here is the activity class in this package that logout also opens, not
        // android.view.Menu, which is why the parameter type is written in full.
        return Menu.homeAndLogout(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle bundle;
        // Handled cases break to the final return, so they give the superclass result just like
        // the default case.
        switch (item.getItemId()){

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.homemenu:
                intent = new Intent(getApplicationContext(),GeneralInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so back from
                // GeneralInfo cannot return to this edit screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle = new Bundle();
                bundle.putSerializable("agentid",agentInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
                break;

            case R.id.logout:
                // Logout starts Menu with an emptied back stack and, unlike the other exits,
                // passes no agentInfo.
                intent = new Intent(getApplicationContext(),Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadEmployees(){
        progressDialog = null;
        // The dialog is kept in the shared field so the handler's onFinish can dismiss it; a later
        // request replaces the reference.
        progressDialog = ProgressDialog.show(AgentTaskEdit.this, "", "Please wait...");

        RequestParams params = new RequestParams();
        params.put("agentid",agentId);



        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, so a stalled request can keep the wait dialog up for about a minute before the
        // handler gives up.
        client.setTimeout(60000);

        client.post(getResources().getString(R.string.webservice) + "employee", params, new EmployeeListResponseHandler());
    }


    private class EmployeeListResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers,
                              byte[] responseBody) {
            requestPending = false;


            try {
                // JSON Parsing of data
                String response = new String(responseBody, "UTF-8");

                Type registrationType = new TypeToken<EmployeeListResponse>() {
                }.getType();
                // Gson returns null for an empty body, which skips both branches below and leaves
                // the spinner empty with no message.
                employeeListResponse = (EmployeeListResponse) new Gson()
                        .fromJson(response, registrationType);

                if (employeeListResponse != null) {

                    if (employeeListResponse.success == 1) {

                        if (employeeListResponse.data != null) {
                            populateEmployeeSpinner(employeeListResponse.data);
                        }
                    } else {

                        // Any success value other than 1 shows the server's message title, so
                        // message must be present in that reply.
                        Toast.makeText(AgentTaskEdit.this, employeeListResponse.message.title, Toast.LENGTH_SHORT).show();

                    }
                }


            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Parse errors are routed to onFailure so the user sees the same retry toast as
                // for a network failure.
                onFailure(i, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes,
                              Throwable throwable) {
            Toast.makeText(AgentTaskEdit.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

    }


    public void populateEmployeeSpinner(ArrayList<EmployeeListResponse.EmployeeItem> notes) {

        // An empty list gives an empty spinner and adds nothing to employeeIds, so submitTask will
        // still refuse to send.
        String[] notesArray = new String[notes.size()];


        for (int i = 0; i < notes.size(); i++) {

            // Index i stores the id in the map and the name in the array, keeping map key and
            // spinner row paired; fullName must be non-null here.
            employeeIds.put(i,notes.get(i).empId);

            notesArray[i] = notes.get(i).fullName.toString();

        }

        employeeAdapter = new ArrayAdapter<String>(AgentTaskEdit.this, R.layout.spinner_item, notesArray);

        employeeSpinner.setAdapter(employeeAdapter);

        // The preselection matches taskInfo.assignToEmp against employee names, not ids. This runs
        // only after the list arrives, because the adapter does not exist before then.
        if(selectedEmployee!=null){
            int spinnerPosition =
                    employeeAdapter.getPosition(selectedEmployee);
            employeeSpinner.setSelection(spinnerPosition);
        }


    }


    private void submitTask(){
        // Without the employee list the task's assignee is unknown, and sending none would lose it.
        if (employeeIds.isEmpty()) {
            Toast.makeText(AgentTaskEdit.this, "Employee list not loaded. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentTaskEdit.this, "", "Please wait...");
        String assignTo;
        RequestParams params = new RequestParams();
        String subject = subjectEdit.getText().toString();
        String detail = detailEdit.getText().toString();
        // The spinner position is looked up in employeeIds to get the id. The map and the adapter
        // are filled in the same order, so they stay aligned; submitTask is not reached while the
        // map is empty.
        assignTo = employeeIds.get(employeeSpinner.getSelectedItemPosition());
        String date = dateEdit.getText().toString();
        String time = timeEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        // tid names the task being changed; the other values are read from the form at the moment
        // of submit.
        params.put("tid",taskId);
        params.put("subject",subject);
        params.put("detail",detail);
        params.put("assign_to",assignTo);
        params.put("assign_date",date);
        params.put("assign_time",time);
        params.put("contact",contact);
        params.put("agentid",agentId);
        // Status is sent as the spinner's displayed text, Pending or Completed.
        params.put("status", statusSpinner.getSelectedItem().toString());




        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);

        // Same base URL as the employee request, with task_add appended and its own response
        // handler.
        client.post(getResources().getString(R.string.webservice) + "task_add", params, new TaskAddResponseHandler());
    }


    private class TaskAddResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers,
                              byte[] responseBody) {
            requestPending = false;


            try {
                // JSON Parsing of data
                String response = new String(responseBody, "UTF-8");

                Type registrationType = new TypeToken<TaskAddResponse>() {
                }.getType();
                taskAddResponse = (TaskAddResponse) new Gson()
                        .fromJson(response, registrationType);

                if (taskAddResponse != null) {

                    // On success the server's message is shown, the task list is opened with
                    // agentInfo, and this screen is finished so it leaves the back stack.
                    if (taskAddResponse.success == 1) {

                            Toast.makeText(AgentTaskEdit.this, taskAddResponse.message.title, Toast.LENGTH_SHORT).show();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("agentid", agentInfo);
                            Intent intent = new Intent(AgentTaskEdit.this,AgentTaskList.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    } else {

                        // A failed save keeps the form open with its values, so the user can
                        // correct them and submit again.
                        Toast.makeText(AgentTaskEdit.this, taskAddResponse.message.title, Toast.LENGTH_SHORT).show();



                    }
                }


            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Parse errors fall back to the same retry toast as a network failure.
                onFailure(i, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes,
                              Throwable throwable) {
            Toast.makeText(AgentTaskEdit.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

    }

    private void updateDateField() {
        // Day and month are two-digit: day 5 of month index 2 becomes 05/03 followed by the
        // four-digit year; Locale.US keeps the digits ASCII.
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        dateEdit.setText(sdf.format(dateCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; the employee list is loaded only once, in onCreate.
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
