/*
 * Searches an agent's policy holders by name, using the same paged pattern as the prospect search
 * but a different endpoint and a fixed search type. Unlike that screen, nothing is requested until
 * the user submits text. Each submit zeroes the offset and clears GroupOptionListAdapter, and the
 * scroll listener asks for the next page when the last row comes into view and the previous reply
 * flagged more results. PolicySearchHandler parses MemberList replies into the adapter and updates
 * the shared isMore and sindex state. Selecting a row opens AgentMemberPolicies with the member
 * and agent, and back returns to AgentLicSearchMenu.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.GroupOptionListAdapter;
import app.model.MemberList;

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

public class AgentSearchPolicyHolder extends AppCompatActivity {
    EditText searchEdit;
    Button searchButton;
    String searchText;
    ListView memberList;

    Bundle extras;

    ProgressDialog progressDialog;

    AgentData.AgentContext agentRecord;
    String agentIdValue;
    GroupOptionListAdapter adapter;
    Boolean connected = false;
    MemberList searchResult;
    /**
     * Holds the reply's isMore; only the value 1 keeps scroll paging active.
     */
    int pageCount = 1;
    /**
     * Offset sent as sindex; set to 0 by each submit and replaced by the reply's sindex after
     * every page.
     */
    int nextIndex = 0;
    /**
     * Set while a request is pending, so the scroll listener cannot send a second request for the
     * same offset.
     */
    boolean loading = false;

    @Override
    public void onBackPressed() {
        // The LIC menu that opened this screen is still below it.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Sends search_type fixed to "Policy Holder Name" along with the text and offset. Replies are
     * appended, so a new search must reset nextIndex and the adapter first.
     */
    private void searchPolicies() {
        loading = true;
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams params = new RequestParams();
        params.put("agentid", agentIdValue);
        params.put("search_type", "Policy Holder Name");
        params.put("search_text", searchText);
        params.put("sindex", nextIndex);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(this.getResources().getString(R.string.webservice)
                + "agent_lic_policies_search", params, new PolicySearchHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lic_member_search);
        setTitle("Search Policy Holder Name");

        memberList = (ListView) findViewById(R.id.lstmember);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchEdit = (EditText) findViewById(R.id.edtSearch);
        searchEdit.setHint("Policy Holder Name");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        // Requires the launching intent to carry an AgentData.AgentContext under "agentid";
        // otherwise this line or the next throws.
        agentRecord = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentIdValue = agentRecord.agentid.toString();

        adapter = new GroupOptionListAdapter(this);
        memberList.setAdapter(adapter);

        //lets see if we are connected to the net
        NetworkChecker networkChecker = new NetworkChecker();
        // Checked here and again by the button handler, as the network may come back.
        connected = networkChecker.isConnected(this);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                connected = new NetworkChecker().isConnected(AgentSearchPolicyHolder.this);
                if (connected)
                {
                    searchText = searchEdit.getText().toString();
                    // Empty input shows an inline error and sends nothing.
                    if (searchText.length() == 0)
                    {
                        searchEdit.setError("Please enter text for search.");
                        searchEdit.requestFocus();
                    }
                    else
                    {
                        // Reset before the request so the first page of the new search replaces,
                        // rather than extends, the old results.
                        nextIndex = 0;
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        searchPolicies();
                    }
                }
                else
                {
                    AlertHelper alertHelper = new AlertHelper();
                    alertHelper.showAlert(AgentSearchPolicyHolder.this, "Excellence App", "No internet found!!!", true);
                }
            }
        });

        memberList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: 40 rows are loaded, the first visible row is 30 and 10 are visible, so
                // 30 + 10 = 40 and the page at nextIndex is fetched. This happens only after a
                // reply with isMore 1 and while nothing is loading.
                if (pageCount == 1)
                {
                    if (memberList.getCount() > 0)
                    {
                        if(!loading)
                        {
                            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                                searchPolicies();
                            }

                        }
                    }
                }
            }
        });

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long ii) {
                Bundle newbundle = new Bundle();
                // "memberInfo" carries the tapped adapter item for AgentMemberPolicies, together
                // with the agent record.
                newbundle.putSerializable("memberInfo", adapter.getItem(position));
                newbundle.putSerializable("agentid", agentRecord);

                Intent callIntent = new Intent(AgentSearchPolicyHolder.this, AgentMemberPolicies.class);
                callIntent.putExtras(newbundle);
                startActivity(callIntent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    private class PolicySearchHandler extends AsyncHttpResponseHandler {
        /**
         * Turns the UTF-8 reply into a MemberList and appends its data to the adapter; onFinish
         * closes the dialog after success or failure.
         */
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Cleared first, so paging stays possible even if parsing below throws.
            loading = false;
            try {
                String JSONresponse = new String(response, "UTF-8");
                final Type listType = new TypeToken<MemberList>() {
                }.getType();
                Gson mGson = new Gson();
                searchResult = mGson.fromJson(JSONresponse, listType);
                if (searchResult != null)
                {
                    // Taken before the success check, so a rejected reply still sets whether and
                    // from where scrolling continues.
                    pageCount = searchResult.isMore;
                    nextIndex = searchResult.sindex;
                    if (searchResult.success == 1) {
                        if (searchResult.data != null)
                        {
                            // addItems appends; a null data list leaves the rows already shown
                            // untouched.
                            adapter.addItems(searchResult.data);
                        }
                    } else {
                        // Shows the server's message text; this needs message to be present
                        // whenever success is not 1.
                        Toast toast = Toast.makeText(AgentSearchPolicyHolder.this, searchResult.message.title, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();
            }

        }

        public void onFailure(int statusCode, Header[] headerArray, byte[] errorResponse, Throwable e) {
            loading = false;
            Toast.makeText(AgentSearchPolicyHolder.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        public void onFinish() {
            super.onFinish();
            // Dismisses only a dialog that exists and is still showing.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * The up arrow goes through onBackPressed and so lands on AgentLicSearchMenu. Home restarts
     * GeneralInfo in a cleared task with the agent record, and logout clears the task into this
     * package's Menu activity.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return Menu.homeAndLogout(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle newbundle = new Bundle();
                newbundle.putSerializable("agentid", agentRecord);
                intent.putExtras(newbundle);

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            case R.id.logout:
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
