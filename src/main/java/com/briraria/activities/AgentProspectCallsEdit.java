/*
 * Edits an existing call on a prospect. It fills the date, time and remark fields from a call
 * entry in the intent extras, then posts the edited values with the call's id to the web service.
 * onCreate also connects the fields to date and time pickers. Pressing submit checks connectivity
 * and that all three fields hold text before sendCall runs. EditCallResponseHandler parses the
 * JSON reply and on success starts AgentProspectCalls again. It passes the prospect only when one
 * arrived with this screen.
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
import app.model.CallModel;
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

public class AgentProspectCallsEdit extends AppCompatActivity {
    ProgressDialog progressDialog;

    Button submitButton;
    EditText dateEdit, timeEdit, remarkEdit;

    /**
     * Overwritten by a new NetworkChecker query on each submit press, so only that fresh value
     * gates the request.
     */
    Boolean connected = Boolean.FALSE;
    AgentData.AgentContext agent;
    ProspectListResponse.Prospect prospect;
    /**
     * The entry being edited. callId is its id, and prospectId comes from the prospect extra or,
     * without one, from this entry.
     */
    CallModel.CallEntry call;
    Bundle extras;
    String agentId, prospectId, callId;
    /**
     * Holds the date chosen in the picker and sets where the picker opens next.
     */
    Calendar dateCalendar;
    Calendar timeCalendar;
    /**
     * hour and minute are read once from timeCalendar in onCreate and are where the time picker
     * opens every time.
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
        // Starts the call list again with the agent and prospect extras and finishes this screen.
        // The prospect may be null here.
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

        this.setTitle("Edit Call");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The intent must carry a serializable "agentid" extra, since agent is dereferenced with
        // no check.
        extras = getIntent().getExtras();
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentId = agent.agentid.toString();

        prospect = (ProspectListResponse.Prospect) extras.getSerializable("prospect");
        // The prospect extra is optional. When it is absent, the prospect id comes from the call
        // entry, and if both are missing prospectId stays null.
        call = (CallModel.CallEntry) extras.getSerializable("call");
        if (prospect != null) {
            prospectId = prospect.prosId.toString();
        } else if (call != null) {
            prospectId = call.prospectId.toString();
        }

        // With a call entry, its id is kept for the request and its stored date, time and remark
        // fill the form. Submitting without changes therefore resends the same values.
        if (call != null) {
            this.setTitle("Edit Call: " + call.prospectName.toString());

            callId = call.callId.toString();
            dateEdit.setText(call.callDate.toString());
            timeEdit.setText(call.callTime.toString());
            remarkEdit.setText(call.remark.toString());
        }

        // Starts at today rather than at the filled-in call date, so the date picker opens on
        // today until a date is chosen.
        dateCalendar = Calendar.getInstance();
        // create an OnDateSetListener
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Calendar.MONTH is zero-based like the picker's month, so the value is stored
                // unchanged before the text is rewritten.
                dateCalendar.set(Calendar.YEAR, year);
                dateCalendar.set(Calendar.MONTH, monthOfYear);
                dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AgentProspectCallsEdit.this,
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
                timePicker = new TimePickerDialog(AgentProspectCallsEdit.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // From hour 12 on the time is PM, before that AM
                        amPm = (hourOfDay >= 12) ? " PM" : " AM";
                        // Hours 0 and 12 both print as 12 and others are taken modulo 12. For
                        // example, hourOfDay 12 with minute 0 gives "12:00 PM", and 9 with 45
                        // gives "09:45 AM".
                        timeEdit.setText(String.format("%02d:%02d%s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, amPm));
                    }
                }, hour, minute, false);

                timePicker.show();
            }
        });
        connected = new NetworkChecker().isConnected(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                connected = new NetworkChecker().isConnected(AgentProspectCallsEdit.this);
                // Checks date, then time, then remark, and flags and focuses only the first empty
                // one. The request is sent only when none is empty.
                if (connected) {
                    if (dateEdit.getText().toString().length() == 0) {
                        dateEdit.setError("Please enter date.");
                        dateEdit.requestFocus();
                    } else if (timeEdit.getText().toString().length() == 0) {
                        timeEdit.setError("Please enter time.");
                        timeEdit.requestFocus();
                        // Clears a date error left from an earlier press, now that the date is
                        // filled.
                        dateEdit.setError(null);
                    } else if (remarkEdit.getText().toString().length() == 0) {
                        remarkEdit.setError("Please enter remark.");
                        remarkEdit.requestFocus();
                        dateEdit.setError(null);
                    } else {
                        sendCall();
                    }
                } else {
                    new AlertHelper().showAlert(AgentProspectCallsEdit.this, "Excellence App", "No internet found!!!", Boolean.TRUE);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Menu is the Menu class in this package, also the logout target below, not
        // android.view.Menu.
        return Menu.homeAndLogout(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Each case performs its navigation and then reaches the super call that gives the return
        // value.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                // These flags start GeneralInfo as the root of a new task, clearing this screen
                // and what lies below it. Only the agent travels with it.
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
                // Logout clears the task as well and passes no extras at all.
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
        // Locale.US keeps ASCII digits. For example, dayOfMonth 9 with monthOfYear 11 prints as
        // "09/12/" followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateEdit.setText(sdf.format(dateCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void sendCall() {
        progressDialog = null;
        // Stored in the field so that onFinish in the handler can close it after the request
        // completes or fails.
        progressDialog = ProgressDialog.show(AgentProspectCallsEdit.this, "", "Please wait...");

        RequestParams r = new RequestParams();
        r.put("pros_id", prospectId);
        // call_id names the entry being changed. The post goes to the same
        // agent_lic_prospect_call_add action the add screen uses, which receives everything that
        // screen sends plus this id.
        r.put("call_id", callId);
        r.put("call_date", dateEdit.getText().toString());
        r.put("call_time", timeEdit.getText().toString());
        r.put("call_remark", remarkEdit.getText().toString());
        r.put("agentid", agentId);

        AsyncHttpClient client = new AsyncHttpClient();
        // 60 * 1000 milliseconds, so the request gives up after sixty seconds.
        client.setTimeout(60 * 1000);
        client.post(getResources().getString(R.string.webservice) + "agent_lic_prospect_call_add", r, new EditCallResponseHandler());
    }

    private class EditCallResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after either onSuccess or onFailure, so the dialog closes in both
            // cases. The checks skip a null or already hidden dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            saving = false;
            try {
                // The UTF-8 text is parsed into a NoticeResponse. For an empty body Gson returns
                // null and the reply is ignored without any message.
                String response_string = new String(body, "UTF-8");

                Type $blockType = new TypeToken<NoticeResponse>() {
                }.getType();
                response = new Gson().fromJson(response_string, $blockType);

                if (response != null) {
                    // A success value of 1 shows the server's title and returns to the list
                    // screen. Any other value shows the title and leaves the form open for another
                    // try.
                    if (response.success == 1) {
                        Toast.makeText(AgentProspectCallsEdit.this, response.message.title, Toast.LENGTH_SHORT).show();

                        Bundle extras = new Bundle();
                        extras.putSerializable("agentid", agent);
                        // When the screen was opened without a prospect, the list is started with
                        // only the agent extra.
                        if (prospect != null) {
                            extras.putSerializable("prospect", prospect);
                            Intent intent = new Intent(AgentProspectCallsEdit.this, AgentProspectCalls.class);
                            intent.putExtras(extras);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        } else {
                            Intent intent = new Intent(AgentProspectCallsEdit.this, AgentProspectCalls.class);
                            intent.putExtras(extras);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }
                    } else
                        Toast.makeText(AgentProspectCallsEdit.this, response.message.title, Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Parse or charset errors go through onFailure, giving the same generic message as
                // a failed request.
                onFailure(statusCode, headers, body, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
            // One fixed message for every status code and cause.
            Toast.makeText(AgentProspectCallsEdit.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
