/*
 * Backs a list of option rows, each showing a MenuItem2's title, subtitle and icon. Row views are
 * recycled through a ViewHolder stored in the view's tag, and the title colour is set once, when a
 * row is first inflated.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briraria.R;

import java.util.ArrayList;

public class OptionMenuAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, so later changes show only after
     * notifyDataSetChanged.
     */
    private ArrayList<MenuItem2> items;

    private LayoutInflater inflater;

    public Activity activity;

    public OptionMenuAdapter(Activity activity, ArrayList<MenuItem2> items) {
        this.items = items;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The title must be non-null, since toString is called on it, and the icon text must parse as
     * an integer or Integer.valueOf throws NumberFormatException.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.option_item_menu, null);

            holder.title = (TextView) view.findViewById(R.id.txttitle);
            holder.subtitle = (TextView) view.findViewById(R.id.txttitle2);

            // Set only at inflation because the colour is the same for every row and recycled rows
            // keep it.
            holder.title.setTextColor(activity.getResources().getColor(R.color.colorAccent));

            holder.icon = (ImageView) view.findViewById(R.id.imgoption);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(items.get(position).getTitle().toString());
        holder.subtitle.setText(items.get(position).getSubtitle());

        // the icon is held as text holding a drawable resource id
        holder.icon.setImageResource(Integer.valueOf(items.get(position).getIcon().toString()));

        return view;
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;
    }
}
