/*
 * Lists an agent's premium dues between two chosen dates, loaded page by page from the web
 * service. The View button resets the paging offset and the adapter, reads both date fields and
 * calls fetchDues, which posts the dates, the agent id and startIndex. DuesHandler appends the
 * returned items to the adapter and stores the server's next offset and more-pages flag in
 * startIndex and pageCount. The scroll listener checks those values before fetching the following
 * page. Tapping a row opens the PDF share screen for that row's member, passing the same agent and
 * dates.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.DuesAdapter;
import app.model.DuesResponse;

import app.core.util.AlertHelper;
import app.core.util.DatePickerHelper;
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

public class AgentLicPremiumDue extends AppCompatActivity {
	ListView listView;
	DuesAdapter adapter;
	DuesResponse dues;
	ProgressDialog progress;
	EditText startDateField, endDateField;
	Button viewButton;
	Boolean online = false;
	/**
	 * pageCount holds the server's more-pages flag, and only the value 1 lets scrolling fetch
	 * another page; startIndex is the offset sent as "sindex" and is replaced by the server's
	 * value after each reply.
	 */
	int pageCount = 1, startIndex = 0;
	/**
	 * startDate and endDate are read from the fields only when View is pressed, so later edits
	 * affect neither scroll-loaded pages nor the share screen until View is pressed again.
	 */
	String agentId, startDate, endDate;
	boolean loading = false;
	AgentData.AgentContext agentInfo;
	Bundle extras;

	private void fetchDues() {
		// Set before the request so the scroll listener cannot start a second fetch while this one
		// is in flight; it is cleared in onSuccess and onFailure.
		loading = true;
		progress = null;
		// The dialog is dismissed in DuesHandler.onFinish after the request succeeds or fails.
		progress = ProgressDialog.show(this, "", "Please wait...");

		RequestParams params = new RequestParams();
		params.put("start_date", startDate);
		params.put("end_date", endDate);
		params.put("agentid", agentId);
		params.put("sindex", startIndex);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		// The endpoint is the base address from the webservice string resource with the report
		// name appended.
		client.post(getResources().getString(R.string.webservice) + "lic_premium_due_report", params, new DuesHandler());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_gic_premium_due);
		setTitle("Premium Due List");
		listView = (ListView) findViewById(R.id.lstmember);
		startDateField = (EditText) findViewById(R.id.edtStartDate);
		endDateField = (EditText) findViewById(R.id.edtEndDate);
		viewButton = (Button) findViewById(R.id.btnView);

		// Each helper is bound to a date field by its id; the instances are not kept.
		new DatePickerHelper(this, R.id.edtStartDate);
		new DatePickerHelper(this, R.id.edtEndDate);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		extras = getIntent().getExtras();

		// The launcher must pass the agent record under "agentid"; its id is sent with every page
		// request.
		agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agentInfo.agentid.toString();
		adapter = new DuesAdapter(this);


		listView.setAdapter(adapter);

		NetworkChecker checkInternet = new NetworkChecker();
		online = checkInternet.isConnected(this);

		viewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Connectivity is checked again when the button is pressed, so a network that has
				// come back since onCreate is seen.
				online = new NetworkChecker().isConnected(AgentLicPremiumDue.this);
				if (online) {
					// Restarting at offset 0 with an emptied adapter makes a new date range
					// replace the old list instead of being appended to it.
					AgentLicPremiumDue.this.startIndex = 0;
					adapter.clear();
					adapter.notifyDataSetChanged();
					AgentLicPremiumDue.this.startDate = startDateField.getText().toString();
					AgentLicPremiumDue.this.endDate = endDateField.getText().toString();

					fetchDues();
				}
				else {
					AlertHelper checkInternetAlert = new AlertHelper();
					checkInternetAlert.showAlert(AgentLicPremiumDue.this, "Excellence App", "No internet found!!!", true);
				}
			}

		});

		// Loads the next page once the last row becomes visible
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fetches only when the last reply said more pages exist, the list already has
				// rows, and no request is in flight.
				if (pageCount == 1 && listView.getCount() > 0 && !loading) {
					// True when the last row is on screen; for example, first visible row 10 plus
					// 8 visible rows equals a total of 18.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						AgentLicPremiumDue.this.fetchDues();
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();

				bundle.putSerializable("agentid", AgentLicPremiumDue.this.agentInfo);
				// The selected row's member goes to the PDF share screen, together with the agent
				// record and the dates.
				bundle.putSerializable("member_detail", AgentLicPremiumDuePdfShareWebview.member(adapter.getItem(position)));
				bundle.putString("start_date", startDate);
				bundle.putString("end_date", endDate);
				Intent intent = new Intent(AgentLicPremiumDue.this, AgentLicPremiumDuePdfShareWebview.class);
				intent.putExtras(bundle);
				startActivity(intent);
				AgentLicPremiumDue.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	private class DuesHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			loading = false;
			String json = "";
			try {
				json = new String(response, "UTF-8");
				Type listType = new TypeToken<DuesResponse>() {
				}.getType();
				AgentLicPremiumDue.this.dues = new Gson().fromJson(json, listType);
				if (AgentLicPremiumDue.this.dues != null) {
					// Both values are taken even when success is not 1, so a failed reply with a
					// zero flag stops further scroll loading.
					AgentLicPremiumDue.this.pageCount = AgentLicPremiumDue.this.dues.hasMore;
					AgentLicPremiumDue.this.startIndex = AgentLicPremiumDue.this.dues.startIndex;
					if (AgentLicPremiumDue.this.dues.success == 1) {
						if (AgentLicPremiumDue.this.dues.items != null) {

							// addItems appends, so pages accumulate in the order their replies
							// arrive.
							adapter.addItems(AgentLicPremiumDue.this.dues.items);
						}
					}
					else {
						Toast.makeText(AgentLicPremiumDue.this, AgentLicPremiumDue.this.dues.messageDetail.title, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// Decoding and parse errors go through onFailure, which clears loading and shows
				// the generic toast.
				onFailure(statusCode, headers, response, e);
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			// Clearing the flag lets the next scroll to the bottom retry the same offset, since
			// startIndex was not updated.
			loading = false;
			Toast.makeText(AgentLicPremiumDue.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFinish() {
			super.onFinish();

			// Checked before dismissing because the dialog may already be closed, for example if
			// the activity was left while the request ran.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
