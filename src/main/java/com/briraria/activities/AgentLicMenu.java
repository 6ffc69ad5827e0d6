/*
 * Shows the agent's LIC options as a grid built from four parallel static arrays: titles, icons,
 * descriptions and target screens. onCreate reads the agent from the "agentid" extra and makes one
 * MenuItem2 for each icon index. A tap starts the target class at the same index and passes the
 * agent along. Positions 0, 1, 7 and 8 also carry "option" and "comp_chart" flags, because two
 * targets are each shared by two grid entries. Back and the up arrow return to GeneralInfo instead
 * of simply closing this screen.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.MenuItem2;
import app.model.OptionMenuAdapter;

import com.briraria.R;

import java.util.ArrayList;

public class AgentLicMenu extends AppCompatActivity {
	
	AgentData.AgentContext agent;
	String agentId;
	Bundle extras = null;

	/**
	 * The four arrays are parallel: index i holds the title, icon, description and target of grid
	 * position i, so all of them must keep the same length and order.
	 */
	public static String[] menuTitles = new String[] {
        "Online NB Download",
        "Online Fup Update",
        "Premium Due By Name",
        "Premium Due By Group Code",
        "Premium Outstanding By Name", 
        "Premium Outstanding By Group Code", 
        "Policy Lapsed", 
        "Comprehensive Chart",
        "Premium Calender",
        
        "Search Policy By Group Code",
        "Search Policy By Policy Holder Name",
        "Search Policy By Policy No",
       
        "Policy Register",
        "Proposal Form"
        
        
    };
	
	 /**
	  * Every entry uses the same drawable. This array's length sets how many grid items are built.
	  */
	 public static int[] menuIcons = new int[] {
			R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic,
		    R.drawable.clic
		       
    };
	public static String menuDescriptions[] = new String[]
	{
		"To Download Online NB",
		"To Download Online Fup Update",
		"To View Premium Due By Name",
		"To View Premium Due By Group Code",
		"To View Premium Outstanding By Name",
		"To View Premium Outstanding By Group Code",
		"To View Policy Lapsed",
		"To View Customer Comprehensive Chart",
		"To View Customer Premium Calender",
		"To Search Customer Policy By Group Code",
		"To Search Customer Policy By Policy Holder Name",
		"To Search Customer Policy By Policy No",
		"To View All Policy Register",
		"To Manage Customer Proposal Form"
	};
	
	 /**
	  * Positions 0 and 1 both open AgentAgencyList, and positions 7 and 8 both open
	  * AgentLicGroupSearch; the extras set on click tell them apart.
	  */
	 public static Class[] menuTargets = new Class[]{
		AgentAgencyList.class, 
	    AgentAgencyList.class,
	    AgentLicPremiumDueByGroupName.class,
	    AgentLicPremiumDueByGroupCode.class,
	    AgentLicPremiumOutstandingByGroupName.class,
	    AgentLicPremiumOutstandingByGroupCode.class,
	    AgentLicPoliciesLapsed.class, 
	    AgentLicGroupSearch.class,
	    AgentLicGroupSearch.class,
	    
	    AgentLicMemberSearch.class,
	    AgentSearchPolicyHolder.class,
	    AgentSearchPolicyNumber.class,
	    
	    AgentLicPolicyRegister.class,
	    AgentLicDummyFormList.class
	};
	OptionMenuAdapter adapter;
    GridView grid;
    ArrayList<MenuItem2> items;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_menu);
		grid=(GridView) findViewById(R.id.customgrid);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true); getSupportActionBar().setHomeButtonEnabled(true); }
		extras = getIntent().getExtras();
		// Requires an AgentContext under "agentid"; it is read without a null check.
		this.agent = (AgentData.AgentContext) extras.getSerializable("agentid");
		agentId = agent.agentid.toString();
		
		items=new ArrayList<MenuItem2>();
		// The loop bound is menuIcons.length, so a title or description array shorter than it
		// throws here, and extra entries in those arrays are never shown.
		for(int i=0;i<menuIcons.length;i++)
		{
			MenuItem2 item= new MenuItem2();
			// The id is the index as text and the icon is the drawable resource id as text; for
			// example, position 3 gets id "3".
			item.setId(String.valueOf(i));
			item.setTitle(menuTitles[i].toString());
			item.setDescription(String.valueOf(menuDescriptions[i]));
			item.setIcon(String.valueOf(menuIcons[i]));
			items.add(item);
		}

		// Click positions index menuTargets directly, so the adapter's order must match the
		// arrays' order.
		adapter = new OptionMenuAdapter(this,items);
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,long id) {
								
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("agentid", agent);
				// The agency list tells new business ("1") from FUP update ("2"), and the group
				// search tells the chart ("1") from the calendar ("2").
				if (position == 0 || position == 7) {
					// Both keys get the same value. All other positions carry only the agent.
					bundle.putString("option", "1");
					bundle.putString("comp_chart", "1");
				} else if (position == 1 || position == 8) {
					bundle.putString("option", "2");
					bundle.putString("comp_chart", "2");
				}
				
				Intent intent= new Intent();
				// The tapped position picks the target class from menuTargets.
				intent.setClass(AgentLicMenu.this, menuTargets[position]);
				intent.putExtras(bundle);
				
				startActivity(intent);
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

			
			}
		});

	}
	/**
	 * Starts GeneralInfo with the agent and finishes this screen.
	 */
	public void returnToGeneralInfo()
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("agentid", agent);
		Intent intent = new Intent(getApplicationContext(), GeneralInfo.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	
	}
	@Override
    public void onBackPressed() {
    	
    	// Back always goes to GeneralInfo instead of popping to the previous screen.
    	returnToGeneralInfo();
    	
    }
 
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // The shared share_menu is reused with these three items hidden.
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        return true;
    }
 
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
 
		int id = item.getItemId();
 
		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// The up arrow takes the same path as back, to GeneralInfo.
			onBackPressed();
		}
		else if (id == R.id.homemenu) {
			
			// Unlike returnToGeneralInfo, which adds no flags, the home item clears the task
			// before it starts GeneralInfo.
			Intent intent = new Intent(getApplicationContext(), GeneralInfo.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Add user information into Bundle
			Bundle bundle = new Bundle();
			bundle.putSerializable("agentid", agent);
			intent.putExtras(bundle);
			
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
		else if (id == R.id.logout) {
			
			// Logout starts Menu in a cleared task and does not pass the agent.
			Intent intent = new Intent(getApplicationContext(), Menu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
 
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
		
	}

}
