/*
 * Lists the meetings recorded for one prospect, or for all the agent's prospects when none is
 * given, fetching them page by page from the web service's prospect-meetings endpoint as the user
 * scrolls. onCreate reads the agent and prospect from the intent, starts the first load and
 * attaches a ProspectMeetingAdapter,
 * to which MeetingsHandler appends each page. The scroll listener, loadMeetings and the handler
 * share hasMorePages, startIndex and loadingInProgress. The server's reply sets the next index and
 * whether more pages exist, and the flag stops a second request while one is pending. The menu
 * opens the add-meeting screen, home or logout.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.MeetingListResponse;
import app.model.ProspectListResponse;
import app.model.ProspectMeetingAdapter;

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

public class AgentProspectMeetings extends AppCompatActivity
{
	/**
	 * Reuses the member search layout: its search bar is hidden and the list shows meetings.
	 */
	LinearLayout searchLayout;
	ListView prospectList;

	ProgressDialog progressDialog;
	ProspectMeetingAdapter adapter;

	MeetingListResponse response;
	Bundle intentExtras;

	AgentData.AgentContext agent;
	ProspectListResponse.Prospect prospect;
	String agentId, prospectId;

	/**
	 * hasMorePages stays 1 while the server reports further pages; startIndex is sent as sindex
	 * and replaced by the server's own value after each page.
	 */
	int hasMorePages = 1, startIndex = 0;
	boolean loadingInProgress = false;

	/**
	 * Marks a load as pending, shows the dialog and posts the agent id, prospect id and start
	 * index; MeetingsHandler.onSuccess clears the pending flag.
	 */
	private void loadMeetings()
	{
		loadingInProgress = true;

		progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", "Please wait...");

		RequestParams params = new RequestParams();
		params.put("agentid", agentId);
		params.put("pros_id", prospectId);
		params.put("sindex", startIndex);

		AsyncHttpClient client = new AsyncHttpClient();
		// One-minute request timeout.
		client.setTimeout(60000);

		client.post(getResources().getString(R.string.webservice) + "agent_lic_prospect_meetings", params, new MeetingsHandler());
	}

	/**
	 * Just closes this screen, returning to whichever activity opened it.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gic_member_search);

		setTitle("Prospect List");

		searchLayout = (LinearLayout) findViewById(R.id.lltSearch);
		prospectList = (ListView) findViewById(R.id.lstmember);
		searchLayout.setVisibility(View.GONE);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		// The agent extra is required; the prospect is not.
		intentExtras = getIntent().getExtras();
		agent = (AgentData.AgentContext) intentExtras.getSerializable("agentid");
		agentId = agent.agentid.toString();

		prospect = (ProspectListResponse.Prospect) intentExtras.getSerializable("prospect");
		if (prospect != null)
		{
			setTitle("Meetings: " + prospect.prosName);

			prospectId = prospect.prosId.toString();
		}
		// Without a prospect every meeting of the agent is listed. The request is asynchronous
		// and its callback is delivered on this thread after onCreate returns, so adapter is
		// assigned before MeetingsHandler uses it.
		loadMeetings();

		adapter = new ProspectMeetingAdapter(this, agent, prospect);
		prospectList.setAdapter(adapter);

		NetworkChecker networkStatus = new NetworkChecker();
		// Checks the connection as the screen opens; no result from it is stored here.
		networkStatus.isConnected(AgentProspectMeetings.this);

		prospectList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
			}

			// A new page needs a non-empty list, more pages reported and no pending load. For
			// example, with 10 rows and rows 4 to 9 on screen, 4 + 6 == 10, so the last row is
			// visible and the next page is fetched.
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// load the next page once the end of the list is reached
				if (hasMorePages == 1 && prospectList.getCount() > 0)
				{
					if (loadingInProgress == false)
					{
						if ((firstVisibleItem + visibleItemCount) == totalItemCount)
						{
							loadMeetings();
						}
					}
				}
			}
		});

		prospectList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("agentid", agent);
				bundle.putSerializable("prospect", prospect);
				bundle.putSerializable("meeting", adapter.getItem(position));

				Intent intent = new Intent(AgentProspectMeetings.this, AgentProspectMeetingsEdit.class);
				intent.putExtras(bundle);

				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
	}

	/**
	 * android.view.Menu is written out in full because the simple name Menu refers to the activity
	 * opened on logout.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		getMenuInflater().inflate(R.menu.task_menu, menu);
		// A meeting is added to one prospect.
		menu.findItem(R.id.addTask).setVisible(prospect != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent = null;
		Bundle bundle;

		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			// Hands the agent and prospect to the add screen and closes this list, returning true
			// so the superclass does not also handle the item.
			case R.id.addTask:
				bundle = new Bundle();
				bundle.putSerializable("agentid", agent);
				bundle.putSerializable("prospect", prospect);

				intent = new Intent(this, AgentProspectMeetingsAdd.class);
				intent.putExtras(bundle);

				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				return true;
			// Home and logout clear the task before starting their screen; only home receives the
			// agent.
			case R.id.homemenu:
				intent = new Intent(getApplicationContext(), GeneralInfo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				bundle = new Bundle();
				bundle.putSerializable("agentid", agent);
				intent.putExtras(bundle);

				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
				break;
			case R.id.logout:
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
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Handles one page of meetings per request.
	 */
	private class MeetingsHandler extends AsyncHttpResponseHandler
	{
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
		{
			loadingInProgress = false;
			Toast.makeText(AgentProspectMeetings.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Runs after success and failure alike, so the dialog does not stay up once a request
		 * ends.
		 */
		@Override
		public void onFinish()
		{
			super.onFinish();
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}

		/**
		 * Decodes UTF-8 JSON into a MeetingListResponse and takes its paging values whenever it
		 * parses, even with a failure code. A code of 1 appends any meetings returned; any other
		 * code shows the server message.
		 */
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] responseBytes)
		{
			String resp = "";
			loadingInProgress = false;

			try
			{
				resp = new String(responseBytes, "UTF-8");
				Type type = new TypeToken<MeetingListResponse>(){}.getType();
				response = (MeetingListResponse) new Gson().fromJson(resp, type);

				if (response != null)
				{
					// A hasMore of 0 stops the scroll listener from requesting another page.
					hasMorePages = response.hasMore;
					startIndex = response.startIndex;

					if (response.success == 1)
					{
						if (response.meetings != null)
						{
							adapter.addItems(response.meetings);
						}
					}
					else
					{
						Toast.makeText(AgentProspectMeetings.this, response.message.title, Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (UnsupportedEncodingException | JsonSyntaxException e) {
				onFailure(arg0, arg1, responseBytes, e);
				e.printStackTrace();
			}
		}
	}
}
