/*
 * Presents a two-row menu that opens either today's tasks or the full task list for the agent
 * received in the "agentid" extra. onCreate turns menuTitles into MenuItem2 rows shown through
 * OptionAdapter2. A row click takes the activity class at the same index in menuTargets and starts
 * it with the agent attached. Back navigation from here always goes to GeneralInfo.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.MenuItem2;
import app.model.OptionAdapter2;

import com.briraria.R;

import java.util.ArrayList;

public class AgentTaskMenu extends AppCompatActivity {
    AgentData.AgentContext agent;
    Bundle extras;

    ListView menuList;
    OptionAdapter2 menuAdapter;
    ArrayList<MenuItem2> menuItems;

    /**
     * Parallel to menuTargets: the row at position i opens menuTargets[i], so both arrays must
     * change together and keep the same length.
     */
    public static String[] menuTitles = {
            "Today Task",
            "All Task"
    };

    public static Class[] menuTargets = {
            AgentTaskListToday.class,
            AgentTaskList.class
    };

    /**
     * Starts GeneralInfo with the agent, as the home menu item does, then finishes this screen.
     */
    public void openGeneralInfo() {
        Bundle extras = new Bundle();
        extras.putSerializable("agentid", agent);
        Intent intent = new Intent(this.getApplicationContext(), GeneralInfo.class);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
        this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Back leads to GeneralInfo through openGeneralInfo, not to the previous activity.
     */
    @Override
    public void onBackPressed() {
        openGeneralInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);

        menuList = (ListView)findViewById(R.id.lsttask);

        if (getSupportActionBar() != null){
            // configure the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        // Requires an "agentid" extra holding an AgentData.AgentContext, which every row click passes
        // on.
        agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        String agentId = agent.agentid.toString();

        menuItems = new ArrayList<MenuItem2>();
        // Each row gets its index as a string, passed to clear, and its title as the name, in
        // array order.
        for (int i = 0; i < menuTitles.length; i++) {
            MenuItem2 item = new MenuItem2();
            item.clear(String.valueOf(i));
            item.setName(menuTitles[i].toString());
            menuItems.add(item);
        }
        menuAdapter = new OptionAdapter2(this, menuItems);
        menuList.setAdapter(menuAdapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle extras = new Bundle();
                extras.putSerializable("agentid", agent);
                Intent intent = new Intent();
                // The clicked position indexes menuTargets directly. This screen is not finished,
                // so back from the opened list returns here.
                intent.setClass(AgentTaskMenu.this, menuTargets[position]);
                intent.putExtras(extras);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Reuses share_menu and hides its share, addphoto and textcolor items, leaving the
        // remaining entries visible.
        this.getMenuInflater().inflate(R.menu.share_menu, menu);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so it also opens GeneralInfo.
            case android.R.id.home:
                // handle clicking the back button
                onBackPressed();
                break;
            case R.id.homemenu:
                // Clears the task so GeneralInfo becomes its root, passing the agent along.
                Intent intent = new Intent(this.getApplicationContext(), GeneralInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle extras = new Bundle();
                extras.putSerializable("agentid", agent);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

            case R.id.logout:
                // Menu is the activity class in this package; logout passes no agent.
                intent = new Intent(this.getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
