/*
 * Shows a paged list of client tasks for one agent group, fetched by POST from the web service's
 * client_task_list endpoint. onCreate reads the group from the intent, builds the adapter and
 * requests the first page; a scroll listener requests each further page when the last row comes
 * into view. The response handler appends rows to the adapter and stores the server's is_more flag
 * and sindex offset in pageState and startIndex, which the next loadTasks call sends back.
 * loadingMore is raised before each request and lowered by the handler, so the scroll listener
 * does not start a new request while one is still running.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;
import app.model.ClientTaskAdapter;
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

public class ClientTaskList extends AppCompatActivity {
    Boolean hasInternet = false;
    ClientTaskAdapter adapter;
    ListView taskListView;
    AgentGroupInfo.AgentGroup group;
    Bundle extras;
    String groupCode, agentId;
    ClientTaskResponse taskListResponse;
    ProgressDialog progressDialog;
    /**
     * pageState holds the server's is_more value, where 1 means more pages may follow; startIndex
     * is the sindex offset sent with the next request, starting at 0 for the first page.
     */
    int pageState = 1, startIndex = 0;
    /**
     * True from loadTasks until the handler's onSuccess or onFailure runs; the scroll listener
     * checks it so that a burst of scroll events does not post duplicate requests for the same
     * offset.
     */
    boolean loadingMore = false;

    private class TaskListResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Cleared first, so a later scroll can request again even when the parsing below
            // fails.
            loadingMore = false;
            String utf = null;
            try {
                utf = new String(responseBody, "UTF-8");
                Type type = new TypeToken<ClientTaskResponse>() {
                }.getType();
                taskListResponse = new Gson().fromJson(utf, type);
                if (taskListResponse != null) {
                    // The paging fields are taken from any parsed reply, including one whose
                    // success is not 1, so a reply with is_more 0 stops further scroll-triggered
                    // loads either way.
                    pageState = taskListResponse.is_more;
                    startIndex = taskListResponse.sindex;
                    if (taskListResponse.success == 1) {
                        if (taskListResponse.data!=null) {
                            // Rows are appended rather than replaced, so the list grows by one
                            // page per request.
                            adapter.addTasks(taskListResponse.data);
                        }
                    } else {
                        Toast.makeText(ClientTaskList.this, taskListResponse.message.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // A decoding or JSON error is reported through the same toast as a network
                // failure, which also clears loadingMore again.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loadingMore = false;
            Toast.makeText(ClientTaskList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure; the dialog field is reassigned on every loadTasks
            // call, so this dismisses the dialog of the most recent request.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes this activity; the group menu is then started with
        // the same group object this screen received.
        super.onBackPressed();
        Bundle bundle=new Bundle();
        bundle.putSerializable("group",group);
        Intent intent = new Intent(getApplicationContext(), ClientLicGicMenu.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        setTitle("Task List");
        taskListView = findViewById(R.id.lsttask);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        extras = getIntent().getExtras();
        // The launching intent must carry a "group" extra whose groupName and agentId are
        // non-null, otherwise these lines throw.
        group = (AgentGroupInfo.AgentGroup) extras.getSerializable("group");
        groupCode =group.groupName.toString();
        agentId =group.agentId.toString();
        adapter = new ClientTaskAdapter(this,group);
        taskListView.setAdapter(adapter);
        hasInternet = new NetworkChecker().isConnected(this);
        // Without a connection no first page is requested, and because the list then stays empty,
        // the getCount check in the scroll listener never starts loading either.
        if (hasInternet != false) {
            loadTasks();
        } else {
            new AlertHelper().showAlert(this, "2131820592", "No internet found!!!", Boolean.TRUE);
        }
        taskListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Load the next page once the last row is visible
                if (pageState == 1 && taskListView.getCount() > 0) {
                    if (!loadingMore) {
                        // Example: with 20 rows in total and 8 visible starting at row 12, 12 + 8
                        // equals 20, so the next page is requested; the getCount check above stops
                        // an empty list from firing on its first layout.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            loadTasks();
                        }
                    }
                }
            }
        });
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    private void loadTasks() {
        loadingMore = true;
        // Each call replaces the dialog reference, and onFinish in the handler dismisses the one
        // shown here.
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        String web_url = getResources().getString(R.string.webservice) + "client_task_list";
        params.put("group_code", groupCode);
        params.put("agent_id", agentId);
        // Sends the offset taken from the previous reply, or 0 on the first call.
        params.put("sindex", startIndex);

        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 60000 milliseconds, one minute.
        client.setTimeout(60000);
        client.post(web_url, params, new TaskListResponseHandler());
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.task_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        switch (item.getItemId()) {
            // The home menu entry clears the back stack and reopens the group menu with the group
            // in its extras.
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), ClientLicGicMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", group);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            case R.id.logout:
                // Logout starts Menu in a fresh task with no extras, so no group data is carried
                // forward.
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            case R.id.addTask:
                Bundle addBundle = new Bundle();
                addBundle.putSerializable("group", group);
                intent = new Intent(this, ClientTaskAdd.class);
                intent.putExtras(addBundle);
                startActivity(intent);
                // This list is finished here, so any return to it needs a new instance, which
                // starts paging from offset 0 again.
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                return true;


            case android.R.id.home: {
                // The up arrow follows the same path as the back button.
                onBackPressed();
                return super.onOptionsItemSelected(item);
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
