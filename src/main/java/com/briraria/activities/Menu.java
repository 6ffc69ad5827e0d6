package com.briraria.activities;

import android.app.Activity;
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

/**
 * The launcher: chooses the role. Every logout and "Reset Account" comes back here. Like
 * AgentLicMenu, the tapped grid position indexes the parallel arrays below.
 */
public class Menu extends AppCompatActivity {

	public static String[] menuTitles = new String[] {
		"Agent Login",
		"Agent Registration",
		"Customer Login",
		"Employee Login"
	};

	public static String[] menuDescriptions = new String[] {
		"To Login As Agent",
		"To Register As New Agent",
		"To Login As Customer",
		"To Login As Employee"
	};

	public static int[] menuIcons = new int[] {
		R.drawable.clic,
		R.drawable.ccregister,
		R.drawable.clicfamily,
		R.drawable.ccsearch
	};

	public static Class[] menuTargets = new Class[] {
		AgentLogin.class,
		Register.class,
		Login.class,
		EmpLogin.class
	};

	/**
	 * Fills the grid with the entries of the parallel arrays, built as AgentLicMenu builds its own;
	 * a tapped entry starts its screen with the extras, and the grid's screen closes when leave is set.
	 */
	static void showEntries(final Activity activity, String[] titles, String[] descriptions, int[] icons,
			final Class[] targets, final Bundle extras, final boolean leave) {
		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		for (int i = 0; i < icons.length; i++) {
			MenuItem2 item = new MenuItem2();
			item.setId(String.valueOf(i));
			item.setTitle(titles[i]);
			item.setDescription(descriptions[i]);
			item.setIcon(String.valueOf(icons[i]));
			items.add(item);
		}
		GridView grid = (GridView) activity.findViewById(R.id.customgrid);
		grid.setAdapter(new OptionMenuAdapter(activity, items));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				activity.startActivity(new Intent(activity, targets[position]).putExtras(extras));
				if (leave) {
					activity.finish();
				}
				activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
	}

	/** Shows share_menu's home and logout items alone, for a screen that handles just those. */
	static boolean homeAndLogout(Activity activity, android.view.Menu menu) {
		activity.getMenuInflater().inflate(R.menu.share_menu, menu);
		menu.findItem(R.id.share).setVisible(false);
		menu.findItem(R.id.addphoto).setVisible(false);
		menu.findItem(R.id.textcolor).setVisible(false);
		return true;
	}

	/** Logs out: back to this launcher with the task cleared, as every logout item does. */
	static void logout(Activity activity) {
		leaveTo(activity, new Intent(activity.getApplicationContext(), Menu.class));
	}

	/**
	 * Handles a Home item (the agent's home, GeneralInfo, with the agent under "agentid") or a
	 * Logout item, each with the task cleared as every such item does; false for any other item.
	 */
	static boolean homeOrLogout(Activity activity, android.view.MenuItem item, AgentData.AgentContext agent) {
		if (item.getItemId() == R.id.logout) {
			logout(activity);
		} else if (item.getItemId() == R.id.homemenu) {
			Bundle extras = new Bundle();
			extras.putSerializable("agentid", agent);
			leaveTo(activity, new Intent(activity.getApplicationContext(), GeneralInfo.class).putExtras(extras));
		} else {
			return false;
		}
		return true;
	}

	private static void leaveTo(Activity activity, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_menu);
		showEntries(this, menuTitles, menuDescriptions, menuIcons, menuTargets, new Bundle(), false);
	}
}
