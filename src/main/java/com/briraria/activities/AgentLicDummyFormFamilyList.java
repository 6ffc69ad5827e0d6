/*
 * Shows the family members of one dummy form as a list that loads page by page. onCreate reads the
 * agent and form id from the extras, binds a FamilyMemberAdapter and loads the first page only if
 * the device is online. Each loadMembers call posts the agent id, the form id and startIndex, and
 * the handler stores the reply's isMore and startIndex for the next request before it appends the
 * members. The scroll listener calls loadMembers again when the last row comes into view. The
 * options menu opens the add-member screen for the same agent and form.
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
import app.model.FamilyListResponse;
import app.model.FamilyMemberAdapter;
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

public class AgentLicDummyFormFamilyList extends AppCompatActivity {
	ListView listView;
	/**
	 * Set once in onCreate from the connectivity check.
	 */
	Boolean connected = false;
	FamilyListResponse response;
	/**
	 * Holds the server's isMore flag, and only the value 1 lets scrolling request another page.
	 */
	int nextPage = 1;
	/**
	 * The offset sent as "sindex", which the server replaces after each reply; the first request
	 * sends 0.
	 */
	int startIndex = 0;
	String dummyFormId;
	FamilyMemberAdapter adapter;
	AgentContext agent;
	Bundle extras;

	// Progress Dialog
	ProgressDialog progressDialog;
	/**
	 * Set while a request is in flight so that repeated onScroll calls cannot start a second one.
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
		setTitle("Family Member List");

		listView = (ListView) findViewById(R.id.lsttask);
		if (getSupportActionBar() != null) {
			// Enable action bar back navigation
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		extras = getIntent().getExtras();
		// The extras must hold an AgentContext under "agentid" and the form id under "dfid".
		agent = (AgentContext) extras.getSerializable("agentid");
		agentId = agent.agentid.toString();
		dummyFormId = extras.getString("dfid");

		// Prepare Adapter
		adapter = new FamilyMemberAdapter(AgentLicDummyFormFamilyList.this,
				agent);
		listView.setAdapter(adapter);

		NetworkChecker network = new NetworkChecker();
		connected = network.isConnected(AgentLicDummyFormFamilyList.this);
		if (connected) {
			loadMembers();
		} else {
			AlertHelper alertHelper = new AlertHelper();

			// When offline, nothing is loaded and the list stays empty, and the scroll listener
			// cannot load either, because it requires at least one row.
			alertHelper.showAlert(AgentLicDummyFormFamilyList.this,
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

				// onScroll fires often, even during layout, so a page is fetched only when more
				// exist, some rows are shown and no request is running.
				if (nextPage == 1 && listView.getCount() > 0 && !loading) {
					// This holds when the last row is visible: for example, a first visible row of
					// 5 plus 5 visible rows equals 10 rows in total.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						loadMembers();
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

	private void loadMembers() {
		// Set before the request so a scroll event during the call cannot start another load.
		loading = true;
		progressDialog = null;
		progressDialog = ProgressDialog
				.show(AgentLicDummyFormFamilyList.this, "", "Please wait...");

		RequestParams params = new RequestParams();
        params.put("agentid", agentId);
		params.put("clientid", dummyFormId);
		// For example, if a reply set startIndex to 10, this request asks for rows from offset 10.
		params.put("sindex", startIndex);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)
				+ "dummy_form_family_member_list", params,
				new FamilyMemberListResponseHandler());
	}

	private class FamilyMemberListResponseHandler extends
			AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// loading is cleared here and on failure, so scrolling can load the next page.
			loading = false;
			String respstr;

			try {
				respstr = new String(responseBody, "UTF-8");

				Type responseType = new TypeToken<FamilyListResponse>() {
				}.getType();
				response = new Gson().fromJson(respstr,
						responseType);
				if (response != null) {
					// Both paging values are taken from any non-null reply, even one whose success
					// is not 1.
					nextPage = response.isMore;
					startIndex = response.startIndex;
					if (response.success == 1) {

						if (response.members != null) {
							// Members are appended to the rows already loaded; a null list adds
							// nothing.
							adapter.addItems(response.members);
						}

					} else {
						// Show failure message
						Toast.makeText(AgentLicDummyFormFamilyList.this,
								response.message.title,
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// A body that cannot be decoded goes through the same path as a network failure,
				// which also clears loading.
				onFailure(statusCode, headers, responseBody, e);
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			loading = false;
			Toast.makeText(AgentLicDummyFormFamilyList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFinish() {
			super.onFinish();

			// Runs after both success and failure, so the dialog opened in loadMembers always
			// closes.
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
		// The shared task menu is reused, with only the add item retitled.
		tmpItem.setTitle("Add New Member");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When Menu.homeOrLogout returns true, the item counts as handled and the cases below are
		// skipped.
		if (Menu.homeOrLogout(this, item, agent)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.addTask: {

			Bundle extras = new Bundle();
			extras.putSerializable("agentid", agent);
			// The add screen gets the same agent and form id, so the member is added to this form.
			extras.putString("dfid", dummyFormId);
			Intent intent = new Intent(AgentLicDummyFormFamilyList.this,
					AgentLicDummyFormFamilyAdd.class);
			intent.putExtras(extras);

			startActivity(intent);
			// This list is finished, so the add screen replaces it in the back stack.
			finish();
			overridePendingTransition(R.anim.slide_from_right,
					R.anim.slide_to_left);

			return true;
		}
		case android.R.id.home: {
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
		// Nothing is reloaded on resume, so the list keeps the rows it already fetched.
		super.onResume();

	}
}
