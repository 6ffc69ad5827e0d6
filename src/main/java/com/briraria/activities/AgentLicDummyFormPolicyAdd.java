/*
 * Shows a form of eight text fields describing one previous policy of a client, optionally
 * prefilled from the server, and posts the fields back to the web service. onCreate reads the
 * agent, dfid and optional pdid extras, and when pdid is set it calls fetchPreviousPolicy, whose
 * PolicyViewHandler fills the fields through fillForm. The save button runs validateAndSubmit,
 * which stops at the first empty field and otherwise calls submitPolicy. PolicyAddHandler then
 * reopens the policy list on success. Both date fields share one Calendar, which the two date
 * listeners write and the pickers read as their starting date, and each request replaces the
 * shared progressDialog that its handler's onFinish dismisses.
 */
package com.briraria.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import app.model.AgentData;
import app.model.PolicyResponse;
import app.model.ResultResponse;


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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Form for adding a previous policy to a client's dummy form, or editing one when a "pdid" extra
 * is passed. The caller must supply "agentid" (an AgentData.AgentContext) and "dfid"; a missing
 * "agentid" fails in onCreate.
 */
public class AgentLicDummyFormPolicyAdd extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Intent extras from the launching screen, read once in onCreate.
     */
    Bundle extras;
    /**
     * Passed on as the "agentid" extra whenever this screen returns to the list; its agentid field
     * becomes agentId.
     */
    AgentData.AgentContext agentData;

    /**
     * One field per policy value; submitPolicy reads their text directly, not the string copies
     * below.
     */
    EditText relationEdit, policyNoEdit, sumAssuredEdit, planTermEdit, docEdit, riderEdit, fupEdit, branchEdit;
    /**
     * Copies of the field text taken by validateAndSubmit just before its empty checks.
     */
    String relation, policyNo, sumAssured, planTerm, doc, rider, fup, branch;
    Button saveButton;

    /**
     * Shared by both date pickers, so picking a DOC date also moves the date the FUP picker opens
     * on, and the reverse.
     */
    Calendar calendar;
    DatePickerDialog.OnDateSetListener docDateListener, fupDateListener;

    /**
     * Last parsed reply of the view request; its data is what fillForm copies into the fields.
     */
    PolicyResponse viewResponse;
    ResultResponse policyAddResponse;
    /**
     * dfId is sent as "clientid"; pdId is null when the screen is opened to add rather than edit.
     */
    String dfId, pdId, agentId;
    boolean loading;
    /**
     * Shared by both requests; each handler's onFinish dismisses whichever dialog is current.
     */
    ProgressDialog progressDialog;

    /**
     * Formats the shared calendar as day/month/year with two-digit day and month, e.g. day 5 of
     * the third month gives "05/03/" and the four-digit year; Locale.US keeps the digits
     * independent of the device locale.
     */
    private void setDocDateText() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        this.docEdit.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Uses the same pattern as the DOC field, so both date fields hold text in one format.
     */
    private void setFupDateText() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        this.fupEdit.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Asks the server for the stored policy named by pdId for this agent and client;
     * PolicyViewHandler receives the reply and fills the form.
     */
    private void fetchPreviousPolicy()
    {
        progressDialog = null;
        // Blocks the screen until the handler's onFinish dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams params = new RequestParams();
        params.put("agentid",agentId);
        params.put("clientid",dfId);
        params.put("pdid",pdId);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, one minute, before the request gives up and the handler's onFailure runs.
        client.setTimeout(60000);
        // The base address comes from the webservice string resource, with the action name
        // appended.
        client.post(getResources().getString(R.string.webservice) + "dummy_form_previous_policy_view", params, new PolicyViewHandler());
    }

    /**
     * Posts the current text of every field along with pdid and the client id; unlike
     * fetchPreviousPolicy it sends no agentid. The reply goes to PolicyAddHandler.
     */
    private void submitPolicy()
    {
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams params = new RequestParams();
        params.put("pdid", pdId);
        params.put("clientid",dfId);
        params.put("relation", relationEdit.getText().toString());
        params.put("policy_no", policyNoEdit.getText().toString());
        params.put("sum_assured", sumAssuredEdit.getText().toString());
        params.put("plan_term", planTermEdit.getText().toString());
        // The DOC and FUP values go out as the dd/MM/yyyy text written by the pickers, or as
        // whatever text fillForm put there from the server.
        params.put("doc", docEdit.getText().toString());
        params.put("rider", riderEdit.getText().toString());
        params.put("fup",fupEdit.getText().toString());
        params.put("branch", branchEdit.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "dummy_form_previous_policy_add", params, new PolicyAddHandler());
    }

    /**
     * Checks the fields in form order and stops at the first empty one, so at most one error shows
     * per tap and nothing is sent. Only when all eight are non-empty is submitPolicy called.
     * matches("") is true only for an empty string, so a field holding just spaces passes.
     */
    private void validateAndSubmit() {
        relation = relationEdit.getText().toString();
        policyNo = policyNoEdit.getText().toString();
        sumAssured = sumAssuredEdit.getText().toString();
        planTerm = planTermEdit.getText().toString();
        doc =docEdit.getText().toString();
        rider = riderEdit.getText().toString();
        fup=fupEdit.getText().toString();
        branch=branchEdit.getText().toString();
        if (relation.matches(""))
        {
            // Focus, then cursor at the end, so the error popup appears on the field the user must
            // fix.
            relationEdit.requestFocus();
            relationEdit.setSelection(relationEdit.length());
            relationEdit.setError("Relation is required!");
        }
        else if (policyNo.matches(""))
        {
            policyNoEdit.requestFocus();
            policyNoEdit.setSelection(policyNoEdit.length());
            policyNoEdit.setError("Policy no is required!");
        }
        else if (sumAssured.matches(""))
        {
            sumAssuredEdit.requestFocus();
            sumAssuredEdit.setSelection(sumAssuredEdit.length());
            sumAssuredEdit.setError("Sum assured is required!");
        }
        else if (planTerm.matches(""))
        {
            planTermEdit.requestFocus();
            planTermEdit.setSelection(planTermEdit.length());
            planTermEdit.setError("Plan term is required!");
        }
        else if (doc.matches(""))
        {
            docEdit.requestFocus();
            docEdit.setSelection(docEdit.length());
            docEdit.setError("Doc is required!");
        }
        else if (rider.matches(""))
        {
            riderEdit.requestFocus();
            riderEdit.setSelection(riderEdit.length());
            riderEdit.setError("Rider is required!");
        }
        else if (fup.matches(""))
        {
            fupEdit.requestFocus();
            fupEdit.setSelection(fupEdit.length());
            fupEdit.setError("FUP is required!");
        }
        else if(branch.matches(""))
        {
            branchEdit.requestFocus();
            branchEdit.setSelection(branchEdit.length());
            branchEdit.setError("Branch is required!");
        }
        else {
            submitPolicy();
        }

    }

    private void setListeners()
    {
        // Tapping a date field opens a picker seeded from the shared calendar instead of relying
        // on typed text.
        fupEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so it is
                // passed through unchanged.
                new DatePickerDialog(AgentLicDummyFormPolicyAdd.this, fupDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        docEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AgentLicDummyFormPolicyAdd.this, docDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Save always goes through validation; submitPolicy is never called directly from the UI.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });
    }

    /**
     * Copies each value of the fetched policy into its field; every member of data must be
     * non-null, since toString is called on each.
     */
    public void fillForm(PolicyResponse.PolicyDetails data)
    {
        this.relationEdit.setText(data.relation.toString());
        this.policyNoEdit.setText(data.policy_no.toString());
        this.sumAssuredEdit.setText(data.sum_assured.toString());
        this.planTermEdit.setText(data.plan_term.toString());
        this.docEdit.setText(data.doc.toString());
        this.riderEdit.setText(data.rider.toString());
        this.fupEdit.setText(data.fup.toString());
        this.branchEdit.setText(data.branch.toString());
    }

    /**
     * The parent already finishes this activity, and the policy list is then started explicitly
     * with the agent and dfid extras it needs. dfId must be non-null here.
     */
    @Override
    public void onBackPressed() {
        // Builds the same agent and dfid extras that PolicyAddHandler sends on success, so both
        // ways out of this screen open the list for the same client.
        super.onBackPressed();
        Bundle b = new Bundle();
        b.putSerializable("agentid", agentData);
        b.putString("dfid",dfId.toString());
        Intent intent;
        intent = new Intent(this, AgentLicDummyFormPolicyList.class);
        intent.putExtras(b);
        finish();
        startActivity(intent);
        // Slides back towards the left, the reverse of the animation the list uses to open this
        // screen.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_dummy_form_policy);

        relationEdit = (EditText)findViewById(R.id.editrelation);
        policyNoEdit = (EditText)findViewById(R.id.editpolicy_no);
        sumAssuredEdit = (EditText)findViewById(R.id.editsum_assured);
        planTermEdit = (EditText)findViewById(R.id.editplan_term);
        docEdit = (EditText)findViewById(R.id.editdoc);
        riderEdit = (EditText)findViewById(R.id.editrider);
        fupEdit = (EditText)findViewById(R.id.editfup);
        branchEdit = (EditText)findViewById(R.id.editbranch);
        saveButton = (Button)findViewById(R.id.btnSave);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // dfid is stored without a check; onBackPressed and PolicyAddHandler later call toString
        // on it.
        extras = getIntent().getExtras();
        agentData = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentId = agentData.agentid.toString();
        dfId = extras.getString("dfid");
        pdId = extras.getString("pdid");

        // an existing policy id means the form is opened for editing
        if(pdId!=null && pdId!="")
        {
            // The reply arrives later through the handler, after onCreate has finished setting up
            // the date listeners and click handlers.
            fetchPreviousPolicy();
        }


        // Starts at the current date, so the first picker opened shows today.
        calendar = Calendar.getInstance();
        // Writes the picked date into the shared calendar before formatting it, so the next picker
        // opened starts on that date.
        docDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                setDocDateText();
            }
        };

        fupDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                setFupDateText();
            }
        };

        // Must run after the views, the calendar and both date listeners exist, since the click
        // handlers use all of them.
        setListeners();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it lands on the policy list rather than only
        // closing this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Handles the reply to fetchPreviousPolicy: parses it as a PolicyResponse and fills the form
     * on success.
     */
    private class PolicyViewHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFinish() {

            super.onFinish();
            // Guards against a dialog that was never shown or has already been closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            loading = false;
            String s = null;
            try {
                // UTF-8 is a charset every Java platform must support, so in practice only a JSON
                // error reaches the catch.
                s = new String(response, "UTF-8");

                Type collectionType = new TypeToken<PolicyResponse>() {
                }.getType();
                // Gson returns null for an empty body, which the null check below skips without
                // any message.
                viewResponse = (new Gson()).fromJson(s, collectionType);

                if (viewResponse != null) {
                    // A success of 1 fills the form; any other value shows the server's message
                    // title, and message must then be non-null.
                    if (viewResponse.success == 1) {
                        if (viewResponse.data != null) {
                            fillForm(viewResponse.data);
                        }
                    } else {
                        Toast.makeText(AgentLicDummyFormPolicyAdd.this, viewResponse.message.title, Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // A malformed reply is routed to onFailure, so it gets the same toast and the same
                // return to the list as a network error.
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();
            }

        }

        /**
         * Network errors and non-2xx replies are reported in a toast and the screen goes back to
         * the list, so that a blank policy is never saved over the stored one. onFinish still
         * closes the progress dialog.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // Also runs for parse errors passed in from onSuccess.
            Toast.makeText(AgentLicDummyFormPolicyAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
            // Leaves the form through the same path as the back key.
            onBackPressed();
        }

    }

    /**
     * Handles the reply to submitPolicy: parses it as a ResultResponse and returns to the list on
     * success.
     */
    private class PolicyAddHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFinish() {

            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            loading = false;
            String s = null;
            try {
                s = new String(response, "UTF-8");

                Type collectionType = new TypeToken<ResultResponse>() {
                }.getType();
                policyAddResponse = (new Gson()).fromJson(s, collectionType);

                if (policyAddResponse != null) {
                    // On success the message is shown, then a new list screen is started with the
                    // agent and dfid, and its onCreate loads the policies again.
                    if (policyAddResponse.success == 1) {
                        Toast.makeText(AgentLicDummyFormPolicyAdd.this, policyAddResponse.message.title, Toast.LENGTH_SHORT).show();
                        Bundle b = new Bundle();
                        b.putSerializable("agentid", agentData);
                        b.putString("dfid",dfId.toString());
                        Intent intent;
                        intent = new Intent(AgentLicDummyFormPolicyAdd.this, AgentLicDummyFormPolicyList.class);
                        intent.putExtras(b);
                        // Finishing before starting the list keeps this form off the back stack.
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } else {
                        // The form stays open with the entered values, so the user can correct
                        // them and save again.
                        Toast.makeText(AgentLicDummyFormPolicyAdd.this, policyAddResponse.message.title, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // Only a toast; the form stays open with its values intact, so the save can be
            // retried.
            Toast.makeText(AgentLicDummyFormPolicyAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

    }

}
