/*
 * Shows one insurance policy's details for an agent and lets the visible screen be shared as an
 * image. onCreate reads the policy and agent records from the launching intent's extras and fills
 * in the client name. When a connection is found, fetchPolicy posts the agent, customer and policy
 * ids to the web service. PolicyDetailHandler parses the JSON reply into the response field and,
 * on success code 1, passes its data to showPolicy, which binds each value to a TextView. The
 * share menu item renders shareContainer into a PNG in the external cache directory and offers it
 * through a send chooser.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.model.AgentData;
import app.model.PolicyDetailResponse;
import app.model.PolicyPayload;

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

public class AgentLicPolicyRegisterView extends AppCompatActivity {

	/**
	 * Display fields; all except clientName are looked up in showPolicy, so they stay null until a
	 * successful reply has been shown.
	 */
	TextView groupName, clientName, policyNo, policyDoc, sumAssured, planName, termPpt, mode, nominees, status, fup, premium, surrValue, loan, bonus, maturity, returnAmount, riskCover;
	PolicyPayload.PolicyInfo policyInfo;
	LinearLayout shareContainer;
	ProgressDialog progress;
	boolean loading;
	Boolean connected = false;
	/**
	 * Last parsed reply, held on the activity so the inner handler can read its success code, data
	 * and message.
	 */
	PolicyDetailResponse response;
	AgentData.AgentContext agentInfo;
	/**
	 * String forms of the ids taken from the extras in onCreate and sent as request parameters.
	 */
	String agentId, customerId, policyId;
	Bundle extras;


	// Renders the view into a bitmap, on white when it has no background
	private Bitmap captureView(View v) {
		// The bitmap takes the view's current laid-out size, so this must run after layout; a
		// width or height of zero makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Drawable bgDrawable = v.getBackground();
		// The background is painted before the view itself so that transparent areas of the view
		// come out filled in the PNG rather than clear.
		if (bgDrawable != null)
			bgDrawable.draw(c);
		else
			c.drawColor(Color.WHITE);
		v.draw(c);
		return b;
	}

	private void fetchPolicy() {
		progress = null;
		// The dialog is dismissed in PolicyDetailHandler.onFinish, which runs after either success
		// or failure.
		progress = ProgressDialog.show(this, "", "Please wait...");

		RequestParams params = new RequestParams();
		params.put("agentid", agentId);
		params.put("lic_cid", customerId);
		params.put("lic_policy_id", policyId);

		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds, so 60000 gives the server up to one minute.
		client.setTimeout(60000);
		// The endpoint is the base address from the webservice string resource with the action
		// name appended; the reply is delivered to PolicyDetailHandler.
		client.post(getResources().getString(R.string.webservice) + "agent_lic_policy_view", params, new PolicyDetailHandler());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lic_policy_register_view);
		setTitle("Policy Detail");
		clientName = (TextView) this.findViewById(R.id.txtclientname);
		shareContainer = (LinearLayout) findViewById(R.id.idForSaveView);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// The launcher must supply both "policyInfo" and "agentid" as serializable extras; their
		// ids are turned into strings before use.
		extras = getIntent().getExtras();

		policyInfo = (PolicyPayload.PolicyInfo) extras.getSerializable("policyInfo");
		policyId = policyInfo.policyId.toString();
		agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agentInfo.agentid.toString();
		customerId = policyInfo.customerId.toString();
		clientName.setText(policyInfo.fullName);
		NetworkChecker checkInternet = new NetworkChecker();
		connected = checkInternet.isConnected(this);
		// Without a connection no request is made, so only the client name is shown beneath the
		// alert.
		if (connected) {
			fetchPolicy();
		}
		else {
			AlertHelper checkInternetAlert = new AlertHelper();
			checkInternetAlert.showAlert(this, "Excellence App", "No internet found!!!", true);
		}
	}

	/**
	 * Called from the handler only after a success code of 1, which is why the views are looked up
	 * here rather than in onCreate.
	 */
	public void showPolicy(PolicyDetailResponse.PolicyDetail response) {
		groupName = (TextView) this.findViewById(R.id.txtgroup_name);
		policyNo = (TextView) this.findViewById(R.id.txtpolicy_no);
		policyDoc = (TextView) this.findViewById(R.id.txtpolicy_doc);
		sumAssured = (TextView) this.findViewById(R.id.txtpolicy_sum_assured);
		planName = (TextView) this.findViewById(R.id.txtplan_name);
		termPpt = (TextView) this.findViewById(R.id.txtpolicy_term_plan_ppt);
		mode = (TextView) this.findViewById(R.id.txtpolicy_mode);
		status = (TextView) this.findViewById(R.id.txtpolicy_status);
		premium = (TextView) this.findViewById(R.id.txtpolicy_premium);
		fup = (TextView) this.findViewById(R.id.txtlic_policy_fup);
		nominees = (TextView) this.findViewById(R.id.txtpolicy_nominees_name);
		surrValue = (TextView) this.findViewById(R.id.txtpolicy_surr_value);
		loan = (TextView) this.findViewById(R.id.txtpolicy_loan);
		bonus = (TextView) this.findViewById(R.id.txtpolicy_bonus);
		maturity = (TextView) this.findViewById(R.id.txtpolicy_maturity);
		maturity = (TextView) this.findViewById(R.id.txtpolicy_maturity);
		riskCover = (TextView) this.findViewById(R.id.txtlic_policy_risk_cover);
		returnAmount = (TextView) this.findViewById(R.id.txtlic_policy_return_amount);

		policyNo.setText(response.policyNo);
		groupName.setText(response.groupHeadNameId.toString());
		policyDoc.setText(response.policyDoc);
		sumAssured.setText(response.sumAssured);
		planName.setText(response.planName);
		// Joins three values with slashes; for example term 20, plan 814 and paying term 16 show
		// as "20/814/16".
		termPpt.setText(response.term + "/" + response.plan + "/" + response.premiumPayingTerm);
		mode.setText(response.mode);
		status.setText(response.status);
		premium.setText(response.premium);
		fup.setText(response.followUpDate);
		nominees.setText(response.nomineesName);
		surrValue.setText(response.surrenderValue);
		loan.setText(response.loanAvailable);
		bonus.setText(response.bonus);
		maturity.setText(response.maturityDate);
		riskCover.setText(response.riskCover);
		returnAmount.setText(response.returnAmount);
	}

	private class PolicyDetailHandler extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			loading = false;
			String json;
			try {
				json = new String(response, "UTF-8");
				Type listType = new TypeToken<PolicyDetailResponse>() {
				}.getType();
				// Gson maps the whole body onto PolicyDetailResponse; a malformed body throws
				// JsonSyntaxException, caught below.
				AgentLicPolicyRegisterView.this.response = new Gson().fromJson(json, listType);
				// An empty body parses to null, in which case nothing is shown and no message
				// appears.
				if (AgentLicPolicyRegisterView.this.response != null) {
					if (AgentLicPolicyRegisterView.this.response.success == 1) {
						showPolicy(AgentLicPolicyRegisterView.this.response.data);
					}
					else {
						// Any success code other than 1 shows the server's message title as a
						// short toast instead of details.
						Toast.makeText(AgentLicPolicyRegisterView.this, AgentLicPolicyRegisterView.this.response.message.title, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// Decoding and parse errors are routed to onFailure so the user sees the same
				// generic toast as for a network error.
				onFailure(statusCode, headers, response, e);
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Toast.makeText(AgentLicPolicyRegisterView.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFinish() {
			super.onFinish();

			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	/**
	 * Also called from the share menu item; the view argument is not used, since the image always
	 * comes from shareContainer.
	 */
	public void OnClickShare(View view) {
		Bitmap icon = captureView(shareContainer);
		try {

			// The fixed file name means each share overwrites the previous image.
			File file = new File(this.getExternalCacheDir(), "excellance.png");
			FileOutputStream fOut = new FileOutputStream(file);
			// The quality value is ignored for PNG, which is lossless.
			icon.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			file.setReadable(true, false);
			final Intent intent = new Intent(Intent.ACTION_SEND);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;
			// From Android N, file URIs may not be handed to other apps, so a content URI is
			// obtained from the FileProvider whose authority is "com.briraria.provider".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(this, "com.briraria.provider", file);

			}
			else {
				uri = Uri.fromFile(file);
			}

			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/png");
			startActivity(Intent.createChooser(intent, "Share image via"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When Menu.homeOrLogout reports that it handled the item, the event is consumed and
		// nothing else runs.
		if (Menu.homeOrLogout(this, item, agentInfo)) {
			return true;
		}
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home: {
				onBackPressed();
				return super.onOptionsItemSelected(item);
			}
			case R.id.share:

				OnClickShare(shareContainer);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		// The shared menu resource also contains add-photo and text-colour items, which this
		// screen hides so only sharing remains.
		menu.findItem(R.id.addphoto).setVisible(false);
		menu.findItem(R.id.textcolor).setVisible(false);

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
