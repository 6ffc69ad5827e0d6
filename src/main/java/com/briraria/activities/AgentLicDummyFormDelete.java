/*
 * Deletes one dummy form on the server as soon as the screen opens, then returns to
 * AgentLicDummyFormList. onCreate reads the "agentid" and "dfid" extras; only a non-empty dfid
 * triggers deleteDummyForm. That method shows a progress dialog and posts both ids to the
 * dummy_form_delete endpoint. DeleteResponseHandler parses the JSON reply as a TitleResponse and
 * shows its message. When success is 1 it starts the list for the same agent and finishes this
 * screen.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.TitleResponse;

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

public class AgentLicDummyFormDelete extends AppCompatActivity {
    /**
     * String form of agentData.agentid, sent as the "agentid" request parameter.
     */
    String agentId;
    String dummyFormId;
    AgentData.AgentContext agentData;
    Bundle extras;

    /**
     * Created by deleteDummyForm and dismissed by the handler's onFinish, which runs on the
     * response thread callback after the request completes.
     */
    ProgressDialog progressDialog;
    boolean loading;
    TitleResponse response;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agent_dummy_form_delete);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        agentData=(AgentData.AgentContext)extras.getSerializable("agentid");
        agentId=agentData.agentid.toString();
        dummyFormId=extras.getString("dfid");

        if(dummyFormId!=null && !dummyFormId.isEmpty()) {
            deleteDummyForm();
        }

    }

    /**
     * onFinish runs after both success and failure, so the dialog closes whatever the outcome; the
     * null and isShowing checks guard against a dialog that was never shown.
     */
    private class DeleteResponseHandler extends AsyncHttpResponseHandler
    {
        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            loading=false;
            try {
                String str = new String(responseBody, "UTF-8");
                Type type = new TypeToken<TitleResponse>() {}.getType();
                response =(TitleResponse) (new Gson()).fromJson(str, type);
                if(response!=null){
                    // Only success == 1 counts as deleted. Any other value shows the server's
                    // message and leaves the user on this otherwise empty screen.
                    if(response.success==1) {
                        Toast.makeText(AgentLicDummyFormDelete.this, response.message.title, Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("agentid", agentData);
                        Intent show = new Intent(AgentLicDummyFormDelete.this, AgentLicDummyFormList.class);
                        show.putExtras(bundle);
                        startActivity(show);
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } else {
                        Toast.makeText(AgentLicDummyFormDelete.this, response.message.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(i, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        /**
         * Network errors, timeouts and non-2xx replies are reported in a toast; the dialog is
         * dismissed in onFinish.
         */
        @Override
        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentLicDummyFormDelete.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }
    }

    private void deleteDummyForm()
    {
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentLicDummyFormDelete.this, "", "Please wait...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("agentid", agentId);
        requestParams.put("dfid", dummyFormId);


        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // 60 * 1000 = 60000 ms, so the request is abandoned after one minute.
        asyncHttpClient.setTimeout(60*1000);

        // The endpoint name is appended directly, so the webservice resource must end with the
        // path separator.
        String deleteUrl=getResources().getString(R.string.webservice) + "dummy_form_delete";

        asyncHttpClient.post(deleteUrl, requestParams, new DeleteResponseHandler());

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // onBackPressed finishes the activity, and the item is still passed to super.
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);

        }

    }

}
