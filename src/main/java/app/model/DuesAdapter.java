/*
 * Backs a plain list of dues rows, each shown as one line built from the group head id and full
 * name. Items are appended by addItems or emptied by clear, each followed by a refresh, and
 * getView binds rows from the shared list.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briraria.R;

import java.util.ArrayList;

public class DuesAdapter extends BaseAdapter {
    LayoutInflater inflater;

    public ArrayList<DuesResponse.DueItem> items = new ArrayList<DuesResponse.DueItem>();

    public DuesAdapter(Activity a){
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list leaves the rows unchanged and skips the refresh; otherwise rows are appended.
     */
    public void addItems(ArrayList<DuesResponse.DueItem> items){
        if(items!=null){
            this.items.addAll(items);

            notifyDataSetChanged();
        }

    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public DuesResponse.DueItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        // A new row inflates option_item and keeps its label in the tag; a recycled row takes the
        // label back from the tag.
        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = inflater.inflate(R.layout.option_item, null);
            holder.labelText = (TextView) convertView.findViewById(R.id.txtfull_name);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }
        // The leading "" makes this string concatenation, so a null field prints as "null"; ids
        // "7" and name "N" give "7 - N".
        holder.labelText.setText(""+items.get(position).groupHeadNameId+" - "+items.get(position).fullName);

        return convertView;
    }
    class OptionViewHolder {
        TextView labelText;
    }

}
