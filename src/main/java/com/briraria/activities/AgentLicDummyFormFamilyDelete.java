/*
 * Deletes one family member of a dummy form as soon as the screen opens, with no user input.
 * onCreate reads the agent, the form id and the member id from the intent extras, and only a
 * non-empty member id starts the request. deleteMember shows a progress dialog and posts both ids,
 * and DeleteResponseHandler parses the JSON reply. When success is 1 the handler opens the family
 * list for the same agent and form and closes this screen; otherwise it shows the server's
 * message. onFinish dismisses the dialog after either outcome.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData.AgentContext;
import app.model.MessageResponse;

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

public class AgentLicDummyFormFamilyDelete extends AppCompatActivity {



	/**
	 * Read from the "agentid" extra and passed on unchanged to the family list screen.
	 */
	AgentContext agent;
	Bundle extras;
	/**
	 * The server gets dfId as "clientid" and the list screen gets it as "dfid"; familyMemberId is
	 * sent as "fmid".
	 */
	String dfId;String familyMemberId;
	// Progress Dialog
	ProgressDialog progressDialog;
	boolean loading;


	MessageResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agent_dummy_form_delete);

		if (getSupportActionBar() != null) {
			// Enable action bar back navigation
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		extras = getIntent().getExtras();
		// The intent must carry extras with an AgentContext under "agentid", because the cast and
		// the agentid dereference below assume both exist.
		agent = (AgentContext) extras.getSerializable("agentid");
		String aId = agent.agentid.toString();
		dfId = extras.getString("dfid");
		familyMemberId=extras.getString("fmid");
		// With a null or empty "fmid" no request is sent and the screen only shows its layout.
		if (familyMemberId != null && !familyMemberId.isEmpty()) {
			deleteMember();
		}
	}

	private void deleteMember() {

		progressDialog = null;
		// The dialog opened here stays up until onFinish dismisses it.
		progressDialog = ProgressDialog
				.show(AgentLicDummyFormFamilyDelete.this, "", "Please wait...");

		RequestParams params = new RequestParams();
		params.put("clientid", dfId);
		params.put("fmid", familyMemberId);


		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is in milliseconds, so 60000 waits up to 60 seconds.
		client.setTimeout(60000);
		// The endpoint name is appended to the base URL resource with no separator added.
		client.post(getResources().getString(R.string.webservice)
				+ "dummy_form_family_member_delete", params,
				new DeleteResponseHandler());
	}

	private class DeleteResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  byte[] responseBody) {
			loading = false;

			String respstr;

			try {
				// A body that isn't a MessageResponse object makes Gson throw; that is caught and
				// reported as a failure.
				respstr = new String(responseBody, "UTF-8");

				Type responseType = new TypeToken<MessageResponse>() {
				}.getType();
				response = new Gson().fromJson(respstr,
						responseType);
				// Gson returns null for an empty body, and in that case only the dialog closes.
				if (response != null) {
					if (response.success == 1) {
						Toast.makeText(AgentLicDummyFormFamilyDelete.this, response.message.title,
								Toast.LENGTH_SHORT).show();

						Bundle param = new Bundle();

						param.putSerializable("agentid", agent);
						param.putString("dfid", dfId);
						Intent intent = new Intent(AgentLicDummyFormFamilyDelete.this,
								AgentLicDummyFormFamilyList.class);
						intent.putExtras(param);

						startActivity(intent);
						// Finishing removes this screen from the back stack, so going back from
						// the list does not send the delete again.
						finish();
						// This call comes right after finish so the closing uses the
						// slide-from-left animation.
						AgentLicDummyFormFamilyDelete.this.overridePendingTransition(
								R.anim.slide_from_left,
								R.anim.slide_to_right);
					} else {
						Toast.makeText(AgentLicDummyFormFamilyDelete.this,
								response.message.title,
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// A body that cannot be decoded gets the same generic toast as a network failure.
				onFailure(statusCode, headers, responseBody, e);
				e.printStackTrace();
			}

		}

		/**
		 * HTTP or network failures are reported in a toast and the screen stays open.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {
			Toast.makeText(AgentLicDummyFormFamilyDelete.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFinish() {
			super.onFinish();

			// The library calls onFinish after success and after failure, so the dialog is
			// dismissed either way.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// The home arrow behaves like the back key.
				this.onBackPressed();
				return super.onOptionsItemSelected(item);
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
