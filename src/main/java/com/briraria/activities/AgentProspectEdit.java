/*
 * Shows a form for a prospect of the agent passed in the launching intent, pre-filled when a
 * prospect is also passed, and posts its fields to the web service's prospect-add endpoint.
 * onCreate reads the extras into agent, agentId and prospectId and wires the submit button. The
 * click handler checks the cached network flag and the required fields in order, then calls
 * submitProspect, whose reply is handled by SubmitHandler. On a success code the screen returns to
 * AgentProspectSearch, carrying the same agent object. The progressDialog field is shared:
 * submitProspect shows it and the handler's onFinish dismisses it.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.ProspectListResponse;
import app.model.StatusResponse;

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

public class AgentProspectEdit extends AppCompatActivity
{
	/**
	 * Form fields bound in onCreate; their texts become the request parameters in submitProspect.
	 */
	EditText prospectName, prospectMobile, prospectEmail, prospectAddress, prospectOfficeAddress, prospectCity, prospectState, referrerName, referrerMobile;
	Button submitButton;

	ProgressDialog progressDialog;
	StatusResponse response;
	Bundle intentExtras;

	/**
	 * Agent and prospect come from the intent extras, and agentId and prospectId hold their ids as
	 * strings; prospectId is only set when a prospect was passed.
	 */
	AgentData.AgentContext agent;
	ProspectListResponse.Prospect prospect;
	String agentId, prospectId;

	/**
	 * Set in onCreate and again by the submit button, which checks the connection on each tap.
	 */
	Boolean networkAvailable = false;
	boolean requestInProgress;

	/**
	 * Shows a blocking progress dialog and posts every form field plus agentid and pros_id; the
	 * dialog is kept in the field so SubmitHandler.onFinish can dismiss it once the request ends,
	 * however it ends.
	 */
	private void submitProspect()
	{
		progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", "Please wait...");

		RequestParams params = new RequestParams();
		params.put("pros_name", prospectName.getText().toString());
		params.put("pros_mobile", prospectMobile.getText().toString());
		params.put("pros_emailid", prospectEmail.getText().toString());
		params.put("pros_city", prospectCity.getText().toString());
		params.put("pros_state", prospectState.getText().toString());
		params.put("pros_address", prospectAddress.getText().toString());
		params.put("pros_refby", referrerName.getText().toString());
		params.put("pros_refby_mobile", referrerMobile.getText().toString());
		params.put("pros_address", prospectAddress.getText().toString());
		params.put("pros_address_office", prospectOfficeAddress.getText().toString());
		params.put("agentid", agentId);
		params.put("pros_id", prospectId);

		AsyncHttpClient client = new AsyncHttpClient();
		// 60000 ms, a one-minute timeout for the request.
		client.setTimeout(60000);

		client.post(getResources().getString(R.string.webservice) + "agent_lic_prospect_add", params, new SubmitHandler());
	}

	/**
	 * Finishes this screen and opens the prospect search for the same agent, sliding back to the
	 * left.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		Bundle bundle = new Bundle();
		bundle.putSerializable("agentid", agent);

		Intent intent = new Intent(getApplicationContext(), AgentProspectSearch.class);
		intent.putExtras(bundle);

		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prospect_add);

		prospectName = (EditText) findViewById(R.id.edtProsName);
		prospectMobile = (EditText) findViewById(R.id.edtProsMobile);
		prospectEmail = (EditText) findViewById(R.id.edtProsEmailid);
		prospectAddress = (EditText) findViewById(R.id.edtProsAddress);
		prospectOfficeAddress = (EditText) findViewById(R.id.edtProsAddressoffice);
		prospectCity = (EditText) findViewById(R.id.edtProsCity);
		prospectState = (EditText) findViewById(R.id.edtProsState);
		referrerName = (EditText) findViewById(R.id.edtProsRefby);
		referrerMobile = (EditText) findViewById(R.id.edtProsrefbymobile);
		submitButton = (Button) findViewById(R.id.btnSubmit);

		setTitle("Add New Prospect");
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		// The extras must hold the agent under the key "agentid"; the prospect under "prospect" is
		// optional and decides between an empty form and a pre-filled one.
		intentExtras = getIntent().getExtras();
		agent = (AgentData.AgentContext) intentExtras.getSerializable("agentid");
		agentId = agent.agentid.toString();

		prospect = (ProspectListResponse.Prospect) intentExtras.getSerializable("prospect");
		// Edit mode copies each stored value into its field, so a submit sends those values back
		// together with the prospect's id.
		if (prospect != null)
		{
			prospectId = prospect.prosId.toString();
			prospectName.setText(prospect.prosName.toString());
			prospectMobile.setText(prospect.prosMobile.toString());
			prospectEmail.setText(prospect.prosEmailId.toString());
			prospectAddress.setText(prospect.prosAddress.toString());
			prospectOfficeAddress.setText(prospect.prosAddressOffice.toString());
			prospectCity.setText(prospect.prosCity.toString());
			prospectState.setText(prospect.prosState.toString());
			referrerName.setText(prospect.prosRefBy.toString());
			referrerMobile.setText(prospect.prosRefByMobile.toString());
		}

		NetworkChecker networkStatus = new NetworkChecker();
		networkAvailable = networkStatus.isConnected(AgentProspectEdit.this);

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// the field checked just before the empty one gets its error cleared
				EditText ediFocus = null;
				// Fields are checked top to bottom and only the first empty one is flagged: with
				// the name filled and the mobile empty, only the mobile field gets the error and
				// focus, and submitProspect is not called. The office address and referrer mobile
				// are not checked.
				networkAvailable = new NetworkChecker().isConnected(AgentProspectEdit.this);
				if (networkAvailable)
				{
					if (prospectName.getText().toString().length() == 0)
					{
						prospectName.setError("Please enter name.");
						prospectName.requestFocus();
					}
					else if (prospectMobile.getText().toString().length() == 0)
					{
						prospectMobile.setError("Please enter mobile no.");
						prospectMobile.requestFocus();

						ediFocus = prospectName;
					}
					else if (prospectEmail.getText().toString().length() == 0)
					{
						prospectEmail.setError("Please enter email id.");
						prospectEmail.requestFocus();

						ediFocus = prospectMobile;
					}
					else if (prospectAddress.getText().toString().length() == 0)
					{
						prospectAddress.setError("Please enter address.");
						prospectAddress.requestFocus();

						ediFocus = prospectEmail;
					}
					else if (prospectCity.getText().toString().length() == 0)
					{
						prospectCity.setError("Please enter city.");
						prospectCity.requestFocus();

						ediFocus = prospectAddress;
					}
					else if (prospectState.getText().toString().length() == 0)
					{
						prospectState.setError("Please enter state.");
						prospectState.requestFocus();

						ediFocus = prospectCity;
					}
					else if (referrerName.getText().toString().length() == 0)
					{
						referrerName.setError("Please enter reference name.");
						referrerName.requestFocus();

						ediFocus = prospectState;
					}
					else
					{
						// Every checked field has text, so there is no error to clear and the
						// request is sent.
						ediFocus = null;
						submitProspect();
					}

					if (ediFocus != null)
					{
						ediFocus.setError(null);
					}
				}
				else
				{
					// Shown instead of sending when there is no connection.
					new AlertHelper().showAlert(AgentProspectEdit.this, "Excellence App", "No internet found!!!", Boolean.TRUE);
				}
			}
		});
	}

	/**
	 * The up arrow behaves like back. Home and logout start a fresh task, because the clear flags
	 * drop the existing back stack, with GeneralInfo or Menu; only the home screen receives the
	 * agent.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return Menu.homeAndLogout(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent = null;

		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.homemenu:
				intent = new Intent(getApplicationContext(), GeneralInfo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Bundle bundle = new Bundle();
				bundle.putSerializable("agentid", agent);
				intent.putExtras(bundle);
				break;
			case R.id.logout:
				intent = new Intent(getApplicationContext(), Menu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			default:
				break;
		}

		// Only the home and logout cases set an intent; the up case has already navigated through
		// onBackPressed.
		if (intent != null)
		{
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Receives the reply to the request posted by submitProspect; its callbacks run after that
	 * method has returned.
	 */
	private class SubmitHandler extends AsyncHttpResponseHandler
	{
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
		{
			Toast.makeText(AgentProspectEdit.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Runs after success and failure alike, so the dialog is dismissed whichever way the
		 * request ends.
		 */
		@Override
		public void onFinish()
		{
			super.onFinish();
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}

		/**
		 * Decodes the body as UTF-8 JSON into a StatusResponse. A success code of 1 shows the
		 * server message and returns to the prospect search for this agent. Any other code shows
		 * the message and leaves the form open for correction. A body that parses to null does
		 * nothing.
		 */
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] responseBytes)
		{
			String resp = "";
			requestInProgress = false;

			try
			{
				resp = new String(responseBytes, "UTF-8");
				Type type = new TypeToken<StatusResponse>(){}.getType();
				response = (StatusResponse) new Gson().fromJson(resp, type);

				if (response != null)
				{
					if (response.success == 1)
					{
						Toast.makeText(AgentProspectEdit.this, response.message.title, Toast.LENGTH_SHORT).show();

						Bundle bundle = new Bundle();
						bundle.putSerializable("agentid", agent);

						Intent intent = new Intent(AgentProspectEdit.this, AgentProspectSearch.class);
						intent.putExtras(bundle);

						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
					}
					else
					{
						Toast.makeText(AgentProspectEdit.this, response.message.title, Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (UnsupportedEncodingException | JsonSyntaxException e) {
				onFailure(arg0, arg1, responseBytes, e);
				e.printStackTrace();
			}
		}
	}
}
