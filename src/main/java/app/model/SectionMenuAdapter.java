/*
 * Renders a menu list that mixes section headers and option rows, choosing the layout for each
 * position from the item's isSection flag. The item list and the color array are set once at
 * construction and never changed here. Option rows show a title, a white subtitle, an icon and a
 * background color taken from the array at the same position.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briraria.R;

import java.util.ArrayList;

public class SectionMenuAdapter extends BaseAdapter {

    private ArrayList<MenuItem2> items;
    private LayoutInflater inflater;
    /**
     * Each color string is parsed with Color.parseColor, so it must be a form that method accepts,
     * such as "#ff8800".
     */
    private final String[] colors;

    public SectionMenuAdapter(Activity activity, ArrayList<MenuItem2> items, String[] colors) {
        this.items = items;
        this.colors = colors;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public MenuItem2 getItem(int index) {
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
    public View getView(int pos, View convertView, ViewGroup parent) {


        MenuViewHolder holder;
        // The holder comes from the recycled view's tag when there is one, but a fresh view is
        // always inflated below, so a header view is never reused as an option row or the reverse.
        if (convertView == null) {
            holder = new MenuViewHolder();
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        if (items.get(pos).isSection()) {
            convertView = inflater.inflate(R.layout.section_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.txttitle);
            convertView.setTag(holder);
            holder.titleView.setText(items.get(pos).getTitle().toString());


        } else {
            convertView = inflater.inflate(R.layout.option_item_menu, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.txttitle);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.txttitle2);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imgoption);
            convertView.setTag(holder);

            holder.titleView.setText(items.get(pos).getTitle().toString());
            holder.subtitleView.setText(items.get(pos).getSubtitle());
            holder.subtitleView.setTextColor(Color.parseColor("#ffffff"));
            // The text from getIcon must parse as an integer drawable resource id, and a
            // non-numeric value throws NumberFormatException.
            holder.iconView.setImageResource(Integer.valueOf(items.get(pos).getIcon().toString()));
            // Because this indexes by pos, colors needs an entry at every option row's position,
            // and section rows count toward that position.
            convertView.setBackgroundColor(Color.parseColor(colors[pos]));

        }

        return convertView;
    }


    class MenuViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
    }
}
