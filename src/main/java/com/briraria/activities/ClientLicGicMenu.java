package com.briraria.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;

import com.briraria.R;

/**
 * The customer's menu, opened after a customer login and by the home item of every customer
 * screen. Each entry starts its screen with the customer's group under "group"; those screens
 * come back here with it, so this one leaves the back stack.
 */
public class ClientLicGicMenu extends AppCompatActivity {

	AgentGroupInfo.AgentGroup group;

	public static String[] menuTitles = new String[] {
		"LIC Policies",
		"Service Requests",
		"Refer A Friend"
	};

	public static String[] menuDescriptions = new String[] {
		"To View Family Members' LIC Policies",
		"To Send And View Service Requests",
		"To Refer A Friend To Your Agent"
	};

	public static int[] menuIcons = new int[] {
		R.drawable.clicfamily,
		R.drawable.ccregister,
		R.drawable.cpre
	};

	public static Class[] menuTargets = new Class[] {
		LicMember.class,
		ClientTaskList.class,
		ClientReferenceAdd.class
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_menu);
		setTitle("Customer Menu");
		group = (AgentGroupInfo.AgentGroup) getIntent().getExtras().getSerializable("group");
		Bundle bundle = new Bundle();
		bundle.putSerializable("group", group);
		Menu.showEntries(this, menuTitles, menuDescriptions, menuIcons, menuTargets, bundle, true);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		Menu.homeAndLogout(this, menu);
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
