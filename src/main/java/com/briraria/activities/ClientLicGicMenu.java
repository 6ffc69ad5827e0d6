package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentGroupInfo;
import app.model.OptionMenuAdapter;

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

	GridView grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_menu);
		setTitle("Customer Menu");
		grid = (GridView) findViewById(R.id.customgrid);
		group = (AgentGroupInfo.AgentGroup) getIntent().getExtras().getSerializable("group");
		grid.setAdapter(new OptionMenuAdapter(this, Menu.buildItems(menuTitles, menuDescriptions, menuIcons)));

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", group);
				Intent intent = new Intent();
				intent.setClass(ClientLicGicMenu.this, menuTargets[position]);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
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
