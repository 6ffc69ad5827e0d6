package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.PolicyAdapter;
import app.model.PolicyResponse2;
import app.core.util.AlertHelper;
import app.core.util.NetworkChecker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * Finds the agent's LIC policies by policy number (AgentSearchPolicyHolder searches by name); a
 * tapped policy opens AgentLicPoliciesSearchView.
 */
public class AgentSearchPolicyNumber extends AppCompatActivity {
	EditText searchEdit;
	ListView policyList;
	ProgressDialog progressDialog;
	PolicyAdapter adapter;
	AgentData.AgentContext agentInfo;

	private void searchPolicies()
	{
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		RequestParams rParam = new RequestParams();
		rParam.put("agentid", agentInfo.agentid);
		rParam.put("search_text", searchEdit.getText().toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)+"agent_lic_policy_no_search", rParam, new PolicySearchHandler());
	}

	private class PolicySearchHandler extends AsyncHttpResponseHandler
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				Type listtype = new TypeToken<PolicyResponse2>() {}.getType();
				PolicyResponse2 policies = new Gson().fromJson(new String(responseBody, "UTF-8"), listtype);
				if(policies != null)
				{
					if(policies.success == 1)
					{
						adapter.addItems(policies.data);
					}
					else
					{
						Toast.makeText(AgentSearchPolicyNumber.this, policies.message.title, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lic_member_search);
		setTitle("Search Policy By Policy No");
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		searchEdit = (EditText) findViewById(R.id.edtSearch);
		policyList = (ListView) findViewById(R.id.lstmember);
		agentInfo = (AgentData.AgentContext) getIntent().getExtras().getSerializable("agentid");
		adapter = new PolicyAdapter(this);
		policyList.setAdapter(adapter);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchEdit.getText().toString().length() == 0)
				{
					searchEdit.setError("Please enter policy no.");
					searchEdit.requestFocus();
				}
				else if(new NetworkChecker().isConnected(AgentSearchPolicyNumber.this))
				{
					searchEdit.setError(null);
					adapter.clearItems();
					searchPolicies();
				}
				else
				{
					new AlertHelper().showAlert(AgentSearchPolicyNumber.this, "Excellence App", "No internet found!!!", true);
				}
			}
		});
		policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("policyInfo", adapter.getItem(position));
				mBundle.putSerializable("agentid", agentInfo);
				Intent intent = new Intent(AgentSearchPolicyNumber.this, AgentLicPoliciesSearchView.class);
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
