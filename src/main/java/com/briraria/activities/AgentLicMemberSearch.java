/*
 * Searches LIC members by group code for the agent passed in the "agentid" extra, and pages the
 * results from the agent_lic_policies_search web service into a list. Pressing Search checks the
 * network and the text, resets the paging state and the adapter, then calls loadMembers. Scrolling
 * to the bottom calls loadMembers again while canLoadMore is 1 and no request is running.
 * MemberSearchHandler parses each response into MemberList, stores isMore and sindex for the next
 * page, and either appends the rows or shows the server's message; the progress dialog is closed
 * in onFinish. Tapping a row opens AgentMemberPolicies for that member.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.GroupOptionListAdapter;
import app.model.MemberList;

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

public class AgentLicMemberSearch extends AppCompatActivity {
	/**
	 * Agent context read from the "agentid" extra; it is passed on unchanged to every screen this
	 * one starts.
	 */
	AgentData.AgentContext agent;
	String agentId;
	Bundle extras = null;
	Button searchButton;
	EditText searchInput ;
	ListView memberList;
	/**
	 * Captured only when Search is pressed. Pages loaded by scrolling reuse it, so editing the box
	 * without pressing Search does not change later pages.
	 */
	String searchText;
	Boolean isOnline = false;
	MemberList response;
	/**
	 * canLoadMore holds the server's isMore value, and scroll loading runs only while it equals 1.
	 * nextIndex is the sindex sent with each request; each response replaces it with the sindex
	 * the server returns.
	 */
	int canLoadMore = 1,nextIndex=0;
	/**
	 * True from loadMembers until the handler's success or failure callback, so the scroll
	 * listener does not start a second request during that time.
	 */
	boolean isLoading = false;
	ProgressDialog progressDialog ; 
	GroupOptionListAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lic_member_search);

		setTitle("Search Member");
		memberList= (ListView) findViewById(R.id.lstmember);
		searchButton=(Button) findViewById(R.id.btnSearch);
		searchInput =(EditText) findViewById(R.id.edtSearch);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			
		}
		
		extras = getIntent().getExtras();
		// The caller must put an AgentContext under "agentid"; the extras and the agent are used
		// without a null check.
		this.agent = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agent.agentid.toString();
		
		adapter  =  new GroupOptionListAdapter(this);
		memberList.setAdapter(adapter);
		
		NetworkChecker networkChecker = new NetworkChecker();
		// Connectivity is checked here, at creation, and again by the click handler, as the
		// network may come back.
		isOnline = networkChecker.isConnected(AgentLicMemberSearch.this);

		searchButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				isOnline = networkChecker.isConnected(AgentLicMemberSearch.this);
				if(isOnline)
				{
					searchText = searchInput.getText().toString();
					// Only the length is checked, so text made of spaces is sent as it is. Empty
					// text marks the field with an error and sends nothing.
					if(searchText.length()==0)
					{
						searchInput.setError("Please enter group code.");
						searchInput.requestFocus();
						
					}
					else{
						// A new search restarts at sindex 0 and empties the list first, so its
						// results are not appended to the old ones.
						nextIndex=0;
						adapter.clear();
						adapter.notifyDataSetChanged();
						loadMembers();
					}
				}
				else
				{
					AlertHelper AlertHelper = new AlertHelper();
					AlertHelper.showAlert(AgentLicMemberSearch.this,"Excellence App", "No internet found!!!", true);
				}
				
			}
			
		});
		
		memberList.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView arg0, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
                // Check if we need to load records from service
				if(canLoadMore == 1 && memberList.getCount()>0){
	            //    if condition is TRUE, more data is available to load
                    if (isLoading == false  && (firstVisibileItem + visibleItemCount == totalItemCount)){
                    	
                    	loadMembers();
                		
                    }
                }
				
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			
		});
        
        // list item click event 
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
								
				Bundle bundle = new Bundle();  
				// The tapped adapter item goes under "memberInfo", together with the agent, for
				// AgentMemberPolicies.
				bundle.putSerializable("memberInfo",adapter.getItem(position)); 
				bundle.putSerializable("agentid", agent);
				Intent intent = new Intent(AgentLicMemberSearch.this, AgentMemberPolicies.class);
				intent.putExtras(bundle); 
				AgentLicMemberSearch.this.startActivity(intent);
				AgentLicMemberSearch.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});

	}
	@Override
    public void onBackPressed() {
    	// The LIC menu that opened this screen is still below it.
    	super.onBackPressed();
		finish();
		// Plays the reverse of the slide_from_right/slide_to_left pair used when screens are
		// opened.
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The options menu comes from Menu.homeAndLogout, and its result is returned as it is.
        return Menu.homeAndLogout(this, menu);
    }

    @Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
 
		int id = item.getItemId();
 
		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// The up arrow takes the same path as the back key.
			onBackPressed();
		}
		else if (id == R.id.homemenu) {
			
			// The three flags clear the task, so GeneralInfo starts as the only screen in it; the
			// agent is put in the extras.
			Intent intent = new Intent(getApplicationContext(), GeneralInfo.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Add user information into Bundle
			Bundle bundle = new Bundle();
			bundle.putSerializable("agentid", agent);
			intent.putExtras(bundle);
			
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
		else if (id == R.id.logout) {
			
			// Logout starts Menu in a cleared task and passes no agent data.
			Intent intent = new Intent(getApplicationContext(), Menu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
 
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
		
	 }

	private void loadMembers(){
		
		 // Set before the request is sent, so scroll events during the round trip do not start
		 // another load.
		 isLoading = true;
	     progressDialog = null;
         // The field keeps the newest dialog, which is the one onFinish dismisses.
         progressDialog = ProgressDialog.show(AgentLicMemberSearch.this,"","Please wait...");
         
        
        RequestParams params = new RequestParams();
        params.put("agentid",agentId);
		// The search type is fixed; only the text and sindex change between requests.
		params.put("search_type","Group Code");
		params.put("search_text",searchText);
		params.put("sindex",nextIndex);
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds: 60 * 1000 = 60 seconds.
		client.setTimeout(60*1000);
		
		// Http Post Request
		client.post(getResources().getString(R.string.webservice)+"agent_lic_policies_search", params ,new MemberSearchHandler());

	}
	
	
	/**
	 * The library calls onFinish after either onSuccess or onFailure, so the progress dialog is
	 * closed on both paths.
	 */
	private class MemberSearchHandler extends AsyncHttpResponseHandler
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] response) 
		{
			// Cleared first, so a parse failure below still leaves scroll paging enabled.
			isLoading = false;
			String data;
			try {
				data = new String(response, "UTF-8");					
				Type t = new TypeToken<MemberList>() {}.getType();
				
				Gson gson = new Gson();
				// Gson maps the JSON to MemberList. An empty body gives null, which skips all the
				// handling below and leaves the list unchanged.
				AgentLicMemberSearch.this.response = gson.fromJson(data,t);
				
				if(AgentLicMemberSearch.this.response !=null)
				{
				
					// The paging state is taken from every parsed response, including one whose
					// success is not 1.
					canLoadMore = AgentLicMemberSearch.this.response.isMore ;
					nextIndex = AgentLicMemberSearch.this.response.sindex;
					
					if(AgentLicMemberSearch.this.response.success==1){
						if(AgentLicMemberSearch.this.response.data!=null){
							AgentLicMemberSearch.this.adapter.addItems(AgentLicMemberSearch.this.response.data);
						}
					}else{
						
						// Any success value other than 1 shows the server's message title instead
						// of adding rows.
						Toast toast= Toast.makeText(AgentLicMemberSearch.this, AgentLicMemberSearch.this.response.message.title, Toast.LENGTH_SHORT);
	                	toast.show();
					}
				}
				
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// Parse errors are sent through onFailure, so they show the same toast as a failed
				// request.
				onFailure(statusCode, headers, response, e);
				
				e.printStackTrace();
			}
			
			 
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
			// Clearing the flag lets a later scroll retry the load.
			isLoading = false;
			Toast.makeText(AgentLicMemberSearch.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
			
			 
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The check skips a dialog that was never shown or is already closed.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Both lifecycle hooks only call the superclass. The paging state lives in the fields and is
	 * not saved.
	 */
	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
