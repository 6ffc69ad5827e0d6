/*
 * Downloads one agency's policies from the web service and lists them. onCreate reads the agency,
 * the agent and the option from the intent and posts them to endpoint(). On reply, policies()
 * turns the JSON into rows and row() turns each row into a line of text. endpoint(), policies()
 * and row() are package-private and overridable, so a subclass can change the service and the
 * reply shape while keeping this request and display flow. The count line and the list stay empty
 * until a reply with status 1 arrives.
 */
package com.briraria.test;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.AgentListResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Online download for one agency, with its portal login (agencyInfo): option "1" the agency's
 * new business, "2" its premium (FUP) updates. Shows how many policies came and lists them.
 */
public class NewBusiness extends AppCompatActivity {
    AgentListResponse.AgentInfo agency;
    AgentData.AgentContext agent;
    /**
     * Defaults to "1" when the intent has none; only "2" changes how rows are shown.
     */
    String option;
    TextView countView;
    ArrayAdapter<String> adapter;
    ProgressDialog progressDialog;

    /** The endpoint and what its reply holds: the policies, or null with the message shown. */
    String endpoint() {
        return "lic_online_download";
    }

    ArrayList<Object> policies(String json) {
        PolicySearchResponse reply = new Gson().fromJson(json, PolicySearchResponse.class);
        // A null reply, which Gson gives for an empty body, or any status other than 1 yields
        // null; the caller reports that as a failed agency login.
        return reply == null || reply.status != 1 ? null : reply.policySearch;
    }

    /** One row: policy number, holder and the date or number the download is about. */
    String row(Map<?, ?> policy) {
        // Gson binds untyped JSON objects as maps, so each policy is read by field name, and a
        // missing field prints as "null". Example: with option "2", the first line shows the
        // number and holder and the second shows "FUP: " followed by the FUP date.
        return policy.get("lic_policy_no") + " - " + policy.get("full_name") + "\n"
                + ("2".equals(option) ? "FUP: " + policy.get("lic_policy_fup_date") : "DOC: " + policy.get("lic_policy_doc"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lic_member_policies);
        Bundle extras = getIntent().getExtras();
        agency = (AgentListResponse.AgentInfo) extras.getSerializable("agencyInfo");
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        option = extras.getString("option", "1");
        setTitle(agency.agentName);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        countView = (TextView) findViewById(R.id.txtTitle);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lstmember)).setAdapter(adapter);

        // Shown before the post and dismissed in onFinish, which runs after both success and
        // failure.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        params.put("agentid", agent.agentid);
        params.put("agency_code", agency.agencyCode);
        params.put("agency_password", agency.agencyPassword);
        params.put("dob", agency.dob);
        params.put("option", option);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getString(R.string.webservice) + endpoint(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    ArrayList<Object> rows = policies(new String(responseBody, "UTF-8"));
                    if (rows == null) {
                        Toast.makeText(NewBusiness.this, "Agency login failed.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The count is set before the rows are added; both come from the same list, so
                    // they agree.
                    countView.setText(rows.size() + " policies");
                    for (Object policy : rows) {
                        adapter.add(row((Map<?, ?>) policy));
                    }
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    // A reply that is not JSON gets the same failure toast as a network error.
                    onFailure(statusCode, headers, responseBody, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(NewBusiness.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as Back, which finishes this screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
