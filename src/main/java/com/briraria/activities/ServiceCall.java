package com.briraria.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

/**
 * A form posted to the web service behind a "Please wait..." dialog, as every screen posts one; the
 * reply, parsed into the given model, goes to onReply. A failure, or a reply that is not JSON, is
 * told in a toast, as elsewhere.
 */
public abstract class ServiceCall<T> extends AsyncHttpResponseHandler {
    private final Activity activity;
    private final Class<T> type;
    private final ProgressDialog progressDialog;

    public ServiceCall(Activity activity, String endpoint, RequestParams params, Class<T> type) {
        this.activity = activity;
        this.type = type;
        progressDialog = ProgressDialog.show(activity, "", "Please wait...");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(activity.getString(R.string.webservice) + endpoint, params, this);
    }

    protected abstract void onReply(T reply);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        T reply;
        try {
            reply = new Gson().fromJson(new String(responseBody, StandardCharsets.UTF_8), type);
        } catch (JsonSyntaxException e) {
            onFailure(statusCode, headers, responseBody, e);
            return;
        }
        if (reply != null) {
            onReply(reply);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Toast.makeText(activity, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
