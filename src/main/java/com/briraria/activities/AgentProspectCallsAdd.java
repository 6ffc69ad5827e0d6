/*
 * Collects a date, time and remark for a new call on one prospect and posts them to the web
 * service. onCreate reads the agent and prospect from the intent extras. It connects the date and
 * time fields to picker dialogs that write formatted text back into them. Pressing submit checks
 * connectivity and the required fields, then sendCall posts the form and AddCallResponseHandler
 * parses the JSON reply. Back, the up arrow and a successful save each start AgentProspectCalls
 * with the same agent and prospect.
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
import app.model.NoticeResponse;
import app.model.ProspectListResponse;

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

public class AgentProspectCallsAdd extends AppCompatActivity {
    ProgressDialog progressDialog;
    Button submitButton;
    EditText dateEdit, timeEdit, remarkEdit;
    /**
     * Result of the latest NetworkChecker query. It is queried again on every submit press, so
     * only that fresh value decides whether a request is sent.
     */
    Boolean connected = Boolean.FALSE;
    /**
     * agent and prospect are read from the intent extras, and agentId and prospectId are their
     * string forms, sent as request parameters.
     */
    AgentData.AgentContext agent;
    ProspectListResponse.Prospect prospect;
    String agentId, prospectId;
    Bundle extras;
    /**
     * Holds the date chosen in the picker and sets where the picker opens the next time it is
     * shown.
     */
    Calendar dateCalendar;
    Calendar timeCalendar;
    /**
     * hour and minute are read once from timeCalendar in onCreate and are where the time picker
     * opens on every showing.
     */
    int hour;
    int minute;
    String amPm;
    TimePickerDialog timePicker;
    DatePickerDialog.OnDateSetListener dateListener;
    /**
     * Last reply parsed by the response handler.
     */
    NoticeResponse response;
    boolean saving = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle extras = new Bundle();
        extras.putSerializable("agentid", agent);
        extras.putSerializable("prospect", prospect);
        Intent intent = new Intent(getApplicationContext(), AgentProspectCalls.class);
        intent.putExtras(extras);

        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prospect_call_add);

        dateEdit = findViewById(R.id.edtcall_date);
        timeEdit = findViewById(R.id.edtcall_time);
        remarkEdit = findViewById(R.id.edtcall_remark);
        submitButton = findViewById(R.id.btnSubmit);

        this.setTitle("Add New Call");

        // The two calls are made only when getSupportActionBar() returns a non-null object.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The launching intent must carry serializable "agentid" and "prospect" extras, because
        // both are dereferenced here with no check.
        extras = getIntent().getExtras();
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentId = agent.agentid.toString();

        prospect = (ProspectListResponse.Prospect) extras.getSerializable("prospect");
        prospectId = prospect.prosId.toString();

        dateCalendar = Calendar.getInstance();
        // create an OnDateSetListener
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so it is stored as given
                // before updateDateField rewrites the text.
                dateCalendar.set(Calendar.YEAR, year);
                dateCalendar.set(Calendar.MONTH, monthOfYear);
                dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the date last chosen, or at today's date before any choice.
                new DatePickerDialog(AgentProspectCallsAdd.this,
                        dateListener,
                        dateCalendar.get(Calendar.YEAR),
                        dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeCalendar = Calendar.getInstance();
        hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        minute = timeCalendar.get(Calendar.MINUTE);
        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating TimePickerDialog and showing it to user
                timePicker = new TimePickerDialog(AgentProspectCallsAdd.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // From hour 12 on the time is PM, before that AM
                        amPm = (hourOfDay >= 12) ? " PM" : " AM";
                        // Hours 0 and 12 both show as 12 and other hours are taken modulo 12. For
                        // example, hourOfDay 0 with minute 5 gives "12:05 AM", and 13 with 30
                        // gives "01:30 PM".
                        timeEdit.setText(String.format("%02d:%02d%s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, amPm));
                    }
                }, hour, minute, false);

                timePicker.show();
            }
        });
        // Checked in onCreate and again by the submit button, as the connection may change.
        connected = new NetworkChecker().isConnected(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                connected = new NetworkChecker().isConnected(AgentProspectCallsAdd.this);
                // Fields are checked in the order date, time, remark. Only the first empty one
                // gets an error and focus, and sendCall runs only when all three hold text.
                if (connected) {
                    if (dateEdit.getText().toString().length() == 0) {
                        dateEdit.setError("Please enter date.");
                        dateEdit.requestFocus();
                    } else if (timeEdit.getText().toString().length() == 0) {
                        timeEdit.setError("Please enter time.");
                        timeEdit.requestFocus();
                        // Clears any date error left by an earlier press, now that the date has
                        // text.
                        dateEdit.setError(null);
                    } else if (remarkEdit.getText().toString().length() == 0) {
                        remarkEdit.setError("Please enter remark.");
                        remarkEdit.requestFocus();
                        dateEdit.setError(null);
                    } else {
                        sendCall();
                    }
                } else {
                    new AlertHelper().showAlert(AgentProspectCallsAdd.this, "Excellence App", "No internet found!!!", Boolean.TRUE);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Menu resolves to the Menu class in this package, the same class started on logout below,
        // not android.view.Menu.
        return Menu.homeAndLogout(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Every branch does its navigation and then reaches the super call, which supplies the
        // return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                // Together these three flags start GeneralInfo as the root of a fresh task,
                // clearing this screen and anything below it. Only the agent is passed on.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putSerializable("agentid", agent);
                intent.putExtras(extras);

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.logout:
                // Logout also clears the task, and it passes no extras, so the agent and prospect
                // are dropped.
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void updateDateField() {
        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps the digits ASCII whatever the device locale is. For example, dayOfMonth
        // 5 with monthOfYear 2 prints as "05/03/" followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateEdit.setText(sdf.format(dateCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void sendCall() {
        progressDialog = null;
        // Kept in the field so the handler's onFinish can dismiss it when the request ends,
        // whichever way it ends.
        progressDialog = ProgressDialog.show(AgentProspectCallsAdd.this, "", "Please wait...");

        RequestParams r = new RequestParams();
        r.put("pros_id", prospectId);
        // Date and time are sent exactly as the fields show them. When set by the pickers, that is
        // dd/MM/yyyy and hh:mm followed by AM or PM.
        r.put("call_date", dateEdit.getText().toString());
        r.put("call_time", timeEdit.getText().toString());
        r.put("call_remark", remarkEdit.getText().toString());
        r.put("agentid", agentId);

        AsyncHttpClient client = new AsyncHttpClient();
        // 60 * 1000 milliseconds gives a sixty-second timeout.
        client.setTimeout(60 * 1000);
        // The URL is the webservice string resource with the action name appended.
        client.post(getResources().getString(R.string.webservice) + "agent_lic_prospect_call_add", r, new AddCallResponseHandler());
    }

    /**
     * An inner class, so its callbacks read and write the activity's progressDialog, response,
     * agent and prospect fields.
     */
    private class AddCallResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFinish() {
            super.onFinish();
            // The library calls onFinish after both onSuccess and onFailure, so the dialog is
            // closed in both cases. The checks skip a dialog that is missing or already hidden.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            saving = false;
            try {
                // The body is decoded as UTF-8 and parsed into a NoticeResponse. An empty body
                // makes Gson return null, and then no message is shown.
                String response_string = new String(body, "UTF-8");

                Type $blockType = new TypeToken<NoticeResponse>() {
                }.getType();
                response = new Gson().fromJson(response_string, $blockType);

                if (response != null) {
                    // A success value of 1 means the call was saved: the server's message title is
                    // shown and the list screen is restarted. Any other value only shows the title
                    // and keeps the form open.
                    if (response.success == 1) {
                        Toast.makeText(AgentProspectCallsAdd.this, response.message.title, Toast.LENGTH_SHORT).show();

                        Bundle extras = new Bundle();
                        extras.putSerializable("agentid", agent);
                        extras.putSerializable("prospect", prospect);
                        Intent intent = new Intent(AgentProspectCallsAdd.this, AgentProspectCalls.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } else
                        Toast.makeText(AgentProspectCallsAdd.this, response.message.title, Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Malformed JSON or an unsupported charset is passed to onFailure, so the user
                // sees the same generic message as for a failed request.
                onFailure(statusCode, headers, body, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
            // Shows one fixed message whatever the status code or cause.
            Toast.makeText(AgentProspectCallsAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
