/*
 * Shows an agent's outstanding premiums as a list that grows page by page as the user scrolls. The
 * View button resets paging and posts the chosen dates with the agent id and a start index.
 * PremiumOutstandingHandler appends the returned items and saves the server's hasMore flag and
 * next index. The scroll listener then requests more when the last row comes into view and no
 * request is running. Tapping a row opens the detail screen for that item.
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
import android.widget.RelativeLayout;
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

public class AgentLicPoliciesPremiumOutstanding extends AppCompatActivity {

	private ListView listView;
	private EditText startDateEdit, endDateEdit;
	private Button viewButton;
	private DuesAdapter adapter;
	private Boolean hasInternet = false;
	private AgentData.AgentContext agent;

	private DuesResponse response;
	/**
	 * totalPages holds the server's hasMore value rather than a page count, and paging continues
	 * only while it equals 1. startIndex is the offset the server returns, sent back as "sindex".
	 */
	private int totalPages = 1, startIndex = 0;
	/**
	 * Set true when a request is posted and false in onSuccess, so onScroll does not post a second
	 * page request while one is pending.
	 */
	private boolean loading = false ;
	ProgressDialog progressDialog;
	Bundle extras;
	String agentId;
	private String startDate, endDate;
	private void loadPremiumOutstanding() {
		loading = true;
		progressDialog = null; progressDialog = ProgressDialog.show(this, "", "Please wait...");
		RequestParams params = new RequestParams();
		params.put("start_date", startDate);
		params.put("end_date", endDate);
		params.put("agentid", agentId);
		params.put("sindex", startIndex);


		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(1000 * 60);
		client.post(getResources().getString(R.string.webservice) + "premium_outstanding", params, new  PremiumOutstandingHandler());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_gic_premium_due);

		setTitle("Policy Outstanding");

		listView = (ListView) findViewById(R.id.lstmember);
		startDateEdit = (EditText) findViewById(R.id.edtStartDate);
		endDateEdit = (EditText) findViewById(R.id.edtEndDate);
		viewButton = (Button) findViewById(R.id.btnView);
		// Only the start date field is shown, stretched to full width. The end date field is
		// hidden but keeps its date picker, and its text is still sent as end_date.
		startDateEdit.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
		endDateEdit.setVisibility(View.INVISIBLE);



		new DatePickerHelper(this, R.id.edtStartDate);
		new DatePickerHelper(this, R.id.edtEndDate);



		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		extras = getIntent().getExtras();
		agent = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId  = agent.agentid.toString();

		adapter = new DuesAdapter(this);
		listView.setAdapter(adapter);

		NetworkChecker networkChecker = new NetworkChecker();
		hasInternet = networkChecker.isConnected(this);

		// Each search clears the adapter and restarts from index 0, so results from earlier dates
		// are dropped. The online check is made again on each click.
		viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hasInternet = networkChecker.isConnected(AgentLicPoliciesPremiumOutstanding.this);
				if (hasInternet) {
					startIndex = 0;
					adapter.clear();
					adapter.notifyDataSetChanged();
					startDate = startDateEdit.getText().toString();
					endDate = endDateEdit.getText().toString();
					loadPremiumOutstanding();
				} else {
					AlertHelper alertHelper = new AlertHelper();
					alertHelper.showAlert(AgentLicPoliciesPremiumOutstanding.this, "Excellence App", "No internet found!!!", true);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load the next page only while the server reports more data
				if (totalPages != 1 || listView.getCount() <= 0) {
					return;
				}

				// Fires when the last row becomes visible. For example, with hasMore 1,
				// firstVisibleItem 12 and visibleItemCount 8 against 20 rows, 12 + 8 == 20, so the
				// next page loads. The count check above stops a load while the list is still
				// empty.
				if (!loading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					loadPremiumOutstanding();
				}
			}
		});

		// Passes the agent and the tapped row's member, under "agentid" and "member_detail", with
		// the premiums outstanding up to the date, to AgentLicPremiumDuePdfShareWebview.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("agentid", agent);
				bundle.putSerializable("member_detail", AgentLicPremiumDuePdfShareWebview.member(adapter.getItem(position)));
				bundle.putString("start_date", "");
				bundle.putString("end_date", startDate);
				Intent premiumDetail=new Intent(AgentLicPoliciesPremiumOutstanding.this,AgentLicPremiumDuePdfShareWebview.class);
				premiumDetail.putExtras(bundle);
				startActivity(premiumDetail);
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});



	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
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

	private class PremiumOutstandingHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			loading = false;
			try {
				String responseString = new String(responseBody, "UTF-8");
				Type listType = new TypeToken<DuesResponse>(){}.getType();
				response = new Gson().fromJson(responseString, listType);
				if(response != null) {
					// Paging state is taken from every parsed reply before success is checked, so
					// a reply with success other than 1 also updates hasMore and the next index.
					totalPages = response.hasMore;
					startIndex = response.startIndex;
					if(response.success == 1) {
						if(response.items != null) {
							adapter.addItems(response.items);
						}
					} else {
						// Failure replies carry their text in messageDetail.title.
						Toast.makeText(AgentLicPoliciesPremiumOutstanding.this, response.messageDetail.title, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				onFailure(statusCode, headers, responseBody, e);
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
			loading = false;
			Toast.makeText(AgentLicPoliciesPremiumOutstanding.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

}
