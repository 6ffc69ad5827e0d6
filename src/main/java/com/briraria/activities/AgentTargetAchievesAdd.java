/*
 * Collects a date, commission amount and remark for a target achievement and posts them to the web
 * service's agent_target_achieve_add endpoint, then returns to AgentTargetAchieves. onCreate reads
 * the agent context, target id and mode from the launching intent's extras, and in mode "1"
 * prefills the fields from a passed achievement. The submit listener rechecks connectivity and
 * requires a date and an amount before submitData builds the request. The nested handler parses a
 * TaskAddResponse and, when success is 1, restarts the list screen with the agent context under
 * "agentid". The shared calendar field links the date picker to updateDateLabel, so each picker
 * opens on the last picked date, or on today before any pick.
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

import app.model.AchievementListResponse;
import app.model.AgentData;
import app.model.TaskAddResponse;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AgentTargetAchievesAdd extends AppCompatActivity {
    /**
     * Created anew in each submitData call and dismissed by the handler's onFinish; null until the
     * first submit.
     */
    ProgressDialog progressDialog;

    AgentData.AgentContext agentInfo;
    Bundle extras;
    String agentId, targetId;
    Boolean isInternetAvailable = false;
    boolean loading;
    TaskAddResponse addResponse;
    EditText dateEditText, amountEditText, remarkEditText;
    Calendar calendar;
    DatePickerDialog.OnDateSetListener dateSetListener;
    Button submitButton;
    /**
     * Set only in mode "1"; submitData then takes achiId and tarId from it instead of targetId.
     */
    AchievementListResponse.Achievement achievement;
    /**
     * Holds the "add" extra; the extra must be present because equals is called on it. "1" selects
     * editing, and any other value selects adding.
     */
    String addMode;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The list screen is started fresh with the same agent context under "agentid", then this
        // screen is finished.
        Bundle bundles = new Bundle();
        bundles.putSerializable("agentid", agentInfo);

        Intent fwd = new Intent(getApplicationContext(), AgentTargetAchieves.class);

        fwd.putExtras(bundles);

        startActivity(fwd);
        finish();
        // Runs after finish so that leaving this screen uses a left-to-right slide.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_target_achieves_add);

        dateEditText = (EditText) findViewById(R.id.edttar_date);

        amountEditText = (EditText) findViewById(R.id.edttar_amount);
        remarkEditText = (EditText) findViewById(R.id.edttar_remark);
        submitButton = (Button) findViewById(R.id.btnSubmit);


        setTitle("Target Achieves");
        // this ActionBar will have an up button

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        extras = getIntent().getExtras();
        // The launching intent must carry an AgentData.AgentContext under "agentid"; its agentid
        // is read on the next line.
        agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");

        agentId = agentInfo.agentid.toString();
        // Sent only in add mode; in edit mode the target id comes from the achievement instead.
        targetId = extras.getString("tar_id");

        addMode = extras.getString("add");

        if (addMode.equals("1")) {
            achievement = (AchievementListResponse.Achievement) extras.getSerializable("achieves");

            if (achievement != null) {
                // The stored date text is shown as stored and the calendar is not moved to it, so
                // the picker still opens on today's date.
                dateEditText.setText(achievement.date.toString());
                amountEditText.setText(achievement.commAmount.toString());
                remarkEditText.setText(achievement.remark.toString());

            }
        }
        // Connectivity is sampled at creation and again by the submit check, which sees a later
        // loss or recovery of the network.
        isInternetAvailable = new NetworkChecker().isConnected(this);

        // Starts at the current time and afterwards holds whichever date was last picked.
        calendar = Calendar.getInstance();

        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged: a
                // March pick arrives as 2, which Calendar reads as March.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateLabel();
            }

        };
        dateEditText.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens on the calendar's current fields, so a second tap starts from the
                        // date picked before.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(AgentTargetAchievesAdd.this, dateSetListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));

                        datePickerDialog.show();
                    }
                });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isInternetAvailable = new NetworkChecker().isConnected(AgentTargetAchievesAdd.this);
                if (isInternetAvailable) {
                    // Date is checked before amount, so only the first empty field gets an error;
                    // an empty remark is allowed.
                    if (dateEditText.getText().toString().length() == 0) {
                        dateEditText.setError("Please enter date.");
                        dateEditText.requestFocus();
                    } else if (amountEditText.getText().toString().length() == 0) {
                        amountEditText.setError("Please enter amount.");
                        amountEditText.requestFocus();
                        // Clears a date error left over from an earlier tap, now that the date is
                        // filled.
                        dateEditText.setError(null);
                    } else {
                        submitData();
                    }

                } else {
                    new AlertHelper().showAlert(AgentTargetAchievesAdd.this, "Excellence App", "No internet found!!!", true);
                }

            }
        });

    }


    private void submitData() {
        progressDialog = null;
        // This overload is not cancelable, so the dialog stays until onFinish, which keeps the
        // form from being submitted again while a request is pending.
        progressDialog = ProgressDialog.show(AgentTargetAchievesAdd.this, "", "Please wait...");
        RequestParams params = new RequestParams();

        // Values are sent exactly as typed; the amount is not parsed or checked as a number here.
        final String date = dateEditText.getText().toString();
        final String amount = amountEditText.getText().toString();
        final String remark = remarkEditText.getText().toString();

        // "1" means an existing achievement is being edited
        if (addMode.equals("1")) {
            // Editing sends both ids taken from the achievement, so the server can tell which
            // record to update.
            params.put("achi_id", achievement.achiId);
            params.put("tar_id", achievement.tarId);
        } else {
            params.put("tar_id", targetId);
        }
        params.put("achi_comm_amount", amount);
        params.put("achi_date", date);
        params.put("achi_remark", remark);
        params.put("agentid", agentId);

        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, so 60000 is one minute.
        client.setTimeout(60000);
        // The endpoint name is appended directly to the webservice string resource, so that
        // resource has to end with the path separator.
        client.post(getResources().getString(R.string.webservice) + "agent_target_achieve_add", params, new AchievesAddResponseHandler());
    }

    /**
     * Failure is reported in a toast; onFinish removes the progress dialog.
     */
    private class AchievesAddResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Used both for transport failures and, through onSuccess, for a body that cannot be
            // decoded or parsed.
            Toast.makeText(AgentTargetAchievesAdd.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {

            super.onFinish();
            // The null and isShowing checks keep onFinish from failing if the dialog was never
            // shown or was already closed.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            loading = false;
            String jsonString;


            try {

                // The body is decoded as UTF-8 before JSON parsing; a failed decode lands in the
                // catch below.
                jsonString = new String(responseBody, "UTF-8");

                Type collectionType = new TypeToken<TaskAddResponse>() {
                }.getType();


                // Gson returns null for an empty body, and then nothing is shown beyond the dialog
                // being dismissed.
                addResponse = new Gson().fromJson(jsonString, collectionType);
                if (addResponse != null) {
                    // Any success value other than 1 keeps the user on the form with the server's
                    // message title as a toast.
                    if (addResponse.success == 1) {

                        Toast.makeText(AgentTargetAchievesAdd.this, addResponse.message.title, Toast.LENGTH_SHORT).show();
                        Bundle bundles = new Bundle();
                        bundles.putSerializable("agentid", agentInfo);
                        Intent fwd = new Intent(AgentTargetAchievesAdd.this, AgentTargetAchieves.class);
                        fwd.putExtras(bundles);
                        startActivity(fwd);
                        // Finishing after starting the list means this form is not left behind on
                        // the back stack.
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    } else {
                        Toast.makeText(AgentTargetAchievesAdd.this, addResponse.message.title, Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // Reuses onFailure so a malformed reply shows the same toast as a network error;
                // onFinish still runs afterwards.
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }
    }

    private void updateDateLabel() {
        String pattern = "dd/MM/yyyy";

        // Locale.US keeps the digits ASCII on any device locale; the pattern pads day and month to
        // two digits.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);

        dateEditText.setText(sdf.format(calendar.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Menu construction is delegated to Menu.homeAndLogout with this activity and the menu.
        return Menu.homeAndLogout(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button takes the same path as the back button.
                onBackPressed();
                break;
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                // These three flags clear the whole task, so GeneralInfo becomes the only screen,
                // and the agent context is passed on to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundles = new Bundle();
                bundles.putSerializable("agentid", agentInfo);
                intent.putExtras(bundles);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.logout:
                // Logout clears the task the same way but passes no agent context to the Menu
                // screen.
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

            default:
                return super.onOptionsItemSelected(item);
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
