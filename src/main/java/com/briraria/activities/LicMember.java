/*
 * Lists the family members of a customer's group, fetched once per opening when a network
 * connection is found. The group from the intent supplies the request's group name and agent id,
 * and it is passed on to every screen this one opens. A tapped row opens that member's policies.
 * Back or the up arrow restarts the customer menu, because that menu finished itself when it
 * opened this screen.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;
import app.model.MemberList;
import app.model.OptionAdapter;
import app.core.util.AlertHelper;
import app.core.util.NetworkChecker;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * The customer's family members; a tapped member opens LicMemberPolicies with the member under
 * "memberInfo" and the group under "group".
 */
public class LicMember extends AppCompatActivity {
	ListView memberList;
	OptionAdapter memberAdapter;
	AgentGroupInfo.AgentGroup groupInfo;

	private void fetchMembers()
	{
		RequestParams rParam = new RequestParams();
		rParam.put("group_name", groupInfo.groupName);
		rParam.put("agent_id", groupInfo.agentId);
		new ServiceCall<MemberList>(this, "client_members", rParam, MemberList.class) {
			@Override
			protected void onReply(MemberList members) {
				if(members.success == 1)
				{
					// setItems puts the reply's whole list into the adapter.
					memberAdapter.setItems(members.data);
				}
				else
				{
					Toast.makeText(LicMember.this, members.message.title, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lic_member);
		setTitle("Family Members");
		memberList = (ListView) findViewById(R.id.lstmember);
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		groupInfo = (AgentGroupInfo.AgentGroup) getIntent().getExtras().getSerializable("group");
		memberAdapter = new OptionAdapter(this);
		memberList.setAdapter(memberAdapter);
		if(new NetworkChecker().isConnected(this))
		{
			fetchMembers();
		}
		else
		{
			// Without a connection nothing is requested, and the list stays empty.
			new AlertHelper().showAlert(this, "Excellence App", "No internet found!!!", true);
		}
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("memberInfo", memberAdapter.getItem(position));
				mBundle.putSerializable("group", groupInfo);
				Intent intent = new Intent(LicMember.this, LicMemberPolicies.class);
				intent.putExtras(mBundle);
				startActivity(intent);
				// finish() drops this list, so it is rebuilt, with a new fetch, whenever it is
				// opened again.
				finish();
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
	}

	@Override
	public void onBackPressed() {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("group", groupInfo);
		// ClientLicGicMenu reads "group" in onCreate, so the group has to be passed back here.
		Intent intent = new Intent(getApplicationContext(), ClientLicGicMenu.class);
		intent.putExtras(mBundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
