/*
 * Shows a premium-due letter for one policy group and lets the user share it as plain text or as a
 * PDF. onCreate reads the member, the agent and the date range from the intent extras and, when
 * online, posts them to the report service. The response handler copies three notice strings into
 * fields and calls loadReport, which builds the HTML letter, loads it into the WebView and fills
 * shareText. The share menu item prints whatever the WebView currently shows to an A4 PDF, and the
 * on-screen button shares shareText, so both shares depend on the report having loaded first.
 */
package com.briraria.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.print.PrintAttributes;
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

import pdf.print.PdfPrinter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AgentLicPremiumDueByGroupNamePdfShareWebview extends AppCompatActivity {

    /**
     * Comes from the "agentid" extra and is passed back under the same key whenever this screen
     * navigates to another one.
     */
    AgentData.AgentContext agentDetail;
    /**
     * Comes from the "member_detail" extra; its groupHeadNameId is both the group_code sent to the
     * server and the first part of the PDF file name.
     */
    PremiumDueResponse.Member memberDetail;
    Bundle extras;
    WebView webView;
    Button shareButton;
    ProgressDialog progressDialog;
    /**
     * Last parsed server reply; it is replaced on every successful response.
     */
    DuesResponse response;
    boolean loading;
    String agentId,startDate,endDate;
    /**
     * shareText is null until loadReport has run, so the text share before a report loads sends no
     * body text; detailsText is rebuilt from empty on every loadReport call.
     */
    String shareText,detailsText,groupCode;
    /**
     * Set from the response's first, second and third notices before loadReport runs; loadReport
     * calls toString on each, so they must be non-null by then.
     */
    String heading,footerText,subject;
    /**
     * Result of the connectivity check in onCreate; fetchPremiumDue is only reached when this is
     * true.
     */
    Boolean online = false;

    private void requestStoragePermissions() {
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime permission requests exist only from API 23 (M), so older devices skip the
        // request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permission, 11111);
        }
    }

    public void sharePdfFromButton(){
        sharePdf(webView);
    }

    /**
     * Prints the WebView's current content to a PDF, then shares that file through a chooser if
     * the file is found on disk afterwards.
     */
    private void sharePdf(WebView webView) {

        String name = getString(R.string.app_name) + " Document";
        // A4 page, 600 by 600 dpi and no minimum margins; the page CSS also sets a zero margin, so
        // the layout fills the sheet.
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        File path = FileUtils.getDirectory("Excellence App");
        // The current time in milliseconds makes each file name unique, so repeated shares for the
        // same group don't overwrite one another; for example group "G12" yields a name like
        // "G12-<millis>.pdf".
        String fileName = memberDetail.groupHeadNameId.toString() + "-" + System.currentTimeMillis() + ".pdf";
        PdfPrinter printer = new PdfPrinter(printAttrs);
        printer.print(webView.createPrintDocumentAdapter(name), path, fileName, new Runnable() {
            @Override
            public void run() {
                File file = new File(path, fileName);
                // The existence check is made once the file is written; if no file is there, the
                // user gets the "File not exists" toast instead of a share sheet.
                if (file.exists()) {
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("application/pdf");
                    // The file is exposed through a FileProvider content URI whose authority is the
                    // package name plus ".provider", so that authority has to match the provider declared
                    // for this app.
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file));
                    intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                            "Sharing File...");
                    intentShareFile.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    try {
                        startActivity(Intent.createChooser(intentShareFile, "Share File"));
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebview.this,"No Application available to view pdf",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebview.this,"File not exists",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Needs memberDetail, agentId, startDate and endDate already set by onCreate; the dialog shown
     * here is dismissed in the handler's onFinish.
     */
    private void fetchPremiumDue(){
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams appRequest = new RequestParams();
        // Also stored in groupCode so the field holds the group actually requested.
        groupCode = memberDetail.groupHeadNameId.toString();
        appRequest.put("agentid", agentId);
        appRequest.put("start_date", startDate);
        appRequest.put("end_date", endDate);
        appRequest.put("group_code", groupCode);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, so a slow report call can keep the progress dialog up for a minute before it
        // fails.
        client.setTimeout(60000);
        // The endpoint name is appended to the base URL in the webservice string resource, so that
        // resource has to end with a path separator.
        client.post(this.getResources().getString(R.string.webservice) + "lic_premium_due_report_by_group_name", appRequest,
                new ReportResponseHandler());
    }

    /**
     * Turns the report reply into the letter; every outcome, success or failure, ends in onFinish,
     * which closes the progress dialog.
     */
    private class ReportResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            loading = false;
            String jsonResponse;
            try {
                // The body is decoded as UTF-8 before Gson parsing; a body that is not JSON is
                // reported as a failure.
                jsonResponse = new String(responseBody, "UTF-8");
                Type type = new TypeToken<DuesResponse>() {
                }.getType();
                Gson gson = new Gson();
                response = (DuesResponse) gson.fromJson(jsonResponse, type);
                if (response != null) {
                    // Only success == 1 counts as success; any other value shows the server's
                    // message detail as a toast and leaves the WebView empty.
                    if (response.success == 1) {
                        if (response.items != null) {
                            // These three assignments must come before loadReport, which reads
                            // heading, footerText and subject while building the HTML.
                            heading = response.firstNotice.toString();
                            footerText = response.secondNotice.toString();
                            subject = response.thirdNotice.toString();
                            loadReport(response.items);
                        }

                    } else {
                        Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebview.this,
                                response.messageDetail.title,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebview.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Builds the full letter as one HTML string: header with logo, member block, one table row per
     * due item, then three summary rows and the footer notice.
     */
    private void loadReport(ArrayList<DuesResponse.DueItem> dueItems){
        String website = getString(R.string.website);
        String myFormat = "dd/MM/yyyy";
        // Today's date in dd/MM/yyyy using the device locale, e.g. "05/03/2024", printed in the
        // letter's Date line.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        String date = sdf.format(new Date());
        String premium, ecsPremium;
        // total sums every subtotal, e the subtotals of items whose mode contains "ECS", and c
        // those of all other items, so total always equals e plus c up to float rounding.
        float total = 0,e = 0,c = 0;
        float subtotal;
        String htmlArticle = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "    <head>\n" +
                "        <style>\n" +
                "        @page {size: A4;margin: 0;}\n" +
                "        @media print {html, body { padding:10px;}p{font-size:15px;-webkit-print-color-adjust: exact;}}img{width:100%}table, th, td {border: 1px solid black;border-collapse: collapse;height:10px;}p{font-size:12px;}\n" +
                "        </style>\n" +
                "    </head> \n" +
                "    <body>   \n" +
                "        <div>\n" +
                "            <img src=\"" + website + "/public/upload/logo_print.jpg\" alt=\"photo\" style=\"height: auto; width:100%;border:2px solid;\">\n" +
                "            <div>\n" +
                "                <p style=\"text-align: center;font-size: 15px;background-color: #7a7a7a !important;color: #fff;border: 1px solid #333;padding-top: 3px;padding-bottom:3px;\">"+ subject.toString() +"</p>\n" +
                "            </div>    \n" +
                "            <div style=\"padding-left:10px;padding-top: 0px !important;\">\n" +
                "                <p style=\"text-align: right;\">Date : "+date +"</p>\n" +
                "                <p style=\"margin:0;\"><b>"+memberDetail.fullName.toString()+"</b></p>\n" +
                "                <p style=\"margin:0;\">"+memberDetail.address.toString()+" </p>\n" +
                "                <p style=\"margin:0;\">"+memberDetail.mobileNo.toString()+"</p>\n" +
                "                <p style=\"margin:0;\"></p>\n" +
                "                <p style=\"margin:0;\"></p>\n" +
                "                <p style=\"margin:0;\"></p>\n" +
                "                <p style=\"margin:0;\"></p>\n" +
                "                <p><b>Dear "+memberDetail.fullName.toString()+"</b></p>\n" +
                "                <p>Subject: "+subject.toString()+"</p>\n" +
                "                <p style=\"padding-left: 10px;font-size:20px;\"> "+heading.toString()+"</p>\n" +
                "                        \n" +
                "            </div>\n" +
                "            <table style=\"padding-left: 30px;padding-right: 30px;width:95%;\" width=\"95%\">\n" +
                "                <thead>\n" +
                "                    <tr style=\"text-align: center;background-color:#D3D3D3 !important;border: 1px solid #333;font-size:10px;height: 20px\">\n" +
                "                        <th style=\"border: 1px solid #333;\" align=\"center\">Name</th>\n" +
                "                        <th style=\"border: 1px solid #333;\" align=\"center\">Policy No</th>\n" +
                "                        <th style=\"border: 1px solid #333;\" align=\"center\">Plan/Term/PPT</th>\n" +
                "                        <th style=\"border: 1px solid #333;\" align=\"center\">Due Date</th>\n" +
                "                        <th style=\"border: 1px solid #333;\" align=\"center\">Premium</th>\n" +
                "                        <th style=\"border: 1px solid #333;\" align=\"center\">Premium ECS</th>\n" +
                "                        <th style=\"border: 1px solid #333;\" align=\"center\">GST</th>\n" +
                "                        <th style=\"border: 1px solid #333;\" align=\"center\">Sub Total</th>\n" +
                "                    </tr>\n" +
                "                </thead>\n" +
                "                <tbody>\n";
        detailsText = "";

        for (int i=0 ; i < dueItems.size() ; i++){
            // Float.valueOf throws NumberFormatException when a subtotal is not a number, which
            // ends the report build with nothing loaded.
            subtotal = Float.valueOf(dueItems.get(i).subtotal);
            total = total + subtotal;
            htmlArticle += "<tr border=\"1\" style=\"text-align: left;font-size:10px;\">\n" +
                    "                        <td style=\"border: 1px solid #333;padding: 5px;\">"+dueItems.get(i).fullName.toString()+"</td>\n" +
                    "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">"+dueItems.get(i).policyNo.toString()+"</td>\n" +
                    "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">"+ dueItems.get(i).policyPlan.toString()+"/" +
                    dueItems.get(i).policyTerm.toString()+"/" +
                    dueItems.get(i).premiumPayingTerm.toString()+
                    "</td>\n" +
                    "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">"+dueItems.get(i).premiumDueDate.toString()+"</td>\n" +
                    "     <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">";
            // Each row fills exactly one of the Premium and Premium ECS cells; for example mode
            // "Yearly" with premiumAdjAmount "1000" and subtotal "1180" shows 1000 under Premium
            // and adds 1180 to c.
            if (!dueItems.get(i).policyMode.contains("ECS")){
                premium = dueItems.get(i).premiumAdjAmount.toString();
                // The bucket adds the row's subtotal (premium plus GST), not the premiumAdjAmount
                // shown in the cell.
                c = c + Float.valueOf(dueItems.get(i).subtotal);
                htmlArticle += premium;
            }
            htmlArticle += "</td>";
            htmlArticle += "     <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">";
            // Same test as above, inverted; an item with mode "ECS Monthly", amount "500" and
            // subtotal "590" shows 500 under Premium ECS and adds 590 to e.
            if (dueItems.get(i).policyMode.contains("ECS")){
                ecsPremium = dueItems.get(i).premiumAdjAmount.toString();
                e = e + Float.valueOf(dueItems.get(i).subtotal);
                htmlArticle += ecsPremium;
            }
            htmlArticle += "</td>"+
                    "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">"+dueItems.get(i).gst+"</td>\n" +
                    "                        <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">"+dueItems.get(i).subtotal+"</td>\n" +
                    "              </tr>";
            // Adds one "policy - due date - amount" line per item for the plain-text share
            // message.
            detailsText += "\n"+dueItems.get(i).policyNo.toString()+" - "+dueItems.get(i).premiumDueDate.toString()+" - "+dueItems.get(i).subtotal.toString();
        }
        // Two decimal places in the default locale; with the two items above, total 1770 becomes
        // "1770.00", e "590.00" and c "1180.00".
        String totalText = String.format("%.02f", total);
        String ecsText = String.format("%.02f", e);
        String cashText = String.format("%.02f", c);
        // colspan 7 makes the label span every column except Sub Total, so the amount lines up
        // under the row subtotals.
        htmlArticle += "<tr border=\"1\" style=\"text-align: left;font-size:10px;\">\n" +
                "                        <td colspan=\"7\" style=\"border: 1px solid #333;padding: 5px;text-align:right;\">Total</td>\n" +
                "                        <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">"+totalText+"</td>\n" +
                "              </tr>";
        htmlArticle += "<tr border=\"1\" style=\"text-align: left;font-size:10px;\">\n" +
                "                        <td colspan=\"7\" style=\"border: 1px solid #333;padding: 5px;text-align:right;\">Auto Debit From Bank</td>\n" +
                "                        <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">"+ecsText+"</td>\n" +
                "              </tr>";
        htmlArticle += "<tr border=\"1\" style=\"text-align: left;font-size:10px;\">\n" +
                "                        <td colspan=\"7\" style=\"border: 1px solid #333;padding: 5px;text-align:right;\">Amount To Be Pay By Cheque/Cash</td>\n" +
                "                        <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">"+cashText+"</td>\n" +
                "              </tr>";
        htmlArticle += "</tbody>\n" +
                "            </table>\n" +
                "            <div style=\"padding-top: 5px;margin:0px\">                          \n" +
                "                <p style=\"padding-left: 10px;font-size:20px;\"> "+footerText.toString()+"</p>\n" +
                "            </div>                            \n" +
                "        </div>\n" +
                "    </body>\n" +
                "</html>";
        // The total is concatenated as a raw float here, so 1770 appears as "1770.0" rather than
        // the two-decimal form used in the table.
        shareText = "Please note that Rs. "+ total + " is due for premium payment on ur LIC policies.Details are as under :\nPol No. - Due Date - Amt" + detailsText;
        // The string is rendered as UTF-8 HTML, read whole, '#' colour codes too; the logo is
        // fetched from the website resource when the page renders.
        webView.loadDataWithBaseURL(null, htmlArticle, "text/html", "UTF-8", null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
    }

    /**
     * Goes back to the group list screen explicitly, handing agentDetail back under "agentid" so
     * that screen can rebuild its list, then finishes this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putSerializable("agentid", agentDetail);
        Intent intent = new Intent(getApplicationContext(), AgentLicPremiumDueByGroupName.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any WebView is created, so it comes before setContentView; it makes the
        // WebView draw the whole document rather than only the visible part, which the PDF print
        // needs.
        WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.lic_option_item_pdf_share_webview);
        setTitle("Premium Detail");
        webView = (WebView) findViewById(R.id.webview);
        shareButton = (Button) findViewById(R.id.btnMsgshare);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        extras = getIntent().getExtras();
        // agentDetail is dereferenced just below, so the intent must carry "agentid"; a missing
        // "member_detail" only skips the fetch.
        memberDetail = (PremiumDueResponse.Member) extras.getSerializable("member_detail");
        agentDetail = (AgentData.AgentContext) extras.getSerializable("agentid");
        startDate = extras.getString("start_date");
        endDate = extras.getString("end_date");
        agentId = agentDetail.agentid.toString();
        NetworkChecker checker = new NetworkChecker();
        online = checker.isConnected(this);
        // When offline, only an alert is shown and no request is made, so the page stays blank.
        if (online) {
            if (memberDetail != null) {
                fetchPremiumDue();
            }
        } else {
            AlertHelper helper = new AlertHelper();
            helper.showAlert(this, "Excellence App", "No internet found!!!",Boolean.TRUE);
        }
        // Shares the text summary built by loadReport, not the PDF; the PDF share is on the menu
        // instead.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "App Detail");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sharingIntent, "Select App"));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        // Installs a VM policy built with no detections set, replacing any VM policy set earlier
        // in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        requestStoragePermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // The shared menu resource also carries photo and text-colour items that this screen
        // hides.
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu share produces the PDF of the rendered letter.
            case R.id.share:
                sharePdfFromButton();
                return true;
            case R.id.logout:
                // Starts Menu as the root of a new task; the clear-task flags drop the existing
                // back stack, so the user cannot go back into this screen.
                Intent logoutIntent = new Intent(getApplicationContext(), Menu.class);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(logoutIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);

            case R.id.homemenu:
                // Goes to GeneralInfo on a fresh task, carrying agentDetail under "agentid" like
                // the back navigation does.
                Intent sendIntent = new Intent(getApplicationContext(), GeneralInfo.class);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentid", agentDetail);
                sendIntent.putExtras(bundle);
                startActivity(sendIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);

            case android.R.id.home:
                // The toolbar's up arrow reuses the back handling, so both routes land on the
                // group list screen.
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
