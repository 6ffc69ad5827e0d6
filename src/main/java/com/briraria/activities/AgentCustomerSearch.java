/*
 * Lets an agent search their customers by text, page through the results from a web service, and
 * share a chosen customer's login details through a send intent. A search click checks the input,
 * resets startIndex and the adapter, and calls fetchCustomers, which posts agentid, search_text
 * and sindex. SearchHandler parses each JSON page, stores its is-more flag and the index to send
 * next, and appends the rows to the adapter. The scroll listener calls fetchCustomers again when
 * the last row comes into view, while loading and hasMore stop repeated or needless requests. The
 * agent context arrives as the agentid extra and is passed on when the screen is left.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.AgentGroupPage;
import app.model.GroupOptionAdapter;

import app.core.util.AlertHelper;
import app.core.util.NetworkChecker;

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

public class AgentCustomerSearch extends AppCompatActivity {

 
	Button searchButton;
	EditText searchInput;
	String agentId;
   
	GroupOptionAdapter adapter;
	Boolean connected = false;
    Bundle extras;
    AgentData.AgentContext agentInfo; 
  
    /**
     * A value of 1 means the last response reported more pages, and any other value stops the
     * scroll listener from fetching; it starts at 1, so the first scroll after results may page.
     */
    int hasMore = 1;

    ListView resultList;
    AgentGroupPage searchResponse;
  
    ProgressDialog progressDialog;
    /**
     * Offset sent as sindex: reset to 0 for each new search and replaced by the sindex of each
     * parsed response, even a response whose success is not 1.
     */
    int startIndex = 0;
    /**
     * True from the start of a request until onSuccess or onFailure runs, so scrolling does not
     * start a second request while one is pending.
     */
    boolean loading = false;
    /**
     * Kept between calls, so every page request repeats the text that was typed when the search
     * button was last pressed, even if the field has changed since.
     */
    String searchText;
   
    
    /**
     * Sets loading and shows a modal progress dialog before posting, and the handler's onFinish
     * dismisses it. The URL is the webservice string resource with agent_customer_search appended,
     * and the client gives up after 60000 ms.
     */
    private void fetchCustomers() {
    	loading = true;
    	progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", "Please wait...");

		RequestParams params = new RequestParams();
		
		params.put("agentid", agentId);
		params.put("search_text", searchText);
		params.put("sindex", startIndex);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post(getResources().getString(R.string.webservice)+
				"agent_customer_search", params,
				new SearchHandler());
	}

    /**
     * Callbacks for each fetchCustomers request; they write the activity's loading, hasMore,
     * startIndex and searchResponse fields, so one page's result decides whether and from where
     * the next page is fetched.
     */
    private class SearchHandler extends AsyncHttpResponseHandler
     {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBytes) {
			// Cleared before parsing, so a later scroll can fetch again whatever the outcome.
			loading = false;
		
			String response;
			try {
				response = new String(responseBytes, "UTF-8");
				Type listType = new TypeToken<AgentGroupPage>() {
				}.getType();
				Gson gson = new Gson();
				// Gson returns null for an empty body, and the null check then skips all updates.
				searchResponse = (AgentGroupPage) gson.fromJson(response, listType);
				if (searchResponse != null) {
					hasMore = searchResponse.isMore;
					startIndex = searchResponse.sindex;

					// success 1 appends this page below the rows already shown; any other value
					// shows the server's message title as a toast and leaves the list unchanged.
					if (searchResponse.success == 1) { 
						if (searchResponse.data != null)
							adapter.addItems(searchResponse.data);
					} else
						// Failed
						Toast.makeText(AgentCustomerSearch.this,
								searchResponse.message.title, Toast.LENGTH_SHORT)
								.show();
				}
			} catch (UnsupportedEncodingException | JsonSyntaxException e) {
				// Bad encoding or malformed JSON goes to onFailure, so the user sees the same
				// toast as for a network failure.
				onFailure(statusCode, headers, responseBytes, e);
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Clearing loading lets a later scroll to the end request the page again.
			loading = false;
			Toast.makeText(AgentCustomerSearch.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish follows both success and failure, so the dialog is closed here alone; the
			// check covers a dialog that is already gone.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

    /**
     * Back reopens GeneralInfo with the same agent context under agentid, then finishes this
     * screen with a left-to-right slide.
     */
    @Override
	public void onBackPressed() {
	
		super.onBackPressed();
		Bundle extra=new Bundle();
		extra.putSerializable("agentid", agentInfo);
	    Intent intent=new Intent(getApplicationContext(),GeneralInfo.class);
	    intent.putExtras(extra);
	    startActivity(intent);
	    finish();
	    overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right); 
		 
	} 

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lic_member_search); 
		 
		setTitle("Search Customer");
		resultList = (ListView) findViewById(R.id.lstmember);
		searchButton = (Button) findViewById(R.id.btnSearch);
		searchInput=(EditText) findViewById(R.id.edtSearch);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		
		extras = getIntent().getExtras();
		// The caller must pass an AgentData.AgentContext under agentid with a non-null agentid
		// field; without one, these lines throw during onCreate.
		agentInfo = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agentInfo.agentid.toString(); 

		adapter = new GroupOptionAdapter(this); 
		resultList.setAdapter(adapter);
		
		connected = new NetworkChecker().isConnected(this);
		
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			 connected = new NetworkChecker().isConnected(AgentCustomerSearch.this);
			 if(connected)
				 {
				   searchText=searchInput.getText().toString();
				   // An empty field gets an error message and focus, and no request is sent.
				   if(searchText.length()==0)
				   {
					   searchInput.setError("Please enter name.");
				       searchInput.requestFocus();
				   }
				   else
				   {
					   // A new search starts at offset 0 and empties the adapter first, so rows
					   // from an earlier search are not mixed with the new page.
					   startIndex = 0;
					   adapter.clear();
					   adapter.notifyDataSetChanged();
					   fetchCustomers();
				   }
				 }
			     else
			     {
			    	 AlertHelper helper=new AlertHelper();
			         helper.showAlert(AgentCustomerSearch.this,"Excellence App","No internet found!!!",true);
			     } 
				
			}
		});
		
       
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// If scrolled to the end of pages and current is not last page
				if (hasMore == 1) {
					// Fetches when the list has rows, no request is pending and the last row is
					// visible; for example, with 10 rows, first visible 4 and 6 visible, 4 + 6 =
					// 10 and the next page is requested.
					if (resultList.getCount() > 0
							&& loading == false
							&& firstVisibleItem + visibleItemCount == totalItemCount) {
						fetchCustomers();
					}
				}
			}
		});
		
		 
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id)
			 {
				
				 // Builds a plain-text message from the tapped row's mobile number, username,
				 // password and agent mobile, plus the website resource, and offers it through a
				 // share chooser; toString is called on each row field, so each must be non-null.
				 String website=getString(R.string.website);
					String message = "Your login detail  for "+ getString(R.string.app_name);
					message += "\nRegister MobileNo: "+adapter.getItem(position).mobileNo.toString();
					message += "\nUsername: "+adapter.getItem(position).username.toString();
					message += "\nPassword: "+adapter.getItem(position).password.toString(); 
					
					message += "\nAgent MobileNo: "+adapter.getItem(position).agentMobile.toString();
					
					message += "\ndont share with anyone";
					
					message += "\nWebsite: "+website;
					
					message += "\nAndroid App: ";
					message += " https://play.google.com/store/apps/details?id=com.example.policyapp";
					message += "\n\n";
					 
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "App Detail");
					sharingIntent.putExtra(Intent.EXTRA_TEXT,message);
					startActivity(Intent.createChooser(sharingIntent, "Select App"));
					
					
					
					overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
			 }
			});

	}

	 	

	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Menu setup is delegated to Menu.homeAndLogout, and its result is returned as is.
		return Menu.homeAndLogout(this, menu);
	}

	/**
	 * Up acts like back; homemenu starts GeneralInfo in a cleared task with the agent context;
	 * logout starts the Menu activity in a cleared task with no extras. Handled items end with the
	 * superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	    case android.R.id.home:
	    	onBackPressed();
	    	break;
	     case R.id.homemenu:
	    	Intent intent=new Intent(getApplicationContext(),GeneralInfo.class);
	   	    // Together these flags start GeneralInfo as the only activity of a fresh task,
	   	    // dropping this screen and the rest of the back stack.
	   	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	   	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   	    Bundle extra=new Bundle();
			extra.putSerializable("agentid", agentInfo);
	   	    intent.putExtras(extra);
	   		startActivity(intent);
	   		finish();
	   		overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right); 
	       break;
	     	     
	     case R.id.logout:
	    	 Intent logIntent=new Intent(getApplicationContext(),Menu.class);
	    	 logIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	 logIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	 logIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
	   	     startActivity(logIntent);
	   		 finish(); 
		     overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
	    	break;
           
	    default:
	        return super.onOptionsItemSelected(item);
	    }

	    return super.onOptionsItemSelected(item);
	    
	}
	 
	 @Override
	 protected void onResume() {
	  super.onResume ();
	  
	 }
	 
	  	
	  
	  @Override
	 protected void onPause() 
	  {
	   super.onPause();
	 }

}
