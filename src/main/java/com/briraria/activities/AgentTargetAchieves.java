/*
 * Shows an agent's sales target and the achievements recorded against it, fetched from the web
 * service once each time the screen opens. onCreate reads the agent from the intent and sets up
 * the list and the target line. It then either loads at once or, when an achievement to delete
 * came in, posts the delete and loads only after that call finishes. load() fills the target
 * field, which the target tap, the menu title and the add item all read; until it returns, target
 * is null and the menu offers "Add Target". Every move to another screen goes through open(),
 * which finishes this one.
 */
package com.briraria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AchievementAdapter;
import app.model.AchievementListResponse;
import app.model.AgentData;
import app.model.TaskAddResponse;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * The agent's target (amount, date, kind, the commission achieved and what remains) above its
 * achievements. A tap on the target edits it; the menu adds the target, or once there is one, an
 * achievement towards it. An achievement handed over under "achieves" (its row's Delete) is
 * deleted first.
 */
public class AgentTargetAchieves extends AppCompatActivity {
    AgentData.AgentContext agent;
    /**
     * Null until load() reports a target, and stays null when the service has none; while it is
     * null, a tap on the target line does nothing.
     */
    AchievementListResponse.Target target;
    AchievementAdapter adapter;
    TextView targetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gic_member_search);
        setTitle("Target & Achievements");
        // The layout is shared with a search screen, so its search row is hidden here.
        findViewById(R.id.lltSearch).setVisibility(View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        agent = (AgentData.AgentContext) getIntent().getExtras().getSerializable("agentid");
        targetView = (TextView) findViewById(R.id.txtTitle);
        adapter = new AchievementAdapter(this, agent);
        ((ListView) findViewById(R.id.lstmember)).setAdapter(adapter);
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (target != null) {
                    Bundle bundle = new Bundle();
                    // "1" opens AgentTargetAdd on the existing target, whereas the menu's add item
                    // passes "0".
                    bundle.putString("add", "1");
                    bundle.putSerializable("target", target);
                    open(AgentTargetAdd.class, bundle);
                }
            }
        });

        AchievementListResponse.Achievement deleted = (AchievementListResponse.Achievement) getIntent().getExtras().getSerializable("achieves");
        if (deleted == null) {
            load();
            return;
        }
        // An achievement handed over under "achieves" is deleted first.
        RequestParams params = new RequestParams();
        params.put("agentid", agent.agentid);
        params.put("achi_id", deleted.achiId);
        // The reply's message is toasted whatever its success flag, since the list is reloaded
        // either way.
        new ServiceCall<TaskAddResponse>(this, "agent_target_achieve_delete", params, TaskAddResponse.class) {
            @Override
            protected void onReply(TaskAddResponse reply) {
                Toast.makeText(AgentTargetAchieves.this, reply.message.title, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Loading only after the delete finishes, whether it failed or not, keeps the
                // deleted achievement from showing in the list.
                load();
            }
        };
    }

    private void load() {
        RequestParams params = new RequestParams();
        params.put("agentid", agent.agentid);
        new ServiceCall<AchievementListResponse>(this, "agent_target_achieves", params, AchievementListResponse.class) {
            @Override
            protected void onReply(AchievementListResponse response) {
                if (response.success == 1) {
                    target = response.target;
                    targetView.setText(target == null ? "No target yet." : "Target: " + target.amount + " (" + target.remark + ") by "
                            + target.date + "\nAchieved: " + target.commission + "  Remaining: " + target.remaining);
                    // addItems appends, and it is reached once per opening of the screen, because
                    // open() finishes this screen before any edit or add.
                    adapter.addItems(response.achievements);
                    // The menu may have been built while target was still null; this reruns
                    // onCreateOptionsMenu so the add item's title matches, e.g. "Add Achievement"
                    // once a target arrives.
                    invalidateOptionsMenu();
                } else {
                    Toast.makeText(AgentTargetAchieves.this, response.message.title, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void open(Class<?> screen, Bundle bundle) {
        bundle.putSerializable("agentid", agent);
        startActivity(new Intent(this, screen).putExtras(bundle));
        // finish() drops this screen, so it is never resumed with data from before the change; the
        // agent goes along under "agentid" whichever screen is started.
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.task_menu, menu);
        menu.findItem(R.id.addTask).setTitle(target == null ? "Add Target" : "Add Achievement");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.addTask:
                bundle.putString("add", "0");
                if (target == null) {
                    open(AgentTargetAdd.class, bundle);
                } else {
                    // A new achievement is tied to the loaded target by its id.
                    bundle.putString("tar_id", target.tarId);
                    open(AgentTargetAchievesAdd.class, bundle);
                }
                return true;
            case R.id.homemenu:
                // The bundle is empty on this path, so GeneralInfo gets only the agent that open()
                // adds.
                open(GeneralInfo.class, bundle);
                return true;
            case R.id.logout:
                // Clears the task and returns to the role launcher.
                Menu.logout(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
