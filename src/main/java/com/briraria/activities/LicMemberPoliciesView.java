/*
 * Loads and shows the full details of one policy chosen on the member policy list. onCreate reads
 * the member, group and policy row from the intent extras, shows the member's name and, when the
 * network check passes, calls fetchPolicyDetail. PolicyDetailHandler parses the reply into a
 * PolicyDetailResponse. When success is 1 it hands the data to showPolicyDetail, which looks up
 * the text views and fills them. Back rebuilds the list screen with the member and group extras,
 * so that screen requests its first page again.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;
import app.model.MemberList;
import app.model.PolicyDetailResponse;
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

public class LicMemberPoliciesView extends AppCompatActivity {

	Bundle extras;
	/**
	 * Strings derived in onCreate from the extras and sent as group_name, lic_cid and
	 * lic_policy_id.
	 */
	String groupName, cid, policyId;
	/**
	 * Looked up in showPolicyDetail rather than onCreate, so they stay null until a successful
	 * reply arrives.
	 */
	TextView groupNameView, policyNoView, policyDocView, sumAssuredView, planNameView, termPlanPptView, statusView, premiumView, fupView, nomineesNameView, riskCoverView, 
	surrenderValueView, loanView, bonusView, maturityView, returnAmountView, riderView, modeView;
	
	ProgressDialog progressDialog;
	boolean loading;
	
	MemberList.MemberInfo memberInfo;
	TextView clientNameView;
	Boolean isOnline = false;
	PolicyDetailResponse policyDetailResponse;
	AgentGroupInfo.AgentGroup groupInfo;
	/**
	 * The tapped row from the list screen; only its policyId is used here.
	 */
	PolicyListResponse.PolicyItem policyInfo;
	
	/**
	 * Requests the selected policy's details from the web service.
	 */
	private void fetchPolicyDetail()
	{	
		// Modal wait dialog; PolicyDetailHandler.onFinish dismisses it after either outcome.
		progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		RequestParams rParam = new RequestParams();		
		// The parameter names differ from the list screen's request, with lic_cid in place of cid,
		// and no agent id is sent.
		rParam.put("group_name", groupName);
		rParam.put("lic_cid", cid);	
		rParam.put("lic_policy_id", policyId);	
		
		AsyncHttpClient client = new AsyncHttpClient();
		// 60000 milliseconds, that is a 60 second timeout.
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)+"client_policy_view", rParam, new PolicyDetailHandler());
	}
	
	/**
	 * Every view is looked up again and every field is written on each call, so a later call fully
	 * replaces what an earlier one showed.
	 */
	public void showPolicyDetail(PolicyDetailResponse.PolicyDetail detailPolicy)
	{
		groupNameView = (TextView) findViewById(R.id.txtgroup_name);
		policyNoView = (TextView) findViewById(R.id.txtpolicy_no);
		policyDocView = (TextView) findViewById(R.id.txtpolicy_doc);
		sumAssuredView = (TextView) findViewById(R.id.txtpolicy_sum_assured);
		planNameView = (TextView) findViewById(R.id.txtplan_name);
		termPlanPptView = (TextView) findViewById(R.id.txtpolicy_term_plan_ppt);
		modeView = (TextView) findViewById(R.id.txtpolicy_mode);
		statusView = (TextView) findViewById(R.id.txtpolicy_status);
		premiumView = (TextView) findViewById(R.id.txtpolicy_premium);
		fupView = (TextView) findViewById(R.id.txtlic_policy_fup);
		nomineesNameView = (TextView) findViewById(R.id.txtpolicy_nominees_name);
		riskCoverView = (TextView) findViewById(R.id.txtlic_policy_risk_cover);
		surrenderValueView = (TextView) findViewById(R.id.txtpolicy_surr_value);
		loanView = (TextView) findViewById(R.id.txtpolicy_loan);
		bonusView = (TextView) findViewById(R.id.txtpolicy_bonus);
		maturityView = (TextView) findViewById(R.id.txtpolicy_maturity);
		returnAmountView = (TextView) findViewById(R.id.txtlic_policy_return_amount);
		riderView = (TextView) findViewById(R.id.txtlic_policy_rider);
		
		
		policyNoView.setText(detailPolicy.policyNo);
		groupNameView.setText(detailPolicy.groupHeadNameId.toString());
		policyDocView.setText(detailPolicy.policyDoc);
		sumAssuredView.setText(detailPolicy.sumAssured);
		planNameView.setText(detailPolicy.planName);
		// Joins three values with slashes. For example, term 20, plan 14 and premiumPayingTerm 16
		// display as 20/14/16.
		termPlanPptView.setText(detailPolicy.term + "/" + detailPolicy.plan + "/" + detailPolicy.premiumPayingTerm);
		modeView.setText(detailPolicy.mode);
		statusView.setText(detailPolicy.status);
		premiumView.setText(detailPolicy.premium);
		fupView.setText(detailPolicy.followUpDate);
		nomineesNameView.setText(detailPolicy.nomineesName);
		riskCoverView.setText(detailPolicy.riskCover);
		surrenderValueView.setText(detailPolicy.surrenderValue);
		loanView.setText(detailPolicy.loanAvailable);
		bonusView.setText(detailPolicy.bonus);
		maturityView.setText(detailPolicy.maturityDate);
		returnAmountView.setText(detailPolicy.returnAmount);
		riderView.setText(detailPolicy.rider);
		
	}
	
	 /**
	  * Recreates the list activity with both extras its onCreate needs. That screen is built anew,
	  * so it starts from an empty adapter and fetches its first page again.
	  */
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
			// Takes you back to the previous Activity
	        Bundle mBundle = new Bundle();
	        mBundle.putSerializable("group", groupInfo);
	        mBundle.putSerializable("memberInfo", memberInfo);
			Intent intent = new Intent(getApplicationContext(), LicMemberPolicies.class);
			intent.putExtras(mBundle); 
	        startActivity(intent);
			finish();
	       overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	    }

		/**
		 * HTTP handler
		 */
		private class PolicyDetailHandler extends AsyncHttpResponseHandler
		{
			/**
			 * Decodes the body as UTF-8, then parses it with Gson. When success is 1 the views are
			 * filled from data, any other value toasts message.title, and a null parse result does
			 * nothing.
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// called when response HTTP status is "200 OK"
				
				loading = false;
				
				String JsonResponse = null;
				try {
					 JsonResponse = new String(responseBody, "UTF-8");
					TypeToken<PolicyDetailResponse> product = new TypeToken<PolicyDetailResponse>() {};
						Type listtype = product.getType();
						Gson gson = new Gson();
						policyDetailResponse = (PolicyDetailResponse) gson.fromJson(JsonResponse,listtype);
						
						if(policyDetailResponse != null)
						{
							
							if(policyDetailResponse.success == 1)
							{
								// showPolicyDetail reads fields of its argument directly, so data
								// must be non-null whenever success is 1.
								showPolicyDetail(policyDetailResponse.data);
							}
							else
							{
								Toast.makeText(LicMemberPoliciesView.this,policyDetailResponse.message.title, Toast.LENGTH_SHORT).show();			
							}
						}
					
				} catch (UnsupportedEncodingException | JsonSyntaxException e) {
					// Bad encoding or malformed JSON is passed to onFailure, so the user sees the
					// same toast as for an HTTP error.
					onFailure(statusCode, headers, responseBody, e);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only the toast appears; the detail views keep the text the layout gave them.
				Toast.makeText(LicMemberPoliciesView.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onFinish() {
				// The isShowing check skips dismissing a dialog that is already gone.
				super.onFinish();
				// Completed the request (either success or failure)
				if(progressDialog != null && progressDialog.isShowing() )
					progressDialog.dismiss();
			}



		}

	/**
	 * Requires "memberInfo", "policyInfo" and "group" extras, which the list screen's item click
	 * supplies.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lic_member_policies_view);
		
		setTitle("Policy Detail");

		clientNameView = (TextView) findViewById(R.id.txtclientname);
		
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		
		extras = getIntent().getExtras();
		
		memberInfo = (MemberList.MemberInfo) extras.getSerializable("memberInfo");
		policyInfo = (PolicyListResponse.PolicyItem) extras.getSerializable("policyInfo");
		
		groupName = memberInfo.groupHeadNameId.toString();
		cid = memberInfo.cid.toString();
		policyId = policyInfo.policyId.toString();
		groupInfo = (AgentGroupInfo.AgentGroup) extras.getSerializable("group");
		
		// The client name comes straight from the extras, so it shows before any reply arrives.
		clientNameView.setText(memberInfo.fullName);
		
		NetworkChecker checker = new NetworkChecker();
		isOnline = checker.isConnected(this);
		
		// When offline, only the alert appears and the detail views are never filled.
		if(isOnline)
		{
			fetchPolicyDetail();
		}
		else
		{
			AlertHelper alert = new AlertHelper();
			alert.showAlert(this, "Excellence App", "No internet found!!!",true);
		}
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
	 * Uses the same share_menu as the list screen and hides share, addphoto and textcolor.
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
	 * Home runs onBackPressed. Logout opens Menu and homemenu opens ClientLicGicMenu with the
	 * group extra, both as a new cleared task. Both then finish this activity with the
	 * left-to-right slide, and other items go to the superclass.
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
