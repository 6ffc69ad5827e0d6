/*
 * Lists the agent's client anniversary records page by page under a header row. Each page is
 * fetched from the "anniversary_report" endpoint using the agent id and a start index.
 * AnniversaryResponseHandler appends the rows to a ClientAdapter. It also stores the server's
 * isMore and sindex values, and the scroll listener reads these to decide whether to request the
 * next page once the last row is on screen. The loading flag keeps scrolling from starting a
 * second request while one is in flight.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.ClientAdapter;
import app.model.ClientListResponse;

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

public class AgentClientAnniversaryList extends AppCompatActivity {

    ListView listView;
    ProgressDialog progressDialog;
    Boolean connected=false;
    ClientAdapter adapter;
    AgentData.AgentContext agent;
    Bundle extras;
    String agentId;
    /**
     * totalPages holds the server's isMore value, where 1 means more rows remain. startIndex holds
     * the sindex to send on the next request. Both start at values that allow the first load.
     */
    int totalPages=1, startIndex =0;
    boolean loading=false;
    ClientListResponse response;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_list);
        setTitle("Anniversary List");
        listView =(ListView)findViewById(R.id.lsttask);
        // to enable home button in action bar
        if(getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        extras=getIntent().getExtras();
        agent=(AgentData.AgentContext)extras.getSerializable("agentid");
        agentId=agent.agentid.toString();
        // The header is inflated against listView with attachToRoot false, so it gets list layout
        // params but is attached only by addHeaderView.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.birthday_item_header, listView, false);

        // The header is added before setAdapter, which older Android versions require for header
        // views.
        listView.addHeaderView(header);
        adapter=new ClientAdapter(this, agent);
        listView.setAdapter(adapter);
        NetworkChecker networkChecker=new NetworkChecker();
        connected=networkChecker.isConnected(this);
        if(connected){
            loadAnniversaries();
        }
        else{
            AlertHelper alertHelper=new AlertHelper();
            alertHelper.showAlert(this, "Excellence App","No internet found!!!",true);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly while scrolling, and the !loading check stops it from
                // queuing duplicate requests.
                if(totalPages == 1 && listView.getCount()>0 && !loading){
                    // totalItemCount includes the header. For example, first 5 + visible 10 ==
                    // total 15 means the last row is showing, so the next page is requested.
                    if(firstVisibleItem + visibleItemCount == totalItemCount){
                        loadAnniversaries();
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
    private void loadAnniversaries(){
        // loading is set before the request goes out, so scroll callbacks ignore the list until
        // onSuccess clears it.
        loading=true;
        progressDialog=null;
        progressDialog=ProgressDialog.show(this, "", "Please wait...");
        RequestParams requestParams=new RequestParams();
        requestParams.put("agentid",agentId);
        requestParams.put("sindex",startIndex);
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(60*1000);
        client.post(getResources().getString(R.string.webservice)+"anniversary_report",requestParams,new AnniversaryResponseHandler());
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
    private class AnniversaryResponseHandler extends AsyncHttpResponseHandler {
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
                    // isMore and sindex are copied before the success check, so the paging state
                    // follows the server even when success is not 1.
                    totalPages=response.isMore;
                    startIndex=response.sindex;
                    if(response.success ==1){
                        ArrayList<ClientListResponse.ClientItem> items=response.data;
                        if(items !=null){
                            adapter.addItems(items);
                        }
                    }
                    else{
                        // On a success value other than 1, the server's message text is shown as a
                        // toast and no rows are added.
                        Toast.makeText(AgentClientAnniversaryList.this,response.message.title,Toast.LENGTH_SHORT).show();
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
            Toast.makeText(AgentClientAnniversaryList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The same dialog field is dismissed after each request, whatever the outcome.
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
