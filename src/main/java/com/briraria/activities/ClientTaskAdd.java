/*
 * Lets the user write a new client task and posts it to the web service, filed under the group and
 * agent from the incoming "group" extra. onCreate binds the task_add layout, which ClientTaskEdit
 * also uses, and hides its date, time and assignee widgets. The submit button rechecks
 * connectivity and requires subject, detail and contact before submitTask sends the request.
 * TaskAddResponseHandler parses the reply into a TaskAddResponse, shows its message title, and on
 * success opens ClientTaskList with the same group.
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

public class ClientTaskAdd extends AppCompatActivity {
    /**
     * Labels for date, time and assignee, hidden in onCreate because this screen sends none of
     * those values.
     */
    TextView txtDate,txtTime,txtAssignTo;


    Bundle extras;
    // progress dialog
    ProgressDialog progressDialog;
    boolean isSubmitting;

    /**
     * Holds the last reply parsed by the handler; it is null before any reply and after an empty
     * body.
     */
    TaskAddResponse response;
    // checking the mobile network
    Boolean isOnline = false;


    /**
     * Hidden in onCreate; its selection is never read here.
     */
    Spinner employeeSpinner;

    // Widget GUI
    EditText subjectEdit,detailEdit,dateEdit,timeEdit,contactEdit;

    Button submitButton;

    AgentGroupInfo.AgentGroup group;

    /**
     * Copied from group.agentId and sent as "agent_id".
     */
    String agentId;

    /**
     * Holds group.groupName, not a separate code field, and is sent as "group_code".
     */
    String groupCode;


    // Sends the new task to the web service
    private void submitTask() {
        progressDialog = null;
        // Shows a blocking dialog; the handler's onFinish closes it whether the request succeeds
        // or fails.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        // The request carries only subject, detail, contact, group code and agent id. The hidden
        // date and time fields are never read.
        RequestParams params = new RequestParams();
        String subject = subjectEdit.getText().toString();
        String detail = detailEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        params.put("subject", subject);
        params.put("detail", detail);
        params.put("group_code", groupCode);
        params.put("agent_id", agentId);
        params.put("contact", contact);


        AsyncHttpClient client = new AsyncHttpClient();
        // 1 * 60 * 1000 = 60000 ms, so the request is abandoned after 60 seconds and onFailure
        // runs.
        client.setTimeout(1 * 60 * 1000);

        // Posts to the client_task_add action under the base URL from the webservice string
        // resource; the reply is handled asynchronously by TaskAddResponseHandler.
        client.post(getResources().getString(R.string.webservice) + "client_task_add", params,
                new ClientTaskAdd.TaskAddResponseHandler());

    }

    /**
     * Maps the reply to a toast and, on success, to navigation. The library calls onFinish after
     * onSuccess or onFailure.
     */
    private class TaskAddResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            isSubmitting = false;
            try {
                // Decodes the body as UTF-8 JSON. An empty body makes Gson return null, so nothing
                // is shown and the form stays open.
                String res = new String(arg2, "UTF-8");

                Type type = new TypeToken<TaskAddResponse>() {
                }.getType();
                Gson gson = new Gson();
                response = gson.fromJson(res, type);
                if (response != null) {
                    if (response.success == 1) {
                        // Reads message.title, so a success reply must include a message object.
                        Toast.makeText(ClientTaskAdd.this, response.message.title, Toast.LENGTH_SHORT)
                                .show();
                        // Opens the task list with the same group, and finish() removes this form
                        // so back from the list does not reopen it.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("group", group);
                        Intent intent_etv = new Intent(
                                ClientTaskAdd.this, ClientTaskList.class);
                        intent_etv.putExtras(bundle);
                        startActivity(intent_etv);
                        ClientTaskAdd.this.finish();
                        overridePendingTransition(R.anim.slide_from_left,
                                R.anim.slide_to_right);
                    } else {
                        // When the service rejects the task, its message title is shown and the
                        // form is kept for correction.
                        Toast.makeText(ClientTaskAdd.this, response.message.title, Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Malformed JSON gets the same generic toast as a network failure.
                onFailure(arg0, arg1, arg2, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            // Reached on HTTP errors, timeouts and forwarded parse errors. The message is the same
            // whatever the cause.
            Toast.makeText(ClientTaskAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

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
        // After the default back handling, starts ClientTaskList with the group so the list
        // receives it.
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
        setContentView(R.layout.task_add);
        // The view lookups must follow setContentView, since all of them come from task_add.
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

        // Hides the scheduling and assignment widgets this screen does not use, so only subject,
        // detail and contact remain visible.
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
        // The caller must pass a "group" extra; a missing group or a null groupName or agentId
        // throws on the toString calls.
        group = (AgentGroupInfo.AgentGroup) extras.getSerializable("group");
        groupCode = group.groupName.toString();
        agentId = group.agentId.toString();



        NetworkChecker networkChecker = new NetworkChecker();
        // Read in onCreate and again on submit, so regaining the network later enables submitting.
        isOnline = networkChecker.isConnected(this);



        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the NetworkChecker created in onCreate. Checking stops at the first empty
                // field among subject, detail and contact; for example, subject filled and detail
                // empty marks detail and clears any subject error. Whitespace counts as content.
                isOnline = networkChecker.isConnected(ClientTaskAdd.this);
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
                    }
                    else {
                        // Reached only when the device is online and all three visible fields are
                        // non-empty.
                        submitTask();
                    }
                } else {

                    // When offline, an alert is shown and no request is made.
                    AlertHelper alert = new AlertHelper();
                    alert.showAlert(ClientTaskAdd.this, "Excellence App",
                            "No internet found!!!", true);
                }


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task_menu, menu);
        // Hides the add-task action, since this screen is already adding one.
        menu.findItem(R.id.addTask).setVisible(false);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent_etv;
        Bundle bundle;

        switch (id) {
            // The up arrow follows the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homemenu:
                intent_etv = new Intent(getApplicationContext(), ClientLicGicMenu.class);
                // CLEAR_TASK with NEW_TASK leaves the menu as the task's only activity, and the
                // group is re-sent so the menu still receives it.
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
                // Logout starts Menu in a cleared task without any group.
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
