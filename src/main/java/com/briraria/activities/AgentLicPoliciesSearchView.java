/*
 * Shows one policy's detail screen for an agent, opened with a policy item and an agent record
 * passed as serialized intent extras. onCreate reads those extras into the agent, customer and
 * policy IDs. If a network is available, fetchPolicy posts the IDs to the agent_lic_policy_view
 * endpoint while a progress dialog covers the screen. SearchResponseHandler parses the JSON reply
 * into a PolicyDetailResponse and, on success, hands its data to showPolicy, which fills the text
 * views; onFinish then closes the dialog. The options menu keeps only items such as home and
 * logout, and both of those clear the task.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.PolicyDetailResponse;
import app.model.PolicyResponse2;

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

public class AgentLicPoliciesSearchView extends AppCompatActivity {

	/**
	 * Only clientName is bound in onCreate; the other views are looked up in showPolicy, so they
	 * stay null until a successful reply arrives.
	 */
	TextView groupName, clientName, policyNo,policyDoc, sumAssured, planName, termPlanPpt, policyMode, policyStatus, premium,fup,nomineesName,surrenderValue,loan,bonus,maturity,riskCover,returnAmount,rider;
	String policyId;
	
	Bundle extras;
	Boolean connected = false;
	AgentData.AgentContext agentInfo;
	boolean loading;
	
	/**
	 * Set once in onCreate from the extras and sent unchanged as the agentid and lic_cid request
	 * parameters.
	 */
	String agentId, licCid;
	
	ProgressDialog progressDialog;
	/**
	 * Holds the last parsed reply. The handler writes it on the main thread, because the client is
	 * created there, so showPolicy can touch views directly.
	 */
	PolicyDetailResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.lic_member_policies_view);
		this.setTitle("Policy Detail");
		clientName = (TextView) findViewById(R.id.txtclientname);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		
		extras = getIntent().getExtras();		
		// The policy item supplies the policy ID, the customer ID sent as lic_cid and the name
		// shown at the top, so it must be present in the extras under policyInfo.
		policyInfo = (PolicyResponse2.PolicyItem) extras.getSerializable("policyInfo");
		policyId = policyInfo.licPolicyId.toString();
		// The agent record travels under the key agentid and is passed on again when the home item
		// is chosen.
		agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agentInfo.agentid.toString();
		licCid = policyInfo.cid.toString();
		clientName.setText(policyInfo.fullName);
		// The request is made only when a network is reported; otherwise an alert is shown and
		// every field below the name stays empty.
		connected = new NetworkChecker().isConnected(AgentLicPoliciesSearchView.this);
		if(connected){
			fetchPolicy();
		}else {
			new AlertHelper().showAlert(AgentLicPoliciesSearchView.this, "Excellence App", "No internet found!!!", true);	
		}
		
	}
	
	private void fetchPolicy(){
		progressDialog = null;
		// The dialog is kept in a field so onFinish can dismiss it however the request ends.
		progressDialog = ProgressDialog.show(AgentLicPoliciesSearchView.this, "", "Please wait...");
	        
		RequestParams params = new RequestParams();		
		params.put("agentid", agentId);
		params.put("lic_cid", licCid);
		params.put("lic_policy_id", policyId);
								
		AsyncHttpClient client = new AsyncHttpClient();
	    // 60000 ms gives the request 60 seconds to connect and respond.
	    client.setTimeout(60000);	    
	    
	    // The endpoint name is appended directly to the webservice string resource, so that base
	    // must already end with the separator the path needs.
	    client.post(getResources().getString(R.string.webservice)+"agent_lic_policy_view", params, new AgentLicPoliciesSearchView.SearchResponseHandler());
	}

	PolicyResponse2.PolicyItem policyInfo;
	
	private class SearchResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			loading = false;
			
			try {
				
				// The body bytes are decoded as UTF-8; the checked UnsupportedEncodingException
				// still has to be caught even though UTF-8 is always available.
				String result = new String(response, "UTF-8");	
				Type classType = new TypeToken<PolicyDetailResponse>(){}.getType();
				
				Gson gson = new Gson();
				// Gson returns null for an empty body, in which case nothing is shown and no
				// message appears.
				AgentLicPoliciesSearchView.this.response = gson.fromJson(result,classType);						
				if (AgentLicPoliciesSearchView.this.response != null) {				
					// A success value of 1 means data holds the policy; any other value shows the
					// server's message text as a short toast instead.
					if (AgentLicPoliciesSearchView.this.response.success == 1) {
						showPolicy(AgentLicPoliciesSearchView.this.response.data);
					} else {
						Toast.makeText(AgentLicPoliciesSearchView.this, AgentLicPoliciesSearchView.this.response.message.title, Toast.LENGTH_SHORT).show();						
					}
				}
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				onFailure(statusCode, headers, response, e);
				e.printStackTrace();
			} 		
			

		
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
				Throwable e) {
			Toast.makeText(AgentLicPoliciesSearchView.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFinish() {			
			// The library calls onFinish after both onSuccess and onFailure, so the dialog is
			// closed on every outcome.
			super.onFinish();		
			// The isShowing check skips dismissing a dialog that is already gone.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Binds the remaining views and copies each detail field into its view; it relies on
	 * setContentView having run in onCreate.
	 */
	public void showPolicy(PolicyDetailResponse.PolicyDetail policyDetail)
	{
		groupName = (TextView) findViewById(R.id.txtgroup_name);
		policyNo = (TextView) findViewById(R.id.txtpolicy_no);
		policyDoc = (TextView) findViewById(R.id.txtpolicy_doc);
		sumAssured = (TextView) findViewById(R.id.txtpolicy_sum_assured);
		planName = (TextView) findViewById(R.id.txtplan_name);
		termPlanPpt = (TextView) findViewById(R.id.txtpolicy_term_plan_ppt);
		policyMode = (TextView) findViewById(R.id.txtpolicy_mode);
		policyStatus = (TextView) findViewById(R.id.txtpolicy_status);
		premium = (TextView) findViewById(R.id.txtpolicy_premium);
		fup = (TextView) findViewById(R.id.txtlic_policy_fup);
		nomineesName = (TextView) findViewById(R.id.txtpolicy_nominees_name);
		surrenderValue = (TextView) findViewById(R.id.txtpolicy_surr_value);
		loan = (TextView) findViewById(R.id.txtpolicy_loan);
		bonus = (TextView) findViewById(R.id.txtpolicy_bonus);
		maturity = (TextView) findViewById(R.id.txtpolicy_maturity);
		riskCover = (TextView) findViewById(R.id.txtlic_policy_risk_cover);
		returnAmount = (TextView) findViewById(R.id.txtlic_policy_return_amount);
		rider = (TextView) findViewById(R.id.txtlic_policy_rider);
        
        policyNo.setText(policyDetail.policyNo);
        groupName.setText(policyDetail.groupHeadNameId.toString());
        policyDoc.setText(policyDetail.policyDoc);
        sumAssured.setText(policyDetail.sumAssured);
        planName.setText(policyDetail.planName);
        // Plan, term and premium paying term share one view joined by slashes; for example plan
        // 814, term 21 and paying term 21 give 814/21/21.
        termPlanPpt.setText(policyDetail.plan+"/"+policyDetail.term+"/"+policyDetail.premiumPayingTerm);
        policyMode.setText(policyDetail.mode);
        policyStatus.setText(policyDetail.status);
       	premium.setText(policyDetail.premium);
       	fup.setText(policyDetail.followUpDate);
       	nomineesName.setText(policyDetail.nomineesName);
       	surrenderValue.setText(policyDetail.surrenderValue);
       	loan.setText(policyDetail.loanAvailable);
       	bonus.setText(policyDetail.bonus);
        maturity.setText(policyDetail.maturityDate);
        riskCover.setText(policyDetail.riskCover);
        returnAmount.setText(policyDetail.returnAmount);
        rider.setText(policyDetail.rider);        

	}

	
	@Override
	public void onBackPressed() {						
		super.onBackPressed();	
		// finish is followed by overridePendingTransition so the closing screen slides out to the
		// right instead of using the default animation.
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		
	}	

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		
		MenuInflater menuInflater = getMenuInflater();
		// The menu resource is shared with other screens, so the share, photo and text colour
		// items are hidden here and the remaining items stay visible.
		menuInflater.inflate(R.menu.share_menu, menu);
		menu.findItem(R.id.share).setVisible(false);
		menu.findItem(R.id.addphoto).setVisible(false);
		menu.findItem(R.id.textcolor).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
				
			case android.R.id.home:
				onBackPressed();
				break;
			// Going home clears the whole task and starts GeneralInfo fresh, carrying only the
			// agent record under agentid.
			case R.id.homemenu:
				Intent homeIntent = new Intent(getApplicationContext(), GeneralInfo.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("agentid", agentInfo);
				startActivity(homeIntent.putExtras(bundle));
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
					
				break;			
			case R.id.logout:
					// Menu here is the activity class in this package, not android.view.Menu,
					// which is why onCreateOptionsMenu names the framework type in full; logout
					// starts it with no extras after clearing the task.
					Intent logoutIntent = new Intent(getApplicationContext(), Menu.class);
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(logoutIntent);
					finish();
					overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
					break;

		}
		// Handled cases break rather than return, so the superclass result is still returned for
		// them too.
		return super.onOptionsItemSelected(item); 
	}

}
