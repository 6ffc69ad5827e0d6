/*
 * Shows one member's premium-outstanding report as HTML and lets the agent pass it on. onCreate
 * reads the member, agent and date range from the intent extras. When the network is up and a
 * member was passed, it posts them with the current group code to the web service.
 * WebserviceResponseHandler parses the JSON reply with Gson, loads its HTML into the WebView and
 * keeps the reply's message texts in fields. The share buttons read those fields, so they send
 * null text until a successful reply has arrived, and the menu's share action prints the WebView
 * to an A4 PDF and offers it through a chooser.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import pdf.print.PdfPrinter;

import app.model.AgentData;
import app.model.DuesResponse;
import app.model.PremiumDueResponse;

import app.core.util.AlertHelper;
import app.util.FileUtils;
import app.core.util.NetworkChecker;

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

public class AgentLicPremiumOutstandingByGroupNamePdfShareWebview extends AppCompatActivity {
    Boolean internetAvailable = false;
    PremiumDueResponse.Member memberDetail;
    AgentData.AgentContext agentDetail;
    Bundle extras;
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * Holds the last parsed reply and is replaced on every successful response.
     */
    DuesResponse reportResponse;
    String agentId;
    String startDate;
    String endDate;
    /**
     * Refilled from the member's group code just before each request, so the request and the PDF
     * file name use the same group code.
     */
    String groupCode;
    String heading;
    /**
     * These three texts are set only by a reply with success == 1 and non-null items. The plain
     * share button reads shareText, and the two WhatsApp buttons read whatsappText and
     * whatsappHindiText; the WhatsApp texts are empty until then.
     */
    String shareText;
    String whatsappHindiText = "";
    String whatsappText = "";
    Button shareButton;
    Button whatsappButton;
    Button whatsappHindiButton;
    boolean loading;
    /**
     * Asks for storage read and write at run time, using request code 11111. Below API 23 (M)
     * nothing is requested, since those
     * versions grant manifest permissions at install.
     */
    private void requestStoragePermissions(){
        String permissions[] = {                            Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions,11111);
        }
    }
    private void saveAndSharePdf(WebView webView) {
        String pdfName = getString(R.string.app_name) + " Document";
        // Prints A4 pages at 600 by 600 dpi with no margins, so the page follows the WebView
        // content edge to edge.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        File path = FileUtils.getDirectory("Excellence App");
        // The name joins the group code and the current time in milliseconds, e.g. group G12 at
        // 123456789 gives "G12-123456789.pdf", so repeated shares of one group get distinct files.
        String fileName = memberDetail.groupHeadNameId.toString() + "-" + System.currentTimeMillis() + ".pdf";
        PdfPrinter pdfPrinter = new PdfPrinter(attributes);
        pdfPrinter.print(webView.createPrintDocumentAdapter(pdfName),path,fileName, new Runnable() {
            @Override
            public void run() {
                String msg="File not exists";
                File file = new File(path, fileName);
                // The chooser is offered only if a file exists at path/fileName once print returns.
                // Otherwise the toast below reports "File not exists".
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    // The authority is the package name plus ".provider". It must match a FileProvider
                    // declared in the manifest, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    try {
                        startActivity(Intent.createChooser(intent, "Share File"));
                        return;
                    } catch (ActivityNotFoundException e) {
                        msg="No Application available to view pdf";
                    }
                }

                    Toast.makeText(AgentLicPremiumOutstandingByGroupNamePdfShareWebview.this, msg, Toast.LENGTH_LONG).show();

            }
        });
    }
    /**
     * Shows a "Please wait..." dialog, then posts agentid, start_date, end_date and group_code as
     * form parameters. The dialog is closed in the handler's onFinish.
     */
    private void fetchPremiumReport(){
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        groupCode = memberDetail.groupHeadNameId.toString();
        params.put("agentid", agentId);
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        params.put("group_code", groupCode);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 60000 ms, so a request may wait up to one minute before it fails.
        int timeout = 60000;
        client.setTimeout(timeout);
        client.post(getResources().getString(R.string.webservice) + "lic_premium_outstanding_by_group_name_ws", params, new WebserviceResponseHandler());
    }
    private class WebserviceResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Decodes the body as UTF-8 and maps it to DuesResponse. Only success == 1 with non-null
         * items updates the texts and the WebView. Any other success value shows the server's
         * messageDetail.title, and a null parse result changes nothing.
         */
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
                Type type = new TypeToken<DuesResponse>() {}.getType();
                reportResponse = (DuesResponse) new Gson().fromJson(result, type);
                if (reportResponse != null) {
                    if (reportResponse.success == 1) {
                        if(reportResponse.items!=null){
                            heading = reportResponse.thirdNotice.toString();
                            shareText = reportResponse.statusMessage.toString();
                            whatsappHindiText = reportResponse.hindiMessage.toString();
                            whatsappText = reportResponse.englishMessage.toString();
                            showHtml(reportResponse.htmlData);
                        }
                    } else {
                       Toast.makeText(AgentLicPremiumOutstandingByGroupNamePdfShareWebview.this, reportResponse.messageDetail.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }
        private void showHtml(String html) {
            // Loads the HTML as data with a null base URL. The settings below take effect for this
            // and later loads.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setBuiltInZoomControls(true);
        }
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentLicPremiumOutstandingByGroupNamePdfShareWebview.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
        /**
         * onFinish runs after both success and failure, so the dialog is closed either way. The
         * checks skip a dialog that is absent or already hidden.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    public void sharePdf(){
        saveAndSharePdf(webView);
    }
    @Override
    public void onBackPressed() {
        // The list that opened this letter, by name or by code, is still below it.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before any WebView is created, hence before setContentView. It makes
        // the WebView draw the whole page, so printing can capture content outside the visible
        // area.
        WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.lic_option_item_pdf_share_webview);
        setTitle("Premium Detail");
        webView = (WebView) findViewById(R.id.webview);
        shareButton = (Button)findViewById(R.id.btnMsgshare);
        whatsappButton = (Button)findViewById(R.id.btnMsgsharewhatsapp);
        whatsappHindiButton = (Button)findViewById(R.id.btnMsgsharewhatsapphindi);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        extras = getIntent().getExtras();
        // The extras must be present and hold an AgentInfo under "agentid", because
        // agentDetail.agentid is dereferenced right after.
        memberDetail = (PremiumDueResponse.Member) extras.getSerializable("member_detail");
        agentDetail = (AgentData.AgentContext) extras.getSerializable("agentid");
        startDate = extras.getString("start_date");
        endDate = extras.getString("end_date");
        agentId = agentDetail.agentid.toString();
        internetAvailable = new NetworkChecker().isConnected(this);
        if (internetAvailable) {
            // Without a member the report is never requested, and the WebView stays empty.
            if (memberDetail != null) {
                fetchPremiumReport();
            }
        } else {
            new AlertHelper().showAlert(this, "Excellence App", "No internet found!!!", true);
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "App Detail");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "Select App"));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url="";
                // The number's length decides the link. Ten digits get a 91 prefix, so 1234567890
                // becomes phone=911234567890. Other lengths under 12 give an empty url and the
                // toast, and 12 or more digits are used as stored. The Hindi button below follows
                // the same rule with whatsappHindiText.
                if(memberDetail.mobileNo.length() == 10){
                    url = "https://api.whatsapp.com/send?phone=91"+memberDetail.mobileNo+"&text="+Uri.encode(whatsappText);
                }else if(memberDetail.mobileNo.length() < 12){
                    url="";
                }else{
                    url = "https://api.whatsapp.com/send?phone="+memberDetail.mobileNo+"&text="+Uri.encode(whatsappText);
                }
                if(url!="") {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(viewIntent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }else{
                    Toast.makeText(AgentLicPremiumOutstandingByGroupNamePdfShareWebview.this, "NO Mobile number found", Toast.LENGTH_LONG).show();
                }
            }
        });
        whatsappHindiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url="";
                if(memberDetail.mobileNo.length() == 10){
                    url = "https://api.whatsapp.com/send?phone=91"+memberDetail.mobileNo+"&text="+Uri.encode(whatsappHindiText);
                }else if(memberDetail.mobileNo.length() < 12){
                    url="";
                }else{
                    url = "https://api.whatsapp.com/send?phone="+memberDetail.mobileNo+"&text="+Uri.encode(whatsappHindiText);
                }
                if(url!="") {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(viewIntent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }else{
                    Toast.makeText(AgentLicPremiumOutstandingByGroupNamePdfShareWebview.this, "NO Mobile number found", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Installs a VM policy built with no checks, which replaces any policy set before, so no
        // VM violations are detected afterward in this process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        requestStoragePermissions();
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        // Hides addphoto and textcolor. Share stays visible and runs the PDF export.
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch(item.getItemId()){
            case R.id.logout:
                intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.homemenu:
                intent = new Intent(getApplicationContext(), GeneralInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putSerializable("agentid",agentDetail);
                intent.putExtras(b);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.share:
                sharePdf();
                return true;
            // There is no break, so after onBackPressed the call still reaches
            // super.onOptionsItemSelected.
            case android.R.id.home:
                onBackPressed();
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
