/*
 * Collects a date, amount and one of four fixed remarks for an agent target and posts them to the
 * web service's agent_target_add endpoint, then returns to AgentTargetAchieves. onCreate reads the
 * agent context and mode from the launching intent, fills the remark spinner from remarkOptions
 * and, in mode "1", prefills the form from a passed target. The submit listener rechecks
 * connectivity and requires a date and amount before submitData builds the request. The nested
 * handler parses a TaskAddResponse and, when success is 1, restarts the list screen with the agent
 * context under "agentid". The calendar field is shared by the date picker and updateDateLabel, so
 * a reopened picker starts on the last picked date.
 */
package com.briraria.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AchievementListResponse;
import app.model.AgentData;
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

public class AgentTargetAdd extends AppCompatActivity {
    /**
     * Replaced by each submitData call and dismissed by the handler's onFinish; null before the
     * first submit.
     */
    ProgressDialog progressDialog;

    AgentData.AgentContext agentInfo;
    Bundle extras;
    String agentId;
    Boolean isInternetAvailable = false;
    boolean loading;
    TaskAddResponse addResponse;
    Spinner remarkSpinner;
    ArrayAdapter<String> remarkAdapter;
    EditText dateEditText, amountEditText;
    Calendar calendar;
    DatePickerDialog.OnDateSetListener dateSetListener;
    Button submitButton;
    /**
     * Present only in mode "1"; submitData then reads its tarId.
     */
    AchievementListResponse.Target target;
    /**
     * Taken from the "add" extra, which must exist because onCreate calls equals on it; "1" means
     * edit, anything else means add.
     */
    String addMode;
    /**
     * Backs the remark spinner in this order, so the first entry is the default selection and the
     * value sent when nothing else is chosen.
     */
    String[] remarkOptions = {"COT", "MDRT", "TOT", "Other"};

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle bundles = new Bundle();
        // The list screen is restarted with the agent context under "agentid" before this screen
        // finishes.
        bundles.putSerializable("agentid", agentInfo);

        Intent fwd = new Intent(getApplicationContext(), AgentTargetAchieves.class);

        fwd.putExtras(bundles);

        startActivity(fwd);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_target_add);
        remarkSpinner = (Spinner) findViewById(R.id.sptar_remark);
        dateEditText = (EditText) findViewById(R.id.edttar_date);

        amountEditText = (EditText) findViewById(R.id.edttar_amount);
        submitButton = (Button) findViewById(R.id.btnSubmit);


        setTitle("Add Target");
        // this ActionBar will have an up button

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        extras = getIntent().getExtras();
        // The intent must carry an AgentData.AgentContext under "agentid"; its agentid field is
        // dereferenced on the next line.
        agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");

        agentId = agentInfo.agentid.toString();
        addMode = extras.getString("add");
        // The adapter must be attached before the edit branch below, because getPosition searches
        // this adapter.
        remarkAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, remarkOptions);
        remarkSpinner.setAdapter(remarkAdapter);

        if (addMode.equals("1")) {
            target = (AchievementListResponse.Target) extras.getSerializable("target");

            if (target != null) {
                // The stored date text is shown unchanged and the calendar is not set from it, so
                // the picker still opens on today.
                dateEditText.setText(target.date.toString());
                amountEditText.setText(target.amount.toString());
                // getPosition returns -1 when the stored remark is not one of remarkOptions; the
                // spinner then stays on the first option, which the user sees before submitting.
                int remarkPosition = remarkAdapter.getPosition(target.remark);
                if (remarkPosition >= 0)
                    remarkSpinner.setSelection(remarkPosition);

            }
        }
        // Connectivity is read here and again at submit time.
        isInternetAvailable = new NetworkChecker().isConnected(this);

        // Starts at the current time and then keeps the last picked date for the picker and the
        // label.
        calendar = Calendar.getInstance();

        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // The picker reports a zero-based month, the same base Calendar.MONTH uses, so no
                // adjustment is needed; a December pick arrives as 11.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateLabel();
            }

        };
        dateEditText.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Seeds the dialog from the calendar so it reopens on the previously
                        // chosen day.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(AgentTargetAdd.this, dateSetListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));

                        datePickerDialog.show();
                    }
                });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isInternetAvailable = new NetworkChecker().isConnected(AgentTargetAdd.this);
                if (isInternetAvailable) {
                    // The date is validated first, then the amount; the spinner always has a
                    // selection, so the remark needs no check.
                    if (dateEditText.getText().toString().length() == 0) {
                        dateEditText.setError("Please enter date.");
                        dateEditText.requestFocus();
                    } else if (amountEditText.getText().toString().length() == 0) {
                        amountEditText.setError("Please enter amount.");
                        amountEditText.requestFocus();
                        // Removes a stale date error from an earlier tap once the date has a
                        // value.
                        dateEditText.setError(null);
                    } else {
                        submitData();
                    }

                } else {
                    // Shown only when the check made at this tap finds no connection; nothing is
                    // sent in that case.
                    new AlertHelper().showAlert(AgentTargetAdd.this, "Excellence App", "No internet found!!!", true);
                }

            }
        });

    }


    private void submitData() {
        progressDialog = null;
        // The dialog from this overload cannot be cancelled, so it blocks the form until onFinish
        // dismisses it.
        progressDialog = ProgressDialog.show(AgentTargetAdd.this, "", "Please wait...");
        RequestParams params = new RequestParams();

        final String date = dateEditText.getText().toString();
        final String amount = amountEditText.getText().toString();
        // The spinner's selected text is sent, so the server receives one of the four
        // remarkOptions strings.
        final String remark = remarkSpinner.getSelectedItem().toString();


        // "1" means an existing target is being edited
        if ("1".equals(addMode)) {
            // Only editing sends tar_id; a new target is identified by the agent id alone.
            params.put("tar_id", target.tarId);
        }
        // The date and amount go out as the text in the fields, with no numeric or date parsing
        // here.
        params.put("tar_date", date);
        params.put("tar_amount", amount);
        params.put("tar_remark", remark);
        params.put("agentid", agentId);

        AsyncHttpClient client = new AsyncHttpClient();
        // Sixty-second timeout, given in milliseconds.
        client.setTimeout(60000);
        // The endpoint name is concatenated straight onto the webservice resource string, so the
        // base must already end with a separator.
        client.post(getResources().getString(R.string.webservice) + "agent_target_add", params, new AddResponseHandler());
    }

    /**
     * Failures are reported in a toast. onFinish still dismisses the progress dialog.
     */
    private class AddResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Reached both for transport errors and from onSuccess when the reply body cannot be
            // decoded or parsed.
            Toast.makeText(AgentTargetAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {

            super.onFinish();
            // Guarding on null and isShowing lets onFinish run safely whether or not the dialog is
            // still up.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            loading = false;
            String jsonString;


            try {

                // Decodes the bytes as UTF-8; an encoding failure is handled by the catch below.
                jsonString = new String(responseBody, "UTF-8");

                Type collectionType = new TypeToken<TaskAddResponse>() {
                }.getType();


                // Gson returns null for an empty body, in which case the user sees no message,
                // only the dialog closing.
                addResponse = new Gson().fromJson(jsonString, collectionType);
                if (addResponse != null) {
                    // Any value other than 1 keeps the form open and shows the server's message
                    // title as a toast.
                    if (addResponse.success == 1) {

                        Toast.makeText(AgentTargetAdd.this, addResponse.message.title, Toast.LENGTH_SHORT).show();
                        Bundle bundles = new Bundle();
                        bundles.putSerializable("agentid", agentInfo);
                        Intent fwd = new Intent(AgentTargetAdd.this, AgentTargetAchieves.class);
                        fwd.putExtras(bundles);
                        startActivity(fwd);
                        // Finishing right after starting the list keeps this form off the back
                        // stack.
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    } else {
                        Toast.makeText(AgentTargetAdd.this, addResponse.message.title, Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Routes a malformed reply to the same toast as a failed request; onFinish still
                // closes the dialog.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }
    }

    private void updateDateLabel() {
        String pattern = "dd/MM/yyyy";

        // Locale.US keeps the digits ASCII regardless of device settings; dd and MM pad day and
        // month to two digits.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);

        dateEditText.setText(sdf.format(calendar.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The options menu is built by Menu.homeAndLogout, which receives this activity and the
        // menu.
        return Menu.homeAndLogout(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow reuses the back-button path, so both return to the list with the
                // agent context.
                onBackPressed();
                break;
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                // Together these flags clear the existing task, leaving GeneralInfo as the only
                // screen; the agent context travels with it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundles = new Bundle();
                bundles.putSerializable("agentid", agentInfo);
                intent.putExtras(bundles);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.logout:
                // Logout clears the task in the same way but starts the Menu screen with no agent
                // context.
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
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
