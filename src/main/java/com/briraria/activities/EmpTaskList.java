/*
 * Lists the tasks assigned to an employee page by page, with the same paging as the reply list.
 * The first page is loaded in onCreate, and each scroll that brings the last row into view loads
 * the next. loadState, startIndex and loading carry what each reply reports over to the next
 * request. The options menu shows only logout.
 */
package com.briraria.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.ClientTaskResponse;
import app.model.EmployeeWrapper;
import app.model.TaskAdapter;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * The tasks assigned to the logged-in employee ("emp"), paged as the agent's task lists are; a
 * row's View opens the task's replies (EmpTaskDetailList).
 */
public class EmpTaskList extends AppCompatActivity {
    ListView listView;
    TaskAdapter adapter;
    EmployeeWrapper.Employee emp;
    /**
     * is_more from the last reply (1 while pages remain) and the next offset; the first request
     * starts at 0.
     */
    int loadState = 1, startIndex = 0;
    boolean loading = false;

    private void loadTasks() {
        // Set before posting and cleared in onFinish, so at most one page request is out at a
        // time.
        loading = true;
        RequestParams params = new RequestParams();
        params.put("empid", emp.empId);
        params.put("sindex", startIndex);
        new ServiceCall<ClientTaskResponse>(this, "emp_task_list", params, ClientTaskResponse.class) {
            @Override
            protected void onReply(ClientTaskResponse response) {
                // Read before the success check, so even a failed reply moves the paging on.
                loadState = response.is_more;
                startIndex = response.sindex;
                if (response.success == 1) {
                    adapter.addTasks(response.data);
                } else {
                    Toast.makeText(EmpTaskList.this, response.message.title, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        setTitle("My Tasks");
        listView = (ListView) findViewById(R.id.lsttask);
        emp = (EmployeeWrapper.Employee) getIntent().getExtras().getSerializable("emp");
        adapter = new TaskAdapter(this, emp);
        listView.setAdapter(adapter);
        loadTasks();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. with 20 rows, first visible 12 and 8 visible, 12 + 8 == 20 triggers the
                // next page. An empty list never triggers, so if the first page brings nothing, no
                // further request follows.
                if (loadState == 1 && listView.getCount() > 0 && !loading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadTasks();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        Menu.homeAndLogout(this, menu);
        // Only logout stays visible, and onOptionsItemSelected handles nothing else itself.
        menu.findItem(R.id.homemenu).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            Menu.logout(this);
        }
        return super.onOptionsItemSelected(item);
    }
}
