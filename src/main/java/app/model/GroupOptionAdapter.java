/*
 * Lists agent groups as single-line rows that show the group name and its second name joined by a
 * hyphen. addItems appends a batch and clear empties the list, and both notify the view so it
 * redraws, so calling clear and then addItems replaces the contents.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.AgentGroupPage.GroupInfo;

import com.briraria.R;

import java.util.ArrayList;

public class GroupOptionAdapter extends BaseAdapter {
    public ArrayList<GroupInfo> items = new ArrayList<GroupInfo>();
    LayoutInflater inflater;

    public GroupOptionAdapter(Activity activity) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<GroupInfo> items) {
        if(items!=null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Call this before loading a fresh set, since addItems only appends.
     */
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }


    @Override
    public GroupInfo getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int index) {
        // Ids are just positions, so they refer to different groups after a clear and reload.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = inflater.inflate(R.layout.option_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtfull_name);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        // For example, groupName "North" and groupCName "N1" show as "North-N1", and a null part
        // shows as "null".
        holder.nameView.setText(items.get(position).groupName+"-"+items.get(position).groupCName);
        return convertView;
    }

    class OptionViewHolder {
        TextView nameView;
    }
}
