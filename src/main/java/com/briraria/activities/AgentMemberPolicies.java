/*
 * onCreate reads the member and agent from the intent, binds an empty adapter to the list and, if
 * a network is found, asks the web service for the member's policies. fetchPolicies then fills the
 * adapter from the reply. Tapping a row passes the same member and agent on with the tapped
 * policy, then closes this screen.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.ConfigOptionAdapter;
import app.model.MemberList;
import app.model.PolicyListResponse;
import app.core.util.AlertHelper;
import app.core.util.NetworkChecker;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * One member's LIC policies on the agent's side (LicMemberPolicies is the customer's twin); a
 * tapped policy opens AgentLicPoliciesView with the member, the policy and the agent.
 */
public class AgentMemberPolicies extends AppCompatActivity {
	ListView policyList;
	ConfigOptionAdapter policyAdapter;
	/**
	 * Both are set from the intent extras in onCreate, before any request or row tap reads them.
	 */
	MemberList.MemberInfo memberInfo;
	AgentData.AgentContext agentInfo;

	/**
	 * Sends agentid and the member's cid; on success 1 the policies are appended to the adapter,
	 * otherwise the service's message title is shown as a toast.
	 */
	private void fetchPolicies()
	{
		RequestParams rParam = new RequestParams();
		rParam.put("agentid", agentInfo.agentid);
		rParam.put("cid", memberInfo.cid);
		new ServiceCall<PolicyListResponse>(this, "agent_lic_member_policies", rParam, PolicyListResponse.class) {
			@Override
			protected void onReply(PolicyListResponse policies) {
				if(policies.success == 1)
				{
					policyAdapter.addItems(policies.data);
				}
				else
				{
					Toast.makeText(AgentMemberPolicies.this, policies.message.title, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lic_member_policies);
		setTitle("Member Policy List");
		policyList = (ListView) findViewById(R.id.lstmember);
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		Bundle extras = getIntent().getExtras();
		memberInfo = (MemberList.MemberInfo) extras.getSerializable("memberInfo");
		agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
		((TextView) findViewById(R.id.txtTitle)).setText(memberInfo.fullName);
		policyAdapter = new ConfigOptionAdapter(this);
		policyList.setAdapter(policyAdapter);
		// Without a connection no request is made and the list stays empty; the alert can be
		// dismissed.
		if(new NetworkChecker().isConnected(this))
		{
			fetchPolicies();
		}
		else
		{
			new AlertHelper().showAlert(this, "Excellence App", "No internet found!!!", true);
		}
		policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("memberInfo", memberInfo);
				// The item at the tapped position goes as policyInfo, next to the member and agent
				// the detail screen needs.
				mBundle.putSerializable("policyInfo", policyAdapter.getItem(position));
				mBundle.putSerializable("agentid", agentInfo);
				Intent intent = new Intent(AgentMemberPolicies.this, AgentLicPoliciesView.class);
				intent.putExtras(mBundle);
				startActivity(intent);
				// This screen is finished, so Back from the policy view skips over it.
				finish();
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's Up arrow acts as Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
