/*
 * Lists the agent's client birthdays between a start date and an end date, page by page under a
 * header row. The dates are typed or picked into two inputs. One load starts on open, before the
 * dates are read, and pressing View clears the list, resets the start index and reloads using the
 * entered range. BirthdayResponseHandler appends the rows from "birthday_report" to a
 * ClientAdapter and stores the server's isMore and sindex. The scroll listener uses those values
 * to fetch further pages with the same dates, while the loading flag blocks overlapping requests.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.ClientAdapter;
import app.model.ClientListResponse;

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

public class AgentClientBirthdayList extends AppCompatActivity {

    ListView listView;
    ProgressDialog progressDialog;
    Boolean connected=false;
    ClientAdapter adapter;
    AgentData.AgentContext agent;
    Bundle extras;
    String agentId;
    /**
     * totalPages mirrors the server's isMore, where 1 means more rows exist. startIndex is the
     * sindex for the next request.
     */
    int totalPages=1, startIndex =0;
    boolean loading=false;
    ClientListResponse response;
    EditText startDateInput, endDateInput;
    Button viewButton;
    /**
     * startDate and endDate stay null until View is pressed, so the request sent from onCreate
     * carries no values read from the inputs.
     */
    String startDate, endDate;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agent_gic_premium_due);
        setTitle("Birthday List");
        listView =(ListView)findViewById(R.id.lstmember);
        viewButton =(Button)findViewById(R.id.btnView);
        startDateInput=(EditText)findViewById(R.id.edtStartDate);
        endDateInput=(EditText)findViewById(R.id.edtEndDate);
        // The helpers are built only for what their constructors set up on the two date inputs.
        new DatePickerHelper(this,R.id.edtStartDate);
        new DatePickerHelper(this,R.id.edtEndDate);
        // to enable home button in action bar
        if(getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        extras=getIntent().getExtras();
        agent=(AgentData.AgentContext)extras.getSerializable("agentid");
        agentId=agent.agentid.toString();
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.birthday_item_header, listView, false);

        listView.addHeaderView(header);
        adapter=new ClientAdapter(this, agent);
        listView.setAdapter(adapter);
        NetworkChecker networkChecker=new NetworkChecker();
        connected=networkChecker.isConnected(this);
        if(connected){
            loadBirthdays();
        }
        else{
            AlertHelper alertHelper=new AlertHelper();
            alertHelper.showAlert(this, "Excellence App","No internet found!!!",true);
        }
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, as the network may have come back since onCreate.
                connected = new NetworkChecker().isConnected(AgentClientBirthdayList.this);
                if(connected) {
                    // Resetting startIndex makes the server start at the first row, and clearing
                    // the adapter keeps the new range from being appended to the old rows.
                    startIndex=0;
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    // The dates are read at click time and stored in fields, so later
                    // scroll-triggered pages request the same range.
                    startDate = startDateInput.getText().toString();
                    endDate = endDateInput.getText().toString();
                    loadBirthdays();
                }
                else{
                    AlertHelper alertHelper=new AlertHelper();
                    alertHelper.showAlert(AgentClientBirthdayList.this, "Excellence App","No internet found!!!",true);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging continues only while isMore is 1, the list has rows and no request is
                // pending.
                if(totalPages == 1 && listView.getCount()>0 && !loading){
                    // For example, first 3 + visible 12 == total 15 means the last row, counting
                    // the header, is on screen.
                    if(firstVisibleItem + visibleItemCount == totalItemCount){
                        loadBirthdays();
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
    private void loadBirthdays(){
        // loading is raised before the request is sent and cleared in onSuccess, which blocks
        // repeat calls from onScroll in between.
        loading=true;
        progressDialog=null;
        progressDialog=ProgressDialog.show(this, "", "Please wait...");
        RequestParams requestParams=new RequestParams();
        requestParams.put("agentid",agentId);
        requestParams.put("sindex",startIndex);
        // The date text is sent exactly as entered; no format check is made here.
        requestParams.put("dob_start_date",startDate);
        requestParams.put("dob_end_date",endDate);
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(60*1000);
        client.post(getResources().getString(R.string.webservice)+"birthday_report",requestParams,new BirthdayResponseHandler());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
    private class BirthdayResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading=false;
            try {
                String encodedString = new String(responseBody, "UTF-8");
                Type modelType = new TypeToken<ClientListResponse>() {
                }.getType();
                Gson gson = new Gson();
                response = gson.fromJson(encodedString, modelType);
                if(response !=null){
                    // The paging state is updated before the success check, so a failed page still
                    // advances or stops paging as the server says.
                    totalPages=response.isMore;
                    startIndex=response.sindex;
                    if(response.success ==1){
                        ArrayList<ClientListResponse.ClientItem> items=response.data;
                        if(items !=null){
                            adapter.addItems(items);
                        }
                    }
                    else{
                        // Any success value other than 1 shows the server's message text as a
                        // toast and adds no rows.
                        Toast.makeText(AgentClientBirthdayList.this,response.message.title,Toast.LENGTH_SHORT).show();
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
            Toast.makeText(AgentClientBirthdayList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish follows both success and failure, so the dialog from loadBirthdays is
            // always dismissed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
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
