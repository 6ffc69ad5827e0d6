/*
 * Edits an existing client task and posts the changes to the web service. onCreate prefills
 * subject, detail and contact from an optional "taskInfo" extra and keeps the task id.
 * submitTaskUpdate sends them to the same client_task_add action that ClientTaskAdd uses, adding
 * the "tid" parameter and omitting agent_id. Connectivity checks, required fields, reply handling
 * and the return to ClientTaskList with the incoming group work the same way as on the add screen.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;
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

public class ClientTaskEdit extends AppCompatActivity {
    /**
     * Labels for date, time and assignee, hidden in onCreate since the update sends none of them.
     */
    TextView txtDate,txtTime,txtAssignTo;


    Bundle extras;
    // progress dialog
    ProgressDialog progressDialog;
    boolean isSubmitting;

    /**
     * Holds the last parsed reply; it is null before any reply arrives.
     */
    TaskAddResponse response;
    // checking the mobile network
    Boolean isOnline = false;


    Spinner employeeSpinner;

    // Widget GUI
    EditText subjectEdit,detailEdit,dateEdit,timeEdit,contactEdit;

    Button submitButton;

    AgentGroupInfo.AgentGroup group;

    /**
     * The task being edited. When the extra is absent, the form starts empty and taskId stays
     * null.
     */
    ClientTaskResponse.ClientTask taskInfo;
    /**
     * Copied from taskInfo.tid and sent as "tid".
     */
    String taskId;

    /**
     * Holds group.groupName and is sent as "group_code".
     */
    String groupCode;


    // Sends the edited task to the web service
    private void submitTaskUpdate() {
        progressDialog = null;
        // Shows a blocking dialog that onFinish closes after the reply or the failure.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        // Sends the current field text, so the prefilled values go out unchanged unless the user
        // edited them.
        RequestParams params = new RequestParams();
        String subject = subjectEdit.getText().toString();
        String detail = detailEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        params.put("tid", taskId);
        params.put("subject", subject);
        params.put("detail", detail);
        params.put("group_code", groupCode);
        params.put("contact", contact);



        AsyncHttpClient client = new AsyncHttpClient();
        // 1 * 60 * 1000 = 60000 ms, so the request gives up after 60 seconds.
        client.setTimeout(1 * 60 * 1000);

        // Uses the same action as ClientTaskAdd; this request differs by carrying "tid" and having
        // no "agent_id".
        client.post(getResources().getString(R.string.webservice) + "client_task_add", params,
                new ClientTaskEdit.TaskEditResponseHandler());

    }

    /**
     * Parses the reply into TaskAddResponse, the same model the add screen uses. The library calls
     * onFinish after onSuccess or onFailure.
     */
    private class TaskEditResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            isSubmitting = false;
            try {
                // Decodes the body as UTF-8 JSON. An empty body gives null, which leaves the form
                // open without a toast.
                String res = new String(arg2, "UTF-8");

                Type type = new TypeToken<TaskAddResponse>() {
                }.getType();
                Gson gson = new Gson();
                response = gson.fromJson(res, type);
                if (response != null) {
                    // A success value of 1 shows the service's message title and leaves the form;
                    // both branches read message.title, so the reply must contain a message
                    // object.
                    if (response.success == 1) {
                        Toast.makeText(ClientTaskEdit.this, response.message.title, Toast.LENGTH_SHORT).show();
                        // Returns to the task list with the same group; finish() removes the edit
                        // form from the back stack.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("group", group);
                        Intent intent_etv = new Intent(
                                ClientTaskEdit.this, ClientTaskList.class);
                        intent_etv.putExtras(bundle);
                        startActivity(intent_etv);
                        ClientTaskEdit.this.finish();
                        overridePendingTransition(R.anim.slide_from_left,
                                R.anim.slide_to_right);
                    } else {
                        // Rejected updates keep the form open with the service's message title.
                        Toast.makeText(ClientTaskEdit.this, response.message.title, Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Invalid JSON is reported through the same generic failure toast.
                onFailure(arg0, arg1, arg2, e);
                e.printStackTrace();
            }
        }

        /**
         * Failures are reported in a toast; the dialog is closed in onFinish.
         */
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            Toast.makeText(ClientTaskEdit.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Skips a dialog that is already dismissed or was never created.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, reopens ClientTaskList with the group.
        super.onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        Intent intent = new Intent(
                getApplicationContext(), ClientTaskList.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as ClientTaskAdd, and the widgets this screen does not need are
        // hidden below.
        setContentView(R.layout.task_add);
        employeeSpinner = (Spinner) findViewById(R.id.spemp);

        subjectEdit = (EditText) findViewById(R.id.edtSubject);

        detailEdit = (EditText) findViewById(R.id.edtDetail);

        dateEdit = (EditText) findViewById(R.id.edtDate);

        timeEdit = (EditText) findViewById(R.id.edtTime);

        contactEdit = (EditText) findViewById(R.id.edtContactno);

        submitButton = (Button) findViewById(R.id.btnSubmit);

        txtDate = (TextView) findViewById(R.id.txtDate);

        txtTime = (TextView) findViewById(R.id.txtTime);

        txtAssignTo = (TextView) findViewById(R.id.txtAssign_to);


        setTitle("Add New Task");

        // Only subject, detail and contact stay visible, matching the three values the update
        // sends.
        txtTime.setVisibility(View.GONE);
        txtDate.setVisibility(View.GONE);
        txtAssignTo.setVisibility(View.GONE);
        employeeSpinner.setVisibility(View.GONE);
        dateEdit.setVisibility(View.GONE);
        timeEdit.setVisibility(View.GONE);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        // A "group" extra is required, and its groupName must be non-null for the toString call.
        group = (AgentGroupInfo.AgentGroup) extras.getSerializable("group");

        groupCode = group.groupName.toString();

        // When taskInfo is present, its tid, subject, detail and contact must all be non-null,
        // because each one is read with toString.
        taskInfo = (ClientTaskResponse.ClientTask)extras.getSerializable("taskInfo");
        if (taskInfo != null){
            taskId = taskInfo.tid.toString();
            subjectEdit.setText(taskInfo.subject.toString());
            detailEdit.setText(taskInfo.detail.toString());
            contactEdit.setText(taskInfo.contact.toString());
        }

        NetworkChecker networkChecker = new NetworkChecker();
        // Only the initial state; the click handler checks again with a new NetworkChecker before
        // sending.
        isOnline = networkChecker.isConnected(this);



        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checking stops at the first empty field among subject, detail and contact, marks
                // it and focuses it; a prefilled field the user cleared is caught here.
                isOnline = new NetworkChecker().isConnected(ClientTaskEdit.this);
                if (isOnline) {



                    if (subjectEdit.getText().toString().length() == 0) {
                        subjectEdit.setError("Please enter subject.");
                        subjectEdit.requestFocus();
                    } else if (detailEdit.getText().toString().length() == 0) {
                        detailEdit.setError("Please enter detail.");
                        detailEdit.requestFocus();
                        subjectEdit.setError(null);
                    } else if (contactEdit.getText().toString().length() == 0) {
                        contactEdit.setError("Please enter contact no.");
                        contactEdit.requestFocus();
                        detailEdit.setError(null);
                    } else {
                        // Reached only when online with all three fields non-empty.
                        submitTaskUpdate();
                    }
                } else {

                    // When offline, an alert replaces the request.
                    AlertHelper alert = new AlertHelper();
                    alert.showAlert(ClientTaskEdit.this, "Excellence App",
                            "No internet found!!!", true);
                }


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task_menu, menu);
        // Hides the add-task action on this edit screen.
        menu.findItem(R.id.addTask).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent_etv;
        Bundle bundle;

        switch (id) {
            // The up arrow takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homemenu:
                intent_etv = new Intent(getApplicationContext(), ClientLicGicMenu.class);
                // Clears the task so ClientLicGicMenu becomes its only activity, and passes the
                // group again.
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle = new Bundle();
                bundle.putSerializable("group", group);
                intent_etv.putExtras(bundle);
                startActivity(intent_etv);
                finish();
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);

                break;
            case R.id.logout:
                // Logout starts Menu in a cleared task and passes no group.
                intent_etv = new Intent(getApplicationContext(), Menu.class);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_etv);
                finish();
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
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
