/*
 * Shows a paged list of one member's policies and opens the detail screen for a tapped row.
 * onCreate reads the member and group objects from the intent extras, binds a ConfigOptionAdapter
 * to the list and, when the network check passes, calls fetchPolicies for the first page.
 * PolicyListHandler parses each reply with Gson, appends the rows to the adapter and stores the
 * reply's isMore value in pageIndex. The scroll listener reads pageIndex and the loading flag to
 * decide whether to ask for the next page. Back, home and logout each start a new activity and
 * finish this one.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;
import app.model.ConfigOptionAdapter;
import app.model.MemberList;
import app.model.PolicyListResponse;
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

public class LicMemberPolicies extends AppCompatActivity {

	Bundle extras;
	String groupName, cid, agentId;
	ListView policyList;
	ProgressDialog progressDialog;
	/**
	 * Starts at 1. After each parsed reply it holds that reply's isMore value, and the scroll
	 * listener loads more pages only while it equals 1.
	 */
	int pageIndex = 1;
	/**
	 * Set true when a request starts and false when its reply or failure arrives, so repeated
	 * onScroll callbacks at the end of the list start only one request at a time.
	 */
	boolean loading = false;
	
	MemberList.MemberInfo memberInfo;
	TextView titleView;
	Boolean isOnline = false;
	PolicyListResponse policyResponse;
	ConfigOptionAdapter policyAdapter;
	/**
	 * Group from the "group" extra, kept so that back, home and the detail screen can pass it on.
	 */
	AgentGroupInfo.AgentGroup groupInfo;
	
	/**
	 * Requests the member's policies from the web service.
	 */
	private void fetchPolicies()
	{
		// Raised before the request so the scroll listener, which can fire many times while the
		// dialog is up, does not start a second fetch.
		loading = true;
		
		progressDialog = null;
		// Modal wait dialog; PolicyListHandler.onFinish dismisses it whichever way the request
		// ends.
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		RequestParams rParam = new RequestParams();		
		// These values come from fields set in onCreate, so this method must not run before
		// onCreate has read the extras and created policyAdapter.
		rParam.put("group_name", groupName);
		rParam.put("cid", cid);	
		rParam.put("agent_id", agentId);	
		// The reply carries no start index: the next page starts after the rows already shown.
		rParam.put("sindex", policyAdapter.getCount());
		
		AsyncHttpClient client = new AsyncHttpClient();
		// 60000 milliseconds, that is a 60 second timeout.
		client.setTimeout(60000);
		// The endpoint is the webservice string resource with client_policies appended.
		client.post(getResources().getString(R.string.webservice)+"client_policies", rParam, new PolicyListHandler());
	}
	
	 /**
	  * Rebuilds the member list screen with only the group extra, then finishes this activity and
	  * plays the left-to-right slide.
	  */
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
			// Takes you back to the previous Activity
	        Bundle mBundle = new Bundle();
	        mBundle.putSerializable("group", groupInfo);
			Intent intent = new Intent(getApplicationContext(), LicMember.class);
			intent.putExtras(mBundle); 
	        startActivity(intent);
			finish();
	       overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	    }

		/**
		 * HTTP handler
		 */
		private class PolicyListHandler extends AsyncHttpResponseHandler
		{
			/**
			 * Decodes the body as UTF-8 and parses it into a PolicyListResponse. Rows are appended
			 * only when success is 1 and data is non-null. Any other success value shows
			 * message.title as a toast. A null parse result, which Gson returns for an empty body,
			 * changes nothing, not even pageIndex.
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// called when response HTTP status is "200 OK"
				
				loading = false;
				
				String JsonResponse = null;
				try {
					 JsonResponse = new String(responseBody, "UTF-8");
					TypeToken<PolicyListResponse> product = new TypeToken<PolicyListResponse>() {};
						Type listtype = product.getType();
						Gson gson = new Gson();
						policyResponse = (PolicyListResponse) gson.fromJson(JsonResponse, listtype);
						
						if(policyResponse != null)
						{
							// Copied before the success check, so a failed reply can also stop or
							// resume paging. For example, isMore 0 makes later scrolls to the
							// bottom do nothing.
							pageIndex = policyResponse.isMore;
							if(policyResponse.success == 1)
							{
								if(policyResponse.data != null)
								{
									// Rows are appended, not replaced, so the adapter count grows
									// and becomes the next sindex. If the first reply held 20
									// rows, the next request sends sindex 20.
									policyAdapter.addItems(policyResponse.data);
								}
							}
							else
							{
								Toast.makeText(LicMemberPolicies.this,policyResponse.message.title, Toast.LENGTH_SHORT).show();			
							}
						}
					
				} catch (UnsupportedEncodingException | JsonSyntaxException e) {
					// Bad encoding or malformed JSON is passed to onFailure, so the user sees the
					// same failure toast as for an HTTP error.
					onFailure(statusCode, headers, responseBody, e);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Cleared so that a later scroll to the bottom can retry; pageIndex keeps its last
				// value.
				loading = false;
				Toast.makeText(LicMemberPolicies.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onFinish() {
				// The isShowing check skips dismissing a dialog that is no longer on screen.
				super.onFinish();
				// Completed the request (either success or failure)
				if(progressDialog != null && progressDialog.isShowing() )
					progressDialog.dismiss();
			}



		}

	/**
	 * Requires "memberInfo" and "group" serializable extras. Their groupHeadNameId, cid and
	 * agentId are turned into the strings sent with every request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lic_member_policies);
		
		setTitle("Member Policy List");
		
		policyList = (ListView) findViewById(R.id.lstmember);
		titleView = (TextView) findViewById(R.id.txtTitle);
		
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		
		extras = getIntent().getExtras();
		
		memberInfo = (MemberList.MemberInfo) extras.getSerializable("memberInfo");
		
		groupName = memberInfo.groupHeadNameId.toString();
		cid = memberInfo.cid.toString();
		
		groupInfo =  (AgentGroupInfo.AgentGroup) extras.getSerializable("group");
		
		agentId = groupInfo.agentId.toString();
		
		titleView.setText(memberInfo.fullName);
		
		// The adapter must exist before fetchPolicies runs, because that method reads its count
		// for sindex.
		policyAdapter = new ConfigOptionAdapter(this);
		policyList.setAdapter(policyAdapter);
		
		NetworkChecker checker = new NetworkChecker();
		isOnline = checker.isConnected(this);
		
		// When offline, no request is made and the alert is shown. The list then stays empty, and
		// because the scroll listener needs a non-empty list, it never fetches either.
		if(isOnline)
		{
			fetchPolicies();
		}
		else
		{
			AlertHelper alert = new AlertHelper();
			alert.showAlert(this, "Excellence App", "No internet found!!!",true);
		}
		
		policyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				        // Worked case: with rows 12 to 19 visible, firstVisibleItem 12 plus
				        // visibleItemCount 8 gives 20, which equals totalItemCount 20, so the last
				        // row is on screen and a fetch starts.
				        int lastInScreen = firstVisibleItem + visibleItemCount;
				        if((pageIndex == 1) && (policyList.getCount() > 0) && (!loading) && (lastInScreen == totalItemCount))
				        { 
				        	fetchPolicies();
				        }
				    }	 
		});
		
		// A tap passes the member, the group and the tapped policy row to the detail screen, then
		// finishes this one. The detail screen's back action rebuilds this activity from the
		// member and group extras.
		policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				 Bundle mBundle = new Bundle();
					mBundle.putSerializable("memberInfo", memberInfo);
					mBundle.putSerializable("group", groupInfo);
					mBundle.putSerializable("policyInfo", policyAdapter.getItem(position));
					
					Intent intent = new Intent(LicMemberPolicies.this, LicMemberPoliciesView.class);
					intent.putExtras(mBundle); 
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				}
			}); 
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
	 * Inflates share_menu and hides share, addphoto and textcolor, so logout and homemenu remain
	 * for onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_menu, menu);
		menu.findItem(R.id.share).setVisible(false);
		menu.findItem(R.id.addphoto).setVisible(false);
		menu.findItem(R.id.textcolor).setVisible(false);
		return true;
	}

	/**
	 * Home behaves like back. Logout and homemenu each build an intent with CLEAR_TOP, CLEAR_TASK
	 * and NEW_TASK so the target starts a fresh task, and only homemenu passes the group extra.
	 * Both then share the start, finish and slide steps at the end. Unhandled items return through
	 * the superclass before those steps.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		Intent intent;
		if (id == android.R.id.home) {
			 onBackPressed();
			 return super.onOptionsItemSelected(item);
		}else if(id == R.id.logout)
		{
			intent = new Intent(getApplicationContext(), Menu.class);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		}else if(id == R.id.homemenu)
		{
			intent = new Intent(getApplicationContext(), ClientLicGicMenu.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("group", groupInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
			intent.putExtras(mBundle);
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);	 
		return super.onOptionsItemSelected(item);
	}
}
