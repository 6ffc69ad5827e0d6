/*
 * Loads a lapsed-policy report for one group and shows it as HTML in a WebView, with ways to share
 * it. onCreate reads the member, agent and dates from the launching intent. If the device is
 * online and a member was passed, it posts a request whose group code is the member's.
 * LapsedReportHandler parses the reply, keeps its three message texts in fields and loads its
 * HTML. The buttons later read those fields to send plain text, or to open a messaging link to the
 * member's number in English or Hindi, and the share menu item prints the WebView to an A4 PDF and
 * hands it to a chooser.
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

import pdf.print.PdfPrinter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp extends AppCompatActivity {
	
	private WebView webView;
	/**
	 * Holds the most recently parsed reply, replaced on each successful response.
	 */
	private DuesResponse response;
	private AgentData.AgentContext agent;
	private Button shareButton, whatsappButton,whatsappHindiButton;
	/**
	 * Set once in onCreate; connectivity is not checked again afterwards.
	 */
	private Boolean hasInternet = false;
	PremiumDueResponse.Member member;

	Bundle extras;
	ProgressDialog progressDialog;
	/**
	 * shareText stays null, and whatsappText and whatsappHindiText empty, until LapsedReportHandler
	 * fills them from a reply with success == 1 and non-null items.
	 */
	private String agentId, startDate, endDate,groupCode , shareText, whatsappText = "",whatsappHindiText = "";

	/**
	 * Asks for both storage permissions together under request code 11111. Below API 23 no
	 * request is made, because the platform grants these at install time.
	 */
	private void requestStoragePermission() {
		String[] permissions = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			requestPermissions(permissions, 11111);
	}

	/**
	 * Renders the WebView through its print adapter into a PDF at 600 by 600 dpi with no margins,
	 * then shares that file. The share only goes ahead if the file exists once print returns;
	 * otherwise a toast reports it.
	 */
	private void printAndSharePdf(WebView webView) {
		String sharePdfTitle = getString(R.string.app_name) + " Document";
		// Create object of PrintAttributes and assign to the pdf printer.
		PrintAttributes attributes = new PrintAttributes.Builder()
				.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

		// Create Directory to save the pdf

		File appFilepath = FileUtils.getDirectory("Excellence App");
		// mkdir creates only the last directory level, so the parent returned by FileUtils must
		// already exist.
		if (!appFilepath.exists())
			appFilepath.mkdir();

		// The millisecond suffix keeps repeated shares from overwriting each other; for example, a
		// group value G1 at time 1700000000000 gives G1-1700000000000.pdf.
		String fileName  = member.groupHeadNameId.toString()+"-" + System.currentTimeMillis() + ".pdf";

		PdfPrinter pdfPrinter = new PdfPrinter(attributes);
		pdfPrinter.print(webView.createPrintDocumentAdapter(sharePdfTitle), appFilepath, fileName, new Runnable() {
			@Override
			public void run() {

				// Pdf file has been generated, now share the pdf
				// Share the pdf and if not available, show relevant message

				File file = new File(appFilepath, fileName);
				String message;
				if(file.exists()) {
					// share the file
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("application/pdf");
					// The authority must match a FileProvider declared as the package name plus
					// ".provider". getUriForFile throws IllegalArgumentException for a file outside that
					// provider's configured paths.
					Uri shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
					// createChooser shows a chooser even when only one app accepts PDFs. The catch covers
					// the case where no activity can handle the intent at all.
					try {
						startActivity(Intent.createChooser(sharingIntent, "Share File"));
					} catch (ActivityNotFoundException e) {
						message = "No Application available to view pdf";
						Toast.makeText(AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp.this, message, Toast.LENGTH_LONG).show();
					}
				} else {
					message = "File not exists";
					Toast.makeText(AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp.this, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Shows a blocking progress dialog, which LapsedReportHandler.onFinish dismisses after either
	 * success or failure. groupCode is the member's group code, and the request
	 * times out after 60 seconds (1000 * 60 ms).
	 */
	private void fetchLapsedReport() {
		progressDialog = null; progressDialog = ProgressDialog.show(this, "", "Please wait...");
		RequestParams params = new RequestParams();
		groupCode  = member.groupHeadNameId.toString();
		params.put("agentid", agentId);
		params.put("start_date", startDate);
		params.put("end_date" , endDate);
		params.put("group_code" , groupCode);


		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(1000 * 60);
		client.post(getResources().getString(R.string.webservice) + "lic_policy_lapsed_report_by_group_name_ws", params, new  LapsedReportHandler());

	}

	private void loadHtml(String data) {
		// A null base URL with an empty history URL loads the HTML string directly. The settings
		// below are applied after the load call is issued.
		this.webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", "");
		final WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setBuiltInZoomControls(true);
	}

	/**
	 * Entry point used by the share menu item; it prints whatever the WebView currently shows.
	 */
	public void sharePdf() {

		printAndSharePdf(webView);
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

		// Must run before any WebView is created in the process, so that printing draws the whole
		// page rather than only the visible part. That is why it comes before setContentView
		// inflates the WebView.
		WebView.enableSlowWholeDocumentDraw();

		setContentView(R.layout.lic_option_item_pdf_share_webview);

		setTitle("Premium Detail");

		webView = (WebView) findViewById(R.id.webview);
		shareButton = (Button) findViewById(R.id.btnMsgshare);

		whatsappButton = (Button) findViewById(R.id.btnMsgsharewhatsapp);
		whatsappHindiButton = (Button) findViewById(R.id.btnMsgsharewhatsapphindi);


		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

		}

		// The extras and the "agentid" entry are required: without them getSerializable or
		// agent.agentid throws. "member_detail" may be absent.
		extras = getIntent().getExtras();
		member = (PremiumDueResponse.Member) extras.getSerializable("member_detail");
		agent= (AgentData.AgentContext) extras.getSerializable("agentid");
		startDate = extras.getString("start_date");
		endDate= extras.getString("end_date");
		agentId = agent.agentid.toString();

		NetworkChecker networkChecker = new NetworkChecker();
		hasInternet = networkChecker.isConnected(this);

		// A fetch starts only when the device is online and a member was supplied; otherwise the
		// WebView stays empty and the message fields stay null.
		if(hasInternet) {

			if(member!=null){
				fetchLapsedReport();

			}
		}

		else {
			AlertHelper alertHelper = new AlertHelper();
			alertHelper.showAlert(this, "Excellence App", "No internet found!!!", true);
		}


		// Shares shareText, the reply's statusMessage, as plain text through a chooser.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Premium");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,shareText);

				startActivity(Intent.createChooser(sharingIntent, "Select App"));
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);


			}
		});

		// whatsapp


		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "";



				// Chooses the phone form from the length of mobileNo. Ten characters get 91 put in
				// front (9876543210 becomes 919876543210), twelve or more are used unchanged, and
				// any other length leaves url empty so the toast below is shown.
				if(member != null && member.mobileNo.length() == 10){
					url = "https://api.whatsapp.com/send?phone=91" + member.mobileNo+"&text="+Uri.encode(whatsappText);

				}else if(member != null && member.mobileNo.length() >= 12){
					url = "https://api.whatsapp.com/send?phone=" + member.mobileNo+"&text="+Uri.encode(whatsappText);

				}

				if(url!=""){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

				} else {
					Toast.makeText(AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp.this, "NO Mobile number found", Toast.LENGTH_LONG).show();
				}


			}
		});

		// Same flow as the English button, but it sends whatsappHindiText, the reply's
		// hindiMessage.
		whatsappHindiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "";



				if(member != null && member.mobileNo.length() == 10){
					url = "https://api.whatsapp.com/send?phone=91" + member.mobileNo+"&text="+Uri.encode(whatsappHindiText);

				}else if(member != null && member.mobileNo.length() >= 12){
					url = "https://api.whatsapp.com/send?phone=" + member.mobileNo+"&text="+Uri.encode(whatsappHindiText);

				}

				if(url!=""){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

				} else {
					Toast.makeText(AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp.this, "NO Mobile number found", Toast.LENGTH_LONG).show();
				}


			}
		});

		// Reset the VM policy to the defaults
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		// Runs on every creation, after all listeners are attached.
		requestStoragePermission();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_menu, menu);
		// share_menu is shared with other screens; this screen hides its photo and text-colour
		// items.
		MenuItem addphoto = menu.findItem(R.id.addphoto);
		addphoto.setVisible(false);

		MenuItem textcolor = menu.findItem(R.id.textcolor);
		textcolor.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return super.onOptionsItemSelected(item);

			// Clears the task and reopens GeneralInfo, passing the agent back under "agentid" so
			// that screen can rebuild its state.
			case R.id.homemenu:
				Intent homeMenu = new Intent(getApplicationContext(), GeneralInfo.class);
				homeMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				homeMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				homeMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("agentid", agent);
				homeMenu.putExtras(bundle);
				startActivity(homeMenu);
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
				return super.onOptionsItemSelected(item);

			// Menu here is a class in this package, not android.view.Menu, which is only ever
			// written with its full name. It is started on a cleared task with no extras.
			case R.id.logout:
				Intent logout = new Intent(getApplicationContext(), Menu.class);
				logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(logout);
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
				return super.onOptionsItemSelected(item);

			// Returns true straight away, marking the event as handled without passing it to the
			// superclass.
			case R.id.share:
				sharePdf();
				return true;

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
	 * AsyncHttpClient delivers these callbacks on the thread that posted the request, here the UI
	 * thread, so they can touch views and toasts directly.
	 */
	private class LapsedReportHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseString = new String(responseBody, "UTF-8");
				Type listType = new TypeToken<DuesResponse>(){}.getType();
				Log.d("errer",responseString);
				response = new Gson().fromJson(responseString, listType);
				if(response != null) {
					// The texts and HTML are used only when success is 1 and items is non-null,
					// though items itself is not read. On any other success value, the server's
					// detailMessage is shown instead.
					if(response.success == 1) {
						if(response.items != null) {
							shareText = response.statusMessage.toString();
							whatsappText  = response.englishMessage.toString();
							whatsappHindiText  = response.hindiMessage.toString();
							loadHtml(response.htmlData);

						}
					} else {
						Toast.makeText(AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp.this, response.messageDetail.title, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				onFailure(statusCode, headers, responseBody, e);
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
			Toast.makeText(AgentLicPoliciesLapsedGroupNamePdfShareWebviewWhatsapp.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}
	}

}
