/*
 * Lets an agent create a task. On creation the screen loads the agent's employees into a spinner,
 * and the submit button checks the form and posts it to the web service's task_add endpoint. The
 * agent context arrives in the intent under "agentid" and is put back into every intent that
 * leaves for the task list or home screen. Date and time pickers, opened by tapping their fields,
 * write formatted text that submitTask later reads. Both requests share the progressDialog field,
 * which each handler dismisses in onFinish, and employeeIds, filled when employees load, turns the
 * chosen spinner position into the employee id that is submitted.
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

public class AgentTaskAdd extends AppCompatActivity {
	Spinner employeeSpinner;
	ArrayAdapter<String> statusAdapter;
	ArrayAdapter<String> employeeAdapter;
	Bundle extras;
	String agentId;
	EditText subjectEdit;
	EditText detailEdit;
	EditText contactEdit;
	Spinner statusSpinner;
	boolean loading;
	Button submitButton;
	ProgressDialog progressDialog;
	AgentData.AgentContext agentInfo;
	/**
	 * Set at creation and refreshed on every submit tap, so a connection that drops or returns in
	 * between is seen at submit time.
	 */
	Boolean connected = false;
	TaskAddResponse taskResponse;
	EmployeeListResponse employeeResponse;
	/**
	 * Spinner position to empId, filled by populateEmployees in the same order as the spinner's
	 * labels.
	 */
	HashMap<Integer, String> employeeIds = new HashMap<>();
	EditText dateEdit,timeEdit;
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Holds the last picked date, so the date picker reopens at that date instead of today.
     */
    Calendar calendar;

    Calendar currentTime;
    /**
     * hour and minute are captured once in onCreate and never updated, so the time picker always
     * opens at the time the screen was created, not at the last chosen time.
     */
    int hour;
    int minute;
    TimePickerDialog timePickerDialog;
	@Override
	public void onBackPressed() {
		super.onBackPressed();


		// super.onBackPressed() has already begun finishing this screen; a new AgentTaskList is
		// then started with the same agent context under "agentid".
		Bundle bundle = new Bundle();
		bundle.putSerializable("agentid", agentInfo);
		Intent intent = new Intent(getApplicationContext(), AgentTaskList.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_add);
		employeeSpinner = (Spinner) this.findViewById(R.id.spemp);
		subjectEdit = (EditText) this.findViewById(R.id.edtSubject);
		detailEdit = (EditText) this.findViewById(R.id.edtDetail);
		dateEdit = (EditText) this.findViewById(R.id.edtDate);
		timeEdit = (EditText) this.findViewById(R.id.edtTime);
		contactEdit = (EditText) this.findViewById(R.id.edtContactno);
		submitButton=(Button)this.findViewById(R.id.btnSubmit);
		statusSpinner = (Spinner) this.findViewById(R.id.spstatus);
		// The chosen label itself, "Pending" or "Completed", is what submitTask sends as "status".
		String[] statuses = new String[]{"Pending","Completed"};
		statusAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, statuses);
		statusSpinner.setAdapter(statusAdapter);
		this.setTitle("Add New Task");
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		// The launching intent must carry an AgentData.AgentContext under "agentid"; its agentid
		// is kept as a string for both requests.
		extras=getIntent().getExtras();
		agentInfo=(AgentData.AgentContext)extras.getSerializable("agentid");
		agentId=agentInfo.agentid.toString();

		calendar = Calendar.getInstance();

        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // unchanged; picking the 5th of March gives monthOfYear 2 and the field later
                // shows 05/03 followed by the year.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };

        dateEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens at the calendar's date, which is today until the user picks one.
                new DatePickerDialog(AgentTaskAdd.this, dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        currentTime = Calendar.getInstance();
        hour = currentTime.get(Calendar.HOUR_OF_DAY);
        minute = currentTime.get(Calendar.MINUTE);


        timeEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePickerDialog = new TimePickerDialog(AgentTaskAdd.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                boolean isPM = (hourOfDay >= 12);
                                // Converts the picker's 0–23 hour to a padded 12-hour clock:
                                // hourOfDay 0 shows as "12:MM AM", 12 as "12:MM PM", and 13 with
                                // minute 5 as "01:05 PM".
                                timeEdit.setText(String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM"));
                            }
                        }, hour, minute, false);

                timePickerDialog.show();

            }
        });

		NetworkChecker checker = new NetworkChecker();
		// Connectivity is checked here and again on submit, as it may have come back.
		connected = checker.isConnected(this);

		// Employees are requested only if connected at creation; if not, the spinner stays empty
		// even when connectivity returns before submit.
		if (connected) {
			loadEmployees();
		}
		else

		{
			AlertHelper helper = new AlertHelper();
			helper.showAlert(this, "Demo Portal", "No internet found!!!", true);
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connected = new NetworkChecker().isConnected(AgentTaskAdd.this);
				if (connected) {

					// Fields are checked in order (subject, detail, date) and only the first empty
					// one is flagged; each branch clears the error on the field checked before it.
					// Time and contact number are not required.
					if (subjectEdit.getText().toString().length() == 0) {
						subjectEdit.setError("Please enter subject.");
						subjectEdit.requestFocus();
					} else if (detailEdit.getText().toString().length() == 0) {
						detailEdit.setError("Please enter detail.");
						detailEdit.requestFocus();
						subjectEdit.setError(null);
					} else if (dateEdit.getText().toString().length() == 0) {
						dateEdit.setError("Please enter date.");
						dateEdit.requestFocus();
						detailEdit.setError(null);
					}
					else {
						submitTask();
					}
				}
				else {
					AlertHelper helper = new AlertHelper();
					helper.showAlert(AgentTaskAdd.this, "Demo Agency", "No internet found!!!", true);
				}
			}
		});
	}

    private void updateDateField() {
        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps the digits and layout fixed whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateEdit.setText(sdf.format(calendar.getTime()));
    }

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Menu creation is handed to Menu.homeAndLogout with this activity.
		return Menu.homeAndLogout(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i=null;
		switch (item.getItemId()) {
			// The action-bar up arrow behaves exactly like the back button, returning to the task
			// list.
			case android.R.id.home:
				onBackPressed();
				break;
			// Logout starts Menu as the root of a new task, clearing the back stack, so back
			// cannot return here.
			case R.id.logout:
				i = new Intent(getApplicationContext(), Menu.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
				break;
			// Home likewise clears the stack but still passes the agent context to GeneralInfo.
			case R.id.homemenu:
				i = new Intent(getApplicationContext(), GeneralInfo.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();
				b.putSerializable("agentid", agentInfo);
				i.putExtras(b);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		// Handled items still return the superclass result after navigating.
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


	private void loadEmployees() {
		progressDialog = null;
		// The dialog stays up until EmployeeLoadHandler.onFinish dismisses it, whether the request
		// succeeds or fails.
		progressDialog = ProgressDialog.show(
				this, "",
				"Please wait...");
		RequestParams params = new RequestParams();
		params.put("agentid", agentId);
		AsyncHttpClient target = new AsyncHttpClient();
		// 60000 ms, so a stalled request fails after one minute.
		target.setTimeout(60000);
		// The URL is the base from R.string.webservice with "employee" appended; the reply is
		// handled by EmployeeLoadHandler.
		target.post(getResources().getString(R.string.webservice) + "employee", params, new EmployeeLoadHandler());
	}

	private void submitTask() {
		progressDialog = null;
		progressDialog = ProgressDialog.show(
				this, "",
				"Please wait...");
		RequestParams params = new RequestParams();
		String subject = subjectEdit.getText().toString();
		String detail = detailEdit.getText().toString();
		// Looks up the id for the selected position; if no employees were loaded the spinner has
		// no selection (position -1) and the lookup returns null.
		String assignTo= employeeIds.get(employeeSpinner.getSelectedItemPosition());
		String assignDate = dateEdit.getText().toString();
		String assignTime=timeEdit.getText().toString();
		String contact = contactEdit.getText().toString();
		params.put("subject", subject);
		params.put("detail", detail);
		params.put("assign_to",assignTo);
		params.put("assign_date", assignDate);
		params.put("assign_time", assignTime);
		params.put("contact", contact);
		params.put("agentid", agentId);
		params.put("status", statusSpinner.getSelectedItem().toString());
		AsyncHttpClient target = new AsyncHttpClient();
		target.setTimeout(60000);
		// The reply goes to TaskAddHandler, which dismisses the dialog opened above.
		target.post(getResources().getString(R.string.webservice) + "task_add",
				params, new TaskAddHandler());
	}

	/**
	 * Handles the task_add reply. Status 1 returns the user to the task list; any other status
	 * only shows the server message. Failure is reported in a toast, and onFinish dismisses the
	 * dialog in every case.
	 */
	private class TaskAddHandler extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			Toast.makeText(AgentTaskAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			loading = false;


			try {
				// The body is decoded as UTF-8 before Gson reads it.
				String res = new String(arg2, "UTF-8");

				Type type = new TypeToken<TaskAddResponse>() {
				}.getType();
				Gson gson = new Gson();

				// Gson yields null for an empty body, in which case nothing is shown and the
				// screen stays open.
				taskResponse = gson.fromJson(res, type);

				if (taskResponse != null) {
					if (taskResponse.success == 1) {
						Toast.makeText(AgentTaskAdd.this,taskResponse.message.title,Toast.LENGTH_SHORT).show();

						Bundle bundle = new Bundle();
						bundle.putSerializable("agentid", agentInfo);
						Intent intent = new Intent(AgentTaskAdd.this, AgentTaskList.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
					}
					else {
						Toast.makeText(AgentTaskAdd.this,taskResponse.message.title,Toast.LENGTH_SHORT).show();
					}
				}

			} catch (UnsupportedEncodingException | JsonSyntaxException e1) {
				// A body that cannot be decoded or parsed is handed to onFailure, so the user sees
				// the same toast as for a network failure; onFinish still dismisses the dialog
				// afterwards.
				onFailure(arg0, arg1, arg2, e1);
				e1.printStackTrace();

			}
		}

	}

	/**
	 * Handles the employee-list reply: status 1 with a non-null data list fills the spinner;
	 * another status shows message.title; failures and parse errors show the generic toast, and
	 * onFinish dismisses the dialog.
	 */
	private class EmployeeLoadHandler extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			Toast.makeText(AgentTaskAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			loading = false;


			try {
				String res = new String(arg2, "UTF-8");

				Type type = new TypeToken<EmployeeListResponse>() {
				}.getType();
				Gson gson = new Gson();

				employeeResponse = gson.fromJson(res, type);

				if (employeeResponse != null) {
					if (employeeResponse.success == 1) {
						// A null data list with status 1 leaves the spinner empty, and submitting
						// then finds no employee id.
						ArrayList<EmployeeListResponse.EmployeeItem> employees=employeeResponse.data;
						if(employees!=null) {
							populateEmployees(employees);
						}
					}
					else {
						Toast.makeText(AgentTaskAdd.this,employeeResponse.message.title,Toast.LENGTH_SHORT).show();
					}
				}

			} catch (UnsupportedEncodingException | JsonSyntaxException e1) {
				onFailure(arg0, arg1, arg2, e1);
				e1.printStackTrace();

			}
		}

	}

	/**
	 * Builds spinner labels from fullName and records each empId under the same index, so spinner
	 * position and employeeIds key always match; with two employees, positions 0 and 1 map to
	 * their ids in list order.
	 */
	public void populateEmployees(ArrayList<EmployeeListResponse.EmployeeItem> employees){
		String[] items=new String[employees.size()];
		for( int a = 0; a < employees.size(); a++ ) {
			// Keys from an earlier load are overwritten at the same positions; the map is not
			// cleared first.
			employeeIds.put(a,employees.get(a).empId);
			items[a]=(employees.get(a).fullName.toString());
		}

		employeeAdapter = new ArrayAdapter<String>(this,	R.layout.spinner_item, items);
		employeeSpinner.setAdapter(employeeAdapter);
	}
}
