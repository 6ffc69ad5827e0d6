/*
 * Shows one policy's details for an agent who arrives from a member's policy list, and can share
 * the rendered details as an image. onCreate takes the member, the policy item and the agent
 * record from the intent extras. fetchPolicy then posts the agent, customer and policy IDs to
 * agent_lic_policy_view behind a progress dialog. PolicyResponseHandler parses the reply and, on
 * success, calls showPolicy to fill the text views. The share menu item snapshots contentLayout
 * through captureView and sends it as a PNG. Back reopens AgentMemberPolicies with the same member
 * and agent.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.model.AgentData;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class AgentLicPoliciesView extends AppCompatActivity {


	/**
	 * Only clientName is bound in onCreate; the others are looked up in showPolicy and stay null
	 * until a successful reply arrives.
	 */
	TextView groupName, clientName, policyNo,policyDoc, sumAssured, planName, termPlanPpt, policyMode, policyStatus, premium,fup,nomineesName,surrenderValue,loan,bonus,maturity,riskCover,returnAmount,rider;
	String policyId;
	
	Bundle extras;
	Boolean connected = false;
	AgentData.AgentContext agentInfo;
	boolean loading;
	
	String agentId, licCid;
	
	ProgressDialog progressDialog;
	PolicyDetailResponse response;
	/**
	 * Kept as a field because onBackPressed hands it back to AgentMemberPolicies along with the
	 * agent record.
	 */
	MemberList.MemberInfo memberInfo;

	/**
	 * The layout region that is captured and shared; it is bound in onCreate so it exists before
	 * any menu click.
	 */
	LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.lic_member_policies_view);
		this.setTitle("Policy Detail");
		clientName = (TextView) findViewById(R.id.txtclientname);
		contentLayout = (LinearLayout) findViewById(R.id.idForSaveView);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		extras = getIntent().getExtras();		
		// All three extras must be present: memberInfo gives the customer ID and the displayed
		// name, policyInfo gives the policy ID, and agentid gives the agent.
		memberInfo = (MemberList.MemberInfo) extras.getSerializable("memberInfo");
		policyInfo = (PolicyListResponse.PolicyItem) extras.getSerializable("policyInfo");
		policyId = policyInfo.policyId.toString();
		agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agentInfo.agentid.toString();
		// The customer ID sent as lic_cid comes from the member record rather than from the policy
		// item.
		licCid = memberInfo.cid.toString();
		clientName.setText(memberInfo.fullName);

		// The request is made only when a network is reported; otherwise an alert is shown and the
		// detail fields stay empty.
		connected = new NetworkChecker().isConnected(AgentLicPoliciesView.this);
		if(connected){
			fetchPolicy();
		}else {
			new AlertHelper().showAlert(AgentLicPoliciesView.this, "Excellence App", "No internet found!!!", true);	
		}
	
		
	}

	// Draws the view into a bitmap, on white where it has no background
	private Bitmap captureView(View view) {
		// The view must already be laid out, because before layout its width or height is 0 and
		// createBitmap throws. At four bytes a pixel, a 1080 by 1920 view needs about 8.3 MB.
		Bitmap bitmap =
				Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		// The view draws itself over the white fill, so any parts it leaves transparent come out
		// white in the saved PNG.
		view.draw(canvas);
		return bitmap;
	}
	private void fetchPolicy(){
		progressDialog = null;
		// The dialog is kept in a field so onFinish can dismiss it whichever way the request ends.
		progressDialog = ProgressDialog.show(AgentLicPoliciesView.this, "", "Please wait...");
	        
		RequestParams params = new RequestParams();		
		params.put("agentid", agentId);
		params.put("lic_cid", licCid);
		params.put("lic_policy_id", policyId);
								
		AsyncHttpClient client = new AsyncHttpClient();
	    // 60000 ms allows the request 60 seconds.
	    client.setTimeout(60000);	    
	    
	    // The endpoint name is appended directly to the webservice string resource, so that base
	    // must end with the separator the path needs.
	    client.post(getResources().getString(R.string.webservice)+"agent_lic_policy_view", params, new AgentLicPoliciesView.PolicyResponseHandler());
	}

	PolicyListResponse.PolicyItem policyInfo;
	
	private class PolicyResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			loading = false;
			
			try {
				
				// The reply bytes are decoded as UTF-8; the checked exception must be caught even
				// though UTF-8 is always supported.
				String result = new String(response, "UTF-8");	
				Type classType = new TypeToken<PolicyDetailResponse>(){}.getType();
				
				Gson gson = new Gson();
				// Gson yields null for an empty body, in which case the screen stays blank and no
				// toast is shown.
				AgentLicPoliciesView.this.response = gson.fromJson(result,classType);
				if (AgentLicPoliciesView.this.response != null) {				
					// A success value of 1 means data holds the policy; any other value shows the
					// server's message text in a short toast.
					if (AgentLicPoliciesView.this.response.success == 1) {
						showPolicy(AgentLicPoliciesView.this.response.data);
					} else {
						Toast.makeText(AgentLicPoliciesView.this, AgentLicPoliciesView.this.response.message.title, Toast.LENGTH_SHORT).show();						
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
			Toast.makeText(AgentLicPoliciesView.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFinish() {			
			// The library calls onFinish after success and after failure alike, so the dialog
			// never stays up once the request ends.
			super.onFinish();		
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Binds the detail views and copies each field of the parsed policy into them; it relies on
	 * onCreate having set the content view.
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
		maturity = (TextView) findViewById(R.id.txtpolicy_maturity);
		riskCover = (TextView) findViewById(R.id.txtlic_policy_risk_cover);
		returnAmount = (TextView) findViewById(R.id.txtlic_policy_return_amount);
		rider = (TextView) findViewById(R.id.txtlic_policy_rider);
        
        policyNo.setText(policyDetail.policyNo);
        groupName.setText(policyDetail.groupHeadNameId.toString());
        policyDoc.setText(policyDetail.policyDoc);
        sumAssured.setText(policyDetail.sumAssured);
        planName.setText(policyDetail.planName);
        // Plan, term and premium paying term are joined with slashes in one view; plan 814, term
        // 21 and paying term 21 show as 814/21/21.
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

	// Saves the policy layout as a PNG in the cache and opens a share chooser for it
	public void OnClickShare(View view){
		// The capture happens at click time on the main thread, so the image shows whatever the
		// fields hold then, including empty fields if the reply has not yet arrived.
		Bitmap bitmapResult;
		bitmapResult = captureView(contentLayout);

		File file;
		try {
			// The file name is fixed, so each share overwrites the previous image in the app's
			// external cache directory.
			file = new File(getExternalCacheDir(),"excellance"+".png");
			FileOutputStream fOut = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmapResult.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			// Passing false for ownerOnly makes the file readable by everyone, which a receiving
			// app needs when it is handed a plain file URI.
			file.setReadable(true, false);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// From Android 7.0 (API 24), handing another app a file URI throws
			// FileUriExposedException. Newer releases therefore get a content URI from
			// FileProvider under the given authority, which must match a provider declared for
			// this app.
			Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this,
					getPackageName() + ".provider",
					file) : Uri.fromFile(file);

			intent.putExtra(Intent.EXTRA_STREAM, photoURI);
			intent.setType("image/png");
			// The chooser lets the user pick the receiving app; any failure while writing or
			// sharing the file is only logged.
			startActivity(Intent.createChooser(intent, "Share image via"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {						
		// After the default back handling, the member's policy list is started again with the
		// agent and member records under agentid and memberInfo, the keys it reads.
		super.onBackPressed();
		Bundle bundle = new Bundle();
		bundle.putSerializable("agentid", agentInfo);
		bundle.putSerializable("memberInfo", memberInfo);
		Intent intent = new Intent(getApplicationContext(), AgentMemberPolicies.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		// Applied after finish so the closing screen slides out to the right instead of using the
		// default animation.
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
		menuInflater.inflate(R.menu.share_menu, menu);
		// Only the photo and text colour items are hidden, so share stays available on this
		// screen.
		menu.findItem(R.id.addphoto).setVisible(false);
		menu.findItem(R.id.textcolor).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			// Share returns true at once, consuming the event without reaching the superclass.
			case R.id.share:
				OnClickShare(contentLayout);
				return true;
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.homemenu:
				// Going home clears the task and starts GeneralInfo fresh, carrying only the agent
				// record under agentid.
				Intent intent = new Intent(getApplicationContext(), GeneralInfo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("agentid", agentInfo);
				startActivity(intent.putExtras(bundle));
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
					
				break;			
			case R.id.logout:
					// Menu is the activity class in this package, not android.view.Menu, which is
					// why onCreateOptionsMenu spells out the framework type; logout starts it with
					// no extras after clearing the task.
					Intent logoutIntent = new Intent(getApplicationContext(), Menu.class);
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(logoutIntent);
					finish();
					overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
					break;
		}
		// Cases that break rather than return still fall through to the superclass result.
		return super.onOptionsItemSelected(item); 
	}
	

}
