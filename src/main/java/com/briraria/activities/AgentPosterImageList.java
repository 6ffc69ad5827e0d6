/*
 * Two views share the screen: the poster list and the composed poster (idForSaveView). A row tap
 * loads the chosen image with Glide and swaps the views, and Back swaps them back. Each swap calls
 * invalidateOptionsMenu so that onCreateOptionsMenu shows the poster actions only while the poster
 * is visible. Sharing draws the poster view, with whatever photo and name colour were set, into a
 * PNG in the external cache and sends it through a FileProvider URI.
 */
package com.briraria.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.model.AgentData;
import app.model.PosterImageAdapter;
import app.model.PosterListResponse;

import com.bumptech.glide.Glide;
import com.briraria.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Greeting posters for the occasion (poster_id, birthday). The chosen poster is shown with the
 * client's name (client_name) on it; the menu adds a photo, chooses the name's colour on an
 * AmbilWarnaKotak square, and shares the poster as an image.
 */
public class AgentPosterImageList extends AppCompatActivity {
    /**
     * Request code that links the photo picker's result to onActivityResult.
     */
    static final int PICK_PHOTO = 1;
    PosterImageAdapter adapter;
    ListView posterList;
    /**
     * The view drawn into the shared image, so whatever it shows is exactly what gets shared.
     */
    View posterView;
    TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_share);
        Bundle extras = getIntent().getExtras();
        setTitle("Poster: " + extras.getString("client_name"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        AgentData.AgentContext agent = (AgentData.AgentContext) extras.getSerializable("agentid");
        posterList = (ListView) findViewById(R.id.lstmember);
        posterView = findViewById(R.id.idForSaveView);
        nameView = (TextView) findViewById(R.id.txttitle);
        nameView.setText(extras.getString("client_name"));
        adapter = new PosterImageAdapter(this, agent);
        posterList.setAdapter(adapter);
        posterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Glide.with(AgentPosterImageList.this).load(adapter.getItem(position).imageName).into((ImageView) findViewById(R.id.image));
                posterList.setVisibility(View.GONE);
                posterView.setVisibility(View.VISIBLE);
                // Rebuilds the menu so the share, photo and colour items appear now that a poster
                // is chosen.
                invalidateOptionsMenu();
            }
        });

        // The list is filled once, from poster_list, with the agent, occasion and birthday;
        // poster_id must have been stored as a String for the cast.
        RequestParams params = new RequestParams();
        params.put("agentid", agent.agentid);
        params.put("poster_id", (String) extras.getSerializable("poster_id"));
        params.put("birthday", extras.getString("birthday"));
        new ServiceCall<PosterListResponse>(this, "poster_list", params, PosterListResponse.class) {
            @Override
            protected void onReply(PosterListResponse posters) {
                if (posters.success == 1) {
                    adapter.addItems(posters.data);
                } else {
                    Toast.makeText(AgentPosterImageList.this, posters.message.title, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /** A square of the chosen hue (set on the bar below it); a touch on it gives the name its colour. */
    private void chooseTextColour() {
        final AmbilWarnaKotak square = new AmbilWarnaKotak(this, null);
        final SeekBar hueBar = new SeekBar(this);
        // Progress 0 to 359 is used directly as the hue in degrees, both for the square and for
        // the final colour.
        hueBar.setMax(359);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        // 240 dp converted to pixels: at density 2.0 the square is 480 by 480 pixels.
        int side = (int) (240 * getResources().getDisplayMetrics().density);
        box.addView(square, new LinearLayout.LayoutParams(side, side));
        box.addView(hueBar);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Text Colour").setView(box).create();
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int hue, boolean fromUser) {
                square.setHue(hue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        square.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch point is scaled by the view's size and clamped to 0..1: x gives
                // saturation from left to right, and y gives value, 1 at the top and 0 at the
                // bottom. On a 480-pixel square, a touch at (120, 360) gives saturation 0.25 and
                // value 1 − 0.75 = 0.25.
                float saturation = Math.max(0f, Math.min(1f, event.getX() / v.getWidth()));
                float value = 1f - Math.max(0f, Math.min(1f, event.getY() / v.getHeight()));
                nameView.setTextColor(Color.HSVToColor(new float[] {hueBar.getProgress(), saturation, value}));
                // The first touch picks the colour and closes the dialog, so a drag across the
                // square is not followed.
                dialog.dismiss();
                return true;
            }
        });
        dialog.show();
    }

    private void sharePoster() {
        // The bitmap takes the view's current size, so the poster view must be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(posterView.getWidth(), posterView.getHeight(), Bitmap.Config.ARGB_8888);
        posterView.draw(new Canvas(bitmap));
        // The file name is fixed, so each share overwrites the previous poster in the app's
        // external cache.
        File file = new File(getExternalCacheDir(), "poster.png");
        // Try-with-resources closes the stream; if opening or closing the file fails, nothing is
        // shared.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "File not exists", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The file is offered through the FileProvider registered under the package name plus
        // ".provider", and the read grant lets the chosen app open it.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share image via"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the current photo unchanged.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            ((ImageView) findViewById(R.id.imgoption)).setImageURI(data.getData());
        }
    }

    @Override
    public void onBackPressed() {
        // While a poster is shown, Back returns to the list instead of leaving the screen.
        if (posterView.getVisibility() == View.VISIBLE) {
            posterView.setVisibility(View.GONE);
            posterList.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // Share, add photo and text colour apply only while a poster is shown; home and logout are
        // hidden on this screen in both states.
        boolean chosen = posterView.getVisibility() == View.VISIBLE;
        menu.findItem(R.id.share).setVisible(chosen);
        menu.findItem(R.id.addphoto).setVisible(chosen);
        menu.findItem(R.id.textcolor).setVisible(chosen);
        menu.findItem(R.id.homemenu).setVisible(false);
        menu.findItem(R.id.logout).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.addphoto:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
                return true;
            case R.id.textcolor:
                chooseTextColour();
                return true;
            case R.id.share:
                sharePoster();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
