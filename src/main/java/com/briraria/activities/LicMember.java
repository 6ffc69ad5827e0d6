package com.briraria.activities;

import android.app.ProgressDialog;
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
 * The customer's family members; a tapped member opens LicMemberPolicies with the member under
 * "memberInfo" and the group under "group".
 */
public class LicMember extends AppCompatActivity {
	ListView memberList;
	ProgressDialog progressDialog;
	OptionAdapter memberAdapter;
	AgentGroupInfo.AgentGroup groupInfo;

	private void fetchMembers()
	{
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		RequestParams rParam = new RequestParams();
		rParam.put("group_name", groupInfo.groupName);
		rParam.put("agent_id", groupInfo.agentId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)+"client_members", rParam, new MemberListHandler());
	}

	private class MemberListHandler extends AsyncHttpResponseHandler
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				Type listtype = new TypeToken<MemberList>() {}.getType();
				MemberList members = new Gson().fromJson(new String(responseBody, "UTF-8"), listtype);
				if(members != null)
				{
					if(members.success == 1)
					{
						memberAdapter.setItems(members.data);
					}
					else
					{
						Toast.makeText(LicMember.this, members.message.title, Toast.LENGTH_SHORT).show();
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
				finish();
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
	}

	@Override
	public void onBackPressed() {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("group", groupInfo);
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
