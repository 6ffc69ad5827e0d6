/*
 * Lists an agent's policies page by page from a web service and, on a tap, opens either a renewal
 * notice screen or a group premium-due screen for the tapped policy. onCreate fetches the first
 * page only when the device is online. PolicyHandler stores is_more and sindex from each response
 * and appends rows, and the scroll listener asks for the next page when the last row is visible.
 * The tap dialog passes the agent context on, plus either the tapped policy or a one-year date
 * range with the policy's group code and mobile number.
 */
package com.briraria.activities;


import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import app.model.AgentData;
import app.model.PolicyAdapter2;
import app.model.PolicyListResponse3;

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

public class AgentGicMemberPolicies extends AppCompatActivity
{
   	
	ListView policyList;
    Boolean connected = false;
    Bundle extras;
    AgentData.AgentContext agentInfo;
    String agentId;
    PolicyAdapter2 adapter;
  
    /**
     * The scroll listener fetches only while this is 1; each response overwrites it with its
     * is_more value.
     */
    int hasMore = 1;
 
    PolicyListResponse3 policyResponse;
  
    ProgressDialog progressDialog;
    int startIndex = 0;
    boolean loading = false;
   
 
    
    /**
     * Posts only agentid and sindex, so paging depends on startIndex holding the offset returned
     * by the previous response. loading and the progress dialog are set before the request, and
     * PolicyHandler clears them.
     */
    private void fetchPolicies() 
    {
    	loading = true;
    	progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", "Please wait...");

		RequestParams params = new RequestParams();
		
		params.put("agentid", agentId);
		params.put("sindex", startIndex);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)+
				"agent_gic_policies", params,
				new PolicyHandler());
	}
     
    
    private class PolicyHandler extends AsyncHttpResponseHandler
     {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBytes) {
			loading = false;
		
			String response;
			try {
				response = new String(responseBytes, "UTF-8");
				Type listType = new TypeToken<PolicyListResponse3>() {
				}.getType();
				Gson gson = new Gson();
				policyResponse = (PolicyListResponse3) gson.fromJson(response, listType);
				if (policyResponse != null) {
					// Paging state comes from the response even when success is not 1; any is_more
					// value other than 1 stops further scroll fetches.
					hasMore = policyResponse.is_more;
					startIndex = policyResponse.sindex;

					if (policyResponse.success == 1) { 
						if (policyResponse.data != null)
							adapter.addItems(policyResponse.data);
					} else
						// Failed
						Toast.makeText(AgentGicMemberPolicies.this,
								policyResponse.message.title, Toast.LENGTH_SHORT)
								.show();
				}
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// Encoding or JSON errors reuse onFailure, so the user sees the generic retry
				// toast.
				onFailure(statusCode, headers, responseBytes, e);
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			loading = false;
			Toast.makeText(AgentGicMemberPolicies.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
	
		super.onBackPressed();
		finish();
	    overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right); 
		 
	} 

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gic_member_policies); 
		 
		setTitle("Member Gic Policy List");
		policyList = (ListView) findViewById(R.id.lstmember);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		
		extras = getIntent().getExtras();
		agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agentInfo.agentid.toString(); 

		adapter = new PolicyAdapter2(this); 
		policyList.setAdapter(adapter);
		
		connected = new NetworkChecker().isConnected(this);
        // Only the first page is loaded here. When offline, an alert is shown and the list stays
        // empty, and the scroll listener, which needs rows, never fetches.
        if(connected)
        	fetchPolicies();
        else
        {
        	AlertHelper helper=new AlertHelper();
			helper.showAlert(this,"Excellence App","No internet found!!!",true); 
        }
      
	
		policyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// If scrolled to the end of pages and current is not last page
				if (hasMore == 1) {
					// For example, with 20 rows, first visible 12 and 8 visible, 12 + 8 = 20 and
					// the next page is requested, unless one is already loading.
					if (policyList.getCount() > 0
							&& loading == false
							&& firstVisibleItem + visibleItemCount == totalItemCount)
					{
						fetchPolicies();
					}
				}
			}
		});
		
		 
		policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View itemClicked, final int position, long id)
			 {
				// The policy's renewal notice, or the premiums due in the coming year of its group.
				new AlertDialog.Builder(AgentGicMemberPolicies.this)
						.setItems(new String[] {"Renewal Notice", "Group Premium Due"}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// position is final, so this callback, which runs after the dialog
								// choice, reads the row that was tapped.
								PolicyListResponse3.PolicyItem policy = adapter.getItem(position);
								Bundle bundle = new Bundle();
								bundle.putSerializable("agentid", agentInfo);
								Intent intent;
								// which is the index into the item array: 0 opens the renewal
								// notice with the whole policy item, and 1 opens the group
								// premium-due screen.
								if (which == 0) {
									bundle.putSerializable("premiumDetail", policy);
									intent = new Intent(AgentGicMemberPolicies.this, AgentGicPremiumDuePdfShareWebview.class);
								} else {
									// The range runs from today to the same day and month one year
									// later in dd/MM/yyyy, because one YEAR is added to the same
									// Calendar; Locale.US keeps the digits Western whatever the
									// device locale is.
									SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
									Calendar day = Calendar.getInstance();
									bundle.putString("start_date", format.format(day.getTime()));
									day.add(Calendar.YEAR, 1);
									bundle.putString("end_date", format.format(day.getTime()));
									bundle.putString("group_code", policy.groupCode);
									bundle.putString("mobile_no", policy.mobileNo);
									intent = new Intent(AgentGicMemberPolicies.this, AgentGicPremiumDueByGroupNamePdfShareWebviewWhatsapp.class);
								}
								// putExtras returns the intent, so the bundle is attached in the
								// same call that starts the activity.
								startActivity(intent.putExtras(bundle));
								overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
							}
						}).show();
			 }
			});

	}

	 
	 

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	    case android.R.id.home:
	    	onBackPressed();
	    	break;
	    default:
	        return super.onOptionsItemSelected(item);
	    }

	    return super.onOptionsItemSelected(item);
	    
	}
	 
	 @Override
	 protected void onResume() {
	  super.onResume ();
	  
	 }
	 
	  	
	  
	  @Override
	 protected void onPause() 
	  {
	   super.onPause();
	 }

}
