/*
 * Lists the replies on one task page by page, as the employee sees them. onCreate reads the task
 * id and the employee and loads the first page. After that, a scroll listener asks for the next
 * page each time the last row comes into view. loadState, startIndex and loading are shared
 * between the listener and each call's reply: the reply records whether more pages exist and where
 * the next one starts, and loading stops a second request from starting while one is still out.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.EmployeeWrapper;
import app.model.TaskDetailAdapter;
import app.model.TaskDetailListResponse;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * The replies on one task ("tid") as the employee ("emp") sees them, as AgentTaskDetailList shows
 * the agent's; only the employee's own replies can be edited. The menu adds a reply.
 */
public class EmpTaskDetailList extends AppCompatActivity {
    ListView listView;
    TaskDetailAdapter adapter;
    EmployeeWrapper.Employee emp;
    String taskId;
    /**
     * loadState 1 means the service has more pages; startIndex is the offset the service returned
     * for the next page, starting from 0.
     */
    int loadState = 1, startIndex = 0;
    boolean loading = false;

    /** Loads the page of replies from startIndex, as AgentTaskDetailList pages them. */
    private void loadReplies() {
        loading = true;
        RequestParams params = new RequestParams();
        params.put("task_id", taskId);
        params.put("sindex", startIndex);
        new ServiceCall<TaskDetailListResponse>(this, "task_reply_list", params, TaskDetailListResponse.class) {
            @Override
            protected void onReply(TaskDetailListResponse response) {
                // Both are taken from every reply, before the success check, so even a failed page
                // decides where paging goes next.
                loadState = response.isMore;
                startIndex = response.sindex;
                if (response.success == 1) {
                    adapter.addTasks(response.data);
                } else {
                    Toast.makeText(EmpTaskDetailList.this, response.message.title, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared in onFinish, which also runs after a failed request, so a failure does
                // not block later pages.
                loading = false;
            }
        };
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
        Bundle extras = getIntent().getExtras();
        taskId = extras.getString("tid");
        emp = (EmployeeWrapper.Employee) extras.getSerializable("emp");
        adapter = new TaskDetailAdapter(this, emp);
        listView.setAdapter(adapter);
        loadReplies();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when first plus visible equals total, e.g. 12 + 8 == 20.
                // The count check keeps an empty list, where 0 + 0 == 0, from sending a new
                // request on every scroll callback.
                if (loadState == 1 && listView.getCount() > 0 && !loading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadReplies();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.task_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.addTask) {
            Bundle bundle = new Bundle();
            bundle.putString("tid", taskId);
            bundle.putSerializable("emp", emp);
            startActivity(new Intent(this, EmpTaskDetailAdd.class).putExtras(bundle));
            // finish() takes this list off the back stack while EmpTaskDetailAdd is open.
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
