/*
 * Shows the replies of one task in a paged list fetched from the web service. onCreate reads the
 * task id and agent context from the intent, attaches an AgentTaskDetailAdapter and requests the
 * first page; the scroll listener requests the next page when the last row becomes visible. Each
 * response updates hasMorePages and startIndex, which drive the next request, and appends its rows
 * through the adapter. The loading flag, set in loadReplies and cleared by either response
 * callback, keeps the scroll listener from issuing overlapping requests.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.AgentTaskDetailAdapter;
import app.model.TaskDetailListResponse;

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

public class AgentTaskDetailList extends AppCompatActivity {

    ListView listView;
    /**
     * Paging state set by the server: a hasMorePages of 1 allows another request, and startIndex
     * is sent back as sindex on the next one.
     */
    int hasMorePages = 1, startIndex = 0;
    Bundle extras;
    Boolean connected = false;
    AgentTaskDetailAdapter adapter;
    TaskDetailListResponse response;
    ProgressDialog progressDialog;
    String taskId;
    AgentData.AgentContext agent;
    boolean loading = false;

    /**
     * Posts task_id and the current startIndex to "task_reply_list"; the progress dialog shown
     * here is dismissed in ListResponseHandler.onFinish.
     */
    private void loadReplies() {
        loading = true;
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams params = new RequestParams();

        params.put("task_id", taskId);
        params.put("sindex", startIndex);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);

        client.post(getResources().getString(R.string.webservice) + "task_reply_list", params, new ListResponseHandler());
    }

    private class ListResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onFinish() {
            super.onFinish();
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Cleared before parsing, so a parse error or a null result still lets the next scroll
            // retry.
            loading = false;
            String content = null;
            try {
                content = new String(responseBody, "UTF-8");
                Type collectionType = new TypeToken<TaskDetailListResponse>() {
                }.getType();
                response = new Gson().fromJson(content, collectionType);

                if (response != null) {
                    // Paging values are stored before success is checked, so the server decides
                    // whether further scrolling sends requests even when it reports a failure.
                    hasMorePages = response.isMore;
                    startIndex = response.sindex;

                    if (response.success == 1) {
                        if (response.data != null) {
                            // The adapter receives this page's list of details through addTasks.
                            adapter.addTasks(response.data);
                        }

                    } else {
                        Toast.makeText(AgentTaskDetailList.this, response.message.title, Toast.LENGTH_SHORT).show();
                    }
                }


            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Decoding and JSON errors fall back to onFailure, which also clears loading and
                // shows the retry toast.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            loading = false;
            Toast.makeText(AgentTaskDetailList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the list and plays the backward slide animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lic_member);

        setTitle("Task Detail");

        listView = (ListView) findViewById(R.id.lstmember);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        extras = getIntent().getExtras();
        // These keys match the ones AgentTaskDetailEdit puts when it reopens this screen.
        taskId = extras.getString("tid");
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");

        adapter = new AgentTaskDetailAdapter(this, agent);

        listView.setAdapter(adapter);

        connected = new NetworkChecker().isConnected(this);

        if (connected) {
            loadReplies();
        } else {
            new AlertHelper().showAlert(this, "Excellence App", "No internet found!!!", true);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // load the next page once the end of the list is reached
                if (hasMorePages == 1) {
                    // The count check ignores scroll callbacks fired while the list is still
                    // empty, and the loading check prevents a second request while one is pending,
                    // since onScroll fires many times during a scroll.
                    if (listView.getCount() > 0) {
                        if (!loading) {
                            // True when the last row is on screen; for example first 10, visible 5
                            // and total 15 gives 15 == 15 and loads the next page.
                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                loadReplies();
                            }
                        }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_detail_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.addTask:
                Bundle bundle = new Bundle();
                // The task id is a String, which is Serializable, so it is stored under "tid"
                // here; finish then removes this list from the back stack before the add screen
                // opens.
                bundle.putSerializable("tid", taskId);
                bundle.putSerializable("agentid", agent);

                Intent addIntent = new Intent(AgentTaskDetailList.this, AgentTaskDetailAdd.class);

                addIntent.putExtras(bundle);
                startActivity(addIntent);
                finish();

                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                return true;
            default:
                return super.onOptionsItemSelected(item);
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
}
