/*
 * Shows an agent's commission report for a date range from a web service: a list of rows, plus
 * labels for total premium and total commission. A click on the view button reads both date
 * fields, resets startIndex, clears the adapter and calls fetchCommissions, which posts the dates,
 * agentid and sindex. CommissionHandler parses the JSON reply, appends its rows and passes its
 * premium totals to showTotals. A DatePickerHelper is attached to each date field, and the agent
 * context comes in as the agentid extra.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.CommissionAdapter;
import app.model.CommissionResponse;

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

public class AgentGicCommissionReport extends AppCompatActivity
{
   	 
	Button viewButton;
	EditText startDateInput;
	EditText endDateInput;
	String agentId;
	CommissionAdapter adapter;
	TextView premiumView;
	TextView commissionView;
	String startDate;
	String endDate;
    Boolean connected = false;
    Bundle extras;
    AgentData.AgentContext agentInfo; 
  
    int hasMore = 1;

    ListView resultList;
    CommissionResponse commissionResponse;
  
    ProgressDialog progressDialog;
    /**
     * Sent as sindex; each view click resets it to 0.
     */
    int startIndex = 0;
    boolean loading = false;
   
    
    /**
     * Marks a request pending and shows a modal progress dialog, which CommissionHandler.onFinish
     * dismisses, then posts to the webservice string resource plus agent_commission_report with a
     * 60000 ms timeout. The dates are sent as the raw text of the two fields.
     */
    private void fetchCommissions() {
    	loading = true;
    	progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", "Please wait...");

		RequestParams params = new RequestParams();
		
		params.put("start_date", startDate);
		params.put("end_date", endDate);
		params.put("agentid", agentId);
		params.put("sindex", startIndex);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)+
				"agent_commission_report", params,
				new CommissionHandler());
	}
    /**
     * Writes the two totals into their labels after fixed prefixes; both fields of ctot must be
     * non-null, since toString is called on them.
     */
    public void showTotals(CommissionResponse.CommissionTotals ctot)
	{
    	String commission=ctot.commissionTotal.toString();
    	String premium=ctot.totalPremium.toString();
	   commissionView.setText("Total Commission:"+commission.toString());
	   premiumView.setText("Total Premium:"+premium.toString());
   }
    private class CommissionHandler extends AsyncHttpResponseHandler
     {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBytes) {
			// Cleared on every outcome, as in onFailure.
			loading = false;
		
			String response;
			try {
				response = new String(responseBytes, "UTF-8");
				Type listType = new TypeToken<CommissionResponse>() {
				}.getType();
				Gson gson = new Gson();
				commissionResponse = (CommissionResponse) gson.fromJson(response, listType);
				if (commissionResponse != null) { 

					// On success with rows, the rows are appended and the labels take the totals
					// from the premium field; when data is null, neither the list nor the totals
					// change.
					if (commissionResponse.success == 1) { 
						if (commissionResponse.data != null)
						{
							adapter.addItems(commissionResponse.data);
							showTotals(commissionResponse.premium);
			
						}
					} else
						// Failed
						Toast.makeText(AgentGicCommissionReport.this,
								commissionResponse.message.title, Toast.LENGTH_SHORT)
								.show();
				}
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// Encoding or JSON errors reuse onFailure and show the generic retry toast.
				onFailure(statusCode, headers, responseBytes, e);
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			loading = false;
			Toast.makeText(AgentGicCommissionReport.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish follows both success and failure, so the dialog is closed here alone.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
	
		// Returns to the previous screen with a left-to-right slide, unlike AgentCustomerSearch,
		// which starts GeneralInfo again.
		super.onBackPressed();
		finish();
	    overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right); 
		 
	} 

	

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_gic_commission_report); 
		 
		setTitle("Commission Report"); 
		 
		resultList = (ListView) findViewById(R.id.lstmember);
		premiumView = (TextView) findViewById(R.id.txtTotalPremium);
		commissionView = (TextView) findViewById(R.id.txtTotalCommission);
		// Each date field gets a DatePickerHelper by its id; the view button reads whatever text
		// the fields hold when it is clicked.
		startDateInput=(EditText) findViewById(R.id.edtStartDate);
		endDateInput=(EditText) findViewById(R.id.edtEndDate);
		viewButton = (Button) findViewById(R.id.btnView);
		new DatePickerHelper(this, R.id.edtStartDate);
		new DatePickerHelper(this, R.id.edtEndDate);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		
		extras = getIntent().getExtras();
		// The caller must pass an AgentData.AgentContext under agentid with a non-null agentid
		// field, or onCreate throws here.
		agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agentInfo.agentid.toString(); 

		adapter = new CommissionAdapter(this); 
		resultList.setAdapter(adapter);
		
		connected = new NetworkChecker().isConnected(this);
		
		viewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			 connected = new NetworkChecker().isConnected(AgentGicCommissionReport.this);
			 if(connected)
				 {
				   // Each click starts a fresh report: offset 0, dates read again from the fields,
				   // and the adapter cleared before the request.
				   startIndex = 0;
				   startDate=startDateInput.getText().toString();
				   endDate=endDateInput.getText().toString();
				   adapter.clearItems();
				   adapter.notifyDataSetChanged();
				   fetchCommissions();
				 }
			     else
			     {
			    	 AlertHelper helper=new AlertHelper();
			         helper.showAlert(AgentGicCommissionReport.this,"Excellance App","No internet found!!!",true);
			     } 
				
			}
		});
		
       
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The report loads no further pages on scroll
				if (hasMore == 1) {
					if (resultList.getCount() > 0
							&& loading == false
							&& firstVisibleItem + visibleItemCount == totalItemCount)
					{
					}
				}
			}
		});
		
		 
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id)
			 {

	     	
			 }
			});

	}

	 
	 

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	    // Up acts like back; any other item goes to the superclass.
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
