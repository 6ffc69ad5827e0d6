/*
 * Shows an agent's policy register as a paged, searchable and filterable list fetched from a web
 * service. onCreate reads the agent from the intent and sends the first request. loadPolicies
 * posts the current search text, status and mode filters, sort option and start index.
 * PolicyResponseHandler appends each returned page to the adapter and stores the server's next
 * index and more-pages flag. The scroll listener asks for the next page at the end of the list,
 * while the search button and the filter dialog reset the index, clear the adapter and start over.
 */
package com.briraria.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.PolicyAdapter3;
import app.model.PolicyPayload;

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

/**
 * Request state lives in fields shared by the UI listeners and the response handler, so a page
 * request always uses the latest search text, filters, sort and offset.
 */
public class AgentLicPolicyRegister extends AppCompatActivity {
    ListView policyList;
    Button searchButton;
    EditText searchField;
    String searchText;
    /**
     * Written by onCreate and by each search tap from NetworkChecker; only the search handler
     * reads it back.
     */
    Boolean internetAvailable = Boolean.FALSE;
    PolicyPayload policyResponse;
    /**
     * Holds the reply's isMore value and starts at 1; the scroll listener fetches more pages only
     * while it equals 1.
     */
    int pageCount = 1;
    /**
     * Sent as sindex. It is zeroed before a new search or filter and then replaced by the sindex
     * the server returns, so each scroll request carries on where the last page stopped.
     */
    int startIndex = 0;
    /**
     * True from the moment a request is sent until its reply or failure is handled. The scroll
     * listener checks it so the same page is not requested twice while the list sits at its end.
     */
    boolean loading = false;
    Bundle extrasBundle;
    /**
     * The status and mode filters hold quoted labels, each followed by a comma, built by the
     * filter dialog. sortOption holds the text of the chosen radio button. All of these stay null
     * until the user first sets them.
     */
    String policyStatusFilter,agentId,policyModeFilter,sortOption;
    AgentData.AgentContext agentInfo;
    PolicyAdapter3 policyAdapter;
    /**
     * Id of the last chosen sort radio button. The field defaults to 0, which the dialog treats as
     * "nothing chosen yet".
     */
    int selectedSortId;
    RadioGroup sortGroup;
    Button sortContinueButton, sortCancelButton;
    ProgressDialog progressDialog;

    CheckBox inforceBox, lapseBox, maturedBox, fullyPaidUpBox, gracePeriodBox, surrenderedBox, closeToLapseBox, deathClaimBox;
    CheckBox yearwiseBox, halfYearwiseBox, quarterlyEcsBox, quarterlyBox, monthlyBox, monthlyEcsBox, singlewiseBox;

    RadioButton selectedSortButton;
    /**
     * Sets loading before posting so the scroll listener cannot start a second request for the
     * same page. The progress dialog is kept in a field so the handler's onFinish can dismiss it.
     */
    private void loadPolicies() {
        loading = true;
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentLicPolicyRegister.this, "", "Please wait...");
        RequestParams params = new RequestParams();
        params.put("agentid", agentId);
        params.put("search_text", searchText);
        params.put("policy_mode", policyModeFilter);
        params.put("policy_status", policyStatusFilter);
        params.put("sort_option", sortOption);
        params.put("sindex", startIndex);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        // The endpoint name is appended directly to the webservice string resource, and the reply
        // is handled asynchronously by PolicyResponseHandler on the client's callback thread.
        client.post(getResources().getString(R.string.webservice) + "agent_lic_policies_register", params, new PolicyResponseHandler());
    }

    /**
     * Turns a reply into adapter rows and paging state. An unreadable body is routed to onFailure
     * so the user sees the same message as for a network error.
     */
    private class PolicyResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loading = false;
            Toast.makeText(AgentLicPolicyRegister.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
            // On failure loading is reset, so the scroll listener can ask again.
            Log.d("statusCode", String.valueOf(statusCode));
        }

        @Override
        public void onFinish() {
            // onFinish runs after either onSuccess or onFailure, so the progress dialog is closed
            // in both cases.
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // loading is cleared on every reply, whether or not the body parses.
            loading = false;
            try {
                String responseString = new String(responseBody, "UTF-8");
                Type receiptListType = new TypeToken<PolicyPayload>() {
                }.getType();
                // Gson returns null for an empty body, which the next check skips without touching
                // paging state or the list.
                policyResponse = new Gson().fromJson(responseString, receiptListType);
                if (policyResponse!=null) {
                    // isMore and sindex are stored before success is checked, so even a reply
                    // reporting failure moves the paging state.
                    pageCount = policyResponse.isMore;
                    startIndex = policyResponse.sindex;
                    if (policyResponse.success == 1) {
                        // With success equal to 1, the page is appended rather than replacing the
                        // list; only the search and filter paths clear the adapter first.
                        if(policyResponse.data!=null)
                            policyAdapter.addPolicies(policyResponse.data);
                    }else{
                        // Any success value other than 1 shows message.title as a toast, and no
                        // rows are added.
                        Toast.makeText(AgentLicPolicyRegister.this,policyResponse.message.title,Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Encoding and JSON errors both end in onFailure, which resets loading and shows
                // the retry toast.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new dialog from the layout on every call, so its checkboxes start in their layout
     * state. The current filter strings then decide which boxes are unchecked.
     */
    public void showFilterDialog() {
        final Dialog sortDialog = new Dialog(AgentLicPolicyRegister.this);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.policy_filter);
        //RADIOGROUPS START
        sortGroup = (RadioGroup)sortDialog.findViewById(R.id.rdoSort);

        //RADIOGROUPS END
        // STATUS CHECKBOXES
        inforceBox = (CheckBox)sortDialog.findViewById(R.id.chkInforce);
        lapseBox = (CheckBox)sortDialog.findViewById(R.id.chkLapse);
        maturedBox = (CheckBox)sortDialog.findViewById(R.id.chkMatured);
        fullyPaidUpBox = (CheckBox)sortDialog.findViewById(R.id.chkFullyPaidup);
        gracePeriodBox = (CheckBox)sortDialog.findViewById(R.id.chkGracePeriod);
        surrenderedBox = (CheckBox)sortDialog.findViewById(R.id.chkSurrendered);
        closeToLapseBox = (CheckBox)sortDialog.findViewById(R.id.chkClosetoLapse);
        deathClaimBox = (CheckBox)sortDialog.findViewById(R.id.chkDeathClaim);
        // STATUS CHECKBOXES END
        // MODE CHECKBOXES
        yearwiseBox = (CheckBox)sortDialog.findViewById(R.id.chkYearwise);
        halfYearwiseBox = (CheckBox)sortDialog.findViewById(R.id.chkHYearwise);
        quarterlyBox = (CheckBox)sortDialog.findViewById(R.id.chkQaurterlywise);
        quarterlyEcsBox = (CheckBox)sortDialog.findViewById(R.id.chkQaurterlywiseecs);
        monthlyBox = (CheckBox)sortDialog.findViewById(R.id.chkMonthlywise);
        monthlyEcsBox = (CheckBox)sortDialog.findViewById(R.id.chkMonthlywiseecs);
        singlewiseBox = (CheckBox)sortDialog.findViewById(R.id.chkSinglewise);
        // MODE CHECKBOXES END
        //BUTTONS START
        sortContinueButton = (Button) sortDialog.findViewById(R.id.btnSortContinue);
        sortCancelButton = (Button) sortDialog.findViewById(R.id.btnSortCancel);
        //BUTTONS END
        if(policyStatusFilter!=null&&!policyStatusFilter.contains("'"+inforceBox.getText().toString()+"'")){inforceBox.setChecked(false);}
        if(policyStatusFilter!=null&&!policyStatusFilter.contains("'"+lapseBox.getText().toString()+"'")){lapseBox.setChecked(false);}
        if(policyStatusFilter!=null&&!policyStatusFilter.contains("'"+maturedBox.getText().toString()+"'")){maturedBox.setChecked(false);}
        if(policyStatusFilter!=null&&!policyStatusFilter.contains("'"+fullyPaidUpBox.getText().toString()+"'")){fullyPaidUpBox.setChecked(false);}
        if(policyStatusFilter!=null&&!policyStatusFilter.contains("'"+gracePeriodBox.getText().toString()+"'")){gracePeriodBox.setChecked(false);}
        if(policyStatusFilter!=null&&!policyStatusFilter.contains("'"+surrenderedBox.getText().toString()+"'")){surrenderedBox.setChecked(false);}
        if(policyStatusFilter!=null&&!policyStatusFilter.contains("'"+closeToLapseBox.getText().toString()+"'")){closeToLapseBox.setChecked(false);}
        if(policyStatusFilter!=null&&!policyStatusFilter.contains("'"+deathClaimBox.getText().toString()+"'")){deathClaimBox.setChecked(false);}

        // Same restore rule for payment mode boxes, matched against policyModeFilter.
        if(policyModeFilter!=null&&!policyModeFilter.contains("'"+yearwiseBox.getText().toString()+"'")){yearwiseBox.setChecked(false);}
        if(policyModeFilter!=null&&!policyModeFilter.contains("'"+halfYearwiseBox.getText().toString()+"'")){halfYearwiseBox.setChecked(false);}
        if(policyModeFilter!=null&&!policyModeFilter.contains("'"+quarterlyBox.getText().toString()+"'")){quarterlyBox.setChecked(false);}
        if(policyModeFilter!=null&&!policyModeFilter.contains("'"+quarterlyEcsBox.getText().toString()+"'")){quarterlyEcsBox.setChecked(false);}
        if(policyModeFilter!=null&&!policyModeFilter.contains("'"+monthlyBox.getText().toString()+"'")){monthlyBox.setChecked(false);}
        if(policyModeFilter!=null&&!policyModeFilter.contains("'"+monthlyEcsBox.getText().toString()+"'")){monthlyEcsBox.setChecked(false);}
        if(policyModeFilter!=null&&!policyModeFilter.contains("'"+singlewiseBox.getText().toString()+"'")){singlewiseBox.setChecked(false);}

        // Both branches re-check the remembered sort button when selectedSortId is non-zero. A
        // value of 0 leaves whatever the layout has checked.
        if (sortGroup.getCheckedRadioButtonId() == -1) {
            // no radio buttons are checked
            if(selectedSortId!=0){
                selectedSortButton = (RadioButton)sortDialog.findViewById(selectedSortId);
                selectedSortButton.setChecked(true);
            }
        } else {
            // one of the radio buttons is checked
            if(selectedSortId!=0){
                selectedSortButton = (RadioButton)sortGroup.findViewById(selectedSortId);
                selectedSortButton.setChecked(true);
            }
        }

        sortCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortDialog.dismiss();
            }
        });

        // Each change of the radio selection updates sortOption and selectedSortId right away,
        // before Continue is pressed. Cancel does not roll this back, so the new sort carries into
        // the next request.
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedSortButton = (RadioButton)group.findViewById(checkedId);
                if(selectedSortButton!=null){
                    sortOption = selectedSortButton.getText().toString();
                    selectedSortId = selectedSortButton.getId();
                }
            }
        });

        // Rebuilds both filters from scratch, appending quote, label, quote and comma for each
        // checked box. For example, boxes A and B checked give "'A','B',", and no boxes checked
        // give an empty string.
        sortContinueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                policyStatusFilter = "";
                policyModeFilter = "";
                if(inforceBox.isChecked()) policyStatusFilter = policyStatusFilter+"'"+inforceBox.getText().toString()+"',";
                if(lapseBox.isChecked()) policyStatusFilter = policyStatusFilter+"'"+lapseBox.getText().toString()+"',";
                if(maturedBox.isChecked()) policyStatusFilter = policyStatusFilter+"'"+maturedBox.getText().toString()+"',";
                if(fullyPaidUpBox.isChecked()) policyStatusFilter = policyStatusFilter+"'"+fullyPaidUpBox.getText().toString()+"',";
                if(gracePeriodBox.isChecked()) policyStatusFilter = policyStatusFilter+"'"+gracePeriodBox.getText().toString()+"',";
                if(surrenderedBox.isChecked()) policyStatusFilter = policyStatusFilter+"'"+surrenderedBox.getText().toString()+"',";
                if(closeToLapseBox.isChecked()) policyStatusFilter = policyStatusFilter+"'"+closeToLapseBox.getText().toString()+"',";
                if(deathClaimBox.isChecked()) policyStatusFilter = policyStatusFilter+"'"+deathClaimBox.getText().toString()+"',";
                if(yearwiseBox.isChecked()) policyModeFilter = policyModeFilter+"'"+yearwiseBox.getText().toString()+"',";
                if(halfYearwiseBox.isChecked()) policyModeFilter = policyModeFilter+"'"+halfYearwiseBox.getText().toString()+"',";
                if(quarterlyBox.isChecked()) policyModeFilter = policyModeFilter+"'"+quarterlyBox.getText().toString()+"',";
                if(quarterlyEcsBox.isChecked()) policyModeFilter = policyModeFilter+"'"+quarterlyEcsBox.getText().toString()+"',";
                if(monthlyBox.isChecked()) policyModeFilter = policyModeFilter+"'"+monthlyBox.getText().toString()+"',";
                if(monthlyEcsBox.isChecked()) policyModeFilter = policyModeFilter+"'"+monthlyEcsBox.getText().toString()+"',";
                if(singlewiseBox.isChecked()) policyModeFilter = policyModeFilter+"'"+singlewiseBox.getText().toString()+"',";
                // The offset is zeroed and the list cleared before loading, so the filtered
                // results begin at the first page instead of being appended to the old rows.
                startIndex = 0;
                policyAdapter.clear();
                loadPolicies();
                sortDialog.dismiss();
            }
        });
        sortDialog.show();
    }

    /**
     * Finishes the activity and plays the slide-out animation that mirrors the one used when
     * opening the detail screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Expects the starting intent to carry an AgentData.AgentContext under the key "agentid". Its
     * agentId is sent with every request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lic_member_search);
        setTitle("Policy Register");
        policyList = (ListView) findViewById(R.id.lstmember);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchField = (EditText) findViewById(R.id.edtSearch);
        searchField.setHint("Enter search text");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        final NetworkChecker networkChecker = new NetworkChecker();
        extrasBundle = getIntent().getExtras();
        // The extras must be present and hold a non-null context with a non-null agentid;
        // otherwise this line or the next throws and the activity fails to start.
        agentInfo = (AgentData.AgentContext) extrasBundle.getSerializable("agentid");
        agentId = agentInfo.agentid.toString();

        policyAdapter = new PolicyAdapter3(AgentLicPolicyRegister.this);
        policyList.setAdapter(policyAdapter);
        // Connectivity is checked here, and again by the search button, which stores it in
        // internetAvailable.
        if (networkChecker.isConnected(AgentLicPolicyRegister.this)) {
            internetAvailable = Boolean.TRUE;
            loadPolicies();
        } else {
            AlertHelper alertHelper = new AlertHelper();
            alertHelper.showAlert(AgentLicPolicyRegister.this, "Excellence App", "No internet found!!!", Boolean.TRUE);
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                internetAvailable = networkChecker.isConnected(AgentLicPolicyRegister.this);
                if (internetAvailable) {
                    searchText = searchField.getText().toString();
                    // An empty search is rejected with a field error and no request is sent.
                    // Otherwise the offset is zeroed and the list cleared so the results replace
                    // the earlier rows.
                    if (searchText.length() == 0) {
                        searchField.setError("Please enter group code or member name.");
                        searchField.requestFocus();
                    } else {
                        startIndex = 0;
                        policyAdapter.clear();
                        policyAdapter.notifyDataSetChanged();
                        loadPolicies();
                    }
                } else {
                    AlertHelper alertHelper = new AlertHelper();
                    alertHelper.showAlert(AgentLicPolicyRegister.this, "Excellence App", "No internet found!!!", Boolean.TRUE);
                }
            }
        });
        //region LISTVIEW CODES
        policyList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            // Loads the next page only when the server reported more pages, the list already has
            // rows, no request is pending and the last row is visible. For example, with 20 rows,
            // the first visible at 12 and 8 shown, 12 + 8 = 20 triggers a load.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is reached
                if ((pageCount == 1 && policyList.getCount() > 0) && !loading && firstVisibleItem + visibleItemCount == totalItemCount)
                    loadPolicies();

            }
        });
        // Opens the detail screen, passing the tapped adapter item under "policyInfo" and the same
        // agent context under "agentid".
        policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Bundle prodBundle = new Bundle();
                prodBundle.putSerializable("policyInfo", policyAdapter.getItem(position));
                prodBundle.putSerializable("agentid", agentInfo);
                Intent provBiodata = new Intent(AgentLicPolicyRegister.this, AgentLicPolicyRegisterView.class);
                provBiodata.putExtras(prodBundle);
                startActivity(provBiodata);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        //endregion
    }
    //region MENU ADDED
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        // Reuses the task menu and renames its addTask entry to "Filter", which opens the filter
        // dialog.
        getMenuInflater().inflate(R.menu.task_menu, menu);
        menu.findItem(R.id.addTask).setTitle("Filter");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When Menu.homeOrLogout returns true, the item counts as handled and nothing else runs.
        if (Menu.homeOrLogout(this, item, agentInfo)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.addTask:
                showFilterDialog();
                return true;
            // The home arrow goes through onBackPressed for the same animation, then falls through
            // to the superclass handler.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion
    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
