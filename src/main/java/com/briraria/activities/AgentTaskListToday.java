/*
 * Shows the agent's tasks from the "today_task_list" endpoint and loads further pages as the user
 * scrolls to the bottom. onCreate reads the agent from the "agentid" extra, binds a
 * TaskListAdapter and, if the network check passes, requests the first page. loadTodayTasks sets
 * loading and sends the agent id with startIndex. TodayTaskResponseHandler clears loading, stores
 * the server's isMore and startIndex, and appends the items. The scroll listener reads those three
 * fields to decide when to fetch again. There are no filters, so nothing resets startIndex or
 * clears the list within one instance.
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

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.TaskListAdapter;
import app.model.ClientTaskResponse;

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
import java.util.ArrayList;

public class AgentTaskListToday extends AppCompatActivity {
    ListView taskList;

    Boolean internetAvailable = false;
    ProgressDialog progress;
    Bundle extras;
    String agentId;
    TaskListAdapter adapter;
    AgentData.AgentContext agent;
    ClientTaskResponse taskListResponse;

    /**
     * loadState is the server's isMore from the last response, and only 1 permits another page;
     * startIndex is sent as sindex and replaced by the server's value after each response.
     */
    int loadState = 1, startIndex = 0;
    /**
     * Set by loadTodayTasks and cleared at the start of onSuccess; the scroll listener loads
     * nothing while it is true.
     */
    boolean loading = false;

    /**
     * Parses one page into a ClientTaskResponse. The paging fields are updated from any parsed
     * response. If success is not 1, the server's message text is shown as a toast instead of
     * adding items.
     */
    private class TodayTaskResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            try {
                // A body that is not JSON is caught below and reported as a failure.
                String result = new String(responseBody, "UTF-8");

                Type listType = new TypeToken<ClientTaskResponse>() {}.getType();
                Gson gson = new Gson();
                taskListResponse = gson.fromJson(result, listType);

                if (taskListResponse != null) {
                    loadState = taskListResponse.is_more;
                    startIndex = taskListResponse.sindex;
                    if (taskListResponse.success == 1) {
                        final ArrayList<ClientTaskResponse.ClientTask> items = taskListResponse.data;
                        if (items != null) {
                            // Appends, so pages build up in the order they arrive.
                            adapter.addItems(items);
                        }
                    } else {
                        Toast.makeText(AgentTaskListToday.this, taskListResponse.message.title, Toast.LENGTH_SHORT).show();
                    }
                }


            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loading = false;
            Toast.makeText(AgentTaskListToday.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            // Runs after success or failure, so the wait dialog always closes.
            super.onFinish();
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Sends only the agent id and the current start index. Each call opens a new wait dialog,
     * which the handler's onFinish closes.
     */
    private void loadTodayTasks() {
        loading = true;

        progress = null;
        progress = ProgressDialog.show(this, "", "Please wait...");

        final RequestParams params = new RequestParams();
        params.put("agentid", agentId);
        params.put("sindex", startIndex);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "today_task_list", params, new AgentTaskListToday.TodayTaskResponseHandler());
    }

    @Override
    public void onBackPressed() {
        // Finishes with the left-to-right slide used for backward navigation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        setTitle("Task List");

        taskList = (ListView)findViewById(R.id.lsttask);

        if (getSupportActionBar() != null){
            // configure the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        // Requires an "agentid" extra holding an AgentData.AgentContext; its agentId field supplies
        // the id string.
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentId = agent.agentid.toString();

        adapter = new TaskListAdapter(this, agent);
        taskList.setAdapter(adapter);

        NetworkChecker netChecker = new NetworkChecker();
        internetAvailable = netChecker.isConnected(this);
        // Without a connection an alert is shown and nothing loads, and the scroll listener stays
        // idle because the list is empty.
        if (internetAvailable) {
            loadTodayTasks();
        } else {
            AlertHelper alrt = new AlertHelper();
            alrt.showAlert(this, "Excellence App", "No internet found!!!", true);
        }

        taskList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The count check keeps an empty list, where 0 + 0 == 0, from triggering a load.
                if (loadState == 1 && taskList.getCount() > 0) {
                    // Example: with 10 rows, first visible 4 and 6 visible add up to 10, so the
                    // last row is showing and the next page is requested.
                    if (!loading && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                        // End has been reached
                        loadTodayTasks();
                    }
                }
            }
        });

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        this.getMenuInflater().inflate(R.menu.task_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle extras;

        switch (item.getItemId()) {
            case android.R.id.home:
                // handle clicking the back button
                onBackPressed();
                return super.onOptionsItemSelected(item);
            case R.id.homemenu:
                // Clears the task so GeneralInfo becomes its root, and passes the agent on.
                intent = new Intent(this.getApplicationContext(), GeneralInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                extras = new Bundle();
                extras.putSerializable("agentid", agent);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            case R.id.logout:
                // Menu is the activity class in this package; no agent is passed on logout.
                intent = new Intent(this.getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            case R.id.addTask:
                // The agent is forwarded so AgentTaskAdd works for the same agent.
                Bundle addExtras = new Bundle();
                addExtras.putSerializable("agentid", agent);
                intent = new Intent(this, AgentTaskAdd.class);
                intent.putExtras(addExtras);

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);

                return true;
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
