package com.briraria.activities;

import android.app.ProgressDialog;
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

import com.google.gson.Gson;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * The agent's target (amount, date, kind, the commission achieved and what remains) above its
 * achievements. A tap on the target edits it; the menu adds the target, or once there is one, an
 * achievement towards it. An achievement handed over under "achieves" (its row's Delete) is
 * deleted first.
 */
public class AgentTargetAchieves extends AppCompatActivity {
    AgentData.AgentContext agent;
    AchievementListResponse.Target target;
    AchievementAdapter adapter;
    TextView targetView;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gic_member_search);
        setTitle("Target & Achievements");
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
        new AsyncHttpClient().post(getResources().getString(R.string.webservice) + "agent_target_achieve_delete", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                load();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                load();
            }
        });
    }

    private void load() {
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        params.put("agentid", agent.agentid);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "agent_target_achieves", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    AchievementListResponse response = new Gson().fromJson(new String(responseBody, "UTF-8"), AchievementListResponse.class);
                    if (response != null && response.success == 1) {
                        target = response.target;
                        targetView.setText(target == null ? "No target yet." : "Target: " + target.amount + " (" + target.remark + ") by "
                                + target.date + "\nAchieved: " + target.commission + "  Remaining: " + target.remaining);
                        adapter.addItems(response.achievements);
                        invalidateOptionsMenu();
                    } else if (response != null) {
                        Toast.makeText(AgentTargetAchieves.this, response.message.title, Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void open(Class<?> screen, Bundle bundle) {
        bundle.putSerializable("agentid", agent);
        startActivity(new Intent(this, screen).putExtras(bundle));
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
                    bundle.putString("tar_id", target.tarId);
                    open(AgentTargetAchievesAdd.class, bundle);
                }
                return true;
            case R.id.homemenu:
                open(GeneralInfo.class, bundle);
                return true;
            case R.id.logout:
                Intent intent = new Intent(getApplicationContext(), Menu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
