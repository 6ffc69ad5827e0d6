/*
 * Supplies a ViewPager with one page per string in the given list. Each page is inflated from a
 * layout, and Glide loads that string into its ImageView. Pages are created and removed on demand,
 * and no pager state is saved.
 */
package app.model;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import com.briraria.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * The caller's list is kept, not copied, so changes to it also need notifyDataSetChanged on
     * this adapter.
     */
    private ArrayList<String> imageUrls;

    private LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.imageUrls = urls;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the inflated view itself, so comparing view
        // and key is enough.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        // The container is passed only for layout parameters; attaching is left to addView below
        // so the view is added once.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        Glide.with(context).load(imageUrls.get(position)).into(imageView);

        view.addView(imageLayout, 0);

        return imageLayout;
    }

}
