/*
 * Lists lapsed LIC policies for the agent from the policy_lapsed web service, paging rows into a
 * MemberAdapter. A first load runs straight away in onCreate. The View button reloads from sindex
 * 0 with the current date text, and scrolling to the end loads more while the last response
 * allowed it. PoliciesLapsedHandler parses each reply into PremiumDueResponse, stores the paging
 * values, and either appends rows or shows the server's message. Tapping a row opens the
 * lapsed-policy share screen with the agent, the dates and that row.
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
import app.model.MemberAdapter;
import app.model.PremiumDueResponse;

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

public class AgentLicPoliciesLapsed extends AppCompatActivity {
	/**
	 * Agent context read from the "agentid" extra; it is sent with every request and passed to the
	 * screens this one starts.
	 */
	AgentData.AgentContext agent;
	String agentId;
	Bundle extras = null;
	Button viewButton;
	EditText startDateInput, endDateInput ;
	ListView listView;
	Boolean isOnline = false;
	PremiumDueResponse response;
	/**
	 * nextIndex holds the server's isMore flag, not an index; a value of 1 allows another page.
	 * startIndex is the sindex sent with each request, and each response replaces it.
	 */
	int  nextIndex = 1,startIndex=0;
	/**
	 * True from loadPolicies until the handler's success or failure callback, which blocks scroll
	 * loads during that time.
	 */
	boolean isLoading = false;
	ProgressDialog progressDialog ; 
	String notice1,notice2,notice3;
	MemberAdapter adapter;
	/**
	 * The date text as read at the last load, also passed to the detail screen.
	 */
	String startDate,endDate;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_gic_premium_due);

		setTitle("Policy Lapsed");
		listView= (ListView) findViewById(R.id.lstmember);
		

		startDateInput =(EditText) findViewById(R.id.edtStartDate);
		endDateInput =(EditText) findViewById(R.id.edtEndDate);
		// The end date field is hidden, but it keeps its picker below and its text is still sent
		// as end_date.
		endDateInput.setVisibility(View.INVISIBLE);
		viewButton= (Button) findViewById(R.id.btnView);
		viewButton.setVisibility(View.VISIBLE); //VISIBLE
		// A date picker is attached to each of the two date fields by id.
		new DatePickerHelper(AgentLicPoliciesLapsed.this,R.id.edtStartDate);
		new DatePickerHelper(AgentLicPoliciesLapsed.this,R.id.edtEndDate);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true); getSupportActionBar().setHomeButtonEnabled(true); }
		extras = getIntent().getExtras();
		this.agent = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agent.agentid.toString();
		adapter  =  new MemberAdapter(this);
		listView.setAdapter(adapter);
		
		
		NetworkChecker networkChecker = new NetworkChecker();
		isOnline = networkChecker.isConnected(AgentLicPoliciesLapsed.this);
		// The first load runs at creation, before any date is picked, and sends whatever text the
		// date fields hold at that moment.
		if(isOnline)
		{
			startIndex=0;
		    startDate = startDateInput.getText().toString();
			endDate = endDateInput.getText().toString();
			
			loadPolicies();
		}
		else
		{
			AlertHelper AlertHelper = new AlertHelper();
			AlertHelper.showAlert(AgentLicPoliciesLapsed.this,"Excellence App", "No internet found!!!", true);
		}
		
		viewButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Connectivity is checked again on each click, since it may have changed since
				// creation.
				isOnline = new NetworkChecker().isConnected(AgentLicPoliciesLapsed.this);
				if(isOnline)
				{
					// The dates are read at click time, and the list restarts from sindex 0.
					startIndex=0;
					adapter.clear();
				    startDate = startDateInput.getText().toString();
					endDate = endDateInput.getText().toString();
					
					loadPolicies();
				}
				else
				{
					AlertHelper AlertHelper = new AlertHelper();
					AlertHelper.showAlert(AgentLicPoliciesLapsed.this,"Excellence App", "No internet found!!!", true);
				}
			
		}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView arg0, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
                // Check if we need to load records from service
				if(nextIndex == 1 && listView.getCount()>0){
	            //    if condition is TRUE, more data is available to load
                    if (isLoading == false  && (firstVisibileItem + visibleItemCount == totalItemCount)){
                    	loadPolicies();
                		
                    }
                }
				
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			
		});
        
        // list item click event 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				
				Bundle bundle = new Bundle();  
				bundle.putSerializable("agentid", agent);
				bundle.putString("notice1",notice1);
				bundle.putString("notice2",notice2);  
				bundle.putString("notice3",notice3); 
				bundle.putString("start_date", startDate);
				bundle.putString("end_date", endDate);
				// The tapped row is passed as "member_detail" together with the agent, the dates
				// and the three notice strings.
				bundle.putSerializable("member_detail", adapter.getItem(position)); 
							
				// The detail screen is started with the bundle built above.
				Intent intent = new Intent(AgentLicPoliciesLapsed.this, AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp.class);
				intent.putExtras(bundle); 
				AgentLicPoliciesLapsed.this.startActivity(intent);
				AgentLicPoliciesLapsed.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

			}
		});

	}
    @Override
    public void onBackPressed() {
    	
    	// The LIC menu that opened this screen is still below it.
    	super.onBackPressed();
		// The exit slide is set before finish, reversing the slide used when screens are opened.
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		finish();
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // The shared share_menu is reused with these three items hidden.
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        return true;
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
			
			// Logout starts Menu in a cleared task and does not pass the agent.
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

	private void loadPolicies(){
		
		 // Set before the request is sent, so scroll events during the round trip do not start
		 // another load.
		 isLoading = true;
	     progressDialog = null;
         // The field keeps the newest dialog, which is the one onFinish dismisses.
         progressDialog = ProgressDialog.show(AgentLicPoliciesLapsed.this,"","Please wait...");
         
        RequestParams params = new RequestParams();
		// Both dates are sent as read from the fields, so they may be empty. sindex is the paging
		// offset.
		params.put("start_date",startDate);	
		params.put("end_date",endDate);
		params.put("agentid",agentId);
		params.put("sindex", startIndex);
		
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds: 60 * 1000 = 60 seconds.
		client.setTimeout(60*1000);
		
		client.post(getResources().getString(R.string.webservice)+"policy_lapsed", params ,new PoliciesLapsedHandler());

	}
	
	
	/**
	 * The library calls onFinish after either onSuccess or onFailure, so the progress dialog is
	 * closed on both paths.
	 */
	private class PoliciesLapsedHandler extends AsyncHttpResponseHandler
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] response) 
		{
			// Cleared first, so a parse failure below still leaves scroll paging enabled.
			isLoading = false;
			String data;
			try {
				data = new String(response, "UTF-8");					
				Type t = new TypeToken<PremiumDueResponse>() {}.getType();
				
				Gson gson = new Gson();
				// Gson maps the JSON to PremiumDueResponse. An empty body gives null, which skips
				// all the handling below.
				AgentLicPoliciesLapsed.this.response = gson.fromJson(data,t);
				
				if(AgentLicPoliciesLapsed.this.response !=null)
				{
				
					// isMore goes into nextIndex and sindex into startIndex for the next page
					// loaded by scrolling, even when success is not 1.
					nextIndex = AgentLicPoliciesLapsed.this.response.isMore ;
					startIndex= AgentLicPoliciesLapsed.this.response.sindex;
					
					if(AgentLicPoliciesLapsed.this.response.success == 1){
						if(AgentLicPoliciesLapsed.this.response.data!=null){
							AgentLicPoliciesLapsed.this.adapter.addItems(AgentLicPoliciesLapsed.this.response.data);
						}
					}else{
						
						// Any success value other than 1 shows the server's message title instead
						// of adding rows.
						Toast toast= Toast.makeText(AgentLicPoliciesLapsed.this, AgentLicPoliciesLapsed.this.response.message.title, Toast.LENGTH_SHORT);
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
			Toast.makeText(AgentLicPoliciesLapsed.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
			
			 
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
	 * Both lifecycle hooks only call the superclass. The paging state and dates live in the fields
	 * and are not saved.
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
