/*
 * Collects a new reference's contact details from a form and posts them to the web service, along
 * with the agent id taken from the incoming group. onCreate reads the "group" extra, binds the
 * fields and wires the submit button. The button checks connectivity and the required fields
 * before submitProspect builds and sends the request. ReferenceAddResponseHandler parses the JSON
 * reply into a StatusResponse and shows its message; on success it returns to ClientLicGicMenu.
 * Success, back, the up arrow and the home menu item all pass the same group along to
 * ClientLicGicMenu.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;
import app.model.StatusResponse;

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

public class ClientReferenceAdd extends AppCompatActivity {

    /**
     * Extras of the launching intent, read once in onCreate.
     */
    Bundle extras;
    // progress dialog
    ProgressDialog progressDialog;
    boolean isSubmitting;

    /**
     * Holds the last reply parsed by the handler; it stays null until a reply arrives, or when the
     * body parses to nothing.
     */
    StatusResponse response;
    // checking the mobile network
    Boolean isOnline = false;

    // Widget GUI
    EditText nameEdit,mobileEdit,emailEdit,addressEdit,officeAddressEdit,cityEdit,stateEdit,referByEdit,referByMobileEdit;

    Button submitButton;

    /**
     * Supplied by the caller and forwarded unchanged to ClientLicGicMenu on every exit except
     * logout.
     */
    AgentGroupInfo.AgentGroup group;
    /**
     * Copied from group.agentId in onCreate and sent as the "agentid" parameter.
     */
    String agentId;


    // Sends the new reference to the web service
    private void submitProspect() {
        progressDialog = null;
        // Shows a "Please wait..." dialog that the handler's onFinish dismisses once the request
        // ends, whether it succeeded or failed.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        // Only name, mobile, address and referrer name are checked before this call, so blank
        // optional fields (email, city, state, office address, referrer mobile) are sent as empty
        // strings.
        RequestParams params = new RequestParams();
        String name = nameEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        String emailid = emailEdit.getText().toString();
        String city = cityEdit.getText().toString();

        String state = stateEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String refby = referByEdit.getText().toString();
        String refmobile = referByMobileEdit.getText().toString();
        String officeaddauthorized = officeAddressEdit.getText().toString();

        params.put("pros_name", name);
        params.put("pros_mobile", mobile);
        params.put("pros_emailid", emailid);
        params.put("pros_city", city);
        params.put("pros_state", state);
        params.put("pros_address", address);
        params.put("pros_refby", refby);
        params.put("pros_refby_mobile", refmobile);
        params.put("pros_address", address);
        params.put("pros_address_office", officeaddauthorized);
        params.put("agentid", agentId);


        AsyncHttpClient client = new AsyncHttpClient();
        // 1 * 60 * 1000 = 60000 ms, so the request gives up after 60 seconds and the handler's
        // onFailure runs.
        client.setTimeout(1 * 60 * 1000);

        // The endpoint is the webservice string resource with the action name appended. The call
        // returns at once, and the reply arrives later through ReferenceAddResponseHandler.
        client.post(getResources().getString(R.string.webservice) + "agent_lic_prospect_add", params,
                new ReferenceAddResponseHandler());

    }

    /**
     * Turns the HTTP reply into feedback and navigation. The library calls onSuccess or onFailure
     * first, then onFinish.
     */
    private class ReferenceAddResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            isSubmitting = false;
            try {
                // Decodes the body as UTF-8 JSON. Gson yields null for an empty body; in that case
                // no toast appears and the form stays open.
                String res = new String(arg2, "UTF-8");

                Type type = new TypeToken<StatusResponse>() {
                }.getType();
                Gson gson = new Gson();
                response = gson.fromJson(res, type);
                if (response != null) {
                    // A success value of 1 means the service accepted the reference. Any other
                    // value keeps the user on the form and shows the service's message title.
                    if (response.success == 1) {
                        Toast.makeText(ClientReferenceAdd.this, response.message.title, Toast.LENGTH_SHORT)
                                .show();


                        // Passes the same group back to the menu; finish() then removes this form
                        // from the back stack.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("group", group);
                        Intent intent_etv = new Intent(
                                ClientReferenceAdd.this, ClientLicGicMenu.class);
                        intent_etv.putExtras(bundle);
                        startActivity(intent_etv);
                        ClientReferenceAdd.this.finish();
                        // Slides the new screen in from the left, the same transition used by back
                        // and the menu items.
                        overridePendingTransition(R.anim.slide_from_left,
                                R.anim.slide_to_right);
                    } else {
                        Toast.makeText(ClientReferenceAdd.this, response.message.title, Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // A body that is not valid JSON gets the same generic toast as a network failure.
                onFailure(arg0, arg1, arg2, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            // Covers HTTP errors, timeouts and parse errors forwarded from onSuccess. The dialog
            // is closed separately in onFinish.
            Toast.makeText(ClientReferenceAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Skips a dialog that is already dismissed or was never created.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, explicitly starts ClientLicGicMenu with the group, so
        // back lands on the menu with its data.
        super.onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        Intent intent = new Intent(
                getApplicationContext(), ClientLicGicMenu.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prospect_add);

        // These lookups must follow setContentView, since the views come from the prospect_add
        // layout.
        nameEdit = (EditText) findViewById(R.id.edtProsName);
        mobileEdit = (EditText) findViewById(R.id.edtProsMobile);
        emailEdit = (EditText) findViewById(R.id.edtProsEmailid);
        addressEdit = (EditText) findViewById(R.id.edtProsAddress);
        officeAddressEdit = (EditText) findViewById(R.id.edtProsAddressoffice);
        cityEdit= (EditText) findViewById(R.id.edtProsCity);
        stateEdit = (EditText) findViewById(R.id.edtProsState);
        referByEdit = (EditText) findViewById(R.id.edtProsRefby);
        referByMobileEdit = (EditText) findViewById(R.id.edtProsrefbymobile);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // The hints are set in code: the referrer enters their own name and mobile here, while the
        // name field holds the person being referred.
        nameEdit.setHint("Enter refer name");
        referByEdit.setHint("Enter your name");
        referByMobileEdit.setHint("Enter your mobile no");

        setTitle("Add New Reference");

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        // The caller must supply a "group" extra. groupName and agentId are read with toString, so
        // a missing group or a null field throws here.
        group = (AgentGroupInfo.AgentGroup) extras.getSerializable("group");
        String groupName = group.groupName.toString();
        agentId = group.agentId.toString();

        NetworkChecker networkChecker = new NetworkChecker();
        // Connectivity is checked at creation and again by the submit button, which sees a later
        // change in network state.
        isOnline = networkChecker.isConnected(this);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isOnline = new NetworkChecker().isConnected(ClientReferenceAdd.this);
                if (isOnline) {
                    // Validation stops at the first empty required field, marks it and focuses it.
                    // For example, name filled and mobile empty shows the mobile error and clears
                    // any name error from an earlier press. Only length is tested, so a single
                    // space passes.
                    if (nameEdit.getText().toString().length() == 0) {
                        nameEdit.setError("Please enter name.");
                        nameEdit.requestFocus();
                    } else if (mobileEdit.getText().toString().length() == 0) {
                        mobileEdit.setError("Please enter mobile no.");
                        mobileEdit.requestFocus();
                        nameEdit.setError(null);
                    } else if (addressEdit.getText().toString().length() == 0) {
                        addressEdit.setError("Please enter address.");
                        addressEdit.requestFocus();
                        mobileEdit.setError(null);
                    } else if (referByEdit.getText().toString().length() == 0) {
                        referByEdit.setError("Please enter your name.");
                        referByEdit.requestFocus();
                    } else {
                        // Reached only when the device is online and name, mobile, address and
                        // referrer name are all non-empty.
                        submitProspect();
                    }
                } else {

                    // When offline, an alert is shown and nothing is sent.
                    AlertHelper alert = new AlertHelper();
                    alert.showAlert(ClientReferenceAdd.this, "Excellence App",
                            "No internet found!!!", true);
                }


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Menu creation is delegated to Menu.homeAndLogout, and its return value decides whether
        // the menu is shown.
        return Menu.homeAndLogout(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent_etv;
        Bundle bundle;
        switch (id) {
            // The action-bar up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.homemenu:
                intent_etv = new Intent(getApplicationContext(), ClientLicGicMenu.class);
                // CLEAR_TASK together with NEW_TASK empties the current task so the menu becomes
                // its only activity; the group is passed again so the menu still receives it.
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle = new Bundle();
                bundle.putSerializable("group", group);
                intent_etv.putExtras(bundle);
                startActivity(intent_etv);
                finish();
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);

                break;
            case R.id.logout:
                // Logout opens Menu with the task cleared and no group, leaving no client screen
                // to return to.
                intent_etv = new Intent(getApplicationContext(), Menu.class);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent_etv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_etv);
                finish();
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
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
