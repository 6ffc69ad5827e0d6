/*
 * onCreate builds an empty message list, binds the tap handler, then posts the agent, occasion and
 * client to message_list; rows are added to PosterAdapter2 when the reply arrives. A tapped
 * message is URL-encoded into a link with the client's number and handed to whichever app opens
 * that link.
 */
package com.briraria.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.MessagePage;
import app.model.PosterAdapter2;

import com.briraria.R;
import com.loopj.android.http.RequestParams;

/**
 * Greeting messages for the occasion (poster_id, birthday); the chosen one goes to the client's
 * mobile number (mobile_no) as a WhatsApp message.
 */
public class AgentMessageList extends AppCompatActivity {
    PosterAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lic_member);
        // Declared final so the tap listener can read mobile_no from it later.
        final Bundle extras = getIntent().getExtras();
        setTitle("Message: " + extras.getString("client_name"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        AgentData.AgentContext agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        adapter = new PosterAdapter2(this, agent);
        ListView list = (ListView) findViewById(R.id.lstmember);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uri.encode escapes the message so spaces, line breaks and & cannot break the
                // query; the stored number is appended after a fixed prefix exactly as given.
                String url = "https://api.whatsapp.com/send?phone=91" + extras.getString("mobile_no")
                        + "&text=" + Uri.encode(adapter.getItem(position).msgDetail);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        RequestParams params = new RequestParams();
        params.put("agentid", agent.agentid);
        // poster_id is read with getSerializable and cast, so the caller must have stored it as a
        // String.
        params.put("poster_id", (String) extras.getSerializable("poster_id"));
        params.put("birthday", extras.getString("birthday"));
        params.put("client_name", extras.getString("client_name"));
        new ServiceCall<MessagePage>(this, "message_list", params, MessagePage.class) {
            @Override
            protected void onReply(MessagePage page) {
                // Only success 1 adds rows; any other value shows the service's title and leaves
                // the list empty.
                if (page.success == 1) {
                    adapter.addItems(page.data);
                } else {
                    Toast.makeText(AgentMessageList.this, page.message.title, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
