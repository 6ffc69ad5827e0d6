/*
 * Deletes one previous policy as soon as the screen opens and then returns to the policy list.
 * onCreate reads the agent, dfid and pdid extras and calls deletePolicy only when pdid is set.
 * PolicyDeleteHandler parses the ResultResponse; on success it shows the server message, opens
 * AgentLicDummyFormPolicyList with the agent and client id, and finishes. A refusal from the
 * server or a failed request only shows a toast and leaves this screen open.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import app.model.AgentData;
import app.model.ResultResponse;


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

public class AgentLicDummyFormPolicyDelete extends  androidx.appcompat.app.AppCompatActivity {
    Bundle extras;
    AgentData.AgentContext agentData;
    /**
     * Holds the "dfid" extra; sent to the server as "clientid" and passed back to the list as
     * "dfid".
     */
    String clientId;
    String pdId;
    ResultResponse policyDeleteResponse;
    ProgressDialog progressDialog;
    boolean loading;

    /**
     * Sends just the client and policy ids, with no agentid; the result goes to
     * PolicyDeleteHandler.
     */
    private void deletePolicy()
    {
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams params = new RequestParams();
        params.put("clientid",clientId);
        params.put("pdid",pdId);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, one minute, before the request fails and onFailure runs.
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "dummy_form_previous_policy_delete", params, new PolicyDeleteHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_dummy_form_delete);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        agentData = (AgentData.AgentContext) extras.getSerializable("agentid");
        String agentId = agentData.agentid.toString();
        clientId = extras.getString("dfid");
        pdId = extras.getString("pdid");

        // With no pdid nothing is requested and the screen simply stays open until the user leaves
        // it.
        if(pdId!=null && pdId!="")
        {
            deletePolicy();
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed is not overridden here, so the up arrow just finishes this screen.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PolicyDeleteHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFinish() {

            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            loading = false;
            String s = null;
            try {
                s = new String(response, "UTF-8");

                Type collectionType = new TypeToken<ResultResponse>() {
                }.getType();
                policyDeleteResponse = (new Gson()).fromJson(s, collectionType);

                if (policyDeleteResponse != null) {
                    // A success of 1 returns to the list; any other value shows the server's
                    // message title, which must then be non-null.
                    if (policyDeleteResponse.success == 1) {
                        Toast.makeText(AgentLicDummyFormPolicyDelete.this, policyDeleteResponse.message.title, Toast.LENGTH_SHORT).show();
                        Bundle b = new Bundle();
                        b.putSerializable("agentid", agentData);
                        b.putString("dfid",clientId);
                        Intent intent;
                        intent = new Intent(AgentLicDummyFormPolicyDelete.this, AgentLicDummyFormPolicyList.class);
                        intent.putExtras(b);
                        // Starts the list before finishing, the reverse of the add screen's order;
                        // either way the list ends up on top.
                        AgentLicDummyFormPolicyDelete.this.startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } else {
                        Toast.makeText(AgentLicDummyFormPolicyDelete.this, policyDeleteResponse.message.title, Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // A malformed reply gets the same toast as a network error.
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();
            }

        }

        /**
         * Failures are reported in a toast, which leaves the user on this screen once onFinish has
         * hidden the dialog.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Toast.makeText(AgentLicDummyFormPolicyDelete.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

    }
}
