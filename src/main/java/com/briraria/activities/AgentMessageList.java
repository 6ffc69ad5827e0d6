package com.briraria.activities;

import android.app.ProgressDialog;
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

import com.google.gson.Gson;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * Greeting messages for the occasion (poster_id, birthday); the chosen one goes to the client's
 * mobile number (mobile_no) as a WhatsApp message.
 */
public class AgentMessageList extends AppCompatActivity {
    PosterAdapter2 adapter;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lic_member);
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
                String url = "https://api.whatsapp.com/send?phone=91" + extras.getString("mobile_no")
                        + "&text=" + Uri.encode(adapter.getItem(position).msgDetail);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        RequestParams params = new RequestParams();
        params.put("agentid", agent.agentid);
        params.put("poster_id", (String) extras.getSerializable("poster_id"));
        params.put("birthday", extras.getString("birthday"));
        params.put("client_name", extras.getString("client_name"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "message_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    MessagePage page = new Gson().fromJson(new String(responseBody, "UTF-8"), MessagePage.class);
                    if (page != null && page.success == 1) {
                        adapter.addItems(page.data);
                    } else if (page != null) {
                        Toast.makeText(AgentMessageList.this, page.message.title, Toast.LENGTH_SHORT).show();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
