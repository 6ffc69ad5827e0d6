/*
 * Shows poster images in rows: Glide loads each row's image from its image_name value, and the
 * decoded bitmap is shown wrapped in a rounded drawable. Batches arrive through addItems, which
 * redraws. getView reuses row views through a holder tag and starts a new image load for the row's
 * current position on every bind, so a recycled row asks for its new image. The activity is kept
 * because both the Glide request and the rounded drawable need it.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.model.AgentData.AgentContext;
import app.model.PosterListResponse.PosterInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.briraria.R;

import java.util.ArrayList;

public class PosterImageAdapter extends BaseAdapter {
    public ArrayList<PosterInfo> items = new ArrayList<PosterInfo>();
    LayoutInflater inflater;
    /**
     * After construction this is needed for Glide requests and for the resources used to build the
     * rounded drawable.
     */
    private Activity activity;

    public PosterImageAdapter(Activity activity, AgentContext agentContext) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<PosterInfo> items) {
        if(items!=null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    @Override
    public PosterInfo getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is final so the anonymous image target below can reach its image view.
        final PosterImageViewHolder holder;
        if (convertView == null) {
            holder = new PosterImageViewHolder();
            convertView = inflater.inflate(R.layout.poster_image_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgPoster);
            convertView.setTag(holder);
        } else {
            holder = (PosterImageViewHolder) convertView.getTag();
        }
        // The noimage drawable shows while the bitmap loads.
        Glide.with(activity)
                .load(items.get(position).imageName)
                .asBitmap()
                .placeholder(R.drawable.noimage)
                .into(new BitmapImageViewTarget(holder.imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                        holder.imageView.setImageDrawable(roundedBitmapDrawable);
                    }
                });

        return convertView;
    }

    class PosterImageViewHolder {
        ImageView imageView;
    }
}
