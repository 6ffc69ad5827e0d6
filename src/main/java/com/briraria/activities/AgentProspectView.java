/*
 * Shows the details of one prospect passed in from the search list and routes to actions on it.
 * onCreate reads the agent record and the prospect from the intent extras and copies the
 * prospect's fields into text views. The image button opens the phone dialer with the prospect's
 * mobile number. The edit, meetings and calls buttons each pass both the agent and the prospect to
 * their screens. Back and the up arrow start a new AgentProspectSearch with the agent record
 * instead of only closing this screen.
 */
package com.briraria.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.ProspectListResponse;

import app.core.util.NetworkChecker;

import com.briraria.R;

public class AgentProspectView extends AppCompatActivity {
    AgentData.AgentContext agentRecord;
    Bundle extras;
    Button meetingButton, callButton, editButton;
    /**
     * Deserialized from the "prospect" extra; every click handler reads this one instance.
     */
    ProspectListResponse.Prospect prospect;

    TextView nameView, mobileView, emailView, cityView, stateView, addressView, officeAddressView, referrerView, referrerMobileView;
    ImageButton callsButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a fresh search screen is launched with the agent
        // record, so that screen runs its initial query again.
        Bundle newbundle = new Bundle();
        newbundle.putSerializable("agentid", agentRecord);

        Intent callIntent = new Intent(getApplicationContext(), AgentProspectSearch.class);
        callIntent.putExtras(newbundle);
        startActivity(callIntent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_prospect_item);


        editButton = (Button) findViewById(R.id.btnEdit);
        meetingButton = (Button) findViewById(R.id.btnMeeting);
        callButton = (Button) findViewById(R.id.btnCall);

        callsButton = (ImageButton) findViewById(R.id.btnCalls);

        nameView = (TextView) findViewById(R.id.txtpros_name);
        mobileView = (TextView) findViewById(R.id.txtpros_mobile);
        emailView = (TextView) findViewById(R.id.txtpros_emailid);
        cityView = (TextView) findViewById(R.id.txtpros_city);
        stateView = (TextView) findViewById(R.id.txtpros_state);
        addressView = (TextView) findViewById(R.id.txtpros_address);
        officeAddressView = (TextView) findViewById(R.id.txtpros_address_office);

        referrerView = (TextView) findViewById(R.id.txtpros_refby);
        referrerMobileView = (TextView) findViewById(R.id.txtpros_refby_mobile);

        extras = getIntent().getExtras();
        agentRecord = (AgentData.AgentContext) extras.getSerializable("agentid");
        String agentIdValue = agentRecord.agentid.toString();

        NetworkChecker networkChecker = new NetworkChecker();
        networkChecker.isConnected(this);

        // Must be present, because every setText below dereferences it.
        prospect = (ProspectListResponse.Prospect) extras.getSerializable("prospect");

        setTitle("Prospect");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Prefixing "" turns a null field into the text "null" rather than passing null to
        // setText. state and referredBy are set directly, and referredByMobile gets the same
        // treatment with a trailing "".
        nameView.setText("" + prospect.prosName);
        mobileView.setText("" + prospect.prosMobile);
        emailView.setText("" + prospect.prosEmailId);
        cityView.setText("" + prospect.prosCity);
        stateView.setText(prospect.prosState);
        addressView.setText("" + prospect.prosAddress);
        officeAddressView.setText("" + prospect.prosAddressOffice);
        referrerView.setText(prospect.prosRefBy);
        referrerMobileView.setText(prospect.prosRefByMobile+"");

        callsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // toString() needs mobile to be non-null. ACTION_DIAL only fills the dialer with
                // tel:<number>; the user still places the call.
                String customerNumber = prospect.prosMobile.toString();
                Uri number = Uri.parse("tel:" + customerNumber);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // An id equal to the empty string blocks the action with a toast. A null id is not
                // equal to "" and passes; the meetings and calls buttons use the same test.
                if (!"".equals(prospect.prosId)) {
                    Bundle newbundle = new Bundle();
                    newbundle.putSerializable("agentid", agentRecord);
                    newbundle.putSerializable("prospect", prospect);

                    Intent callIntent = new Intent(AgentProspectView.this, AgentProspectEdit.class);
                    callIntent.putExtras(newbundle);
                    // finish() comes before startActivity, so this view is closed and the edit
                    // screen is left on top. The meetings and calls buttons keep this view
                    // underneath.
                    finish();
                    startActivity(callIntent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                else
                {
                    Toast toast = Toast.makeText(AgentProspectView.this, "No prospect found.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        meetingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!"".equals(prospect.prosId)) {
                    Bundle newbundle = new Bundle();
                    newbundle.putSerializable("agentid", agentRecord);
                    newbundle.putSerializable("prospect", prospect);

                    Intent callIntent = new Intent(AgentProspectView.this, AgentProspectMeetings.class);
                    callIntent.putExtras(newbundle);
                    startActivity(callIntent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                else
                {
                    Toast toast = Toast.makeText(AgentProspectView.this, "No prospect found.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!"".equals(prospect.prosId)) {
                    Bundle newbundle = new Bundle();
                    newbundle.putSerializable("agentid", agentRecord);
                    newbundle.putSerializable("prospect", prospect);

                    Intent callIntent = new Intent(AgentProspectView.this, AgentProspectCalls.class);
                    callIntent.putExtras(newbundle);
                    startActivity(callIntent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                else
                {
                    Toast toast = Toast.makeText(AgentProspectView.this, "No prospect found.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }


    /**
     * Home clears the task and restarts GeneralInfo with the agent record. Logout clears the task
     * into this package's Menu activity without it. The up arrow reuses onBackPressed, which
     * reopens the search screen.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return Menu.homeAndLogout(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle newbundle;

        switch (item.getItemId()) {
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                newbundle = new Bundle();
                newbundle.putSerializable("agentid", agentRecord);
                intent.putExtras(newbundle);

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            case R.id.logout:
                // Menu is the activity class from this package, since android.view.Menu is not
                // imported here.
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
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
