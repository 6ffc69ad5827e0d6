/*
 * Builds an HTML renewal notice for one premium record passed in the launching intent, shows it in
 * a WebView, and lets the user share it as an A4 PDF. onCreate reads the "premiumDetail" and
 * "agentid" extras and checks connectivity. Only when the device is online and a record is present
 * does it assemble and load the page; otherwise it shows an alert. The share menu item goes
 * through sharePdf to printAndSharePdf, which prints the WebView into a file named after the
 * policy number and offers that file to other apps through a FileProvider URI. OnClickShare is a
 * separate path that snapshots contentLayout to a PNG in the external cache and shares the image
 * instead.
 */
package com.briraria.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.model.AgentData;
import app.model.PolicyListResponse3;

import pdf.print.PdfPrinter;

import app.core.util.AlertHelper;
import app.util.FileUtils;
import app.core.util.NetworkChecker;

import com.briraria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AgentGicPremiumDuePdfShareWebview extends AppCompatActivity {

    /**
     * Set once in onCreate from NetworkChecker; it alone decides between building the notice and
     * showing the offline alert.
     */
    Boolean isOnline=false;
    AgentData.AgentContext agentId;

    Bundle extras;
    WebView webView;
    LinearLayout contentLayout;

    /**
     * Supplies every value in the notice table and also the PDF file name, so printAndSharePdf
     * relies on it being non-null.
     */
    PolicyListResponse3.PolicyItem premiumDetail;


    /**
     * Asks for read and write external storage in a single request under code 11111. Below API 23
     * these permissions are granted at install time, so no request is made there.
     */
    private void requestStoragePermissions() {

        int storageRequestCode = 11111;

        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS_STORAGE,
                    storageRequestCode);
        }

    }

    /**
     * Prints the WebView through PdfPrinter with A4 paper, 600 dpi and no margins, into
     * FileUtils.getDirectory("Excellence App"). The file is named "<giPolicyNo>.pdf", so policy
     * GI123 becomes GI123.pdf, and sharing the same policy again targets the same path. If the
     * file is found it is offered through a share chooser; otherwise a "File not exists" toast is
     * shown.
     */
    private void printAndSharePdf(WebView webView) {
        String jobName = getString(R.string.app_name) + " Document";
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        File dir = FileUtils.getDirectory("Excellence App");

        String filename = premiumDetail.policyNo.toString() + ".pdf";

        // mkdir creates only the last path segment, so a missing parent directory leaves dir
        // absent and the existence check below fails.
        if (!dir.exists())
            dir.mkdir();

        PdfPrinter printer = new PdfPrinter(attributes);
        printer.print(webView.createPrintDocumentAdapter(jobName), dir, filename, new Runnable() {
            @Override
            public void run() {

                final File localFile = new File(dir, filename);
                String message = "File not exists";
                if (localFile.exists()) {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    // The authority is the package name plus ".provider". It must match a provider
                    // declared in the manifest whose paths cover dir, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri =

                            FileProvider.getUriForFile(getApplicationContext(),
                                    getPackageName() + ".provider", localFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

                    // When no installed app accepts ACTION_SEND for application/pdf, the chooser launch
                    // throws, and the message is replaced by a toast instead of crashing the activity.
                    try {
                        startActivity(Intent.createChooser(shareIntent, "Share File"));
                    } catch (ActivityNotFoundException e) {
                        message = "No Application available to view pdf";
                        Toast.makeText(AgentGicPremiumDuePdfShareWebview.this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AgentGicPremiumDuePdfShareWebview.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of the view's current size. The view's background
     * is painted first, or solid white when it has none, so the image always has an opaque
     * backdrop. The view must already be laid out, because a zero width or height makes
     * createBitmap throw.
     */
    private Bitmap renderViewToBitmap(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bg = view.getBackground();
        if (bg != null) bg.draw(c);
        else c.drawColor(Color.WHITE);
        view.draw(c);
        return b;
    }


    /**
     * Public entry point that the share menu item calls; it always prints the activity's own
     * webView.
     */
    public void sharePdf() {
        printAndSharePdf(webView);
    }

    /**
     * Takes a View argument so it can be bound as a layout onClick handler. It writes
     * contentLayout as a PNG to a fixed name, "excellance.png", in the external cache, overwriting
     * it on every call. The 100 quality hint is ignored because PNG is lossless. Any exception
     * during rendering, writing or launching is only printed, so the user sees nothing on failure.
     */
    public void OnClickShare(View view) {

        Bitmap bitmap = renderViewToBitmap(contentLayout);
        try {
            File file = new File(this.getExternalCacheDir(),"excellance.png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(this,"com.agentapp.provider", file);
            } else {
                photoURI = Uri.fromFile(file);
            }

            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.setType("image/png");
            startActivity(Intent.createChooser(intent, "Share image via"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * super.onBackPressed already finishes the activity; the slide transition set afterwards
     * applies to this exit.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);


    }

    /**
     * The launching intent must carry extras with "premiumDetail" and "agentid"; the agent extra
     * is dereferenced immediately, so leaving it out throws before any UI appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lic_option_item_pdf_share_webview);
        setTitle("Premium Detail");

        webView=(WebView)findViewById(R.id.webview);
        contentLayout = (LinearLayout) findViewById(R.id.idForSaveView);
        // The shared layout's buttons have nothing bound here: the letter is shared from the menu.
        findViewById(R.id.btnMsgshare).setVisibility(View.GONE);
        findViewById(R.id.btnMsgsharewhatsapp).setVisibility(View.GONE);
        findViewById(R.id.btnMsgsharewhatsapphindi).setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        premiumDetail=(PolicyListResponse3.PolicyItem)extras.getSerializable("premiumDetail");
        agentId=(AgentData.AgentContext)extras.getSerializable("agentid");

        agentId.agentid.toString();

        NetworkChecker networkChecker=new NetworkChecker();
        isOnline=networkChecker.isConnected(this);

        if (isOnline) {

            if (premiumDetail !=null) {
                // The three notice strings come from resources and are inserted without escaping,
                // so any markup they contain is rendered as HTML.
                String notice1=getString(R.string.notice1);
                String notice2=getString(R.string.notice2);
                String notice3=getString(R.string.notice3);
                // Produces a day/month/year date with two-digit day and month. The device's
                // default locale decides the digit characters.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String currentDate = sdf.format(new Date());

                // Server values are HTML-escaped before being placed into the page
                String htmlText = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "    <head>\n" +
                        "        <style>\n" +
                        "        @page {size: A4;margin: 0;}\n" +
                        "        @media print {html, body { padding:10px;}p{font-size:15px;-webkit-print-color-adjust: exact;}}img{width:100%}table, th, td {border: 1px solid black;border-collapse: collapse;height:10px;}p{font-size:12px;}\n" +
                        "        </style>\n" +
                        "    </head> \n" +
                        "    <body>   \n" +
                        "        <div>\n" +
                        "            <img src=\"http://agency.example/public/upload/logo_print.jpg\" alt=\"photo\" style=\"height: auto; width:100%;border:2px solid;\">\n" +
                        "            <div>\n" +
                        "                <p style=\"text-align: center;font-size: 15px;background-color: #1AA1C5 !important;color: #fff;border: 1px solid #333;padding-top: 3px;padding-bottom:3px;\">" + notice3.toString() + "</p>\n" +
                        "            </div>    \n" +
                        "            <div style=\"padding-left:10px;padding-top: 0px !important;\">\n" +
                        "                <p style=\"text-align: right;\">Date : " + currentDate + "</p>\n" +
                        "                <p style=\"margin:0;\"><b>" + TextUtils.htmlEncode(premiumDetail.fullName.toString()) + "</b></p>\n" +
                        "                <p style=\"margin:0;\">" + TextUtils.htmlEncode(premiumDetail.state.toString()) + "</p>\n" +
                        "                <p style=\"margin:0;\">" + TextUtils.htmlEncode(premiumDetail.mobileNo.toString()) + "</p>\n" +
                        "                <p style=\"margin:0;\"></p>\n" +
                        "                <p style=\"margin:0;\"></p>\n" +
                        "                <p style=\"margin:0;\"></p>\n" +
                        "                <p style=\"margin:0;\"></p>\n" +
                        "                <p><b>Dear Sir " + TextUtils.htmlEncode(premiumDetail.fullName.toString()) + "</b></p>\n" +
                        "                <p>Subject: Renewal Notice</p>\n" +
                        "                <p style=\"padding-left: 10px;\"> " + notice1.toString() + "</p>\n" +
                        "                        \n" +
                        "            </div>\n" +
                        "            <table style=\"padding-left: 30px;padding-right: 30px;width:95%;\" width=\"95%\">\n" +
                        "                <thead>\n" +
                        "                    <tr style=\"text-align: center;border: 1px solid #333;font-size:10px;height: 20px\">\n" +
                        "                        <th style=\"border: 1px solid #333;\" align=\"center\">Name</th>\n" +
                        "                        <th style=\"border: 1px solid #333;\" align=\"center\">Company Name</th>\n" +
                        "                        <th style=\"border: 1px solid #333;\" align=\"center\">Product Name</th>\n" +
                        "                        <th style=\"border: 1px solid #333;\" align=\"center\">Due Date</th>\n" +
                        "                        <th style=\"border: 1px solid #333;\" align=\"center\">Policy No</th>\n" +
                        "                        <th style=\"border: 1px solid #333;\" align=\"center\">Sum Assured</th>\n" +
                        "                        <th style=\"border: 1px solid #333;\" align=\"center\">Premium Amount</th>\n" +
                        "                    </tr>\n" +
                        "                </thead>\n" +
                        "                <tbody>\n" +
                        "                    <tr border=\"1\" style=\"text-align: left;font-size:10px;\">\n" +
                        "                        <td style=\"border: 1px solid #333;padding: 5px;\">" + TextUtils.htmlEncode(premiumDetail.fullName.toString()) + "</td>\n" +
                        "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">" + TextUtils.htmlEncode(premiumDetail.compName.toString()) + "</td>\n" +
                        "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">" + TextUtils.htmlEncode(premiumDetail.productName.toString()) + "</td>                                                       \n" +
                        "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">" + TextUtils.htmlEncode(premiumDetail.endDate.toString()) + "</td>\n" +
                        "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">" + TextUtils.htmlEncode(premiumDetail.policyNo.toString()) + "</td>\n" +
                        "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">" + TextUtils.htmlEncode(premiumDetail.totalIdv.toString()) + "</td>\n" +
                        "                        <td style=\"border: 1px solid #333;padding: 5px;\" align=\"center\">" + TextUtils.htmlEncode(premiumDetail.totalPremium.toString()) + "</td>\n" +
                        "                    </tr>\n" +
                        "                </tbody>\n" +
                        "            </table>\n" +
                        "            <div style=\"padding-top: 5px;\">                          \n" +
                        "                <p style=\"padding-left: 10px;\"> " + notice2.toString() + "</p>\n" +
                        "            </div>                            \n" +
                        "            <p style=\"padding-left:30px;padding-top:10px;\">Thank You</p>\n" +
                        "            <p style=\"padding-top:0px;padding-left:30px;\"><b></b></p>\n" +
                        "        </div>\n" +
                        "    </body>\n" +
                        "</html>";

                    // The page is loaded whole, '#' colour codes too, as UTF-8, so non-ASCII names
                    // from the record render correctly.
                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setDefaultTextEncodingName("utf-8");
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccessFromFileURLs(true);
                    webSettings.setAllowUniversalAccessFromFileURLs(true);
                    // Zoom controls let the user enlarge the 10px table text on small screens.
                    webSettings.setBuiltInZoomControls(true);
            }

        } else {

            // On the offline path the WebView is never loaded, so a later share prints an empty
            // page.
            AlertHelper alertHelper = new AlertHelper();
            alertHelper.showAlert(this, "Excellence App","No internet found!!!",Boolean.TRUE);
        }
        // Runs on both the online and offline paths, so the permission prompt appears every time
        // the screen is created.
        requestStoragePermissions();

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Hides the addphoto and textcolor items, which onOptionsItemSelected below does not
        // handle.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        (menu.findItem(R.id.addphoto)).setVisible(false);
        (menu.findItem(R.id.textcolor)).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Menu.homeOrLogout(this, item, agentId)) {
            return true;
        }

        int id = item.getItemId();

        switch (id) {
            case R.id.share:
                sharePdf();
                return true;

            // onBackPressed finishes the activity, and the item is still passed to super
            // afterwards.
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
