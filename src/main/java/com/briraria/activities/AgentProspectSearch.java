/*
 * Lists an agent's prospects from a paged web service and lets the user search them by name.
 * onCreate reads the agent record from the launching intent and attaches the adapter. If the
 * device reports internet, it requests the first page at once; the search button restarts from
 * index zero with the typed text. searchProspects and ProspectSearchHandler share the loading,
 * pageCount and nextIndex fields: a request sets loading, and the reply clears it and stores the
 * server's more-flag and next start index, which the scroll listener uses to fetch the following
 * page. Tapping a row opens AgentProspectView with the agent and the chosen prospect.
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
import app.model.ProspectListResponse;
import app.model.ProspectOptionAdapter;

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

public class AgentProspectSearch extends AppCompatActivity {
    EditText searchEdit;
    Button searchButton;
    String searchText;
    ListView memberList;

    Bundle extras;

    ProgressDialog progressDialog;

    AgentData.AgentContext agentRecord;
    String agentIdValue;
    ProspectOptionAdapter adapter;
    /**
     * Set in onCreate, and again by the search button, which tests the network on each tap.
     */
    Boolean connected = false;
    ProspectListResponse searchResult;
    /**
     * Copied from the reply's hasMore. Only the value 1 lets scrolling request another page, so
     * any other value stops paging until the next search.
     */
    int pageCount = 1;
    /**
     * Start offset sent as sindex. A new search resets it to 0, and each reply replaces it with
     * the server's startIndex, so the next page starts wherever the server says.
     */
    int nextIndex = 0;
    /**
     * True from the moment a request is sent until onSuccess runs; it keeps the scroll listener
     * from requesting the same page again while the list stays at its end.
     */
    boolean loading = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Posts one page request for the current searchText and nextIndex. The handler appends the
     * results to the list, so a caller starting a new search must clear the adapter and zero
     * nextIndex first.
     */
    private void searchProspects() {
        loading = true;
        progressDialog = null;
        // Each call stores a new dialog here; onFinish dismisses whichever dialog this field holds
        // when the response ends.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams params = new RequestParams();
        params.put("agentid", agentIdValue);
        params.put("search_text", searchText);
        params.put("sindex", nextIndex);

        AsyncHttpClient client = new AsyncHttpClient();
        // The 60000 ms timeout applies to this client only, and a new client is built for every
        // page.
        client.setTimeout(60000);
        client.post(this.getResources().getString(R.string.webservice)
                + "agent_lic_prospect_search", params, new ProspectSearchHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gic_member_search);

        setTitle("Prospect List");
        memberList = (ListView) findViewById(R.id.lstmember);

        searchButton = (Button) findViewById(R.id.btnSearch);
        searchEdit = (EditText) findViewById(R.id.edtSearch);
        searchEdit.setHint("Enter Prospect Name");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        // The launching intent must carry an AgentData.AgentContext under "agentid"; with no
        // extras or no such key, this line or the next throws.
        agentRecord = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentIdValue = agentRecord.agentid.toString();

        adapter = new ProspectOptionAdapter(this, agentRecord);
        memberList.setAdapter(adapter);

        //lets see if we are connected to the net
        NetworkChecker networkChecker = new NetworkChecker();
        connected = networkChecker.isConnected(this);

        // This first request runs with searchText still null, because nothing has been typed yet.
        if (connected)
        {
            adapter.clear();
            adapter.notifyDataSetChanged();
            searchProspects();
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                connected = new NetworkChecker().isConnected(AgentProspectSearch.this);
                if (connected)
                {
                    searchText = searchEdit.getText().toString();
                    // Empty input gets an inline error and sends no request; text made only of
                    // spaces passes this check.
                    if (searchText.length() == 0)
                    {
                        searchEdit.setError("Please enter text for search.");
                        searchEdit.requestFocus();
                    }
                    else
                    {
                        // Zeroing the offset and clearing the adapter before the request makes the
                        // reply start a fresh list instead of being appended to the old results.
                        nextIndex = 0;
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        searchProspects();
                    }
                }
                else
                {
                    AlertHelper alertHelper = new AlertHelper();
                    alertHelper.showAlert(AgentProspectSearch.this, "2131820592", "No internet found!!!", true);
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
                // Example: 20 rows are loaded and rows 12 to 19 are visible, so 12 + 8 = 20 =
                // totalItemCount. The next page is then requested if the last reply had hasMore 1
                // and no request is in flight.
                if (pageCount == 1)
                {
                    // Skips the empty list, where the end-of-list test would otherwise hold
                    // trivially (0 + 0 == 0).
                    if (memberList.getCount() > 0)
                    {
                        if(!loading)
                        {
                            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                                searchProspects();
                            }

                        }
                    }
                }
            }
        });

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle newbundle = new Bundle();
                newbundle.putSerializable("agentid", agentRecord);
                // The adapter item at the tapped position becomes the "prospect" extra
                // that AgentProspectView reads back.
                newbundle.putSerializable("prospect", adapter.getItem(position));

                Intent callIntent = new Intent(AgentProspectSearch.this, AgentProspectView.class);
                callIntent.putExtras(newbundle);
                startActivity(callIntent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    /**
     * Parses the server reply into ProspectListResponse and updates the shared paging state;
     * onFinish runs after either success or failure and closes the dialog.
     */
    private class ProspectSearchHandler extends AsyncHttpResponseHandler {
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Cleared before parsing, so a reply that fails to parse still leaves scroll paging
            // enabled.
            loading = false;
            try {
                String JSONresponse = new String(response, "UTF-8");
                final Type listType = new TypeToken<ProspectListResponse>() {
                }.getType();
                Gson mGson = new Gson();
                searchResult = mGson.fromJson(JSONresponse, listType);
                if (searchResult != null)
                {
                    // The paging values are taken even when success is not 1, so a rejected page
                    // still decides whether and where scrolling continues.
                    pageCount = searchResult.isMore;
                    nextIndex = searchResult.startIndex;
                    if (searchResult.success == 1) {
                        if (searchResult.prospects != null)
                        {
                            // addItems appends, so earlier pages stay in the list.
                            adapter.addItems(searchResult.prospects);
                        }
                    } else {
                        // When success is not 1, the server's message text is shown; this needs
                        // message to be present in the reply.
                        Toast toast = Toast.makeText(AgentProspectSearch.this, searchResult.message.title, Toast.LENGTH_SHORT);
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
            Toast.makeText(AgentProspectSearch.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        public void onFinish() {
            super.onFinish();
            // Checks both null and isShowing, so a dialog that is already gone is not dismissed
            // again.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.task_menu, menu);
        return true;
    }

    /**
     * Each destination receives the agent record under "agentid", except logout. Because finish
     * follows startActivity, the add screen replaces this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.addTask:
                Bundle newbundle = new Bundle();
                newbundle.putSerializable("agentid", agentRecord);
                intent = new Intent(this, AgentProspectEdit.class);
                intent.putExtras(newbundle);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                return true;
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                // Together these three flags start GeneralInfo in a fresh task and remove every
                // activity beneath it, so back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentid", agentRecord);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                return super.onOptionsItemSelected(item);
            case R.id.logout:
                // Menu here is the activity class resolved in this package, not android.view.Menu,
                // which onCreateOptionsMenu names in full; no agent record is passed on logout.
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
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
