/*
 * Lists the previous policies of one client in pages fetched from the web service and opens the
 * add screen from the menu. onCreate builds an empty adapter, then calls loadPolicies if
 * NetworkChecker reports a connection. PolicyListHandler appends each page to the adapter and
 * keeps the server's isMore and sindex values. The scroll listener asks for the next page once the
 * last row is visible, but only while pageNumber is 1 and no request is in flight. loading,
 * pageNumber and startIndex are the shared state that drives this paging; the back key returns to
 * AgentLicDummyFormList with the agent extra.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.model.AgentData;
import app.model.PolicyListAdapter;
import app.model.PolicyListResponse2;

import app.core.util.AlertHelper;
import app.core.util.NetworkChecker;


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

public class AgentLicDummyFormPolicyList extends androidx.appcompat.app.AppCompatActivity {
    boolean loading;
    ListView listView;
    PolicyListResponse2 policyListResponse;
    PolicyListAdapter adapter;
    ProgressDialog progressDialog;
    AgentData.AgentContext agentData;
    Bundle extras;
    Boolean isConnected = false;
    String dfId, agentId;
    /**
     * Holds the server's isMore flag rather than a page count: 1 lets the scroll listener fetch
     * more. It starts at 1 so the first page can be followed by another.
     */
    int pageNumber = 1;
    /**
     * Offset sent as sindex; each reply supplies the offset for the next request.
     */
    int startIndex = 0;

    private void loadPolicies()
    {
        // loading is set before the request so the scroll listener cannot start a second
        // overlapping fetch. The reply clears it, whether it succeeds or fails.
        loading = true;
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams params = new RequestParams();
        params.put("agentid",agentId);
        params.put("clientid",dfId);
        // The first call sends 0; later calls send the sindex from the previous reply.
        params.put("sindex", startIndex);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "dummy_form_previous_policy_list", params, new PolicyListHandler());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle b = new Bundle();
        b.putSerializable("agentid", agentData);
        // Only the agent extra is passed to the client list.
        Intent intent = new Intent(getApplicationContext(), AgentLicDummyFormList.class);
        intent.putExtras(b);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);

        setTitle("Policy List");

        listView = (ListView) findViewById(R.id.lsttask);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        agentData = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentId = agentData.agentid.toString();
        dfId = extras.getString("dfid");

        // Starts empty; addItems appends, so pages pile up in the order they arrive.
        adapter = new PolicyListAdapter(this, agentData);
        listView.setAdapter(adapter);

        NetworkChecker network = new NetworkChecker();
        isConnected = network.isConnected(this);
        if (isConnected) {
            loadPolicies();
        } else {
            AlertHelper helper = new AlertHelper();
            // With no connection nothing is fetched, and the list stays empty because the scroll
            // listener needs at least one row before it loads.
            helper.showAlert(this, "2131820592", "No internet found!!!", true);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // load the next page once the end of the list is reached
                if (pageNumber == 1 && listView.getCount() > 0 && !loading){
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount)
                    {
                        loadPolicies();
                    }
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.task_menu, menu);
        menu.findItem(R.id.addTask).setTitle("Add New Policy");
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu.homeOrLogout gets the first chance at the item; when it returns true the switch
        // below is skipped.
        if (Menu.homeOrLogout(this, item, agentData)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The add screen gets the agent and dfid. This list is finished, and the add screen
            // starts a fresh list when it saves or goes back.
            case R.id.addTask:
                Bundle b = new Bundle();
                b.putSerializable("agentid",agentData);
                b.putString("dfid",dfId);
                Intent intent = new Intent(this, AgentLicDummyFormPolicyAdd.class);
                intent.putExtras(b);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);

                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class PolicyListHandler extends AsyncHttpResponseHandler {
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

                Type collectionType = new TypeToken<PolicyListResponse2>() {
                }.getType();
                policyListResponse = (new Gson()).fromJson(s, collectionType);

                if (policyListResponse != null) {
                    // isMore and sindex are read before the success check, so even an unsuccessful
                    // reply updates the paging; an isMore other than 1 stops further loads on
                    // scroll.
                    pageNumber = policyListResponse.isMore;
                    startIndex = policyListResponse.sindex;
                    if (policyListResponse.success == 1) {
                        if (policyListResponse.data != null) {
                            // Appends this page to the rows already shown.
                            adapter.addItems(policyListResponse.data);
                        }
                    } else {
                        // A success other than 1 shows the server's message title, which must then
                        // be non-null.
                        Toast.makeText(AgentLicDummyFormPolicyList.this, policyListResponse.message.title, Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // A malformed reply is reported like a network failure.
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // Clearing loading lets a later scroll retry; startIndex is unchanged, so the retry
            // asks for the same page.
            loading = false;
            Toast.makeText(AgentLicDummyFormPolicyList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

    }


}
