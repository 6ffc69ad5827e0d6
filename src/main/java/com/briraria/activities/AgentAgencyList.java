/*
 * Shows the agencies of the agent passed in the launching intent and lets the user pick one to
 * continue in NewBusiness. onCreate reads the agent and option from the extras, attaches an empty
 * AgencyAdapter, and, if the device is online, calls loadAgencies. loadAgencies sends a single
 * POST to the "agencyList" endpoint. AgencyResponseHandler parses the JSON with Gson and appends
 * the rows to the adapter. Tapping a row passes the agency, agent and option to NewBusiness and
 * closes this screen. The home and logout menu items clear the task before opening their target
 * screens.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgencyAdapter;
import app.model.AgentListResponse;
import app.model.AgentData;

import app.core.util.AlertHelper;
import app.core.util.NetworkChecker;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.briraria.R;
import com.briraria.test.NewBusiness;
import com.briraria.test.PolicyMobileno;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AgentAgencyList extends AppCompatActivity {
    ListView listView;
    ProgressDialog progressDialog;
    Boolean connected=false;
    AgencyAdapter adapter;
    AgentData.AgentContext agent;
    Bundle extras;
    String agentId, option;
    /**
     * Sent as "sindex" with every request; nothing in this class changes it, so every request
     * sends 0.
     */
    int startIndex =0;
    AgentListResponse response;
    boolean loading;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition has to follow finish() immediately to replace the default exit
        // animation with the slide-right pair.
        this.finish();
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        setTitle("Agency List");
        listView =(ListView)findViewById(R.id.lsttask);
        if(getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The extras must hold a Serializable AgentContext under "agentid" with a non-null id, or
        // the next two lines throw before the screen is built.
        extras=getIntent().getExtras();
        agent=(AgentData.AgentContext)extras.getSerializable("agentid");
        agentId=agent.agentid.toString();
        option=extras.getString("option");
        // The adapter starts empty and is attached before any request, so the response handler
        // only has to append rows to it.
        adapter=new AgencyAdapter(this,agent,option);
        listView.setAdapter(adapter);
        NetworkChecker networkChecker=new NetworkChecker();
        connected=networkChecker.isConnected(this);
        // If the device is offline, no request is sent and the list stays empty behind the alert.
        if(connected){
            loadAgencies();
        }
        else{
            AlertHelper alertHelper=new AlertHelper();
            alertHelper.showAlert(this, getResources().getString(R.string.app_name),"No internet found!!!",true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle extras=new Bundle();
                // This list has no header view, so position indexes the adapter directly.
                extras.putSerializable("agencyInfo",adapter.getItem(position));
                extras.putSerializable("agentid",agent);
                extras.putString("option",option);
                // "3" is the mobile number update, as the row's View button has it.
                Intent intent=new Intent(AgentAgencyList.this, "3".equals(option) ? PolicyMobileno.class : NewBusiness.class);
                intent.putExtras(extras);
                startActivity(intent);
                // The screen is finished so that backing out of NewBusiness does not return here.
                AgentAgencyList.this.finish();
            }
        });
    }
    private void loadAgencies(){
        // Only one dialog reference is kept; onFinish dismisses whichever dialog this field holds
        // when the response ends.
        progressDialog=null;
        progressDialog=ProgressDialog.show(this, "", "Please wait...");
        RequestParams requestParams=new RequestParams();
        requestParams.put("agentid",agentId);
        requestParams.put("sindex",startIndex);
        AsyncHttpClient client=new AsyncHttpClient();
        // 60 * 1000 = 60000 ms, a 60-second timeout.
        client.setTimeout(60*1000);
        // The URL is the "webservice" string resource with "agencyList" appended.
        client.post(getResources().getString(R.string.webservice)+"agencyList",requestParams,new AgencyResponseHandler());
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        // The shared share_menu layout is reused here with share, addphoto and textcolor hidden,
        // which leaves the navigation items.
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        return true;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        // homemenu and logout only build an intent and break to the shared start-and-finish code
        // below; android.R.id.home returns early through onBackPressed.
        switch (item.getItemId()) {
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                // CLEAR_TASK together with NEW_TASK removes the whole back stack, so GeneralInfo
                // opens as the new root. The agent is passed along with it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras=new Bundle();
                extras.putSerializable("agentid",agent);
                intent.putExtras(extras);
                break;
            case R.id.logout:
                // Menu here is a class resolved without an import, not android.view.Menu, which
                // onCreateOptionsMenu names by its full path.
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }

        // This line is reached only by homemenu and logout, which both leave a non-null intent.
        startActivity(intent);
        this.finish();
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        return super.onOptionsItemSelected(item);
    }
    private class AgencyResponseHandler extends AsyncHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading=false;
            try {
                // The body is decoded as UTF-8. The catch also takes a body that is not JSON.
                String encodedString = new String(responseBody, "UTF-8");
                Type modelType = new TypeToken<AgentListResponse>() {
                }.getType();
                Gson gson = new Gson();
                response = gson.fromJson(encodedString, modelType);
                // Gson returns null for an empty body, and in that case nothing is shown.
                if(response !=null){
                    // A success value of 1 appends the "data" rows; any other value shows the
                    // server's message text as a toast.
                    if(response.success ==1){
                        ArrayList<AgentListResponse.AgentInfo> items=response.data;
                        if(items !=null){
                            adapter.addItems(items);
                        }
                    }
                    else{
                        Toast.makeText(AgentAgencyList.this,response.message.title,Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentAgencyList.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after either success or failure, so the dialog is closed on both
            // paths.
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
