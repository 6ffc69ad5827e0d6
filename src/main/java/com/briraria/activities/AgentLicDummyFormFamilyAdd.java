/*
 * Add or edit form for one family member of a dummy form. It is launched with "agentid", "dfid"
 * and an optional "fmid". When fmid is present, fetchFamilyMember loads that member and fillForm
 * populates the fields. The save button runs validateAndSave, which requires all five fields to be
 * non-empty before posting them to dummy_form_family_member_add. Both a successful save and the
 * back button reopen AgentLicDummyFormFamilyList for the same dfid. The date of birth is picked
 * through a DatePickerDialog backed by the shared calendar field.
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

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.FamilyResponse;
import app.model.MessageResponse;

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

public class AgentLicDummyFormFamilyAdd extends AppCompatActivity {
    /**
     * dummyFormId is sent to the server as "clientid". familyMemberId is whatever the launch
     * intent carried and may be null for a new member.
     */
    String agentId,dummyFormId,familyMemberId;
    String mobileNo,name,dob,relation,education;
    AgentData.AgentContext agentData;
    Bundle extras;

    Button saveButton;
    EditText nameField,relationField,dobField,educationField,mobileField;

    ProgressDialog progressDialog;
    boolean loading;

    /**
     * Hold the last parsed replies from the add and view requests, one per handler.
     */
    MessageResponse addResponse;
    FamilyResponse viewResponse;

    /**
     * Seeds the date picker and is formatted into dobField. It starts at the current date and
     * keeps the last picked date.
     */
    Calendar calendar;
    DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Formats calendar as dd/MM/yyyy with Locale.US so the digits stay ASCII on any device locale.
     * onDateSet passes a zero-based month such as 4, which is stored as-is and printed as "05".
     */
    private void updateDobField()
    {
        String dateFormat="dd/MM/yyyy";

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        dobField.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Posts agentid, clientid and fmid to the view endpoint; FamilyViewResponseHandler fills the
     * form from the reply.
     */
    private void fetchFamilyMember()
    {
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentLicDummyFormFamilyAdd.this, "", "Please wait...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("agentid", agentId);
        requestParams.put("clientid", dummyFormId);
        requestParams.put("fmid", familyMemberId);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(60*1000);

        String viewUrl=getResources().getString(R.string.webservice) + "dummy_form_family_member_view";

        asyncHttpClient.post(viewUrl, requestParams, new FamilyViewResponseHandler());
    }

    /**
     * Reads the fields again rather than using the values stored by validateAndSave. fmid is sent
     * exactly as received from the intent, so an edit carries the existing id.
     */
    private void addFamilyMember()
    {
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentLicDummyFormFamilyAdd.this, "", "Please wait...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("fmid", familyMemberId);
        requestParams.put("clientid", dummyFormId);
        requestParams.put("fname", nameField.getText().toString());
        requestParams.put("frelation", relationField.getText().toString());
        requestParams.put("fdob", dobField.getText().toString());
        requestParams.put("feducation", educationField.getText().toString());
        requestParams.put("fmobileno", mobileField.getText().toString());

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(60*1000);
        String addUrl=getResources().getString(R.string.webservice) + "dummy_form_family_member_add";
        asyncHttpClient.post(addUrl, requestParams, new FamilyAddResponseHandler());

    }

    /**
     * Checks the fields in the order name, relation, dob, education, mobile, and stops at the
     * first empty one. That field gets focus, its cursor moves to the end and it shows an error.
     * matches("") is true only for an empty string, so whitespace-only input passes.
     */
    private void validateAndSave()
    {
        name=nameField.getText().toString();
        relation=relationField.getText().toString();
        dob=dobField.getText().toString();
        education=educationField.getText().toString();
        mobileNo=mobileField.getText().toString();

        if(name.matches("")){
            nameField.requestFocus();
            nameField.setSelection(nameField.length());
            //Show error message.
            nameField.setError("Name is required!");
        }else if(relation.matches("")){
            relationField.requestFocus();
            relationField.setSelection(relationField.length());
            //Show error message.
            relationField.setError("Relation is required!");
        }else if(dob.matches("")){
            dobField.requestFocus();
            dobField.setSelection(dobField.length());
            //Show error message.
            dobField.setError("DOB is required!");
        }else if(education.matches("")){
            educationField.requestFocus();
            educationField.setSelection(educationField.length());
            //Show error message.
            educationField.setError("Education is required!");
        }else if(mobileNo.matches("")){
            mobileField.requestFocus();
            mobileField.setSelection(mobileField.length());
            //Show error message.
            mobileField.setError("Mobile is required!");
        }else{
            addFamilyMember();
        }
    }

    private void setupListeners()
    {
        // The picker opens at the date held in calendar. fillForm does not update calendar, so
        // when editing, the picker starts at the current date or the last pick rather than the
        // loaded DOB.
        dobField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(AgentLicDummyFormFamilyAdd.this,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validateAndSave();
            }
        });
    }

    /**
     * Calls toString on every member value, so a null in any of the five fields of the reply
     * throws NullPointerException.
     */
    public void fillForm(FamilyResponse.FamilyMember member)
    {
        nameField.setText(member.fname.toString());
        relationField.setText(member.frelation.toString());
        dobField.setText(member.fdob.toString());
        educationField.setText(member.feducation.toString());
        mobileField.setText(member.fmobileno.toString());
    }

    /**
     * super finishes the activity; the list is then started again with the same agent and dfid, so
     * back always lands on a fresh list. The dfid extra must be non-null, because its toString is
     * called.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putSerializable("agentid", agentData);
        bundle.putString("dfid", dummyFormId.toString());
        Intent show = new Intent(AgentLicDummyFormFamilyAdd.this, AgentLicDummyFormFamilyList.class);
        show.putExtras(bundle);
        finish();
        startActivity(show);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * On success == 1 it shows the message and replaces this screen with the family list; any
     * other value only shows the server message.
     */
    private class FamilyAddResponseHandler extends AsyncHttpResponseHandler
    {
        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            loading=false;
            try {
                String str = new String(responseBody, "UTF-8");
                Type type = new TypeToken<MessageResponse>() {}.getType();
                addResponse =(MessageResponse) (new Gson()).fromJson(str, type);
                if(addResponse!=null){
                    if(addResponse.success==1) {
                        Toast.makeText(AgentLicDummyFormFamilyAdd.this,addResponse.message.title, Toast.LENGTH_SHORT).show();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("agentid", agentData);
                        bundle.putString("dfid", dummyFormId.toString());
                        Intent show = new Intent(AgentLicDummyFormFamilyAdd.this,AgentLicDummyFormFamilyList.class);
                        show.putExtras(bundle);
                        // Finishing before starting the list keeps this form out of the back
                        // stack.
                        finish();
                        startActivity(show);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    }
                    else Toast.makeText(AgentLicDummyFormFamilyAdd.this, addResponse.message.title, Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(i, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentLicDummyFormFamilyAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * A successful reply with a null family object leaves the fields blank, as for a new member. A
     * failed reply shows the server message.
     */
    private class FamilyViewResponseHandler extends AsyncHttpResponseHandler
    {
        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            loading=false;
            try {
                String str = new String(responseBody, "UTF-8");
                Type type = new TypeToken<FamilyResponse>() {}.getType();
                viewResponse =(FamilyResponse) (new Gson()).fromJson(str, type);
                if(viewResponse!=null){
                    if(viewResponse.success==1) {
                        if(viewResponse.family!=null){
                            fillForm(viewResponse.family);
                        }

                    } else {
                        Toast.makeText(AgentLicDummyFormFamilyAdd.this, viewResponse.message.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(i, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        /**
         * Network errors are reported in a toast and the screen goes back to the list, so that a
         * blank member is never saved over the stored one; onFinish closes the dialog.
         */
        @Override
        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentLicDummyFormFamilyAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
            onBackPressed();

        }
    }

    /**
     * Views are looked up first because the asynchronous fetch may call fillForm later.
     * setupListeners runs last, after calendar and dateSetListener exist, since the DOB click
     * handler reads both.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agent_dummy_form_family);

        nameField=(EditText)findViewById(R.id.editfname);
        relationField=(EditText)findViewById(R.id.editfrelation);
        dobField=(EditText)findViewById(R.id.editfdob);
        educationField=(EditText)findViewById(R.id.editfeducation);
        mobileField=(EditText)findViewById(R.id.editfmobileno);

        saveButton=(Button)findViewById(R.id.btnSave);

        // Like the view reply, the add reply is parsed from UTF-8 bytes; a body that is not JSON
        // is reported as a failure.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        agentData=(AgentData.AgentContext)extras.getSerializable("agentid");
        agentId=agentData.agentid.toString();
        dummyFormId=extras.getString("dfid");
        familyMemberId=extras.getString("fmid");

        if(familyMemberId!=null && !familyMemberId.isEmpty()) {
            fetchFamilyMember();
        }

        // Calendar.getInstance gives the current time in the default time zone, so the first
        // picker opens on today's date.
        calendar = Calendar.getInstance();
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDobField();
            }
        };

        setupListeners();
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // onBackPressed already reopens the family list and finishes this screen; the item is
            // then still passed to super.
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);

        }

    }
}
