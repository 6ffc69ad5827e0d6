package com.briraria.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AgentGroupPage;
import app.model.DuesResponse;

import com.google.gson.Gson;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * A group's comprehensive chart (comp_chart "1") or premium calendar ("2"): the group is found
 * as in AgentCustomerSearch, and a tapped group's page, made by the web service from its
 * policies, is shown in the lic_member_comprehensive_chart WebView.
 */
public class AgentLicGroupSearch extends AgentCustomerSearch {
	String compChart;
	ProgressDialog chartDialog;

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

	private void showChart(final AgentGroupPage.GroupInfo group) {
		chartDialog = ProgressDialog.show(this, "", "Please wait...");
		RequestParams params = new RequestParams();
		params.put("agentid", agentId);
		params.put("group_code", group.groupName);
		params.put("comp_chart", compChart);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post(getString(R.string.webservice) + "lic_group_chart", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					DuesResponse chart = new Gson().fromJson(new String(responseBody, "UTF-8"), DuesResponse.class);
					if (chart != null && chart.success == 1) {
						setContentView(R.layout.lic_member_comprehensive_chart);
						((TextView) findViewById(R.id.txtclientname)).setText(group.groupName + "-" + group.groupCName);
						((WebView) findViewById(R.id.webcontent)).loadDataWithBaseURL(null, chart.htmlData, "text/html", "UTF-8", null);
					} else if (chart != null) {
						Toast.makeText(AgentLicGroupSearch.this, chart.messageDetail.title, Toast.LENGTH_SHORT).show();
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
				if (chartDialog != null && chartDialog.isShowing())
					chartDialog.dismiss();
			}
		});
	}
}
