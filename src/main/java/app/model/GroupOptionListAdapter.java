/*
 * Lists group members as single-line rows that show each member's full name. The backing list
 * grows through addItems and is emptied by clear, and each change is followed by a redraw. Rows
 * reuse the option_item layout and cache the text view in a holder kept as the view tag.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.MemberList.MemberInfo;

import com.briraria.R;

import java.util.ArrayList;

public class GroupOptionListAdapter extends BaseAdapter {
    public ArrayList<MemberInfo> items = new ArrayList<MemberInfo>();
    LayoutInflater inflater;

    public GroupOptionListAdapter(Activity activity) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<MemberInfo> items) {
        // A null batch leaves both the list and the display unchanged.
        if(items!=null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Use this before appending a new result set when the old rows must not stay.
     */
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }


    @Override
    public MemberInfo getItem(int index) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation and lookup, and new rows are inflated without a parent.
        OptionListViewHolder holder;
        if (convertView == null) {
            holder = new OptionListViewHolder();
            convertView = inflater.inflate(R.layout.option_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtfull_name);
            convertView.setTag(holder);
        } else {
            holder = (OptionListViewHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).fullName+"");
        return convertView;
    }

    class OptionListViewHolder {
        TextView nameView;
    }
}
