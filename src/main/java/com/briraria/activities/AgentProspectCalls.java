/*
 * The calls logged with one prospect, or with all the agent's prospects when none is given (the
 * twin of AgentProspectMeetings), fetched page by page from the prospect-calls endpoint as the
 * user scrolls. A row's Edit opens AgentProspectCallsEdit; the menu logs a new call with the
 * prospect, or goes home or logs out.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.CallModel;
import app.model.ProspectCallAdapter;
import app.model.ProspectListResponse;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

public class AgentProspectCalls extends AppCompatActivity
{
	ListView callList;
	ProspectCallAdapter adapter;
	AgentData.AgentContext agent;
	ProspectListResponse.Prospect prospect;
	/**
	 * Both are overwritten by every reply, whether it succeeds or not. The next request sends
	 * startIndex back as sindex, so the server decides where each page starts.
	 */
	int hasMorePages = 1, startIndex = 0;
	/**
	 * True from the start of a request until its onFinish; the scroll listener checks it so the
	 * same page is not requested twice.
	 */
	boolean loadingInProgress = false;

	/**
	 * Posts the agent, the prospect's id (a null pros_id when no prospect was given) and the start
	 * index; each successful page is appended to the earlier rows rather than replacing them.
	 */
	private void loadCalls()
	{
		loadingInProgress = true;
		RequestParams params = new RequestParams();
		params.put("agentid", agent.agentid);
		params.put("pros_id", prospect == null ? null : prospect.prosId);
		params.put("sindex", startIndex);
		new ServiceCall<CallModel>(this, "agent_lic_prospect_calls", params, CallModel.class)
		{
			@Override
			protected void onReply(CallModel response)
			{
				hasMorePages = response.hasMore;
				startIndex = response.startIndex;
				if (response.success == 1)
				{
					adapter.addItems(response.calls);
				}
				else
				{
					Toast.makeText(AgentProspectCalls.this, response.message.title, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				loadingInProgress = false;
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gic_member_search);
		// The shared search layout is reused with its search row hidden, since this list has no
		// search.
		findViewById(R.id.lltSearch).setVisibility(View.GONE);
		callList = (ListView) findViewById(R.id.lstmember);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		Bundle extras = getIntent().getExtras();
		agent = (AgentData.AgentContext) extras.getSerializable("agentid");
		prospect = (ProspectListResponse.Prospect) extras.getSerializable("prospect");
		setTitle(prospect == null ? "Calls" : "Calls: " + prospect.prosName);
		adapter = new ProspectCallAdapter(this, agent, prospect);
		callList.setAdapter(adapter);
		// The first page is requested here; later pages come from the scroll listener.
		loadCalls();
		callList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// A page is requested only when the last row is on screen, the server reported
				// more (hasMore 1), the list has rows and no request is running. The row-count
				// test stops an empty list, where 0 + 0 == 0, from starting a request.
				if (hasMorePages == 1 && callList.getCount() > 0 && !loadingInProgress
						&& firstVisibleItem + visibleItemCount == totalItemCount)
				{
					loadCalls();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		getMenuInflater().inflate(R.menu.task_menu, menu);
		// A call is logged with one prospect.
		menu.findItem(R.id.addTask).setVisible(prospect != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		// Every target gets the agent; addTask also gets the prospect.
		Bundle bundle = new Bundle();
		bundle.putSerializable("agentid", agent);
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.addTask:
				bundle.putSerializable("prospect", prospect);
				intent = new Intent(this, AgentProspectCallsAdd.class);
				break;
			case R.id.homemenu:
				intent = new Intent(getApplicationContext(), GeneralInfo.class);
				// GeneralInfo starts as a fresh task, clearing the screens that were below it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case R.id.logout:
				// Returns at once, skipping the start-and-finish steps below.
				Menu.logout(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Reached only from addTask and homemenu, which both set intent; this screen then closes.
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
		return true;
	}
}
