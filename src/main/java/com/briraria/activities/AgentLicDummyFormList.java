/*
 * Shows an agent's dummy forms as a list that loads page by page. onCreate reads the agent from
 * the extras, binds a DummyFormAdapter and fetches the first page only when a network is
 * available. loadDummyForms posts the agent id and startIndex, and the handler saves the reply's
 * isMore and startIndex before it appends the familyDetails rows. The scroll listener asks for the
 * next page once the last row becomes visible. The menu opens an empty form for the same agent.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData.AgentContext;
import app.model.DummyFormAdapter;
import app.model.FamilyDetailListResponse;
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

public class AgentLicDummyFormList extends AppCompatActivity {
	ListView listView;
	Boolean connected = false;
	FamilyDetailListResponse response;
	/**
	 * The server's isMore flag; only 1 allows another page to be requested on scroll.
	 */
	int nextPage = 1;
	/**
	 * The offset sent as "sindex"; it starts at 0 and is replaced by each reply.
	 */
	int startIndex = 0;
	AgentContext agent;
	Bundle extras;

	// Progress Dialog
	ProgressDialog progressDialog;
	DummyFormAdapter adapter;

	/**
	 * Guards against overlapping requests, since onScroll can fire many times before a reply
	 * arrives.
	 */
	boolean loading = false;
	String agentId;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// The explicit finish and the slide animation make leaving this screen look like a move
		// back to the left.
		finish();
		overridePendingTransition(R.anim.slide_from_left,
				R.anim.slide_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.task_list);
		setTitle("Dummy Form List");

		listView = (ListView) findViewById(R.id.lsttask);
		if (getSupportActionBar() != null) {
			// Enable action bar back navigation
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		extras = getIntent().getExtras();
		// The intent must carry an AgentContext under "agentid"; this screen needs no other extra.
		agent = (AgentContext) extras.getSerializable("agentid");
		agentId = agent.agentid.toString();

		// Prepare Adapter
		adapter = new DummyFormAdapter(AgentLicDummyFormList.this,
				agent);
		listView.setAdapter(adapter);

		NetworkChecker network = new NetworkChecker();
		connected = network.isConnected(AgentLicDummyFormList.this);
		if (connected) {
			loadDummyForms();
		} else {
			AlertHelper alertHelper = new AlertHelper();

			// When offline, the list stays empty and scrolling never loads, because the listener
			// needs at least one row.
			alertHelper.showAlert(AgentLicDummyFormList.this,
					"2131820592", "No internet found!!!",
					true);
		}
		// Attach the scroll listener
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// A next page is fetched only when the server said more exist, rows are present
				// and no request is pending.
				if (nextPage == 1 && listView.getCount() > 0 && !loading) {
					// True when the last row is on screen: for example, a first visible row of 8
					// plus 4 visible rows equals 12 rows in total.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						loadDummyForms();
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id) {

			}
		});
	}

	private void loadDummyForms() {
		// Raised before posting so scroll events during the request are ignored.
		loading = true;
		progressDialog = null;
		progressDialog = ProgressDialog
				.show(AgentLicDummyFormList.this, "", "Please wait...");

		RequestParams params = new RequestParams();
        params.put("agentid", agentId);
		// The first request sends 0; later ones send the offset from the previous reply.
		params.put("sindex", startIndex);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)
				+ "dummy_form_list", params,
				new DummyFormListResponseHandler());
	}

	private class DummyFormListResponseHandler extends
			AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// loading is reset on success and on failure, so paging goes on.
			loading = false;
			String respstr;

			try {
				respstr = new String(responseBody, "UTF-8");

				Type responseType = new TypeToken<FamilyDetailListResponse>() {
				}.getType();
				response = new Gson().fromJson(respstr,
						responseType);
				if (response != null) {
					// The paging state is updated from any parsed reply, even when success is not
					// 1.
					nextPage = response.isMore;
					startIndex = response.startIndex;
					if (response.success == 1) {

						if (response.familyDetails != null) {
							// New forms are appended after the existing rows; a null list is
							// skipped.
							adapter.addItems(response.familyDetails);
						}

					} else {
						// Show failure message
						Toast.makeText(AgentLicDummyFormList.this,
								response.message.title,
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// Decoding errors are reported with the generic failure toast, which also clears
				// loading.
				onFailure(statusCode, headers, responseBody, e);
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			loading = false;
			Toast.makeText(AgentLicDummyFormList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFinish() {
			super.onFinish();

			// onFinish follows both success and failure, so the dialog always closes.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.task_menu, menu);
		MenuItem tmpItem = menu.findItem(R.id.addTask);
		tmpItem.setTitle("Add New");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// If Menu.homeOrLogout reports the item as handled, nothing else runs.
		if (Menu.homeOrLogout(this, item, agent)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.addTask: {

			Bundle extras = new Bundle();
			// Only the agent is passed, so the form screen starts without a form id.
			extras.putSerializable("agentid", agent);
			Intent intent = new Intent(AgentLicDummyFormList.this,
					AgentLicDummyForm.class);
			intent.putExtras(extras);

			startActivity(intent);
			// The list is finished, so the form screen takes its place in the back stack.
			finish();
			overridePendingTransition(R.anim.slide_from_right,
					R.anim.slide_to_left);

			return true;
		}
		case android.R.id.home: {
			// The home arrow runs the same back handling as the back key.
			this.onBackPressed();
			return super.onOptionsItemSelected(item);
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Nothing is refreshed on resume; the rows loaded so far remain.
		super.onResume();

	}
}
