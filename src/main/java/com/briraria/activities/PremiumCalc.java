/*
 * Shows a remote premium calculator page inside a WebView and lets the user print it. onCreate
 * checks connectivity first. When online, it shows a blocking progress dialog, enables JavaScript
 * and zoom, loads the page, and installs a client that closes the dialog when loading ends and
 * hands tel: links to the dialer. When offline, only an alert is shown and nothing is loaded. The
 * share menu item sends the rendered page to the system print service, and back or home closes the
 * screen with a slide-out animation.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briraria.R;

import app.core.util.AlertHelper;
import app.core.util.NetworkChecker;

public class PremiumCalc extends AppCompatActivity {
    TextView clientNameView;
    ProgressDialog progressDialog;
    WebView webView;
    String url;
    Boolean connected = false;

    /**
     * Builds a print adapter from whatever the WebView is currently rendering and submits it to
     * the framework print service with default attributes, which opens the system print dialog.
     */
    private void printWebView(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        android.print.PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("MyDocument");

        // Create a print job with name and adapter instance
        printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling so that the slide transition below
        // applies to this closing activity.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lic_member_comprehensive_chart);

        this.setTitle("Premiumcalc");
        clientNameView = (TextView) findViewById(R.id.txtclientname);
        webView = (WebView) findViewById(R.id.webcontent);
        webView.clearCache(true);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        clientNameView.setText("Premiumcalc");

        // Connectivity decides the whole setup: the web settings, page load and client are
        // configured only in the online branch.
        connected = new NetworkChecker().isConnected(PremiumCalc.this);
        if (connected) {
            progressDialog = null;
            // The dialog is created only here, in the same branch that installs the client below,
            // so onPageFinished never sees a null dialog.
            progressDialog = ProgressDialog.show(PremiumCalc.this, "", "Please wait...");
            url = "http://agency.example/content/premiumcalc";
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Pages loaded from file URLs are denied access to other file URLs and to any origin,
            // while JavaScript stays on for the remote page.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setBuiltInZoomControls(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(url);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished can fire more than once, for example after redirects or later
                    // navigation, so the dialog is dismissed only while it is still showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // tel: links open the dialer with the number filled in (ACTION_DIAL, not a
                    // direct call) and are consumed by returning true. Every other URL returns
                    // false, so the WebView loads it itself.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            new AlertHelper().showAlert(PremiumCalc.this, "Excellence App", "No internet found!!!", true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        // Share prints the page; home and logout are not handled here.
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        menu.findItem(R.id.homemenu).setVisible(false);
        menu.findItem(R.id.logout).setVisible(false);
        // Returning true makes the inflated menu, minus the hidden items, appear in the action
        // bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                // The back handling has already finished the activity; the superclass result is
                // returned rather than true.
                return super.onOptionsItemSelected(item);
            case R.id.share:
                printWebView(webView);
                return true;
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
