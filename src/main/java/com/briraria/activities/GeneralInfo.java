/*
 * Shows the agent's home grid. onCreate reads the agent from the intent and hands the four
 * parallel arrays to Menu.showEntries. That builds one grid entry per index and, on a tap, starts
 * the menuTargets class at that position with the agent under "agentid". The home item is hidden,
 * and logout clears the task and goes back to the role launcher.
 */
package com.briraria.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;

import com.briraria.R;

/**
 * The agent's home: a grid of the agent's screens, each started with the agent under "agentid".
 * The tapped grid position indexes the parallel arrays below, as in AgentLicMenu.
 */
public class GeneralInfo extends AppCompatActivity {

	AgentData.AgentContext agent;

	/**
	 * All four arrays hold 16 entries in matching order. showEntries counts by menuIcons and reads
	 * the other arrays at the same index, so a shorter array throws and a shifted one opens the
	 * wrong screen. Example: position 10 shows "Target & Achievements" and starts
	 * AgentTargetAchieves.
	 */
	public static String[] menuTitles = new String[] {
		"LIC",
		"LIC Menu",
		"Premium Due List",
		"Premium Outstanding List",
		"Customer Search",
		"Premium Calculator",
		"Prospects",
		"Prospect Calls",
		"Prospect Meetings",
		"Tasks",
		"Target & Achievements",
		"Birthday List",
		"Anniversary List",
		"Profile Video",
		"GIC Policies",
		"Commission Report"
	};

	public static String[] menuDescriptions = new String[] {
		"To View LIC Reports, Searches And Forms",
		"To Open The LIC Tools",
		"To View Premium Due By Date",
		"To View Premium Outstanding By Date",
		"To Find A Customer's App Login",
		"To Calculate A Premium",
		"To Find, Add And Edit Prospects",
		"To View The Calls With Prospects",
		"To View The Meetings With Prospects",
		"To Assign And Follow Tasks",
		"To Set A Target And Record Achievements",
		"To Greet Clients On Their Birthdays",
		"To Greet Clients On Their Anniversaries",
		"To Play Your Profile Video",
		"To View General Insurance Policies",
		"To View GIC Commission By Date"
	};

	/**
	 * Several entries share an icon, so the icons only need to line up by position.
	 */
	public static int[] menuIcons = new int[] {
		R.drawable.clic,
		R.drawable.clic,
		R.drawable.cpre,
		R.drawable.cpre,
		R.drawable.ccsearch,
		R.drawable.cupdateapp,
		R.drawable.ccsearch,
		R.drawable.ccregister,
		R.drawable.ccdumy,
		R.drawable.ccregister,
		R.drawable.cpre,
		R.drawable.clicfamily,
		R.drawable.clicfamily,
		R.drawable.cupdateapp,
		R.drawable.ccdumy,
		R.drawable.cpre
	};

	public static Class[] menuTargets = new Class[] {
		AgentLicSearchMenu.class,
		AgentLicMenu.class,
		AgentLicPremiumDue.class,
		AgentLicPoliciesPremiumOutstanding.class,
		AgentCustomerSearch.class,
		PremiumCalc.class,
		AgentProspectSearch.class,
		AgentProspectCalls.class,
		AgentProspectMeetings.class,
		AgentTaskMenu.class,
		AgentTargetAchieves.class,
		AgentClientBirthdayList.class,
		AgentClientAnniversaryList.class,
		ProfileVideo.class,
		AgentGicMemberPolicies.class,
		AgentGicCommissionReport.class
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_menu);
		setTitle("Home");
		agent = (AgentData.AgentContext) getIntent().getExtras().getSerializable("agentid");
		Bundle bundle = new Bundle();
		bundle.putSerializable("agentid", agent);
		// false keeps this home screen in the back stack under whatever screen is started from the
		// grid.
		Menu.showEntries(this, menuTitles, menuDescriptions, menuIcons, menuTargets, bundle, false);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		Menu.homeAndLogout(this, menu);
		// Hidden because this screen is itself the home that the item would open.
		menu.findItem(R.id.homemenu).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == R.id.logout) {
			Menu.logout(this);
		}
		return super.onOptionsItemSelected(item);
	}
}
