/*
 * Signs a customer in and opens ClientLicGicMenu with the group returned by the server. onCreate
 * prefills the fields from the "insureboss" preferences and asks Firebase Messaging for a
 * registration token, stored in fcmToken when it arrives. The submit button validates three
 * fields, copies them into the username, password and agentMobile fields and, if the network check
 * passes, calls login. LoginHandler parses the reply and sets loginStatus on success. onFinish
 * then saves the username and agent mobile, removes any stored password and moves on. The Reset
 * Account menu item clears the preferences and returns to Menu.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;
import app.core.util.NetworkChecker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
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

public class Login extends AppCompatActivity {

	Button submitButton;
	EditText emailField, passwordField, agentMobileField;
	
	ProgressDialog progressDialog;
	/**
	 * Filled by the submit click, onCreate and the token callback. login sends whatever they hold
	 * when it is called, so fcmToken is still null if the token task has not yet succeeded.
	 */
	String username, password, agentMobile, mobileNo, fcmToken;
	/**
	 * Set to 1 by a successful reply and checked in onFinish, which is where navigation happens.
	 */
	int loginStatus = 0;
	boolean isOnline = false;
	
	AgentGroupInfo loginResponse;
	AgentGroupInfo.AgentGroup groupInfo;
	
	/**
	 * Posts the login credentials to the web service.
	 */
	private void login()
	{
		// Modal wait dialog; LoginHandler.onFinish dismisses it before deciding whether to
		// navigate.
		progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		RequestParams rParam = new RequestParams();
		
		// Any exception while adding parameters is printed, and the request below is still sent.
		try {
			rParam.put("fcmid", fcmToken);
			rParam.put("username", username);
			rParam.put("password", password);
			// mobile_no comes from the "mobileno" preference read in onCreate, not from any field
			// on this screen.
			rParam.put("mobile_no", mobileNo);
			rParam.put("agent_mobile_no", agentMobile);
				
		} catch (Exception e1) {
			
			System.out.println("My Result:" + e1.getMessage());
			e1.printStackTrace();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		// 60000 milliseconds, that is a 60 second timeout; the endpoint is the webservice resource
		// plus client_login.
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)+"client_login", rParam, new LoginHandler());
	}
	
	 /**
	  * Back only finishes this screen, with the reverse slide.
	  */
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        finish();
	        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	    }

		/**
		 * HTTP handler
		 */
		private class LoginHandler extends AsyncHttpResponseHandler
		{
			/**
			 * Parses the reply into AgentGroupInfo. When success is 1 it records the group and
			 * sets loginStatus. In both cases it toasts messageDetail.description. Navigation is
			 * left to onFinish, which runs after this method.
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// called when response HTTP status is "200 OK"
				
				String JsonResponse = null;
				try {
					 JsonResponse = new String(responseBody, "UTF-8");
					TypeToken<AgentGroupInfo> product = new TypeToken<AgentGroupInfo>() {};
						Type listtype = product.getType();
						Gson gson = new Gson();
						loginResponse = (AgentGroupInfo) gson.fromJson(JsonResponse,listtype);
						
						if(loginResponse != null)
						{
							if(loginResponse.success == 1)
							{
							loginStatus = 1;
							groupInfo = loginResponse.group;
							Toast.makeText(Login.this," " + loginResponse.messageDetail.description.toString(), Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(Login.this," " + loginResponse.messageDetail.description.toString(), Toast.LENGTH_LONG).show();				
							}
						}
					
				} catch (UnsupportedEncodingException | JsonSyntaxException e) {
					// Bad encoding or malformed JSON is passed to onFailure, so it shows the same
					// toast as an HTTP error, and the message is also logged.
					onFailure(statusCode, headers, responseBody, e);
					e.printStackTrace();
					Log.e("User error: ",e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Shown for HTTP errors and timeouts, and for parse errors passed on from
				// onSuccess.
				Toast.makeText(Login.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
				try {
					if (responseBody != null)
						new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
					Log.e("User erroree3: ",e.getMessage());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Completed the request (either success or failure)
				if(progressDialog != null && progressDialog.isShowing() )
					progressDialog.dismiss();
				
				// Runs only after a successful reply. The username and agent mobile are saved to
				// prefill the next visit, and "cpass" is removed so no password stays stored.
				// apply and commit both persist the same edits.
				if(loginStatus == 1)
				{
					SharedPreferences pref = getSharedPreferences("insureboss",0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("cuser", username);
					editor.remove("cpass");
					editor.putString("agentMobile", agentMobile);
					editor.apply();
					editor.commit();
					
					Bundle mBundle = new Bundle();
					// This is the same group object stored in groupInfo on success;
					// ClientLicGicMenu receives it as the "group" extra.
					mBundle.putSerializable("group", loginResponse.group);

					Intent intent = new Intent(Login.this, ClientLicGicMenu.class);
					intent.putExtras(mBundle); 
					startActivity(intent);
					overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
					finish();
					
				}
			}

			

		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adds FORCE_NOT_FULLSCREEN and clears FULLSCREEN on the window, so this screen is never
		// shown full screen.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		
		setTitle("Customer Login");
		
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		
		emailField = (EditText)findViewById(R.id.editEmail_id);
		agentMobileField = (EditText)findViewById(R.id.editAgentmobileno);
		passwordField = (EditText)findViewById(R.id.editPassword);

		SharedPreferences pref = getSharedPreferences("insureboss",0);
		
		// The defaults are used when a key is missing, for example after Reset Account has cleared
		// the file.
		String username = pref.getString("cuser", "");
		String password = pref.getString("cpass", "");
		String mobileno = pref.getString("agentMobile", "");
		
		mobileNo = pref.getString("mobileno", "");
		
		// Fields are prefilled only when a username was saved. A successful login removes "cpass",
		// so the password box is filled only if that key is still present.
		if(!(username.isEmpty()))
		{
			emailField.setText(username.toString());
			passwordField.setText(password.toString());
			agentMobileField.setText(mobileno.toString());
		}
		
		// The token arrives asynchronously. If the task fails, the error is only logged and
		// fcmToken keeps its previous value.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful()) {
					Log.w("TAG", "Fetching FCM registration token failed", task.getException());
					return;
				}

				// Get new FCM registration token
				fcmToken = task.getResult();
			}
		});

		submitButton = (Button)findViewById(R.id.btnSubmit);
		
		 // Login
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The checks run in order and stop at the first failure, each one clearing the
				// error left on the previous field. The agent mobile must be exactly 10
				// characters, so 9 or 11 are rejected.
				if(emailField.getText().toString().length() == 0){
					emailField.setError("Please enter valid username.");
					emailField.requestFocus();
				}else if(passwordField.getText().toString().length() == 0){
					emailField.setError(null);
					passwordField.setError("Please enter password.");
					passwordField.requestFocus();
				}else if(agentMobileField.getText().toString().length() != 10){
					passwordField.setError(null);
					agentMobileField.setError("Please enter Agent 10 Digit Mobile No.");
					agentMobileField.requestFocus();
				}
				else
				{			
					// Login.this is needed because onCreate's locals named username and password
					// shadow these fields inside this anonymous class.
					Login.this.username = emailField.getText().toString();
					Login.this.password = passwordField.getText().toString();
					agentMobile = agentMobileField.getText().toString();
					
					NetworkChecker checker = new NetworkChecker();
					isOnline = checker.isConnected(Login.this);
					
					// When offline, only a toast appears and no request is sent.
					if(isOnline)
					{
						login();
					}
					else
					{
						Toast.makeText(Login.this, "Internet not found=",Toast.LENGTH_SHORT).show();
					}
				}
					
			}
		});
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
	 * Reuses share_menu. The share item is retitled Reset Account, and logout, addphoto, textcolor
	 * and homemenu are hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_menu, menu);
		menu.findItem(R.id.share).setVisible(true);
		menu.findItem(R.id.share).setTitle("Reset Account");
		menu.findItem(R.id.logout).setVisible(false);
		menu.findItem(R.id.addphoto).setVisible(false);
		menu.findItem(R.id.textcolor).setVisible(false);
		menu.findItem(R.id.homemenu).setVisible(false);
		return true;
	}

	/**
	 * Home runs onBackPressed. Reset Account removes the four named keys, then clear wipes every
	 * key in the "insureboss" file before apply. It then restarts Menu as a new task with the back
	 * stack cleared and finishes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		Intent intent;
		if (id == android.R.id.home) {
			 onBackPressed();
			 return super.onOptionsItemSelected(item);
		}else if(id == R.id.share)
		{
			pref = getSharedPreferences("insureboss",0);
			editor = pref.edit();
			editor.remove("cuser");
			editor.remove("cpass");
			editor.remove("mobileno");
			editor.remove("agentMobile");
			editor.clear();
			editor.apply();		

			intent = new Intent(getApplicationContext(), Menu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		  
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Passes straight to the superclass, so every start from this screen behaves as the default.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
