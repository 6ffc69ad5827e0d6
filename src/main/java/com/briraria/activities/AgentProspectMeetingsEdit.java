/*
 * Shows the meeting form prefilled for editing one existing meeting and posts the fields with its
 * meeting id to the web service. onCreate reads the agent plus an optional prospect and an
 * optional meeting from the launching intent. The prospect id comes from the prospect if there is
 * one, else from the meeting, and the meeting fills the text fields, the title and the spinner
 * selection. Date and time pickers, an online check and ordered non-empty checks guard
 * submitMeeting. EditMeetingResponseHandler parses the reply and, on success, reopens the meeting
 * list and finishes.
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
import app.model.NoticeResponse;
import app.model.ProspectListResponse;
import app.model.MeetingListResponse;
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

/**
 * The fields are shared between onCreate, the listeners it installs and the response handler, so
 * the views must be bound in onCreate before any listener or submitMeeting runs.
 */
public class AgentProspectMeetingsEdit extends AppCompatActivity {

	Spinner statusSpinner;
	/**
	 * The order fixes spinner positions: 0 is "Not Done" and 1 is "Done". The status lookup in
	 * onCreate depends on these exact labels.
	 */
	String[] statusOptions = { "Not Done", "Done" };
    ArrayAdapter<String> statusAdapter;
    EditText dateEdit, timeEdit, premiumEdit, remarkEdit;
	DatePickerDialog.OnDateSetListener dateSetListener;
	Calendar selectedDate;
    TimePickerDialog timePickerDialog;
    Calendar currentTime;
    /**
     * Hour (0-23) and minute are captured once in onCreate, and the time picker always opens at
     * them because a pick does not update them.
     */
    int hourOfDay;
	int minute;
	String amPm;
	Button submitButton;
	Boolean isOnline = false;
	NoticeResponse response;
	/**
	 * Shown by submitMeeting and dismissed by the handler's onFinish.
	 */
	ProgressDialog progressDialog;
	boolean requestInProgress;

    /**
     * meetingId is set only when a meeting extra was passed, and prospectId only when a prospect
     * or meeting extra was passed.
     */
    String agentId, prospectId, meetingId;
    AgentData.AgentContext agent;
    ProspectListResponse.Prospect prospect;
    /**
     * The meeting being edited, or null when none was passed, in which case the form starts empty
     * apart from the spinner default.
     */
    MeetingListResponse.Meeting meeting;
    Bundle extras;
	
	/**
	 * A new instance is created for each submit, and its callbacks show toasts and start
	 * activities from the UI thread that created it.
	 */
	private class EditMeetingResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            requestInProgress = false;
            String json;
            try {
                // The body is decoded as UTF-8 and parsed into a NoticeResponse, and malformed
                // JSON raises the JsonSyntaxException caught below.
                json = new String(responseBody, "UTF-8");
                Type listPropertyType = new TypeToken<NoticeResponse>() {
                }.getType();

                response = new Gson().fromJson(json, listPropertyType);
                // A success value of 1 means the change was accepted, and any other value shows
                // the server's message title and keeps the form open. A null parse result, which
                // Gson gives for an empty body, shows nothing.
                if (response != null) {
                    if (response.success == 1) {
                        Toast.makeText(AgentProspectMeetingsEdit.this, response.message.title, Toast.LENGTH_SHORT).show();

                        Intent intent;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("agentid", agent);

                        // Returns to the prospect's meeting list when this screen was opened with
                        // a prospect; otherwise it goes to the list of all meetings, which gets
                        // only the agent.
                        if (prospect != null) {
                            // Both branches start AgentProspectMeetings and finish this screen;
                            // they differ only in whether the prospect is added to the bundle.
                            bundle.putSerializable("prospect", prospect);
                            intent = new Intent(AgentProspectMeetingsEdit.this, AgentProspectMeetings.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            finish();
                        } else {
                            // Without a prospect, the list activity gets the agent alone in its
                            // bundle.
                            intent = new Intent(AgentProspectMeetingsEdit.this, AgentProspectMeetings.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            finish();
                        }

                        // Runs after finish in either branch so the exit uses the slide
                        // animations.
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } else {
                        Toast.makeText(AgentProspectMeetingsEdit.this, response.message.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Reuses onFailure so that a bad encoding or bad JSON shows the same retry toast
                // as a network error.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentProspectMeetingsEdit.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    };

	/**
	 * Posts the form to the web service base URL from resources followed by the endpoint name,
	 * with meet_id added to the add screen's fields. The dialog stays up until onFinish, and
	 * callers must already have checked that all four text fields are non-empty.
	 */
	private void submitMeeting() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentProspectMeetingsEdit.this, "", "Please wait...");

        RequestParams params = new RequestParams();

        params.put("pros_id", prospectId);
        params.put("meet_id", meetingId);
        params.put("meet_date", dateEdit.getText().toString());
        params.put("meet_time", timeEdit.getText().toString());
        // Sends the spinner's label text rather than its position.
        params.put("meet_status", statusSpinner.getSelectedItem().toString());
        params.put("meet_premium", premiumEdit.getText().toString());
        params.put("meet_remark", remarkEdit.getText().toString());
        params.put("agentid", agentId);

        AsyncHttpClient postClient = new AsyncHttpClient();
        // The value is in milliseconds, so the request gets up to 60 seconds before the failure
        // path runs.
        postClient.setTimeout(60000);
        postClient.post(getResources().getString(R.string.webservice) + "agent_lic_prospect_meeting_add", params, new EditMeetingResponseHandler());
    }
	
	/**
	 * Formats selectedDate as day/month/four-digit year with leading zeros, so day 5 of the third
	 * month becomes "05/03/" followed by the year; Locale.US keeps ASCII digits.
	 */
	private void updateDateField() {
	    String myFormat = "dd/MM/yyyy";
	    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

	    dateEdit.setText(sdf.format(selectedDate.getTime()));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Bundle bundle = new Bundle();
        bundle.putSerializable("agentid", agent);
        // When the screen was opened with a meeting but no prospect, this entry is null and the
        // list receives no prospect.
        bundle.putSerializable("prospect", prospect);

        Intent intent = new Intent(getApplicationContext(), AgentProspectMeetings.class);
        intent.putExtras(bundle);
        startActivity(intent);
        
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prospect_meeting_add);
		
		statusSpinner = (Spinner) findViewById(R.id.spstatus);
		dateEdit = (EditText) findViewById(R.id.edtmeet_date);
		timeEdit = (EditText) findViewById(R.id.edtmeet_time);
		premiumEdit = (EditText) findViewById(R.id.edtmeet_premium);
		remarkEdit = (EditText) findViewById(R.id.edtmeet_remark);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		
		setTitle("Edit New Meeting");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        agent = (AgentData.AgentContext)extras.getSerializable("agentid");
        agentId = agent.agentid.toString();

        prospect = (ProspectListResponse.Prospect)extras.getSerializable("prospect");
        meeting = (MeetingListResponse.Meeting)extras.getSerializable("meeting");
        if (prospect != null) {
            // The prospect takes precedence; the meeting's own prospect id is used only when no
            // prospect was passed, and prospectId stays null when neither was.
            prospectId = prospect.prosId.toString();
        } else if (meeting != null) {
            prospectId = meeting.prospectId.toString();
        }
		
        statusAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, statusOptions);
        statusSpinner.setAdapter(statusAdapter);

        if (meeting != null) {
            // Replaces the generic title set above with one naming the meeting's prospect.
            setTitle("Edit Meeting: " + meeting.prospectName.toString());

            meetingId = meeting.meetId.toString();
            // The stored date and time strings are shown unchanged, and only a new pick replaces
            // them with picker-formatted text.
            dateEdit.setText(meeting.meetDate.toString());
            timeEdit.setText(meeting.meetTime.toString());
            premiumEdit.setText(meeting.premium.toString());
            remarkEdit.setText(meeting.remark.toString());

            // getPosition gives the index of the stored status in statusOptions, so "Done" selects
            // 1, while a status outside the list gives -1.
            statusSpinner.setSelection(statusAdapter.getPosition(meeting.meetStatus.toString()));
        }
		
		// Starts at today rather than the meeting's stored date, so the first date picker opens on
		// today and later ones on the last pick.
		selectedDate = Calendar.getInstance();
	 
        // create an OnDateSetListener
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

             @Override
             public void onDateSet(DatePicker view, int year, int monthOfYear, int day) {
    	            // DatePicker reports a zero-based month, the same convention Calendar.MONTH
    	            // uses, so no adjustment is needed.
    	            selectedDate.set(Calendar.YEAR, year);
    	            selectedDate.set(Calendar.MONTH, monthOfYear);
    	            selectedDate.set(Calendar.DAY_OF_MONTH, day);
    	            
    	            updateDateField();
             }
        };
	 
	    // When the date field is clicked, show a DatePickerDialog that is set with the OnDateSetListener
		dateEdit.setOnClickListener(new View.OnClickListener() {
	             
	        @Override
	        public void onClick(View v) {
	        	new DatePickerDialog(AgentProspectMeetingsEdit.this, dateSetListener, 
	    							 selectedDate.get(Calendar.YEAR),
	                                 selectedDate.get(Calendar.MONTH),
	                                 selectedDate.get(Calendar.DAY_OF_MONTH)
	                                ).show();
	        }
	    });
		
		currentTime = Calendar.getInstance();
	    hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY);
	    minute = currentTime.get(Calendar.MINUTE);
	 
	    timeEdit.setOnClickListener(new View.OnClickListener() {
	 
	        @Override
	        public void onClick(View arg0) {
	 
	        	// The final false selects the 12-hour picker mode, which matches the AM/PM text.
	        	timePickerDialog = new TimePickerDialog(AgentProspectMeetingsEdit.this, new TimePickerDialog.OnTimeSetListener() {
	 
	                @Override
	                public void onTimeSet(TimePicker view, int hour, int min) {
	                	// A 12-hour time, padded as the other time fields: 14:05 is shown as "02:05 PM".
	                	amPm = (hour >= 12) ? " PM" : " AM";
	                    // Hour 0 shows as "12:mm AM" and hour 12 as "12:mm PM"; 9:30 shows as
	                    // "09:30 AM".
	                    timeEdit.setText(String.format("%02d:%02d%s", (hour == 12 || hour == 0) ? 12 : hour % 12, min, amPm));
	                }
	            }, hourOfDay, minute, false);
	        	 
	            timePickerDialog.show();
	        }
	    });
		
		// Checked at creation and again on each submit tap.
		isOnline = new NetworkChecker().isConnected(AgentProspectMeetingsEdit.this);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked again at tap time because connectivity can change after creation; an
                // offline tap only shows the alert.
                isOnline = new NetworkChecker().isConnected(AgentProspectMeetingsEdit.this);
                if (isOnline) {
                    // Each failed check also clears the error of the field checked before it
                    if (dateEdit.getText().toString().length() == 0) {
                        dateEdit.setError("Please enter date.");
                        dateEdit.requestFocus();
                    } else {
                        if (timeEdit.getText().toString().length() == 0) {
                            timeEdit.setError("Please enter time.");
                            timeEdit.requestFocus();
                            dateEdit.setError(null);
                        } else {
                            if (premiumEdit.getText().toString().length() == 0) {
                                premiumEdit.setError("Please enter premium.");
                                premiumEdit.requestFocus();
                                timeEdit.setError(null);
                            } else {
                                if (remarkEdit.getText().toString().length() == 0) {
                                    remarkEdit.setError("Please enter remark.");
                                    remarkEdit.requestFocus();
                                    premiumEdit.setError(null);
                                } else {
                                    // Reached only when every field has text; the premium is sent
                                    // exactly as typed, with no numeric check.
                                    submitMeeting();
                                }
                            }
                        }
                    }
                } else {
                    new AlertHelper().showAlert(AgentProspectMeetingsEdit.this, "Excellence App",
                            "No internet found!!!", true);
                }
            }
			
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return Menu.homeAndLogout(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.homemenu:

                // The three flags start GeneralInfo in a fresh task with earlier screens cleared,
                // passing only the agent.
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putSerializable("agentid", agent);
                intent.putExtras(bundle);

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                break;

            case R.id.logout:
                // Logout clears the task the same way but passes no extras.
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                break;

            // The up arrow enabled in onCreate goes through onBackPressed, so it returns to the
            // meeting list as back does.
            case android.R.id.home:
                onBackPressed();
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

	@Override
	protected void onResume() {
		super.onResume();
	}

}
