package com.briraria.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AgentGroupPage;
import app.model.DuesResponse;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * A group's comprehensive chart (comp_chart "1") or premium calendar ("2"): the group is found
 * as in AgentCustomerSearch, and a tapped group's page, made by the web service from its
 * policies, is shown in the lic_member_comprehensive_chart WebView.
 */
public class AgentLicGroupSearch extends AgentCustomerSearch {
	String compChart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		compChart = getIntent().getExtras().getString("comp_chart", "1");
		setTitle("2".equals(compChart) ? "Premium Calender" : "Comprehensive Chart");
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
				showChart(adapter.getItem(position));
			}
		});
	}

	/** Back returns to the LIC menu still below, where a customer search opens the agent's home. */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	private void showChart(final AgentGroupPage.GroupInfo group) {
		RequestParams params = new RequestParams();
		params.put("agentid", agentId);
		params.put("group_code", group.groupName);
		params.put("comp_chart", compChart);
		new ServiceCall<DuesResponse>(this, "lic_group_chart", params, DuesResponse.class) {
			@Override
			protected void onReply(DuesResponse chart) {
				if (chart.success == 1) {
					setContentView(R.layout.lic_member_comprehensive_chart);
					((TextView) findViewById(R.id.txtclientname)).setText(group.groupName + "-" + group.groupCName);
					((WebView) findViewById(R.id.webcontent)).loadDataWithBaseURL(null, chart.htmlData, "text/html", "UTF-8", null);
				} else {
					Toast.makeText(AgentLicGroupSearch.this, chart.messageDetail.title, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
