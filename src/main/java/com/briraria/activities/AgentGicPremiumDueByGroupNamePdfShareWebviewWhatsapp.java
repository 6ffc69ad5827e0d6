/*
 * Shows a premium-due report for one group as HTML in a WebView and lets the user share it as
 * plain text, as a PDF, or as an English or Hindi WhatsApp message. onCreate reads the group,
 * agent, date range and mobile number from the launching intent, then posts them to the web
 * service if the device is online. PremiumReportHandler parses the JSON reply, stores the three
 * share texts in fields and loads the HTML into the WebView. The buttons and the PDF menu action
 * all read that shared state, so they have nothing useful to send until a successful reply has
 * arrived.
 */
package com.briraria.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.model.AgentData;
import app.model.DuesResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import pdf.print.PdfPrinter;
import app.core.util.AlertHelper;
import app.util.FileUtils;
import app.core.util.NetworkChecker;

public class AgentGicPremiumDueByGroupNamePdfShareWebviewWhatsapp extends AppCompatActivity {

    Bundle extras;
    AgentData.AgentContext agent;
    /**
     * shareText stays null, and whatsappText and whatsappHindiText empty, until PremiumReportHandler
     * gets a successful reply that has items; groupCode also names the generated PDF file.
     */
    String groupCode, agentId, startDate, endDate,mobileNo,shareText,whatsappText = "",whatsappHindiText = "";

    DuesResponse report;
    boolean loading;
    WebView webView;

    Button shareButton;
    Button whatsappButton;

    Button whatsappHindiButton;


    ProgressDialog progressDialog;
    /**
     * Set once in onCreate and never rechecked, so a connection that comes back later does not
     * trigger a fetch.
     */
    Boolean internetAvailable = false;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after the base class has started finishing the activity,
        // so the exit plays as a right-to-left return.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whole-document drawing has to be enabled before any WebView is created, which is why it
        // comes before setContentView inflates the layout. Without it the print adapter used for
        // the PDF may render only the visible part of the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();

        }

        setContentView(R.layout.lic_option_item_pdf_share_webview);
        setTitle("Premium Detail");

        webView = (WebView) findViewById(R.id.webview);

        shareButton = findViewById(R.id.btnMsgshare);
        whatsappButton = findViewById(R.id.btnMsgsharewhatsapp);

        whatsappHindiButton = findViewById(R.id.btnMsgsharewhatsapphindi);



        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }



        // The launching intent must supply "agentid" as a serialized AgentInfo whose agentId is
        // not null. Otherwise the toString call below throws and the activity fails during
        // creation.
        extras = getIntent().getExtras();
        groupCode = extras.getString("group_code");
        mobileNo=extras.getString("mobile_no");
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        startDate = extras.getString("start_date");
        endDate = extras.getString("end_date");
        agentId = agent.agentid.toString();

        NetworkChecker networkChecker = new NetworkChecker();
        internetAvailable = networkChecker.isConnected(this);

        // The report is fetched only when a connection exists and a group code was passed. In
        // every other case the WebView stays blank and the share texts stay null.
        if (internetAvailable) {
            if (groupCode != null) {
                fetchPremiumReport();

            }

        } else {
            AlertHelper alertHelper = new AlertHelper();
            alertHelper.showAlert(this, "Excellence App", "No internet found!!!", true);

        }





        // Sends the server's statusMessage as plain text, using a chooser titled "Select App".
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Premium");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Select App"));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });



        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String whatsappUrl="";
                // A 10-digit number gets the 91 country prefix (10 digits become 12). Numbers of
                // 12 or more characters are used as given. Anything shorter than 10, or exactly
                // 11, leaves the URL empty so the toast below is shown.
                if (mobileNo.length()==10) {
                    // The message text is appended to the query string as stored, so its content
                    // is sent exactly as the server produced it.
                    whatsappUrl = "https://api.whatsapp.com/send?phone=91" + mobileNo + "&text=" + Uri.encode(whatsappText);
                }
                else if(mobileNo.length()<12){

                }
                else {
                    whatsappUrl = "https://api.whatsapp.com/send?phone=" + mobileNo + "&text=" + Uri.encode(whatsappText);

                }



                // An empty URL means no usable mobile number
                if(whatsappUrl!="") {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(Uri.parse(whatsappUrl));
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                }
                else{
                    Toast.makeText(AgentGicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, "NO Mobile number found", Toast.LENGTH_LONG).show();
                }

            }
        });


        whatsappHindiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String whatsappUrl="";
                // Follows the same number rules as the English button; only the text differs
                // (whatsappHindiText).
                if (mobileNo.length()==10) {
                    whatsappUrl = "https://api.whatsapp.com/send?phone=91" + mobileNo + "&text=" + Uri.encode(whatsappHindiText);
                }
                else if(mobileNo.length()<12){

                }
                else {
                    whatsappUrl = "https://api.whatsapp.com/send?phone=" + mobileNo + "&text=" + Uri.encode(whatsappHindiText);

                }



                // An empty URL means no usable mobile number
                if(whatsappUrl!="") {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(Uri.parse(whatsappUrl));
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                }
                else{
                    Toast.makeText(AgentGicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, "NO Mobile number found", Toast.LENGTH_LONG).show();
                }

            }
        });






        // Replaces the process VM policy with a freshly built one that has no detections enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }


        // Storage permission is requested every time the activity is created, after the listeners
        // are set up.
        requestStoragePermissions();

    }




    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // The shared menu resource also holds photo and text-colour items, which are hidden here;
        // only share, logout and home remain active.
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                sharePdf();
                return true;
            // These flags clear the existing task, so after logout Back cannot return to this
            // report.
            case R.id.logout:
                Intent intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            // The home screen is started in a cleared task, so the agent is passed along again
            // under the same "agentid" key this activity read.
            case R.id.homemenu:
                Intent mainintent = new Intent(getApplicationContext(), GeneralInfo.class);
                mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentid", agent);
                mainintent.putExtras(bundle);
                startActivity(mainintent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);
            // The action-bar Up arrow reuses onBackPressed, so it gets the same animation and
            // finish.
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void requestStoragePermissions() {
        String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime requests exist only from API 23 (M) on; earlier versions grant manifest
            // permissions at install.
            requestPermissions(PERMISSIONS_STORAGE, 11111);
        }
    }



    /**
     * Prints whatever the WebView currently shows, so it should be called after showReportHtml has
     * loaded the report. The PDF uses A4 pages at 600×600 dpi with no margins.
     */
    private void printAndSharePdf(WebView webView) {


        String name = getString(R.string.app_name) + " Document";

        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf",
                        600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();





        File bloodDonorDirectory = FileUtils.getDirectory("Excellence App");
        // Each export gets a unique name from the group code and the current time in milliseconds,
        // e.g. group "G1" at 12345 ms gives "G1-12345.pdf". groupCode must be non-null here.
        String fileName = groupCode.toString() + "-" + System.currentTimeMillis() + ".pdf";
        PdfPrinter pdfPrinter = new PdfPrinter(attributes);
        pdfPrinter.print(webView.createPrintDocumentAdapter(name), bloodDonorDirectory, fileName, new Runnable() {
            @Override
            public void run() {
                File pdfFile = new File(bloodDonorDirectory, fileName);

                String msg ;
                // The existence check decides the outcome. If the file is not present when checked, the
                // user sees "File not exists" instead of the share sheet.
                if (pdfFile.exists()) {
                    Uri uri;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");

                    // The authority must equal a FileProvider declared in the manifest as the package name
                    // plus ".provider", or getUriForFile throws.
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", pdfFile);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    try {
                        startActivity(Intent.createChooser(shareIntent, "Share File"));
                        // Returning here skips the toast, which is reached only on the two failure paths.
                        return;
                    } catch (ActivityNotFoundException ex) {
                        msg = "No Application available to view pdf";
                    }
                } else {
                    msg = "File not exists";
                }
                Toast.makeText(AgentGicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Handles the reply from fetchPremiumReport on the main thread, storing the parsed report and
     * share texts in the activity's fields.
     */
    private class PremiumReportHandler extends AsyncHttpResponseHandler {


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            try {

                // A body that is not JSON is caught below and reported as a failure.
                String response = new String(responseBody, "UTF-8");
                Type type = new TypeToken<DuesResponse>() {
                }.getType();
                Log.d("errer", response);
                // Gson maps the JSON onto DuesResponse. An empty body produces null, which the
                // next check turns into a silent no-op.
                report = new Gson().fromJson(response, type);

                if (report != null) {
                    if (report.success == 1) {

                        // When items is present, statusMessage, englishMessage and hindiMessage
                        // are all expected to be non-null, because toString is called on each one.
                        if (report.items != null) {
                            shareText=report.statusMessage.toString();
                            whatsappText=report.englishMessage.toString();
                            whatsappHindiText=report.hindiMessage.toString();
                            showReportHtml(report.htmlData);


                        }

                    } else {
                        // Any success value other than 1 is treated as an error, and the server's
                        // messageDetail text is shown.
                        Toast.makeText(AgentGicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, report.messageDetail.title, Toast.LENGTH_SHORT).show();

                    }
                }


            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }

        }


        /**
         * A failure is reported in a toast. The progress dialog is still dismissed, because the
         * handler library calls onFinish after both success and failure.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentGicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();


        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The isShowing check avoids dismissing a dialog that is no longer displayed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }



    /**
     * Shows a modal progress dialog, then posts the agent id, date range and group code as form
     * parameters. The dialog stays up until PremiumReportHandler.onFinish runs.
     */
    private void fetchPremiumReport() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(AgentGicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, "", "Please wait...");


        RequestParams params = new RequestParams();
        params.put("agentid", agentId);
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        params.put("group_code", groupCode);


        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in milliseconds: 60 × 1000 = 60000, i.e. one minute.
        client.setTimeout(60 * 1000);

        // The endpoint is the base URL from the "webservice" string resource with the report path
        // appended. The reply goes to a new PremiumReportHandler.
        client.post(getResources().getString(R.string.webservice) + "gic_premium_due_report_by_group_name_ws", params, new PremiumReportHandler());
    }

    private void showReportHtml(String htmlData) {


        // A null base URL makes the page load as about:blank, so relative links or images in
        // htmlData do not resolve against any server.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", "");
        WebSettings webSettings = webView.getSettings();

        // These settings are applied after the load call. They set the default text encoding and
        // enable pinch and zoom controls for the loaded report.
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);


    }



    /**
     * Called from the share menu item; it exports the current WebView content through
     * printAndSharePdf.
     */
    public void sharePdf() {


        printAndSharePdf(webView);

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
