/*
 * Shows a long insurance proposal form that an agent fills in and saves to a web service, either
 * as a new form or as an edit of an existing one. onCreate reads the agent and an optional form id
 * from the Intent extras. If an id is present, it starts an asynchronous "dummy_form_view" request
 * whose handler parses JSON with Gson and copies every field into the views through populateForm.
 * Pressing submit runs validateAndSubmit, which checks six personal fields and then posts every
 * field to "dummy_form_add". A successful save opens AgentLicDummyFormList for the same agent and
 * closes this screen. Two spinners, gender and minor, show or hide their optional sections, and
 * four date fields share one Calendar through DatePickerDialog listeners.
 */
package com.briraria.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.ProposalResponse;
import app.model.TitleResponse;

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
 * Every widget is bound once in onCreate and read straight from the views at submit time; the
 * String fields below only mirror a few of them, mainly the ones validation checks.
 */
public class AgentLicDummyForm extends AppCompatActivity {
    Bundle extrasBundle;
    String insurerText;

    Spinner genderSpinner;
    ArrayAdapter genderAdapter;

    String genderText;
    /**
     * Array order is the spinner order, so position 0 is "Male" and 1 is "Female"; populateForm
     * maps server text back to a position with getPosition, which returns -1 unless the text
     * matches an entry exactly.
     */
    String[] genderOptions = {"Male", "Female"};

    Spinner minorSpinner;
    ArrayAdapter minorAdapter;

    String minorText;
    /**
     * Position 0 ("Yes") is the option that makes minorLayout visible; the selected text is what
     * submitForm sends as "minor".
     */
    String[] minorOptions = {"Yes", "No"};

    /**
     * Both layouts start however the XML declares them and are then switched between VISIBLE and
     * GONE only by the two spinner listeners in onCreate.
     */
    LinearLayout femaleLayout;
    LinearLayout minorLayout;

    String fatherNameText;
    String grandFatherNameText;
    String surNameText;
    String addressText;
    String mobileNoText;

    EditText insurerInput;
    EditText fatherNameInput;
    EditText grandFatherNameInput;
    EditText surNameInput;
    EditText addressInput;
    EditText mobileNoInput;
    EditText businessInput;
    EditText serviceYearInput;
    EditText postInput;
    EditText dutyInput;
    EditText officeAddressInput;
    EditText operationInput;
    EditText lastFiveYearLeaveInput;
    EditText deformityInput;
    EditText addictionInput;
    EditText fallenTeethInput;
    EditText glassesNumberInput;

    EditText genderInput;
    EditText husbandNameInput;
    EditText husbandBusinessInput;
    EditText husbandIncomeInput;
    EditText pregnantCurrentlyInput;
    EditText pregnantHowMonthInput;
    EditText maternityStatusInput;
    EditText sezerianDetailInput;
    EditText fpOperationInput;

    EditText sumInsuredInput;
    EditText planInput;
    EditText termInput;
    EditText modeInput;
    EditText riderInput;
    EditText premiumInput;
    /**
     * Holds the most recently parsed "dummy_form_view" response; it is replaced on every
     * successful load.
     */
    ProposalResponse viewResponse;

    EditText dateBackInput;
    EditText dateBackIntInput;
    EditText dobInput;
    EditText identityCardInput;
    EditText birthPlaceInput;
    EditText educationInput;
    EditText yearlyIncomeInput;
    EditText heightInput;
    EditText weightInput;
    EditText chestInput;
    EditText abdomenInput;
    EditText identityMarkBodyInput;
    EditText nomineeInput;
    EditText minorAppointeeNameInput;
    EditText minorSchoolNameInput;
    EditText minorEducationInput;
    EditText minorEducationIdentityInput;
    EditText compAgeInput;
    EditText sucInput;
    EditText trasaInput;
    EditText spReportInput;
    EditText tpaOrNotInput;
    EditText kycProofInput;
    EditText fmrInput;
    EditText bocNoInput;
    EditText bocDateInput;
    EditText bocRsInput;
    EditText proposalNoInput;

    Button submitButton;

    /**
     * Cleared at the start of each success handler.
     */
    boolean requestPending;
    /**
     * One dialog is shared by both requests; each request replaces it, and whichever handler's
     * onFinish runs dismisses it if it is still showing.
     */
    ProgressDialog progressDialog;
    /**
     * Comes from the "agentid" extra and is handed on unchanged to the list screen after a
     * successful save.
     */
    AgentData.AgentContext agentInfo;

    String agentId;
    /**
     * Form id taken from the "dfid" extra; it is sent with both the load and the save requests, so
     * the server receives the same id that was used to load the form.
     */
    String dfId;

    /**
     * All four listeners write the chosen date into the single shared calendar before formatting
     * it into their own field.
     */
    DatePickerDialog.OnDateSetListener dobListener;
    DatePickerDialog.OnDateSetListener dateBackListener;
    DatePickerDialog.OnDateSetListener dateBackIntListener;
    DatePickerDialog.OnDateSetListener bocDateListener;
    /**
     * Starts at the current date and keeps the last picked date, so every picker opens on whatever
     * was chosen last, in any of the four fields.
     */
    Calendar calendar;

    /**
     * Holds the most recently parsed "dummy_form_add" response.
     */
    TitleResponse submitResponse;

    /**
     * Goes back to the form list, which was finished when this screen opened, with the same
     * slide-from-left transition used after a successful save, so both exits look alike.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle extras = new Bundle();
        extras.putSerializable("agentid", agentInfo);
        startActivity(new Intent(this, AgentLicDummyFormList.class).putExtras(extras));
        finish();
        overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_dummy_form);

        // The spinners and their layouts are looked up here, ahead of bindViews, because the
        // listeners below need them before the adapters are attached.
        genderSpinner = (Spinner) findViewById(R.id.spgender);
        minorSpinner = (Spinner) findViewById(R.id.spminor);

        femaleLayout = findViewById(R.id.llfemale);
        minorLayout = findViewById(R.id.llminor);

        // A spinner reports its initial item once it is laid out, so this runs with position 0
        // even before the user touches it; that first call sets minorText to "Yes", which
        // submitForm later relies on.
        minorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                minorText = minorOptions[i].toString();

                // Shows the minor section for the "Yes" entry and removes it from the layout for
                // anything else.
                minorLayout.setVisibility(minorText == "Yes" ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The listener is attached before the adapter, so the first selection the adapter produces
        // is delivered to it.
        minorAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, minorOptions);
        minorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minorSpinner.setAdapter(minorAdapter);

        // Works like the minor listener: the first layout sets genderText to "Male", and choosing
        // position 1 ("Female") shows femaleLayout.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                genderText = genderOptions[i].toString();

                femaleLayout.setVisibility(genderText == "Female" ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        genderAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, genderOptions);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        // Shows the up arrow; onOptionsItemSelected routes it to onBackPressed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The launching Intent must carry extras holding a serializable AgentContext under
        // "agentid"; agentId is derived from it and sent with every request.
        extrasBundle = getIntent().getExtras();
        agentInfo = (AgentData.AgentContext) extrasBundle.getSerializable("agentid");
        agentId = agentInfo.agentid.toString();

        dfId = extrasBundle.getString("dfid");

        // An existing form id means the saved values are loaded for editing
        if(dfId != null && dfId != ""){
            // The request is asynchronous and its handler runs on the main thread only after
            // onCreate returns, so bindViews below has already filled the view fields by the time
            // populateForm uses them.
            loadDummyFormView();
        }

        calendar = Calendar.getInstance();

        // DatePicker months are zero-based and are stored in Calendar as-is, so picking 5 March
        // 1990 sets YEAR=1990, MONTH=2, DAY_OF_MONTH=5.
        dateBackListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateBackText();
            }
        };
        // Same steps as dateBackListener, but writes into the date-of-birth field.
        dobListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDobText();
            }
        };
        // Same steps again, writing into dateBackIntInput.
        dateBackIntListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateBackIntText();
            }
        };
        // Same steps again, writing into bocDateInput.
        bocDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBocDateText();
            }
        };

        // bindViews must run before setupClickListeners, because that method attaches listeners to
        // the view fields bindViews assigns and they would still be null otherwise.
        bindViews();
        setupClickListeners();
    }

    /**
     * Formats the shared calendar as day/month/year with two-digit day and month; for example,
     * YEAR=1990, MONTH=2, DAY_OF_MONTH=5 becomes "05/03/1990". Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    private void updateBocDateText() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        bocDateInput.setText(simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Same format as updateBocDateText, written into dateBackIntInput.
     */
    private void updateDateBackIntText() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateBackIntInput.setText(simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Same format, written into dateBackInput.
     */
    private void updateDateBackText() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateBackInput.setText(simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Same format, written into dobInput.
     */
    private void updateDobText() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dobInput.setText(simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Tapping any of the four date fields opens a picker instead of relying on typed input. The
     * submit button starts validation.
     */
    private void setupClickListeners() {

        dateBackInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each picker is built fresh and seeded from the shared calendar, so it opens on
                // the last date picked in any field, or on today's date at first.
                new DatePickerDialog(AgentLicDummyForm.this, dateBackListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        dateBackIntInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(AgentLicDummyForm.this, dateBackIntListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        dobInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(AgentLicDummyForm.this, dobListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        bocDateInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(AgentLicDummyForm.this, bocDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Nothing is sent from here directly; validateAndSubmit decides whether submitForm
                // runs.
                validateAndSubmit();
            }
        });
    }

    // Only the personal details up to the mobile number are required
    private void validateAndSubmit() {
        // Only insurerText, fatherNameText, grandFatherNameText, surNameText, addressText and
        // mobileNoText are kept; the other reads here do not change anything, because submitForm
        // reads the views again itself.
        insurerText = insurerInput.getText().toString();
        fatherNameText = fatherNameInput.getText().toString();
        husbandIncomeInput.getText().toString();
        grandFatherNameText = grandFatherNameInput.getText().toString();
        surNameText = surNameInput.getText().toString();
        addressText = addressInput.getText().toString();
        mobileNoText = mobileNoInput.getText().toString();
        businessInput.getText().toString();
        serviceYearInput.getText().toString();
        postInput.getText().toString();
        dutyInput.getText().toString();
        officeAddressInput.getText().toString();
        operationInput.getText().toString();
        lastFiveYearLeaveInput.getText().toString();
        deformityInput.getText().toString();
        addictionInput.getText().toString();
        glassesNumberInput.getText().toString();
        fallenTeethInput.getText().toString();

        // genderText is taken from the genderInput text field here, while the gender that
        // submitForm actually sends comes from the spinner.
        genderText = genderInput.getText().toString();
        husbandNameInput.getText().toString();
        husbandBusinessInput.getText().toString();
        pregnantCurrentlyInput.getText().toString();
        pregnantHowMonthInput.getText().toString();
        maternityStatusInput.getText().toString();
        sezerianDetailInput.getText().toString();
        fpOperationInput.getText().toString();

        sumInsuredInput.getText().toString();
        planInput.getText().toString();
        termInput.getText().toString();
        modeInput.getText().toString();
        premiumInput.getText().toString();
        dateBackInput.getText().toString();
        dateBackIntInput.getText().toString();

        dobInput.getText().toString();
        identityCardInput.getText().toString();
        birthPlaceInput.getText().toString();
        educationInput.getText().toString();
        yearlyIncomeInput.getText().toString();
        heightInput.getText().toString();
        weightInput.getText().toString();
        chestInput.getText().toString();
        abdomenInput.getText().toString();
        identityMarkBodyInput.getText().toString();
        nomineeInput.getText().toString();
        minorAppointeeNameInput.getText().toString();
        minorSchoolNameInput.getText().toString();
        minorEducationInput.getText().toString();
        minorEducationIdentityInput.getText().toString();
        compAgeInput.getText().toString();

        sucInput.getText().toString();
        riderInput.getText().toString();
        trasaInput.getText().toString();
        spReportInput.getText().toString();
        tpaOrNotInput.getText().toString();
        kycProofInput.getText().toString();
        fmrInput.getText().toString();

        // matches("") is true only for zero-length text, so a field holding just spaces passes.
        // The checks stop at the first empty field: with the insurer filled and the father name
        // empty, only the father field gets the error, and the later fields are not checked on
        // that tap.
        if (insurerText.matches("")) {
            // Focus moves to the failing field and the cursor goes to its end before the error is
            // shown, so the message appears on the field the user has to edit.
            insurerInput.requestFocus();
            insurerInput.setSelection(insurerInput.length());
            insurerInput.setError("Insurer name is required!");
        } else if (fatherNameText.matches("")) {
            fatherNameInput.requestFocus();
            fatherNameInput.setSelection(fatherNameInput.length());
            fatherNameInput.setError("Father name is required!");
        } else if (grandFatherNameText.matches("")) {
            grandFatherNameInput.requestFocus();
            grandFatherNameInput.setSelection(grandFatherNameInput.length());
            grandFatherNameInput
                    .setError("Grand father is required!");
        } else if (surNameText.matches("")) {
            surNameInput.requestFocus();
            surNameInput.setSelection(surNameInput.length());
            surNameInput.setError("Surname is required!");
        } else if (addressText.matches("")) {
            addressInput.requestFocus();
            addressInput.setSelection(addressInput.length());
            addressInput.setError("Address is required!");
        } else if (mobileNoText.matches("")) {
            mobileNoInput.requestFocus();
            mobileNoInput.setSelection(mobileNoInput.length());
            mobileNoInput.setError("Mobile is required!");
        } else {
            // Reached only when all six required fields are non-empty.
            submitForm();
        }
    }

    /**
     * Fetches the saved form identified by agentId and dfId; the response is handled by
     * ViewFormHandler.
     */
    private void loadDummyFormView() {
        // The base URL comes from the "webservice" string resource, and the endpoint name is
        // appended directly, so the resource has to end with whatever separator the server needs.
        String webservice_url = getResources().getString(R.string.webservice) + "dummy_form_view";
        progressDialog = null;
        // Shows a dialog that cannot be skipped; only a handler's onFinish dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams requestParams = new RequestParams();
        requestParams.put("agentid", agentId);
        requestParams.put("dfid", dfId);

        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms gives the server 60 seconds before the request fails.
        client.setTimeout(60000);
        client.post(webservice_url,
                requestParams, new ViewFormHandler());
    }

    /**
     * Sends every field as a form parameter to "dummy_form_add", whether or not its section is
     * visible, so text typed into a hidden female or minor section is still sent.
     */
    private void submitForm() {
        String webservice_url = getResources().getString(R.string.webservice) + "dummy_form_add";
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        RequestParams requestParams = new RequestParams();
        // This is the id received in the extras, so a form loaded for editing is saved under the
        // same id.
        requestParams.put("dfid", dfId);
        requestParams.put("insurer", insurerInput.getText().toString());
        requestParams.put("father_name", fatherNameInput.getText().toString());
        requestParams.put("grandfather", grandFatherNameInput.getText().toString());
        requestParams.put("surname", surNameInput.getText().toString());
        requestParams.put("address", addressInput.getText().toString());
        requestParams.put("mobileno", mobileNoInput.getText().toString());
        requestParams.put("business", businessInput.getText().toString());
        requestParams.put("sarvice_year", serviceYearInput.getText().toString());
        requestParams.put("post", postInput.getText().toString());
        requestParams.put("duty", dutyInput.getText().toString());
        requestParams.put("office_address", officeAddressInput.getText().toString());
        requestParams.put("operation", operationInput.getText().toString());
        requestParams.put("last_five_year_leave_for_illness", lastFiveYearLeaveInput.getText().toString());
        requestParams.put("deformity", deformityInput.getText().toString());
        requestParams.put("addiction", addictionInput.getText().toString());
        requestParams.put("fallen_teeth", fallenTeethInput.getText().toString());
        requestParams.put("glasses_number", glassesNumberInput.getText().toString());

        // The gender value sent is the spinner's selected item ("Male" or "Female"), not the
        // genderInput text.
        requestParams.put("gender", genderSpinner.getSelectedItem().toString());
        requestParams.put("husbond_name", husbandNameInput.getText().toString());
        requestParams.put("husbond_business", husbandBusinessInput.getText().toString());
        requestParams.put("husbond_income", husbandIncomeInput.getText().toString());
        requestParams.put("pregnant_currently", pregnantCurrentlyInput.getText().toString());
        requestParams.put("pregnant_how_month", pregnantHowMonthInput.getText().toString());
        requestParams.put("maternity_status", maternityStatusInput.getText().toString());
        requestParams.put("sezerian_detail", sezerianDetailInput.getText().toString());
        requestParams.put("fp_operation", fpOperationInput.getText().toString());

        requestParams.put("sum_insured", sumInsuredInput.getText().toString());
        requestParams.put("plan", planInput.getText().toString());
        requestParams.put("term", termInput.getText().toString());
        requestParams.put("mode", modeInput.getText().toString());
        requestParams.put("rider", riderInput.getText().toString());
        requestParams.put("premium", premiumInput.getText().toString());
        requestParams.put("date_back", dateBackInput.getText().toString());
        requestParams.put("date_back_int", dateBackIntInput.getText().toString());

        requestParams.put("dob", dobInput.getText().toString());
        requestParams.put("identity_card", identityCardInput.getText().toString());
        requestParams.put("birth_place", birthPlaceInput.getText().toString());
        requestParams.put("education", educationInput.getText().toString());
        requestParams.put("yealy_income", yearlyIncomeInput.getText().toString());
        requestParams.put("height", heightInput.getText().toString());
        requestParams.put("weight", weightInput.getText().toString());
        requestParams.put("chest", chestInput.getText().toString());
        requestParams.put("abdomen", abdomenInput.getText().toString());
        requestParams.put("identity_mark_body", identityMarkBodyInput.getText().toString());
        requestParams.put("nominee", nomineeInput.getText().toString());

        // minorText is set only by the minor spinner listener, so this depends on that listener
        // having run at least once, which the spinner's initial selection ensures.
        requestParams.put("minor", minorText.toString());
        requestParams.put("minor_appointee_name", minorAppointeeNameInput.getText().toString());
        requestParams.put("minor_scholl_name", minorSchoolNameInput.getText().toString());
        requestParams.put("minor_education", minorEducationInput.getText().toString());
        requestParams.put("minor_education_identity", minorEducationIdentityInput.getText().toString());
        requestParams.put("comp_age", compAgeInput.getText().toString());

        requestParams.put("suc", sucInput.getText().toString());
        requestParams.put("trasa", trasaInput.getText().toString());
        requestParams.put("sp_report", spReportInput.getText().toString());
        requestParams.put("tpa_or_not", tpaOrNotInput.getText().toString());
        requestParams.put("kyc_proof", kycProofInput.getText().toString());
        requestParams.put("fmr", fmrInput.getText().toString());
        requestParams.put("boc_no", bocNoInput.getText().toString());
        requestParams.put("boc_date", bocDateInput.getText().toString());
        requestParams.put("boc_rs", bocRsInput.getText().toString());

        requestParams.put("proposal_no", proposalNoInput.getText().toString());
        // The logged-in agent's id is recorded as the creator of the saved form.
        requestParams.put("created_by", agentId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        // The outcome is handled by SubmitFormHandler, which also dismisses the progress dialog.
        client.post(webservice_url,
                requestParams, new SubmitFormHandler());

    }

    /**
     * Only the up arrow is handled here; it goes through onBackPressed so it gets the same slide
     * transition, and the super call still runs for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every id must exist in agent_dummy_form with an EditText, or a Button for R.id.button, since
     * each result is cast without a check.
     */
    private void bindViews() {
        insurerInput = (EditText) findViewById(R.id.edit_insurer);
        fatherNameInput = (EditText) findViewById(R.id.edit_fatherName);
        grandFatherNameInput = (EditText) findViewById(R.id.edit_grandFatherName);
        surNameInput = (EditText) findViewById(R.id.edit_surName);
        addressInput = (EditText) findViewById(R.id.edit_adress);
        mobileNoInput = (EditText) findViewById(R.id.edit_mobileNo);
        businessInput = (EditText) findViewById(R.id.edit_business);
        serviceYearInput = (EditText) findViewById(R.id.edit_sarviceYear);
        postInput = (EditText) findViewById(R.id.edit_post);
        dutyInput = (EditText) findViewById(R.id.edit_duty);
        officeAddressInput = (EditText) findViewById(R.id.edit_officeAdress);
        operationInput = (EditText) findViewById(R.id.edit_operation);
        lastFiveYearLeaveInput = (EditText) findViewById(R.id.edit_lastFiveYearLeaveforIllness);
        deformityInput = (EditText) findViewById(R.id.edit_deformity);
        addictionInput = (EditText) findViewById(R.id.edit_addiction);
        fallenTeethInput = (EditText) findViewById(R.id.edit_fallenTeeth);
        glassesNumberInput = (EditText) findViewById(R.id.edit_glaseesNumber);

        genderInput = (EditText) findViewById(R.id.edit_gender);
        husbandNameInput = (EditText) findViewById(R.id.edit_husbondName);
        husbandBusinessInput = (EditText) findViewById(R.id.edit_husbondBussines);
        husbandIncomeInput = (EditText) findViewById(R.id.edit_husbondIncome);
        pregnantCurrentlyInput = (EditText) findViewById(R.id.edit_pregnantCurrently);
        pregnantHowMonthInput = (EditText) findViewById(R.id.edit_pregnantHowMonth);
        maternityStatusInput = (EditText) findViewById(R.id.edit_maternityStatus);
        sezerianDetailInput = (EditText) findViewById(R.id.edit_sezerianDetail);
        fpOperationInput = (EditText) findViewById(R.id.edit_fpOperation);

        sumInsuredInput = (EditText) findViewById(R.id.edit_sumInsured);
        planInput = (EditText) findViewById(R.id.edit_plan);
        termInput = (EditText) findViewById(R.id.edit_term);
        modeInput = (EditText) findViewById(R.id.edit_mode);
        riderInput = (EditText) findViewById(R.id.edit_rider);
        premiumInput = (EditText) findViewById(R.id.edit_premium);
        dateBackInput = (EditText) findViewById(R.id.edit_dateBack);
        dateBackIntInput = (EditText) findViewById(R.id.edit_dateBackInt);

        dobInput = (EditText) findViewById(R.id.edit_dob);
        identityCardInput = (EditText) findViewById(R.id.edit_identityCard);
        birthPlaceInput = (EditText) findViewById(R.id.edit_birthPlace);
        educationInput = (EditText) findViewById(R.id.edit_education);
        yearlyIncomeInput = (EditText) findViewById(R.id.edit_yearlyIncome);
        heightInput = (EditText) findViewById(R.id.edit_height);
        weightInput = (EditText) findViewById(R.id.edit_weight);
        chestInput = (EditText) findViewById(R.id.edit_chest);
        abdomenInput = (EditText) findViewById(R.id.edit_adbomen);
        identityMarkBodyInput = (EditText) findViewById(R.id.edit_identityMarkBody);
        nomineeInput = (EditText) findViewById(R.id.edit_nominee);
        minorAppointeeNameInput = (EditText) findViewById(R.id.edit_miniorAppointeeName);
        minorSchoolNameInput = (EditText) findViewById(R.id.edit_miniorSchoolName);
        minorEducationInput = (EditText) findViewById(R.id.edit_miniorEducation);
        minorEducationIdentityInput = (EditText) findViewById(R.id.edit_miniorEducationIdentity);
        compAgeInput = (EditText) findViewById(R.id.edit_compAge);
        sucInput = (EditText) findViewById(R.id.edit_suc);
        trasaInput = (EditText) findViewById(R.id.edit_trasa);
        spReportInput = (EditText) findViewById(R.id.edit_spReport);
        tpaOrNotInput = (EditText) findViewById(R.id.edit_tpaOrNot);
        kycProofInput = (EditText) findViewById(R.id.edit_kycProof);
        fmrInput = (EditText) findViewById(R.id.edit_fmr);
        bocNoInput = (EditText) findViewById(R.id.edit_boc_no);
        bocDateInput = (EditText) findViewById(R.id.edit_boc_date);
        bocRsInput = (EditText) findViewById(R.id.edit_boc_rs);
        proposalNoInput = (EditText) findViewById(R.id.edit_proposal_no);

        submitButton = (Button) findViewById(R.id.button);
    }

    /**
     * Copies a loaded proposal into the views. toString is called on every field, so a null field
     * in proposalDetails throws a NullPointerException and leaves the later views unfilled.
     */
    public void populateForm(ProposalResponse.ProposalDetails proposalDetails){
        insurerInput.setText(proposalDetails.insurer.toString());
        fatherNameInput.setText(proposalDetails.father_name.toString());
        grandFatherNameInput.setText(proposalDetails.grandfather.toString());
        surNameInput.setText(proposalDetails.surname.toString());
        addressInput.setText(proposalDetails.address.toString());
        mobileNoInput.setText(proposalDetails.mobileno.toString());
        businessInput.setText(proposalDetails.business.toString());
        serviceYearInput.setText(proposalDetails.sarvice_year.toString());
        postInput.setText(proposalDetails.post.toString());
        dutyInput.setText(proposalDetails.duty.toString());
        officeAddressInput.setText(proposalDetails.office_address.toString());
        operationInput.setText(proposalDetails.operation.toString());
        lastFiveYearLeaveInput.setText(proposalDetails.last_five_year_leave_for_illness.toString());
        deformityInput.setText(proposalDetails.deformity.toString());
        addictionInput.setText(proposalDetails.addiction.toString());
        fallenTeethInput.setText(proposalDetails.fallen_teeth.toString());
        glassesNumberInput.setText(proposalDetails.glasses_number.toString());

        genderInput.setText(proposalDetails.gender.toString());
        // Moving the spinner fires its listener, so a loaded "Female" selects position 1 and makes
        // femaleLayout visible. A value not in genderOptions makes getPosition return -1.
        genderSpinner.setSelection(genderAdapter.getPosition(proposalDetails.gender.toString()));
        husbandNameInput.setText(proposalDetails.husbond_name.toString());
        husbandBusinessInput.setText(proposalDetails.husbond_business.toString());
        husbandIncomeInput.setText(proposalDetails.husbond_income.toString());
        pregnantCurrentlyInput.setText(proposalDetails.pregnant_currently.toString());
        pregnantHowMonthInput.setText(proposalDetails.pregnant_how_month.toString());
        maternityStatusInput.setText(proposalDetails.maternity_status.toString());
        sezerianDetailInput.setText(proposalDetails.sezerian_detail.toString());
        fpOperationInput.setText(proposalDetails.fp_operation.toString());

        sumInsuredInput.setText(proposalDetails.sum_insured.toString());
        planInput.setText(proposalDetails.plan.toString());
        termInput.setText(proposalDetails.term.toString());
        modeInput.setText(proposalDetails.mode.toString());
        riderInput.setText(proposalDetails.rider.toString());
        premiumInput.setText(proposalDetails.premium.toString());
        dateBackInput.setText(proposalDetails.date_back.toString());
        dateBackIntInput.setText(proposalDetails.date_back_int.toString());

        dobInput.setText(proposalDetails.dob.toString());
        identityCardInput.setText(proposalDetails.identity_card.toString());
        birthPlaceInput.setText(proposalDetails.birth_place.toString());
        educationInput.setText(proposalDetails.education.toString());
        yearlyIncomeInput.setText(proposalDetails.yealy_income.toString());
        heightInput.setText(proposalDetails.height.toString());
        weightInput.setText(proposalDetails.weight.toString());
        chestInput.setText(proposalDetails.chest.toString());
        abdomenInput.setText(proposalDetails.abdomen.toString());
        identityMarkBodyInput.setText(proposalDetails.identity_mark_body.toString());
        nomineeInput.setText(proposalDetails.nominee.toString());

        // As with gender, this selection runs the minor listener, which updates minorText and
        // shows or hides minorLayout to match the loaded value.
        minorSpinner.setSelection(minorAdapter.getPosition(proposalDetails.minor.toString()));
        minorAppointeeNameInput.setText(proposalDetails.minor_appointee_name.toString());
        minorSchoolNameInput.setText(proposalDetails.minor_scholl_name.toString());
        minorEducationInput.setText(proposalDetails.minor_education.toString());
        minorEducationIdentityInput.setText(proposalDetails.minor_education_identity.toString());
        compAgeInput.setText(proposalDetails.comp_age.toString());

        sucInput.setText(proposalDetails.suc.toString());
        trasaInput.setText(proposalDetails.trasa.toString());
        spReportInput.setText(proposalDetails.sp_report.toString());
        tpaOrNotInput.setText(proposalDetails.tpa_or_not.toString());
        kycProofInput.setText(proposalDetails.kyc_proof.toString());
        fmrInput.setText(proposalDetails.fmr.toString());
        bocNoInput.setText(proposalDetails.boc_no.toString());
        bocDateInput.setText(proposalDetails.boc_date.toString());
        bocRsInput.setText(proposalDetails.boc_rs.toString());
        proposalNoInput.setText(proposalDetails.proposal_no.toString());
    }

    /**
     * Parses the "dummy_form_view" reply into a ProposalResponse and fills the form when the
     * server reports success.
     */
    private class ViewFormHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            requestPending = false;
            try {
                // The response bytes are decoded as UTF-8; a body that is not JSON is caught below
                // and reported as a failure.
                String str = new String(response, "UTF-8");
                // The anonymous TypeToken subclass supplies the full type for Gson to build
                // ProposalResponse.
                Type collectionType = new TypeToken<ProposalResponse>() {
                }.getType();

                Gson gson = new Gson();
                viewResponse = gson.fromJson(str, collectionType);

                // Nothing happens if parsing gives null or success is 1 but data is null; any
                // success value other than 1 shows the server's message.
                if (viewResponse != null) {
                    if (viewResponse.success == 1) {
                        if (viewResponse.data != null) {

                            populateForm(viewResponse.data);

                        }
                    } else {
                        // The server puts its explanation in message.title even when the request
                        // did not succeed, so that text is shown as the toast.
                        Toast.makeText(AgentLicDummyForm.this, viewResponse.message.title, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();
            }
        }

        /**
         * A failed request is reported and the screen goes back to the list, so that a blank form
         * is never saved over the stored one; the progress dialog is still closed in onFinish.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            Toast.makeText(AgentLicDummyForm.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        /**
         * The library calls onFinish after either onSuccess or onFailure, so the dialog is
         * dismissed on both paths.
         */
        @Override
        public void onFinish() {
            super.onFinish();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Parses the "dummy_form_add" reply into a TitleResponse; on success it shows the message and
     * moves on to the form list, and otherwise it stays on the form.
     */
    private class SubmitFormHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            requestPending = false;
            try {
                String str = new String(response, "UTF-8");
                Type collectionType = new TypeToken<TitleResponse>() {
                }.getType();

                Gson gson = new Gson();
                submitResponse = gson.fromJson(str, collectionType);

                if (submitResponse != null) {
                    // Only success == 1 counts as saved; any other value keeps the user on the
                    // form with the server's message.
                    if (submitResponse.success == 1) {
                        Toast.makeText(AgentLicDummyForm.this,
                                submitResponse.message.title, Toast.LENGTH_SHORT)
                                .show();

                        // Uses the same "agentid" key and AgentContext object that onCreate reads,
                        // so the list screen receives the agent in the form it expects.
                        Bundle extras = new Bundle();
                        extras.putSerializable("agentid", agentInfo);

                        Intent intent = new Intent(
                                AgentLicDummyForm.this,
                                AgentLicDummyFormList.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        // Finishing after starting the list means Back from the list does not
                        // return to the submitted form.
                        finish();

                        overridePendingTransition(R.anim.slide_from_left,
                                R.anim.slide_to_right);
                    } else {
                        // The server's message is shown and every entered value stays in place, so
                        // the user can correct it and submit again.
                        Toast.makeText(AgentLicDummyForm.this,
                                submitResponse.message.title, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, response, e);
                e.printStackTrace();
            }
        }

        /**
         * A failed save is reported; onFinish still removes the dialog.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            Toast.makeText(AgentLicDummyForm.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs after success or failure, so the dialog is dismissed whichever way the save ends.
         */
        @Override
        public void onFinish() {
            super.onFinish();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }
}
