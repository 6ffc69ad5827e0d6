/*
 * Shows a paged, searchable list of premium-due rows for one agent, filtered by a start date, an
 * end date and search text. Three things reset the offset, empty the adapter and call fetchList:
 * creation while online, any edit to either date field, and non-empty search text. fetchList posts
 * the agent, offset, text and dates to a web service. Scrolling to the last row calls fetchList
 * again without a reset to load the next page. ResponseHandler parses each reply with Gson,
 * appends its rows, and stores the server's next offset and more-rows flag, while a request
 * counter discards replies to superseded requests.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.MemberAdapter;
import app.model.PremiumDueResponse;
import app.core.util.DatePickerHelper;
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

/**
 * Screen state lives in plain fields shared by the listeners set up in onCreate and by the inner
 * ResponseHandler, which updates them when a reply arrives.
 */
public class AgentLicPremiumDueByGroupCode extends AppCompatActivity {
    AgentData.AgentContext agent;
    PremiumDueResponse response;
    SearchView searchView;
    ListView listView;
    EditText startDateEdit,endDateEdit;
    MemberAdapter adapter;
    String agentId;
    /**
     * Checked once, in onCreate; fetches started later by the date, search or scroll listeners do
     * not consult it.
     */
    Boolean online = false;
    Bundle extras;
    String startDate,endDate,query;
    /**
     * 1 while the last reply said more rows exist; any other value stops scroll paging until a
     * later reply sets it back to 1.
     */
    int hasMore = 1;
    /**
     * Offset sent as sindex: 0 after every reset, otherwise the sindex the latest applied reply
     * returned.
     */
    int startIndex = 0;
    /**
     * True from each fetchList call until the reply to the newest request arrives, so scrolling
     * cannot queue a second page request meanwhile.
     */
    boolean loading = false;
    /**
     * How many searches have been sent; only the reply to the last one is shown.
     */
    int requests = 0;
    /**
     * The list's endpoint and the screen a tapped group opens; the premium-outstanding twin
     * changes both.
     */
    String searchEndpoint = "lic_premium_due_group_code_search";
    Class<?> detailScreen = AgentLicPremiumDueByGroupNamePdfShareWebviewWhatsapp.class;
    @Override
    public void onBackPressed() {
        // The LIC menu that opened this screen is still below it.
        super.onBackPressed();
        // Slides left-to-right, the reverse of the animation used when a row opens its detail
        // screen.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }

    /*Fetching the next page of premium due entries for the current search*/
    private void fetchList() {
        loading = true;
        Log.d("hello","helllo");
        // The text is read when the request is sent, so a scroll page uses whatever the search box
        // holds at that moment.
        query = searchView.getQuery().toString();
        RequestParams params = new RequestParams();
        params.put("agentid",agentId);
        params.put("sindex",startIndex);
        params.put("search_text",query);
        params.put("start_date",startDate);
        params.put("end_date",endDate);
        AsyncHttpClient client = new AsyncHttpClient();
        // Sixty seconds in milliseconds; a slower server ends in onFailure.
        client.setTimeout(60000);
        String url = getResources().getString(R.string.webservice) + searchEndpoint;
        // A new ResponseHandler is built per call and its initializer bumps requests, so only this
        // request's reply will be applied from now on.
        client.post(url, params, new ResponseHandler());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_lic_premium_due_group_name);
        setTitle("Premium Due List By Group");
        startDateEdit = findViewById(R.id.edtStartDate);
        endDateEdit = findViewById(R.id.edtEndDate);
        searchView = findViewById(R.id.editsearch);
        listView = findViewById(R.id.lstmember);
        // Constructed only for its effect on the given field id; the instance is not kept.
        new DatePickerHelper(this,R.id.edtStartDate);
        new DatePickerHelper(this,R.id.edtEndDate);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        /*Getting Active AgentId*/
        extras= getIntent().getExtras();
        // The caller must pass the agent under "agentid". Without it, this cast and the next
        // line's agent.agentid fail.
        agent=(AgentData.AgentContext) extras.getSerializable("agentid");
        // Sent as the agentid request parameter on every fetch.
        agentId = agent.agentid.toString();
        adapter = new MemberAdapter(this);
        listView.setAdapter(adapter);
        NetworkChecker networkChecker = new NetworkChecker();
        online = networkChecker.isConnected(this);
        // Offline at creation, nothing is fetched and the list stays empty until a date edit or
        // search text triggers fetchList.
        if(online){
            startIndex = 0;
            adapter.clear();
            adapter.notifyDataSetChanged();
            startDate = startDateEdit.getText().toString();
            endDate = endDateEdit.getText().toString();
            fetchList();
        }
        endDateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit resets to the first page with both dates re-read; no check is made on
                // the dates or the search text here.
                startIndex = 0;
                adapter.clear();
                adapter.notifyDataSetChanged();
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
                fetchList();
            }
        });
        startDateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same reset as the end date watcher, so a change to either date restarts the
                // list.
                startIndex = 0;
                adapter.clear();
                adapter.notifyDataSetChanged();
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
                fetchList();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Example: with 10 rows, first visible 0 and 10 visible, 0 + 10 equals 10 and the
                // next page is requested. The count check keeps an empty list from matching, where
                // 0 + 0 equals 0.
                if (hasMore == 1 && listView.getCount() > 0 && (!loading)) {
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        fetchList();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentid", agent);
                // These are the dates stored at the last reset or search change, not re-read at
                // tap time.
                bundle.putString("start_date",startDate);
                bundle.putString("end_date",endDate);
                bundle.putSerializable("member_detail",adapter.getItem(position));
                Intent myIntent = new Intent(AgentLicPremiumDueByGroupCode.this, detailScreen);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Dates are refreshed even when no fetch follows, so later scroll pages and taps
                // use them.
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
                String searchtext = s.toString();
                // Clearing the box keeps the current rows; a later scroll page is then sent with
                // empty search_text.
                if (searchtext.length() > 0) {
                    endDateEdit.setError(null);
                    startIndex = 0;
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    fetchList();
                }
                // Returning false lets the SearchView also do its default handling.
                return false;
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflates the shared menu and hides its share, photo and text colour items, leaving the
        // rest visible.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        MenuItem item = menu.findItem(R.id.share);
        item.setVisible(false);
        item = menu.findItem(R.id.addphoto);
        item.setVisible(false);
        item = menu.findItem(R.id.textcolor);
        item.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homemenu:
                myIntent = new Intent(getApplicationContext(), GeneralInfo.class);
                // Clears the back stack so GeneralInfo starts a fresh task, and passes the agent
                // under the same key this screen reads.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentid",agent);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.logout:
                // Also clears the back stack, but passes no agent.
                myIntent = new Intent(getApplicationContext(), Menu.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
        // Handled items still return the base class's result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Nothing is refreshed on resume, so returning from a detail screen shows the rows already
        // loaded.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Reply callbacks for one fetchList request; they write the activity's loading, hasMore,
     * startIndex, response and adapter directly.
     */
    private class ResponseHandler extends AsyncHttpResponseHandler {
        // A reply to an older search than the last one sent is dropped.
        final int request = ++requests;
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A superseded reply also leaves loading alone, since the newer request still owns it.
            if (request != requests) {
                return;
            }
            loading = false;
            Toast.makeText(AgentLicPremiumDueByGroupCode.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
            Log.d("hello",String.valueOf(statusCode));
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (request != requests) {
                return;
            }
            loading = false;
            String response = null;
            try {
                response = new String(responseBody, "UTF-8");
                Gson gson = new Gson();
                Type type = new TypeToken<PremiumDueResponse>() {}.getType();
                // Gson returns null for an empty body, which the next check skips without changing
                // any state.
                AgentLicPremiumDueByGroupCode.this.response = (PremiumDueResponse) gson.fromJson(response, type);
                if(AgentLicPremiumDueByGroupCode.this.response != null){
                    // Example: a reply with isMore 1 and sindex 20 makes the next scroll send
                    // sindex 20; isMore 0 stops scroll fetches.
                    hasMore = AgentLicPremiumDueByGroupCode.this.response.isMore;
                    startIndex = AgentLicPremiumDueByGroupCode.this.response.sindex;
                    // Only success 1 adds rows; otherwise the server's message title is shown and
                    // the list is unchanged.
                    if(AgentLicPremiumDueByGroupCode.this.response.success == 1){
                        if(AgentLicPremiumDueByGroupCode.this.response.data != null)
                            adapter.addItems(AgentLicPremiumDueByGroupCode.this.response.data);
                    }else{
                        Toast.makeText(AgentLicPremiumDueByGroupCode.this, AgentLicPremiumDueByGroupCode.this.response.message.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // This runs on the same handler, so the request check passes and the failure toast
                // is shown for an unreadable body.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }
        @Override
        public void onFinish() {
            // Nothing extra is done here; loading is cleared in onSuccess and onFailure instead.
            super.onFinish();
        }
    }
}
