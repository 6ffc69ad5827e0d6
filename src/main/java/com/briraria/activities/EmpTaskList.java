package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.ClientTaskResponse;
import app.model.EmployeeWrapper;
import app.model.TaskAdapter;

import com.google.gson.Gson;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * The tasks assigned to the logged-in employee ("emp"), paged as the agent's task lists are; a
 * row's View opens the task's replies (EmpTaskDetailList).
 */
public class EmpTaskList extends AppCompatActivity {
    ListView listView;
    ProgressDialog progressDialog;
    TaskAdapter adapter;
    EmployeeWrapper.Employee emp;
    int loadState = 1, startIndex = 0;
    boolean loading = false;

    private void loadTasks() {
        loading = true;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        params.put("empid", emp.empId);
        params.put("sindex", startIndex);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "emp_task_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loading = false;
                try {
                    ClientTaskResponse response = new Gson().fromJson(new String(responseBody, "UTF-8"), ClientTaskResponse.class);
                    if (response != null) {
                        loadState = response.is_more;
                        startIndex = response.sindex;
                        if (response.success == 1) {
                            adapter.addTasks(response.data);
                        } else {
                            Toast.makeText(EmpTaskList.this, response.message.title, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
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
                if (loadState == 1 && listView.getCount() > 0 && !loading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadTasks();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        menu.findItem(R.id.homemenu).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            Intent intent = new Intent(getApplicationContext(), Menu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
