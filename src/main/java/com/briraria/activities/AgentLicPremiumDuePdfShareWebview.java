/*
 * Shows a list of premium-due policies for a member as an HTML page in a WebView and lets the user
 * share it as plain text or as a PDF. onCreate reads the member, agent and date range from the
 * launching intent and, when online, posts them with the group code to a web service.
 * PremiumDueResponseHandler parses the JSON reply, stores the three notice strings in fields and
 * passes the items to buildPremiumDueHtml. That method renders the page into the WebView and fills
 * shareText as a side effect. The share button sends shareText, while the share menu item prints
 * the currently loaded WebView to an A4 PDF and offers it through a FileProvider URI.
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
import android.print.PrintDocumentAdapter;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.AgentData;
import app.model.DuesResponse;
import app.model.PremiumDueResponse;

import pdf.print.PdfPrinter;
import app.core.util.AlertHelper;
import app.util.FileUtils;
import app.core.util.NetworkChecker;

import androidx.appcompat.app.AppCompatActivity;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AgentLicPremiumDuePdfShareWebview extends AppCompatActivity {

    /**
     * Created by fetchPremiumDue and dismissed in the handler's onFinish, which the HTTP library
     * calls after both success and failure.
     */
    ProgressDialog progressDialog;

    String agentId,startDate,endDate;
    boolean loading;
    String groupCode;
    Bundle extras;
    Button shareButton;

    Boolean connected = false;
    AgentData.AgentContext agent;
    PremiumDueResponse.Member memberDetail;
    DuesResponse premiumDueResponse;
    WebView webView;
    /**
     * Written during the response callback; all stay null until a successful reply arrives, so the
     * share button sends a null text if tapped before loading finishes.
     */
    String shareText,dueListText,title,subject,footer;

    /**
     * Runs only on API 23 and later.
     */
    private void requestStoragePermissions() {
        String[] list = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(list, 11111);
        }
    }

    /** The member of a premium due list row, as this screen reads it under "member_detail". */
    static PremiumDueResponse.Member member(DuesResponse.DueItem row) {
        PremiumDueResponse.Member member = new PremiumDueResponse().new Member();
        member.fullName = row.fullName;
        member.groupHeadNameId = row.groupHeadNameId;
        member.mobileNo = row.mobileNo;
        member.address = "";
        return member;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the WebView draw the whole document rather than only its visible part, so the
        // print adapter can capture every table row. It must be called before any WebView is
        // created, which is why it comes before setContentView.
        WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.lic_option_item_pdf_share_webview);
        setTitle("Premium Detail");
        webView = findViewById(R.id.webview);
        shareButton = findViewById(R.id.btnMsgshare);
        // The shared layout's WhatsApp buttons have nothing bound here.
        findViewById(R.id.btnMsgsharewhatsapp).setVisibility(View.GONE);
        findViewById(R.id.btnMsgsharewhatsapphindi).setVisibility(View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The intent must carry extras and a non-null "agentid" object, otherwise the next lines
        // throw. memberDetail is only used as a gate for the fetch.
        extras = getIntent().getExtras();
        memberDetail = (PremiumDueResponse.Member) extras.getSerializable("member_detail");
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        startDate = extras.getString("start_date");
        endDate = extras.getString("end_date");
        agentId = agent.agentid.toString();

        NetworkChecker checker = new NetworkChecker();
        connected = checker.isConnected(this);
        // The request is skipped when the member is missing, and then the page stays blank.
        if (connected) {
            if (memberDetail != null) {
                fetchPremiumDue();
            }
        }
        else {
            AlertHelper alert = new AlertHelper();
            alert.showAlert(this, "Excellence App", "No internet found!!!", true);
        }
        // Shares the plain-text due list built by buildPremiumDueHtml, not the PDF.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "App Detail");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "Select App"));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        // Replaces any current VM policy with a builder that has no checks enabled.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        requestStoragePermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        MenuItem item = menu.findItem(R.id.addphoto);
        item.setVisible(false);
        MenuItem item2 = menu.findItem(R.id.textcolor);
        item2.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.homemenu:
                // Clears the whole task so GeneralInfo becomes the only screen, and passes the
                // agent along because that screen also reads it from "agentid".
                Intent homemenu = new Intent(getApplicationContext(), GeneralInfo.class);
                homemenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homemenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homemenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentid", agent);
                homemenu.putExtras(bundle);
                startActivity(homemenu);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return super.onOptionsItemSelected(item);

            case R.id.share:
                sharePdf();
                return true;

            case R.id.logout:
                // Logging out clears the task and opens Menu without any agent extra.
                Intent main = new Intent(getApplicationContext(), Menu.class);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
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

    /**
     * Entry point for the share menu item; it prints whatever page the WebView holds at that
     * moment.
     */
    public void sharePdf() {
        printToPdf(webView);
    }

    /**
     * Builds an adapter from the WebView's current content, so the result is only meaningful after
     * buildPremiumDueHtml has loaded the page.
     */
    private void printToPdf(WebView webView) {
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(getString(R.string.app_name) + " Document");
        File directory = FileUtils.getDirectory("Excellence App");
        // The file name is the group code, a dash and the current time in milliseconds. For
        // example, group "G1" at 12345 ms gives "G1-12345.pdf", so repeated shares create new
        // files instead of overwriting.
        String fileName = memberDetail.groupHeadNameId.toString() + "-" + System.currentTimeMillis() + ".pdf";
        // A4 size, 600×600 dpi and no margins; the page's own CSS (@page margin 0, body padding)
        // supplies the spacing.
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        new PdfPrinter(attributes).print(adapter, directory, fileName, new Runnable() {
            @Override
            public void run() {
                File file = new File(directory, fileName);
                String str = "File not exists";
                // The share intent is sent only if the file is present when this check runs. Otherwise the
                // "File not exists" toast is shown.
                if (file.exists()) {
                    // The authority is the package name plus ".provider", which must match the
                    // FileProvider declared for the app. The content URI lets the receiving app read the
                    // file.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    try {
                        startActivity(Intent.createChooser(intent, "Share File"));
                        return;
                    } catch (ActivityNotFoundException unused) {
                        str = "No Application available to view pdf";
                    }
                }
                Toast.makeText(AgentLicPremiumDuePdfShareWebview.this, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void fetchPremiumDue() {
        // Replaces any earlier dialog reference; the old dialog, if still showing, is not
        // dismissed here.
        this.progressDialog = null;
        this.progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams requestParams = new RequestParams();
        this.groupCode = memberDetail.groupHeadNameId.toString();
        // All four values are posted as form parameters. agentId and the dates come from the
        // intent, and the group code comes from the member.
        requestParams.put("agentid", this.agentId);
        requestParams.put("start_date", this.startDate);
        requestParams.put("end_date", this.endDate);
        requestParams.put("group_code", this.groupCode);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 60 seconds, given in milliseconds.
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "policy_lapsed_by_groupcode", requestParams, new PremiumDueResponseHandler());
    }

    /**
     * Handles the reply on the callback thread the library uses, which here is the UI thread, so
     * it can show toasts and update the WebView.
     */
    private class PremiumDueResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(AgentLicPremiumDuePdfShareWebview.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            try {
                // The raw body is decoded as UTF-8 and then parsed as DuesResponse through the
                // type token.
                String json = new String(responseBody, "UTF-8");
                Type type = new TypeToken<DuesResponse>() {
                }.getType();
                premiumDueResponse = (DuesResponse) new Gson().fromJson(json, type);
                if (premiumDueResponse != null) {
                    // success == 1 means data is present; any other value shows the server's
                    // message instead. If items is null, nothing is rendered and no toast appears.
                    if (premiumDueResponse.success == 1) {
                        if (premiumDueResponse.items != null){
                            // The notices are stored before buildPremiumDueHtml runs because it
                            // reads subject, title and footer from these fields.
                            subject = premiumDueResponse.firstNotice.toString();
                            footer = premiumDueResponse.secondNotice.toString();
                            title = premiumDueResponse.thirdNotice.toString();
                            buildPremiumDueHtml(premiumDueResponse.items);
                        }
                    } else {
                        Toast.makeText(AgentLicPremiumDuePdfShareWebview.this,premiumDueResponse.messageDetail.title,Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces the page as one string: a header with logo, title, date and AgentData lines, then a
     * nine-column table with one row per item, then the footer notice. Alongside it, it
     * accumulates a plain-text list used for shareText.
     */
    private void buildPremiumDueHtml(ArrayList<DuesResponse.DueItem> dueItems) {
        int i = 0;

        // The printed date is the device's current date in dd/MM/yyyy format.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        String dueList = "";
        StringBuilder head = new StringBuilder();
        head.append("<!DOCTYPE html>\n<html>\n    <head>\n        <style>\n        @page {size: A4;margin: 0;}\n");
        head.append("        @media print {html, body { padding:10px;}p{font-size:15px;-webkit-print-color-adjust: exact;}}img{width:100%}table, th, td {border: 1px solid black;border-collapse: collapse;height:10px;}p{font-size:12px;}\n");
        head.append("        </style>\n    </head> \n    <body>   \n        <div>\n            <img src=\"");
        // The website base URL is the prefix of the logo image path.
        head.append(getString(R.string.website));
        head.append("/public/upload/logo_print.jpg\" alt=\"photo\" style=\"height: auto; width:100%;border:2px solid;\">\n            <div>\n                <p style=\"text-align: center;font-size: 15px;background-color: #7a7a7a !important;color: #fff;border: 1px solid #333;padding-top: 3px;padding-bottom:3px;\">");
        head.append(title.toString());
        head.append("</p>\n            </div>    \n            <div style=\"padding-left:10px;padding-top: 0px !important;\">\n                <p style=\"text-align: right;\">Date : ");
        head.append(date);
        head.append("</p>\n                <p style=\"margin:0;\"><b>");
        // The member's name is used both as the bold first address line and in the "Dear …"
        // greeting.
        head.append(memberDetail.fullName.toString());
        head.append("</b></p>\n                <p style=\"margin:0;\">");
        head.append(memberDetail.address.toString());
        head.append(" </p>\n                <p style=\"margin:0;\">");
        head.append(memberDetail.mobileNo.toString());
        head.append("</p>\n                <p style=\"margin:0;\"></p>\n                <p style=\"margin:0;\"></p>\n                <p style=\"margin:0;\"></p>\n                <p style=\"margin:0;\"></p>\n                <p><b>Dear ");
        head.append(memberDetail.fullName.toString());
        head.append("</b></p>\n                <p>Subject: ");
        head.append(title.toString());
        head.append("</p>\n                <p style=\"padding-left: 10px;font-size:20px;\"> ");
        head.append(subject.toString());
        head.append("</p>\n                        \n            </div>\n            <table style=\"padding-left: 30px;padding-right: 30px;width:95%;\" width=\"95%\">\n                <thead>\n                    <tr style=\"text-align: center;background-color:#D3D3D3 !important;border: 1px solid #333;font-size:10px;height: 20px\">\n                        <th style=\"border: 1px solid #333;\" align=\"center\">Name</th>\n                        <th style=\"border: 1px solid #333;\" align=\"center\">Policy No</th>\n                        <th style=\"border: 1px solid #333;\" align=\"center\">Plan/Term/PPT</th>\n                        <th style=\"border: 1px solid #333;\" align=\"center\">DOC</th>\n                        <th style=\"border: 1px solid #333;\" align=\"center\">Due Date</th>\n                        <th style=\"border: 1px solid #333;\" align=\"center\">Premium</th>\n                        <th style=\"border: 1px solid #333;\" align=\"center\">Premium ECS</th>\n                        <th style=\"border: 1px solid #333;\" align=\"center\">GST</th>\n                        <th style=\"border: 1px solid #333;\" align=\"center\">Sub Total</th>\n                    </tr>\n                </thead>\n                <tbody>\n");
        String html = head.toString();
        // total sums every subtotal, e those of ECS modes and c the others, as the by-name letter
        // does.
        float total = 0, e = 0, c = 0;
        // Walks the items by index. Each pass appends one table row to html and one text line to
        // dueList; the branch where i reaches the size closes the page and returns.
        while (true) {
            // Copied at the start of every pass, so on the final pass dueListText holds the lines
            // for all items.
            dueListText = dueList;
            // With an empty list, the first pass lands here. The table then has only its header
            // row and zero totals, and shareText ends at the "Pol No. - Due Date - Amt" heading.
            if (i >= dueItems.size()) {
                StringBuilder pageBuilder = new StringBuilder();
                pageBuilder.append(html);
                String[][] sums = {{"Total", String.format("%.02f", total)}, {"Auto Debit From Bank", String.format("%.02f", e)},
                        {"Amount To Be Pay By Cheque/Cash", String.format("%.02f", c)}};
                for (String[] sum : sums) {
                    pageBuilder.append("<tr border=\"1\" style=\"text-align: left;font-size:10px;\">\n                        <td colspan=\"8\" style=\"border: 1px solid #333;padding: 5px;text-align:right;\">")
                            .append(sum[0]).append("</td>\n                        <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">")
                            .append(sum[1]).append("</td>\n              </tr>");
                }
                pageBuilder.append("</tbody>\n            </table>\n            <div style=\"padding-top: 5px;margin:0px\">                          \n                <p style=\"padding-left: 10px;font-size:20px;\"> ");
                pageBuilder.append(footer.toString());
                pageBuilder.append("</p>\n            </div>                            \n        </div>\n    </body>\n</html>");
                String page = pageBuilder.toString();
                shareText = "Please note that Rs. " + String.format("%.02f", total) + " is due for premium payment on ur LIC policies." +
                        "Details are as under :\n" + "Pol No. - Due Date - Amt" + dueListText;
                // loadDataWithBaseURL then replaces this content with the same page, using a null
                // base URL. The logo still loads because its src is an absolute URL built from the
                // website string.
                this.webView.loadData(page, "text/html;charset=utf-8", "UTF-8");
                this.webView.loadDataWithBaseURL(null, page, "text/html;charset=utf-8", "UTF-8", "");
                WebSettings settings = this.webView.getSettings();
                settings.setDefaultTextEncodingName("utf-8");
                settings.setBuiltInZoomControls(true);
                return;
            } else {
                total += Float.valueOf(dueItems.get(i).subtotal);
                StringBuilder rowStartBuilder = new StringBuilder();
                rowStartBuilder.append(html);
                rowStartBuilder.append("<tr border=\"1\" style=\"text-align: left;font-size:10px;\">\n                        <td style=\"border: 1px solid #333;padding: 5px;\">");
                rowStartBuilder.append(dueItems.get(i).fullName.toString());
                rowStartBuilder.append("</td>\n                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">");
                rowStartBuilder.append(dueItems.get(i).policyNo.toString());
                rowStartBuilder.append("</td>\n                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">");
                rowStartBuilder.append(dueItems.get(i).policyPlan.toString());
                rowStartBuilder.append("/");
                rowStartBuilder.append(dueItems.get(i).policyTerm.toString());
                rowStartBuilder.append("/");
                rowStartBuilder.append(dueItems.get(i).premiumPayingTerm.toString());
                rowStartBuilder.append("</td>\n                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">");
                rowStartBuilder.append(dueItems.get(i).policyDoc.toString());
                rowStartBuilder.append("</td>\n                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">");
                rowStartBuilder.append(dueItems.get(i).premiumDueDate.toString());
                rowStartBuilder.append("</td>\n");
                String rowStart = rowStartBuilder.toString();
                String row = rowStart + "     <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">";
                // Non-ECS premiums go in the "Premium" column
                if (!dueItems.get(i).policyMode.contains("ECS")) {
                    row = row + dueItems.get(i).premiumAdjAmount.toString();
                    c += Float.valueOf(dueItems.get(i).subtotal);
                }
                row = row + "</td>";
                row = row + "     <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">";
                // ECS premiums go in the "Premium ECS" column
                if (dueItems.get(i).policyMode.contains("ECS")) {
                    row = row + dueItems.get(i).premiumAdjAmount.toString();
                    e += Float.valueOf(dueItems.get(i).subtotal);
                }
                // This closes the Premium ECS cell. Exactly one of the two premium cells in each
                // row has a value.
                String rowCells = row + "</td>";
                StringBuilder rowBuilder = new StringBuilder();
                rowBuilder.append(rowCells);
                rowBuilder.append("                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">");
                // GST and subtotal are appended directly through StringBuilder, so a null value
                // prints as "null" instead of throwing.
                rowBuilder.append(dueItems.get(i).gst);
                rowBuilder.append("</td>\n");
                rowBuilder.append("                        <td style=\"border: 1px solid #333;padding: 5px;text-align:right;\" align=\"right\">");
                rowBuilder.append(dueItems.get(i).subtotal);
                rowBuilder.append("</td>\n              </tr>");
                html = rowBuilder.toString();
                // Adds a text line in the form "\npolicyNo - dueDate - subtotal". For example,
                // policy 111 with due date d1 and subtotal 500 adds "\n111 - d1 - 500".
                StringBuilder line = new StringBuilder();
                line.append(dueList);
                line.append("\n");
                line.append(dueItems.get(i).policyNo.toString());
                line.append(" - ");
                line.append(dueItems.get(i).premiumDueDate.toString());
                line.append(" - ");
                line.append(dueItems.get(i).subtotal.toString());
                dueList = line.toString();
                i++;
            }
        }
    }
}
