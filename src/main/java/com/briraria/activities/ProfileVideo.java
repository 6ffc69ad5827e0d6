/*
 * Fetches a video address for one agent from the web service and plays it in a VideoView with
 * standard media controls. onCreate reads the agent from the launching intent. If the device is
 * online, loadProfileVideo shows a progress dialog and posts the agent id asynchronously.
 * ProfileVideoHandler parses the JSON reply: on success it passes the returned text to playVideo,
 * otherwise it toasts the server's message, and any transport or parse error ends in a generic
 * failure toast. The progress dialog is shared between the request and the handler, which
 * dismisses it when the request ends either way.
 */
package com.briraria.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AgentData;
import app.model.TextResponse;

import app.core.util.AlertHelper;
import app.core.util.NetworkChecker;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.briraria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class ProfileVideo extends AppCompatActivity {
    AgentData.AgentContext agentInfo;
    String agentId;
    ProgressDialog progressDialog;
    Bundle extras;
    boolean loading;
    TextResponse videoResponse;
    Boolean connected = false;

    /**
     * The endpoint name is appended directly to the webservice string resource. The timeout of
     * 60000 ms is 60 seconds, after which the handler's failure path runs.
     */
    private void loadProfileVideo() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(ProfileVideo.this, "", "Please wait...");
        RequestParams params = new RequestParams();
        params.put("agentid", agentId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getResources().getString(R.string.webservice) + "profilevideo", params, new ProfileVideoHandler());
    }

    /**
     * Anchors a MediaController to the VideoView so its play/pause and seek bar control this view,
     * then points the view at the parsed URL and starts it. VideoView accepts start before the
     * stream is prepared and begins playback once it is.
     */
    public void playVideo(String url) {
        VideoView mVideoView = (VideoView) findViewById(R.id.profilevideo);
        MediaController mediaController = new MediaController(ProfileVideo.this);
        mediaController.setAnchorView(mVideoView);
        mediaController.setMediaPlayer(mVideoView);
        Uri video = Uri.parse(url);
        mVideoView.setMediaController(mediaController);
        mVideoView.setVideoURI(video);
        mVideoView.start();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_video);
        this.setTitle("Profile Video");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        extras = getIntent().getExtras();
        extras = getIntent().getExtras();
        // Precondition: the launching intent must carry a serializable AgentContext under the key
        // "agentid". Without it, getSerializable returns null and the next line throws.
        this.agentInfo = (AgentData.AgentContext) this.extras.getSerializable("agentid");
        this.agentId = agentInfo.agentid.toString();

        // When offline, no request is made and only an alert is shown, so the video view stays
        // empty.
        connected = new NetworkChecker().isConnected(ProfileVideo.this);
        if (connected) {
            loadProfileVideo();
        } else {
            new AlertHelper().showAlert(ProfileVideo.this, "Excellence App", "No internet found!!!", true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class ProfileVideoHandler extends AsyncHttpResponseHandler {

        ProfileVideoHandler() {
        }

        /**
         * Runs on a 2xx reply. Gson returns null for an empty body, in which case nothing is
         * played or shown.
         */
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            loading = false;
            try {
                Type type = new TypeToken<TextResponse>() {
                }.getType();
                videoResponse = (TextResponse) new Gson().fromJson(new String(response, "UTF-8"), type);

                if (videoResponse != null) {
                    // success == 1 means text holds the video URL; any other value shows the
                    // server-provided message title instead.
                    if (videoResponse.success == 1) {
                        playVideo(videoResponse.text);
                    } else {
                        Toast.makeText(ProfileVideo.this, videoResponse.message.title, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException e1) {
                // Bad encoding or malformed JSON is reported exactly like a network error, through
                // the same failure toast.
                onFailure(statusCode, headers, response, e1);
                e1.printStackTrace();
            }
        }

        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Toast.makeText(ProfileVideo.this, "Request failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        /**
         * The library calls onFinish after onSuccess or onFailure, so this is the single place the
         * dialog is closed. The null and isShowing checks skip a dialog that is already gone.
         */
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
