/*
 * Shows a form for adding a meeting to one prospect and posts it to the web service. onCreate
 * reads the agent and prospect from the launching intent, fills the status spinner and wires date
 * and time pickers that write formatted text into their fields. A submit tap checks connectivity
 * and then that date, time, premium and remark are non-empty, and only then calls submitMeeting,
 * which posts the form fields with both ids. AddMeetingResponseHandler parses the reply. On
 * success, and on back or up navigation, the activity reopens the prospect's meeting list with the
 * same agent and prospect and finishes itself.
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
public class AgentProspectMeetingsAdd extends AppCompatActivity {

	Spinner statusSpinner;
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
	/**
	 * Holds the last reply parsed by the handler and is read only inside onSuccess.
	 */
	NoticeResponse response;
	/**
	 * Shown by submitMeeting and dismissed by the handler's onFinish.
	 */
	ProgressDialog progressDialog;
	boolean requestInProgress;

    String agentId, prospectId;
    /**
     * Kept as received so they can be put back into the bundle whenever this screen returns to the
     * meeting list.
     */
    AgentData.AgentContext agent;
    ProspectListResponse.Prospect prospect;
    Bundle extras;
	
	/**
	 * A new instance is created for each submit, and its callbacks show toasts and start
	 * activities from the UI thread that created it.
	 */
	private class AddMeetingResponseHandler extends AsyncHttpResponseHandler {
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
                // A success value of 1 means the meeting was stored. Any other value shows the
                // server's message title and leaves the form open for another try. A null parse
                // result, which Gson gives for an empty body, shows nothing.
                if (response != null) {
                    if (response.success == 1) {
                        Toast.makeText(AgentProspectMeetingsAdd.this, response.message.title, Toast.LENGTH_SHORT).show();

                        // The list screen gets the same two objects it needs to load this
                        // prospect's meetings, and finish removes this form so back from the list
                        // does not return here.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("agentid", agent);
                        bundle.putSerializable("prospect", prospect);

                        Intent intent = new Intent(AgentProspectMeetingsAdd.this, AgentProspectMeetings.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        finish();
                        // Called right after finish so the exit uses the slide animations instead
                        // of the default transition.
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } else {
                        Toast.makeText(AgentProspectMeetingsAdd.this, response.message.title, Toast.LENGTH_SHORT).show();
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
            Toast.makeText(AgentProspectMeetingsAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    };

	/**
	 * Posts the form to the web service base URL from resources followed by the endpoint name. The
	 * dialog shown here stays up until the handler's onFinish. Callers must already have checked
	 * that all four text fields are non-empty.
	 */
	private void submitMeeting() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentProspectMeetingsAdd.this, "", "Please wait...");

        RequestParams params = new RequestParams();

        params.put("pros_id", prospectId);
        params.put("meet_date", dateEdit.getText().toString());
        params.put("meet_time", timeEdit.getText().toString());
        // Sends the spinner's label text, "Not Done" or "Done", rather than its position.
        params.put("meet_status", statusSpinner.getSelectedItem().toString());
        params.put("meet_premium", premiumEdit.getText().toString());
        params.put("meet_remark", remarkEdit.getText().toString());
        params.put("agentid", agentId);

        AsyncHttpClient postClient = new AsyncHttpClient();
        // The value is in milliseconds, so a slow server gets up to 60 seconds before the failure
        // path runs.
        postClient.setTimeout(60000);
        postClient.post(getResources().getString(R.string.webservice) + "agent_lic_prospect_meeting_add", params, new AddMeetingResponseHandler());
    }
	
	/**
	 * Formats selectedDate as day/month/four-digit year with leading zeros, so day 5 of the third
	 * month becomes "05/03/" followed by the year. Locale.US keeps ASCII digits whatever the
	 * device language.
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
		
		setTitle("Add New Meeting");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        agent = (AgentData.AgentContext)extras.getSerializable("agentid");
        // Both ids are read once here and sent unchanged with every submit.
        agentId = agent.agentid.toString();

        prospect = (ProspectListResponse.Prospect)extras.getSerializable("prospect");
        prospectId = prospect.prosId.toString();
		
		// The order fixes the spinner positions: 0 is "Not Done", the initial selection, and 1 is
		// "Done".
		String[] statusOptions = new String[] { "Not Done", "Done"};
        statusAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, statusOptions);
        statusSpinner.setAdapter(statusAdapter);
		
		// Starts at today and is updated by each date pick, so reopening the picker shows the last
		// date chosen.
		selectedDate = Calendar.getInstance();
	 
        // create an OnDateSetListener
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

             @Override
             public void onDateSet(DatePicker view, int year, int monthOfYear, int day) {
    	            // DatePicker reports a zero-based month, the same convention Calendar.MONTH
    	            // uses, so the value is stored without adjustment.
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
	        	new DatePickerDialog(AgentProspectMeetingsAdd.this, dateSetListener, 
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
	 
	        	// The final false selects the 12-hour picker mode, which matches the AM/PM text
	        	// written to the field.
	        	timePickerDialog = new TimePickerDialog(AgentProspectMeetingsAdd.this, new TimePickerDialog.OnTimeSetListener() {
	 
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
		
		// Connectivity is checked when the screen is created and again on each submit tap.
		isOnline = new NetworkChecker().isConnected(AgentProspectMeetingsAdd.this);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked again at tap time because connectivity can change after creation; an
                // offline tap only shows the alert and leaves field errors as they are.
                isOnline = new NetworkChecker().isConnected(AgentProspectMeetingsAdd.this);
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
                                    // exactly as typed, with no numeric check here.
                                    submitMeeting();
                                }
                            }
                        }
                    }
                } else {
                    new AlertHelper().showAlert(AgentProspectMeetingsAdd.this, "Excellence App",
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
                // and only the agent is passed on.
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
            // meeting list the same way as back.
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
