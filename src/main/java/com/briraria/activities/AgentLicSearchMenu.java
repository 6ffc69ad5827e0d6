/*
 * Lists the agent's report and search screens as a single-column grid and opens the screen for the
 * tapped row. Parallel static arrays give each row its title, enabled flag, icon, description and
 * target class, all indexed by grid position, so a new entry must go at the same index in every
 * array. rowColors is handed to the adapter alongside them. Every launch passes the AgentInfo
 * under "agentid" plus an "option" code. Back and the home menu item return to
 * GeneralInfo.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.MenuItem2;
import app.model.SectionMenuAdapter;

import com.briraria.R;

import java.util.ArrayList;

public class AgentLicSearchMenu extends AppCompatActivity {
    GridView gridView;
    ArrayList<MenuItem2> menuItems;
    SectionMenuAdapter adapter;
    AgentData.AgentContext agentDetail;
    String agentId;
    Bundle extras;
    /**
     * One colour per row, 18 entries like the other arrays.
     */
    private final String[] rowColors = new String[]{"#FFBF00","#FFBF00","#FFBF00","#FFBF00","#9FE2BF","#9FE2BF","#9FE2BF","#FF7F50","#FF7F50","#6495ED","#CCCCFF","#CCCCFF","#9FE2BF","#9FE2BF","#9FE2BF","#9FE2BF","#6495ED","#FF7F50"};
    public static String[] titles = new String[]{"Online Download","Online NB Download","Online Fup Update","Online Mobile Update","Premium","Premium Due By Name","Premium Due By Group Code","Premium Outstanding By Name","Premium Outstanding By Group Code","Policy Lapsed","Comprehensive Chart","Premium Calender","Search Policy","Search Policy By Group Code","Search Policy By Policy Holder Name","Search Policy By Policy No","Policy Register","Proposal Form"};
    /**
     * true only at positions 0, 4 and 12, the entries whose target is this same class.
     */
    public static boolean[] flags = new boolean[]{true,false,false,false,true,false,false,false,false,false,false,false, true, false,false,false,false,false};
    public static int[] icons = new int[]{R.drawable.cpre, R.drawable.cupdateapp, R.drawable.cupdateapp, R.drawable.cupdateapp, R.drawable.cpre, R.drawable.cpre, R.drawable.cpre, R.drawable.cpre, R.drawable.cpre, R.drawable.cpre, R.drawable.clicfamily, R.drawable.clicfamily, R.drawable.cpre, R.drawable.ccsearch, R.drawable.ccsearch,R.drawable.ccsearch,R.drawable.ccregister,R.drawable.ccdumy};
    public static String[] descriptions = new String[]{"Online Download","To Download Online NB","To Download Online Fup Update","To Download Online Mobile No Update","Premium","To View Premium Due By Name","To View Premium Due By Group Code","To View Premium Outstanding By Name","To View Premium Outstanding By Group Code","To View Policy Lapsed","To View Customer Comprehensive Chart","To View Customer Premium Calender","Search Policy","To Search Customer Policy By Group Code","To Search Customer Policy By Policy Holder Name","To Search Customer Policy By Policy No","To View All Policy Register","To Manage Customer Proposal Form"};
    /**
     * Position i opens targetActivities[i]. Positions 1 to 3 share AgentAgencyList and 10 to 11
     * share AgentLicGroupSearch, which tell their rows apart only by the extras set in
     * onItemClick.
     */
    public static Class[] targetActivities = new Class[]{AgentLicSearchMenu.class, AgentAgencyList.class, AgentAgencyList.class, AgentAgencyList.class, AgentLicSearchMenu.class, AgentLicPremiumDueByGroupName.class, AgentLicPremiumDueByGroupCode.class, AgentLicPremiumOutstandingByGroupName.class, AgentLicPremiumOutstandingByGroupCode.class, AgentLicPoliciesLapsed.class, AgentLicGroupSearch.class, AgentLicGroupSearch.class, AgentLicSearchMenu.class, AgentLicMemberSearch.class, AgentSearchPolicyHolder.class,AgentSearchPolicyNumber.class,AgentLicPolicyRegister.class,AgentLicDummyFormList.class};
    /**
     * Sends the agent back to GeneralInfo with the same AgentInfo and finishes, so this menu
     * leaves the back stack.
     */
    public void returnToHome(){
        Bundle b = new Bundle();
        b.putSerializable("agentid",agentDetail);
        Intent intent = new Intent(getApplicationContext(), GeneralInfo.class);
        intent.putExtras(b);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * super is not called here; returnToHome handles leaving the screen.
     */
    @Override
    public void onBackPressed() {
        returnToHome();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_menu);
        gridView = (GridView) findViewById(R.id.customgrid);
        gridView.setNumColumns(1);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        extras = getIntent().getExtras();
        // The extras must be present with an AgentInfo under "agentid", because agentId is read
        // from it at once.
        agentDetail = (AgentData.AgentContext) extras.getSerializable("agentid");
        agentId = agentDetail.agentid.toString();
        menuItems = new ArrayList<>();
        // The loop bound comes from icons, so titles, flags and descriptions must be at least as
        // long or indexing throws.
        for (int i = 0; i < icons.length; i++) {
            MenuItem2 menuItem = new MenuItem2();
            menuItem.clear(""+i);
            menuItem.setEnabled(flags[i]);
            menuItem.setName(titles[i].toString());
            menuItem.setLabel(""+descriptions[i]);
            // Stores the icon's resource id as its decimal text.
            menuItem.setValue(""+icons[i]);
            menuItems.add(menuItem);
        }
        adapter = new SectionMenuAdapter(this, menuItems, rowColors);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Section headers open nothing.
                if (flags[position]) {
                    return;
                }
                Bundle bundle = new Bundle();
                // option is "1" for position 1, "2" for position 2 and "3" for every other row.
                // For example, position 3 sends "3" to AgentAgencyList, and position 5 sends "3"
                // to AgentLicPremiumDueByGroupName.
                if(position==1){
                    bundle.putString("option","1");
                }else if(position==2){
                    bundle.putString("option","2");
                }else{
                    bundle.putString("option","3");
                }
                // Positions 10 and 11 both open AgentLicGroupSearch and add comp_chart "1" or "2"
                // to tell the chart from the calendar. No other row sets comp_chart.
                if(position==10){
                    bundle.putString("comp_chart","1");
                }else if(position==11){
                    bundle.putString("comp_chart","2");
                }
                bundle.putSerializable("agentid",agentDetail);
                Intent intent = new Intent();
                // position indexes targetActivities directly, so the grid must have no more rows
                // than that array.
                intent.setClass(AgentLicSearchMenu.this, targetActivities[position]);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        // Hides share, addphoto and textcolor, leaving the rest of share_menu visible.
        MenuItem shareItem = menu.findItem(R.id.share);
        shareItem.setVisible(false);
        menu.findItem(R.id.addphoto).setVisible(false);
        menu.findItem(R.id.textcolor).setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // logout and homemenu start a new task with the old one cleared, then finish this screen.
        // Every case then reaches super.onOptionsItemSelected.
        switch (item.getItemId()) {
            case R.id.logout:
                Intent logoutIntent = new Intent(getApplicationContext(), Menu.class);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(logoutIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.homemenu:
                Intent intent = new Intent(getApplicationContext(), GeneralInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentid", agentDetail);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
