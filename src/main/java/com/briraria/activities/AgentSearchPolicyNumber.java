/*
 * A tap on Search checks the field and the network, clears the old results, and then
 * searchPolicies posts the agent and the typed number and appends the reply's policies to
 * PolicyAdapter. The agent context from the intent serves both the request and the detail screen,
 * which opens on a row tap while this screen stays underneath.
 */
package com.briraria.activities;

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

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * Finds the agent's LIC policies by policy number (AgentSearchPolicyHolder searches by name); a
 * tapped policy opens AgentLicPoliciesSearchView.
 */
public class AgentSearchPolicyNumber extends AppCompatActivity {
	EditText searchEdit;
	ListView policyList;
	PolicyAdapter adapter;
	AgentData.AgentContext agentInfo;

	/**
	 * Reads the field when the request is sent; the text goes as typed, with no trimming.
	 */
	private void searchPolicies()
	{
		RequestParams rParam = new RequestParams();
		rParam.put("agentid", agentInfo.agentid);
		rParam.put("search_text", searchEdit.getText().toString());
		new ServiceCall<PolicyResponse2>(this, "agent_lic_policy_no_search", rParam, PolicyResponse2.class) {
			@Override
			protected void onReply(PolicyResponse2 policies) {
				// Only success 1 adds rows; any other value shows the service's message title as a
				// toast.
				if(policies.success == 1)
				{
					adapter.addItems(policies.data);
				}
				else
				{
					Toast.makeText(AgentSearchPolicyNumber.this, policies.message.title, Toast.LENGTH_SHORT).show();
				}
			}
		};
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
				// Only empty text is stopped here; any other text, even spaces alone, is sent.
				if(searchEdit.getText().toString().length() == 0)
				{
					searchEdit.setError("Please enter policy no.");
					searchEdit.requestFocus();
				}
				else if(new NetworkChecker().isConnected(AgentSearchPolicyNumber.this))
				{
					searchEdit.setError(null);
					// Old results are cleared before the request, so a failed search leaves the
					// list empty rather than showing the previous results.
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
				// This screen is not finished, so Back from the detail view returns to these
				// results.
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
