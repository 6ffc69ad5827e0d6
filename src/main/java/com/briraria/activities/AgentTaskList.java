/*
 * Shows a filterable list of tasks for the agent received in the "agentid" extra, one page at a
 * time, fetched from the "task_list" endpoint, plus a spinner of employees fetched from "employee"
 * and used to filter tasks by assignee. onCreate binds the views and adapter and, if the network
 * check passes, sends both requests. Each response handler parses the JSON with Gson, then either
 * appends tasks to the adapter or fills the spinner. loadTasks, TaskListResponseHandler and the
 * scroll listener share loading, loadState and startIndex. A request sets loading. Each response
 * clears it and stores the server's more-flag and next index. A scroll loads the next page only
 * when loading is false and the more-flag allows it.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.EmployeeListResponse;
import app.model.TaskListAdapter;
import app.model.ClientTaskResponse;

import app.core.util.AlertHelper;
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
import java.util.ArrayList;
import java.util.HashMap;

public class AgentTaskList extends AppCompatActivity {
    EditText startDateInput, endDateInput;
    SearchView searchView;
    ListView memberList;
    Button submitButton;

    /**
     * Set in onCreate from the network check, and again by the submit button.
     */
    Boolean internetAvailable = false;
    ProgressDialog progress, employeeProgress;
    Bundle extras;
    String agentId, searchText, startDate, endDate;
    TaskListAdapter adapter;
    AgentData.AgentContext agent;
    ClientTaskResponse taskListResponse;
    EmployeeListResponse employeeResponse;
    /**
     * Maps spinner position to employee id; filled by fillEmployees and read by loadTasks for
     * assign_to. It is empty until the employee request succeeds, so any lookup before that
     * returns null.
     */
    HashMap<Integer, String> employees = new HashMap<>();

    LinearLayout employee;
    Spinner spemp;
    ArrayAdapter<String> dataAdapter;

    /**
     * loadState holds the server's isMore from the last task response, and only the value 1 lets
     * the scroll listener fetch another page. startIndex is sent as sindex, is replaced by the
     * server's startIndex after each response, and is reset to 0 when a filter changes.
     */
    int loadState = 1, startIndex = 0;
    /**
     * Shared by both requests: set by loadTasks and loadEmployees, cleared at the start of either
     * onSuccess, and checked by the scroll listener so page loads do not overlap.
     */
    boolean loading = false;

    /**
     * Decodes the employee response into an EmployeeListResponse. When success is 1 and data is
     * present it fills the spinner; any other success value shows the server's message text as a
     * toast.
     */
    private class EmployeeResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            try {
                // A body that is not JSON is caught below and reported as a failure.
                String result = new String(responseBody, "UTF-8");

                Type listType = new TypeToken<EmployeeListResponse>() {}.getType();
                Gson gson = new Gson();
                // Gson returns null for an empty body, which the check below turns into no action.
                employeeResponse = gson.fromJson(result, listType);

                if (employeeResponse != null) {
                    if (employeeResponse.success == 1) {
                        final ArrayList<EmployeeListResponse.EmployeeItem> items = employeeResponse.data;
                        if (items != null) {
                            fillEmployees(items);
                        }
                    } else {
                        Toast.makeText(AgentTaskList.this, employeeResponse.message.title, Toast.LENGTH_SHORT).show();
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
            Toast.makeText(AgentTaskList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            // onFinish follows success and failure alike, so the wait dialog opened by
            // loadEmployees closes either way.
            super.onFinish();
            if (employeeProgress != null && employeeProgress.isShowing()) {
                employeeProgress.dismiss();
            }
        }
    }

    /**
     * Handles one page of tasks. The paging fields are updated from every parsed response, even
     * one whose success is not 1, so the server's isMore and startIndex always drive the next
     * scroll load.
     */
    private class TaskListResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            try {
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
                            // Appends rather than replaces. Clearing is left to the filter
                            // listeners and the submit button, so consecutive pages build up in
                            // the list.
                            adapter.addItems(items);
                        }
                    } else {
                        Toast.makeText(AgentTaskList.this, taskListResponse.message.title, Toast.LENGTH_SHORT).show();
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
            Toast.makeText(AgentTaskList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            // Runs after success or failure, closing the dialog opened by the latest loadTasks
            // call.
            super.onFinish();
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }


    /**
     * Posts the agent id to the employee endpoint under the webservice base string with a
     * 60-second timeout; the result reaches the spinner through EmployeeResponseHandler and
     * fillEmployees.
     */
    private void loadEmployees() {
        loading = true;

        employeeProgress = null;
        employeeProgress = ProgressDialog.show(this, "", "Please wait...");

        final RequestParams params = new RequestParams();
        params.put("agentid", agentId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "employee", params, new AgentTaskList.EmployeeResponseHandler());
    }

    /**
     * Builds one page request from the current filter state: the query read from the search view
     * now, startDate and endDate as last captured by the listeners (null until one fires), the
     * current startIndex, and the employee id for the selected spinner row.
     */
    private void loadTasks() {
        loading = true;

        progress = null;
        progress = ProgressDialog.show(this, "", "Please wait...");

        searchText = searchView.getQuery().toString();

        final RequestParams params = new RequestParams();
        params.put("agentid", agentId);
        params.put("sindex", startIndex);
        params.put("search_text", searchText);
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        // The spinner row index is the same key fillEmployees used. Example: with map {0:"",
        // 1:"7", 2:"9"} and the third row selected, assign_to is "9".
        params.put("assign_to", employees.get(spemp.getSelectedItemPosition()));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "task_list", params, new AgentTaskList.TaskListResponseHandler());
    }

    /**
     * Builds the spinner labels and the position-to-id map in one loop, so index i in both refers
     * to the same employee. Example: items A with empId "7" and B with empId "9" give labels [All,
     * A, B] and map {0:"", 1:"7", 2:"9"}.
     */
    public void fillEmployees(ArrayList<EmployeeListResponse.EmployeeItem> items) {
        // The first row, "All", sends an empty assign_to: no employee filter.
        String strings[] = new String[items.size() + 1];
        strings[0] = "All";
        employees.put(0, "");
        EmployeeListResponse.EmployeeItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            employees.put(i + 1, item.empId);
            strings[i + 1] = item.fullName.toString();
        }
        dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, strings);
        spemp.setAdapter(dataAdapter);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen and plays the left-to-right slide used by every backward navigation
        // here.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requires an intent extra "agentid" holding an AgentData.AgentContext; the id string sent to
        // the server comes from its agentId field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list_new);
        setTitle("Task List");

        spemp = (Spinner) findViewById(R.id.spemp);
        employee = (LinearLayout) findViewById(R.id.emp);
        employee.setVisibility(View.VISIBLE);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        startDateInput = (EditText) findViewById(R.id.edtStartDate);
        endDateInput = (EditText) findViewById(R.id.edtEndDate);
        searchView = (SearchView) findViewById(R.id.editsearch);
        memberList = (ListView) findViewById(R.id.lstmember);
        searchView.setVisibility(View.VISIBLE);

        new DatePickerHelper(AgentTaskList.this, R.id.edtStartDate);
        new DatePickerHelper(AgentTaskList.this, R.id.edtEndDate);

        if (getSupportActionBar() != null){
            // configure the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentId = agent.agentid.toString();



        // The adapter gets the whole agent object, not just the id.
        adapter = new TaskListAdapter(this, agent);
        memberList.setAdapter(adapter);

        NetworkChecker netChecker = new NetworkChecker();
        internetAvailable = netChecker.isConnected(this);
        // Tasks are requested before employees, so the first page goes out while the map is still
        // empty and assign_to has no value.
        if (internetAvailable) {
            loadTasks();
            loadEmployees();
        } else {
            AlertHelper alrt = new AlertHelper();
            alrt.showAlert(this, "Excellence App", "No internet found!!!", true);
        }

        // Changing a date only resets paging and empties the list; nothing is fetched until the
        // submit button or a scroll calls loadTasks.
        endDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                startIndex = 0;
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                // Both watchers re-read both fields, so startDate and endDate stay paired
                // whichever field was edited.
                startDate = startDateInput.getText().toString();
                endDate = endDateInput.getText().toString();
            }
        });

        // Same reset as the end-date watcher, so editing either field has the same effect.
        startDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                startIndex = 0;
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                startDate = startDateInput.getText().toString();
                endDate = endDateInput.getText().toString();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling; no
                // request is made here.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Dates are captured on every query change, but the list is reset only for a
                // non-empty query; clearing the query keeps the current list and startIndex.
                startDate = startDateInput.getText().toString();
                endDate = endDateInput.getText().toString();
                if (newText.toString().length() > 0) {
                    endDateInput.setError(null);
                    startIndex = 0;
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        memberList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The count check stops this from firing on an empty list, where first plus
                // visible equals the total of 0 as soon as the list is laid out.
                if (loadState == 1 && memberList.getCount() > 0) {
                    // Example: with 20 rows, first visible 12 and 8 visible add up to 20, so the
                    // last row is on screen and the next page is requested with the stored
                    // startIndex.
                    if (!loading && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                        // End has been reached
                        loadTasks();
                    }
                }
            }
        });

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checks the network again, as it may have come back since onCreate. It clears
                // the list and requests the first page again.
                internetAvailable = new NetworkChecker().isConnected(AgentTaskList.this);
                if(internetAvailable) {
                    startIndex = 0;
                    adapter.clearItems();
                    loadTasks();
                } else {
                    AlertHelper alrt = new AlertHelper();
                    alrt.showAlert(AgentTaskList.this, "PC Insurance", "No internet found!!!", true);
                }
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
                // CLEAR_TASK together with NEW_TASK empties the current task, so GeneralInfo
                // becomes its root. The agent is passed along because this screen is finishing.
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
                // Menu resolves to the activity class in this package, not android.view.Menu,
                // which is why the options-menu parameter above uses the full name. No agent is
                // passed on logout.
                intent = new Intent(this.getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            case R.id.addTask:
                // Opens AgentTaskAdd with the same agent and finishes this screen, so it is not
                // left on the back stack; the forward slide animation is used.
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
