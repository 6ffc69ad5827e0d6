/*
 * Shows a premium-due report for one member's group in a WebView and lets the agent share it as a
 * PDF, as plain text, or as a prefilled chat message. onCreate reads the member, agent and date
 * range from the launching Intent, and if the network is up GetAgentDetails posts them to the
 * report web service. JSONResponseHandler then stores the three share texts and loads the returned
 * HTML. The buttons and the menu's share action read those fields, so they only carry report
 * content after a successful reply. print renders the WebView into an A4 PDF in the app folder and
 * offers it through a FileProvider URI.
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

import pdf.print.PdfPrinter;

public class AgentLicPremiumDueByGroupNamePdfShareWebviewWhatsapp extends AppCompatActivity {

    /**
     * Last parsed reply from the report service, set in onSuccess.
     */
    DuesResponse response;
    boolean busy;

    /**
     * Progress dialog shown by GetAgentDetails while the request is pending and dismissed in
     * JSONResponseHandler.onFinish.
     */
    ProgressDialog progressDialog;
    Bundle bundle;
    WebView myWebView;
    Button btnMsgshare, btnMsgsharewhatsapp, btnMsgsharewhatsapphindi;
    /**
     * shareString stays null, and the two WhatsApp texts empty, until onSuccess fills them from a
     * reply with status 1 and non-null records. gName holds the group code sent with the request.
     */
    String shareString, gName, whatsappText = "", whatsappHindiText = "";
    /**
     * Request parameters read from the launching Intent in onCreate. agent_id comes from the
     * serialized agent object.
     */
    String agent_id, s_date, e_date;
    AgentData.AgentContext agent;
    Boolean isNetAvailable = false;

    /**
     * The member whose group is reported. Its groupCode drives both the request and the PDF file
     * name, and its mobileNo drives the chat links.
     */
    PremiumDueResponse.Member memberinfo;
    private void requestStoragePermissions() {
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M, permissions are granted at install, so nothing is requested.
            requestPermissions(permissions, 11111);
        }
    }
    private void print(WebView webView) {
        String jobName = getString(R.string.app_name) + " Document";
        // A4 page at 600 by 600 dpi with no margins, so the printed PDF keeps the WebView's full
        // width.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();



        // The folder is created on first use. mkdir creates only the last path element, so the
        // parent must already exist.
        File dir=FileUtils.getDirectory("Excellence App");
        if(!dir.exists()){
            dir.mkdir();
        }

        // Group code plus the current time in milliseconds keeps repeated exports distinct. For
        // example, group code G1 at 1234 ms gives G1-1234.pdf.
        String uniqueFileName = memberinfo.groupHeadNameId.toString() + "-" + System.currentTimeMillis() + ".pdf";
        PdfPrinter printer = new PdfPrinter(attributes);
        printer.print(webView.createPrintDocumentAdapter(jobName), dir,
                uniqueFileName, new Runnable() {
            @Override
            public void run() {

                // now we have created the file now pick the file and share
                File file = new File(dir, uniqueFileName);

                // Sharing only goes ahead if the file is present at this path when checked. Otherwise the
                // user sees a toast and nothing is sent.
                if (file.exists()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    String type = "application/pdf";
                    share.setType(type);
                    // The authority is the package name plus ".provider". It must match a FileProvider
                    // declared in the manifest, or getUriForFile throws.
                    Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+ ".provider", file);
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    share.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    String toast = "No Application available to view pdf";
                    try {
                        // On success the method returns at once, so the toast below is only reached when
                        // no activity can take the chooser intent.
                        startActivity(Intent.createChooser(share, "Share File"));
                        return;
                    } catch (ActivityNotFoundException e) {
                        toast = "No Application available to view pdf";
                    }
                    Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, toast, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, "File not exists", Toast.LENGTH_LONG).show();
                }

            }
        });
    }



    private void GetAgentDetails() {
        progressDialog = null;
        // The dialog stays up until the handler's onFinish runs, which happens after both success
        // and failure.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        gName = memberinfo.groupHeadNameId.toString();

        params.put("agentid", agent_id);
        params.put("start_date", s_date);
        params.put("end_date", e_date);
        // The group code is sent together with the agent id and the date range, so the report
        // covers only this member's group within those dates.
        params.put("group_code", gName);


        AsyncHttpClient client = new AsyncHttpClient();
        // Sixty-second timeout for the report request.
        client.setTimeout(60 * 1000);
        client.post(getResources().getString(R.string.webservice) + "lic_premium_due_report_by_group_name_ws", params, new JSONResponseHandler());

    }

    private void showhtml(String result) {
        // The HTML comes straight from the service reply. With a null base URL, relative links in
        // it have nothing to resolve against.
        myWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", "");
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
    }

    /**
     * Prints whatever the WebView is showing at that moment, so the report HTML must have loaded
     * first.
     */
    public void sharePdf() {
        print(myWebView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-out transition when leaving this screen.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any WebView is created, which is why it comes before
        // setContentView. It lets the WebView draw the whole page rather than only the visible
        // part, so the PDF holds the full report.
        WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.lic_option_item_pdf_share_webview);
        setTitle("Premium Detail");
        myWebView = (WebView) findViewById(R.id.webview);
        btnMsgshare = (Button) findViewById(R.id.btnMsgshare);
        btnMsgsharewhatsapp = ((Button) findViewById(R.id.btnMsgsharewhatsapp));
        btnMsgsharewhatsapphindi = (Button) findViewById(R.id.btnMsgsharewhatsapphindi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        bundle = getIntent().getExtras();
        // The launching Intent must carry member_detail, agentid, start_date and end_date extras.
        // agent.agentid is read straight away.
        memberinfo = (PremiumDueResponse.Member) bundle.getSerializable("member_detail");
        agent = (AgentData.AgentContext) bundle.getSerializable("agentid");
        s_date = bundle.getString("start_date");
        e_date = bundle.getString("end_date");
        agent_id = agent.agentid.toString();
        NetworkChecker networkChecker = new NetworkChecker();
        isNetAvailable = networkChecker.isConnected(this);
        // Without a connection only an alert is shown. The share texts then stay null and the
        // WebView stays empty.
        if (isNetAvailable) {
            if (memberinfo != null) {
                GetAgentDetails();

            }
        } else {
            AlertHelper alertHelper = new AlertHelper();
            alertHelper.showAlert(this, "Excellence App", "No internet found!!!", Boolean.TRUE);
        }
        btnMsgshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Premium");
                // Shares the plain-text summary from the reply.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString);

                startActivity(Intent.createChooser(sharingIntent, "Select App"));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

            }
        });


        btnMsgsharewhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";
                // Ten digits get the 91 prefix, so 9876543210 becomes 919876543210. Numbers of 12
                // or more digits are used as they are. Any length under 12 other than 10,
                // including an empty number, gives no link, and the user sees the "NO Mobile
                // number found" toast.
                if (memberinfo.mobileNo.length() == 10) {
                    text = "https://api.whatsapp.com/send?phone=91" + memberinfo.mobileNo + "&text=" + Uri.encode(whatsappText);
                } else if (memberinfo.mobileNo.length() < 12) {
                    text = "";
                } else {
                    text = "https://api.whatsapp.com/send?phone=" + memberinfo.mobileNo + "&text=" + Uri.encode(whatsappText);
                }
                if (text != ("")) {
                    // A VIEW intent on the send link opens whichever app handles it, with the
                    // English message prefilled.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(text));
                    startActivity(sendIntent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, "NO Mobile number found", Toast.LENGTH_LONG).show();

                }

            }

        });

        btnMsgsharewhatsapphindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";
                // Same number rules as the English button, but it prefills the Hindi text from the
                // reply.
                if (memberinfo.mobileNo.length() == 10) {
                    text = "https://api.whatsapp.com/send?phone=91" + memberinfo.mobileNo + "&text=" + Uri.encode(whatsappHindiText);
                } else if (memberinfo.mobileNo.length() < 12) {
                    text = "";
                } else {
                    text = "https://api.whatsapp.com/send?phone=" + memberinfo.mobileNo + "&text=" + Uri.encode(whatsappHindiText);
                }
                if (text != ("")) {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(text));
                    startActivity(sendIntent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, "NO Mobile number found", Toast.LENGTH_LONG).show();

                }

            }

        });

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built with no detections, replacing any policy set earlier in the
        // process.
        StrictMode.setVmPolicy(builder.build());
        // The storage permissions are asked for after the views and listeners are set up.
        requestStoragePermissions();

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // The shared share_menu also serves other screens. Its photo and text-colour items are
        // hidden because this screen does not use them.
        MenuItem item = menu.findItem(R.id.addphoto);
        MenuItem text = menu.findItem(R.id.textcolor);
        item.setVisible(false);
        text.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.share) {
            sharePdf();
            return true;
        } else if (id == R.id.homemenu) {
            // Goes back to GeneralInfo with the agent object and clears the task, so the back
            // button cannot return to this report.
            Intent i = new Intent(getApplicationContext(), GeneralInfo.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putSerializable("agentid", agent);
            i.putExtras(b);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else if (id == R.id.logout) {
            // The unqualified Menu here is a class from this package, not android.view.Menu, which
            // is why onCreateOptionsMenu spells out the full name. Logging out passes no agent
            // data.
            Intent i = new Intent(getApplicationContext(), Menu.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else if (id == android.R.id.home) {
            onBackPressed();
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

    /**
     * Handles the reply to GetAgentDetails. The async client calls back on the thread that started
     * the request, so the toast and WebView calls here run on the UI thread.
     */
    private class JSONResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onFinish() {
            super.onFinish();
            // The null and isShowing checks guard against a dialog that was never shown or has
            // already closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            busy = false;
            String result = null;
            try {
                // The reply bytes are decoded as UTF-8. A body that is not JSON is reported as a
                // failure.
                result = new String(responseBody, "UTF-8");
                Type collectionType = new TypeToken<DuesResponse>() {
                }.getType();
                Log.d("errer", result);
                response = (DuesResponse) new Gson().fromJson(result, collectionType);
                if (response != null) {
                    // Only status 1 with non-null records fills the share texts and shows the
                    // HTML. Any other status shows the service's meta message. A status-1 reply
                    // without records leaves the screen unchanged.
                    if (response.success == 1) {
                        if (response.items != null) {
                            shareString = response.statusMessage.toString();
                            whatsappText = response.englishMessage.toString();
                            whatsappHindiText = response.hindiMessage.toString();

                            showhtml(response.htmlData);

                        }
                    } else {
                        Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, response.messageDetail.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                onFailure(statusCode, headers, responseBody, e);
                e.printStackTrace();

            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable ex) {
            Toast.makeText(AgentLicPremiumDueByGroupNamePdfShareWebviewWhatsapp.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

    }
}
