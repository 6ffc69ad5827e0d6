/*
 * Lets an agent add a follow-up entry to an existing task: the client's reply text with its reply
 * date and time, plus follow-up date and time, posted to the web service's task_detail_add
 * endpoint. The task id ("tid") and agent context ("agentid") come in through the intent and are
 * passed back to AgentTaskDetailList on back, up and a successful submit. Picker dialogs write
 * formatted dates and times into the EditTexts that submitDetail reads. One Calendar backs both
 * date pickers, and the progressDialog field shown on submit is dismissed by TaskDetailAddHandler
 * in onFinish.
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

public class AgentTaskDetailAdd extends AppCompatActivity {
	Bundle extras;
	String taskId;
	EditText detailEdit;
	EditText replyDateEdit;
	EditText replyTimeEdit;
	EditText followupDateEdit;
	EditText followupTimeEdit;
	boolean loading;
	Button submitButton;
	ProgressDialog progressDialog;
	Boolean connected = false;
	TaskAddResponse taskResponse;
	AgentData.AgentContext agentInfo;
	/**
	 * Holds the reply time's suffix with its leading space, " AM" or " PM"; only the reply time
	 * listener uses it.
	 */
	String amPm;
	DatePickerDialog.OnDateSetListener replyDateListener;
	DatePickerDialog.OnDateSetListener followupDateListener;

	/**
	 * Shared by both date pickers: picking a reply date also moves the date the follow-up picker
	 * opens at, and the other way round.
	 */
	Calendar calendar;

	Calendar currentTime;
	/**
	 * Captured once in onCreate, so both time pickers always open at the screen's creation time.
	 */
	int hour;
	int minute;
	TimePickerDialog timePickerDialog;
	@Override
	public void onBackPressed() {
		super.onBackPressed();


		// The detail list is restarted with the same tid and agent context, both of which it needs
		// to show this task again.
		Bundle bundle = new Bundle();
		bundle.putString("tid", taskId);
		bundle.putSerializable("agentid", agentInfo);
		Intent intent = new Intent(getApplicationContext(), AgentTaskDetailList.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail_add);
		detailEdit = (EditText) this.findViewById(R.id.edtDetail);
		replyDateEdit = (EditText) this.findViewById(R.id.edtDate);
		replyTimeEdit = (EditText) this.findViewById(R.id.edtTime);
		followupDateEdit = (EditText) this.findViewById(R.id.edtFDate);
		followupTimeEdit = (EditText) this.findViewById(R.id.edtFTime);
		submitButton=(Button)this.findViewById(R.id.btnSubmit);
		this.setTitle("Add New Task Detail");
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		extras=getIntent().getExtras();
		// The intent must carry "tid" and an AgentData.AgentContext under "agentid"; both are only
		// passed on, never read field by field here.
		taskId=extras.getString("tid");
		agentInfo=(AgentData.AgentContext)extras.getSerializable("agentid");

		calendar = Calendar.getInstance();

		replyDateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				// Month is zero-based in both DatePicker and Calendar, so it is stored unchanged
				// before formatting.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateReplyDateField();
			}

		};

		followupDateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateFollowupDateField();
			}

		};

		followupDateEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(AgentTaskDetailAdd.this, followupDateListener, calendar
						.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		replyDateEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(AgentTaskDetailAdd.this, replyDateListener, calendar
						.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		currentTime = Calendar.getInstance();
		hour = currentTime.get(Calendar.HOUR_OF_DAY);
		minute = currentTime.get(Calendar.MINUTE);


		followupTimeEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timePickerDialog = new TimePickerDialog(AgentTaskDetailAdd.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								boolean isPM = (hourOfDay >= 12);
								// hourOfDay 0 shows as "12:MM AM", 12 as "12:MM PM", and 18 with
								// minute 30 as "06:30 PM".
								followupTimeEdit.setText(String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM"));
							}
						}, hour, minute, false);

				timePickerDialog.show();

			}
		});

		replyTimeEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timePickerDialog = new TimePickerDialog(AgentTaskDetailAdd.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
												  int minuteOfHour) {
								// Because amPm already starts with a space, the format below has
								// none before %s, giving the same "hh:mm AM" shape as the
								// follow-up time.
								if(hourOfDay>=12)
									amPm=" PM";
								else
									amPm=" AM";
								// A 12-hour time, padded as the follow-up time is.
								replyTimeEdit.setText(String.format("%02d:%02d%s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minuteOfHour, amPm));
							}
						}, hour, minute, false);

				timePickerDialog.show();

			}
		});

		NetworkChecker checker = new NetworkChecker();
		// Unlike task creation, nothing is loaded at start, so a missing connection here only
		// raises the alert.
		connected = checker.isConnected(this);

		// Connectivity is checked at creation and again on submit, as it may have come back.
		if (!connected)
		{
			AlertHelper helper = new AlertHelper();
			helper.showAlert(this, "Demo Portal", "No internet found!!!", true);
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connected = new NetworkChecker().isConnected(AgentTaskDetailAdd.this);
				if (connected) {

					// Detail, reply date and reply time are checked in that order, flagging only
					// the first empty one and clearing the error of the field before it; follow-up
					// date and time are not checked and may be sent empty.
					if (detailEdit.getText().toString().length() == 0) {
						detailEdit.setError("Please enter detail.");
						detailEdit.requestFocus();
					}
					 else if (replyDateEdit.getText().toString().length() == 0) {
						replyDateEdit.setError("Please enter date.");
						replyDateEdit.requestFocus();
						detailEdit.setError(null);
					} else if (replyTimeEdit.getText().toString().length() == 0) {
						replyTimeEdit.setError("Please enter time.");
						replyTimeEdit.requestFocus();
						replyDateEdit.setError(null);
					}
					else {
						submitDetail();
					}
				}
				else {
					AlertHelper helper = new AlertHelper();
					helper.showAlert(AgentTaskDetailAdd.this, "Demo Agency", "No internet found!!!", true);
				}
			}
		});
	}

	private void updateReplyDateField() {
		String myFormat = "dd/MM/yyyy";
		// The same dd/MM/yyyy form in Locale.US is used for both dates.
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		replyDateEdit.setText(sdf.format(calendar.getTime()));
	}

	private void updateFollowupDateField() {
		String myFormat = "dd/MM/yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		followupDateEdit.setText(sdf.format(calendar.getTime()));
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return Menu.homeAndLogout(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i=null;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.logout:
				i = new Intent(getApplicationContext(), Menu.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
				break;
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


	/**
	 * Field text is sent as typed or picked; the detail text goes out as "client_reply" and the
	 * task is identified by tid.
	 */
	private void submitDetail() {
		progressDialog = null;
		progressDialog = ProgressDialog.show(
				this, "",
				"Please wait...");
		RequestParams params = new RequestParams();
		String subject = detailEdit.getText().toString();
		String replyDate= replyDateEdit.getText().toString();
		String replyTime= replyTimeEdit.getText().toString();
		String followupDate= followupDateEdit.getText().toString();
		String followupTime= followupTimeEdit.getText().toString();
		params.put("client_reply", subject);
		params.put("reply_date",replyDate);
		params.put("reply_time", replyTime);
		params.put("followup_date",followupDate);
		params.put("followup_time", followupTime);
		params.put("empid", "1");
		params.put("tid",taskId);
		AsyncHttpClient target = new AsyncHttpClient();
		// A 60000 ms timeout fails a stalled request after one minute, after which onFinish still
		// dismisses the dialog.
		target.setTimeout(60000);
		target.post(getResources().getString(R.string.webservice) + "task_detail_add",
				params, new TaskDetailAddHandler());
	}

	/**
	 * Status 1 returns the user to the detail list for the same tid; any other status shows
	 * result.message. Failure is reported in a toast; onFinish dismisses the dialog.
	 */
	private class TaskDetailAddHandler extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			Toast.makeText(AgentTaskDetailAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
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

				// The reply is parsed as the same TaskAddResponse shape used for task creation,
				// reading success and message.title.
				Type type = new TypeToken<TaskAddResponse>() {
				}.getType();
				Gson gson = new Gson();

				// An empty body parses to null, in which case nothing is shown and the screen
				// stays open.
				taskResponse = gson.fromJson(res, type);

				if (taskResponse != null) {
					if (taskResponse.success == 1) {
						Toast.makeText(AgentTaskDetailAdd.this,taskResponse.message.title,Toast.LENGTH_SHORT).show();

						Bundle bundle = new Bundle();
						bundle.putString("tid", taskId);
						bundle.putSerializable("agentid", agentInfo);
						Intent intent = new Intent(AgentTaskDetailAdd.this, AgentTaskDetailList.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
					}
					else {
						Toast.makeText(AgentTaskDetailAdd.this,taskResponse.message.title,Toast.LENGTH_SHORT).show();
					}
				}

			} catch (UnsupportedEncodingException | JsonSyntaxException e1) {
				// Decode and parse errors are routed to onFailure so the user gets the generic
				// retry toast.
				onFailure(arg0, arg1, arg2, e1);
				e1.printStackTrace();

			}
		}

	}

}
