/*
 * Shows member names in a list with a single text view per row, one row for each MemberInfo.
 * setItems replaces the whole contents and clearItems empties them, and each of these calls
 * refreshes the list.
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

import app.model.MemberList.MemberInfo;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {
    public ArrayList<MemberInfo> items = new ArrayList<MemberInfo>();
    LayoutInflater inflater;

    public OptionAdapter(Activity activity) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears and then copies, so the adapter keeps its own list, separate from the caller's; a
     * null argument leaves the current rows in place and skips the refresh.
     */
    public void setItems(ArrayList<MemberInfo> items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public MemberInfo getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the contents change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OptionHolder holder;

        // A row is inflated only when there is no recycled view; reused rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new OptionHolder();
            convertView = inflater.inflate(R.layout.option_item, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.txtfull_name);

            convertView.setTag(holder);
        } else
            holder = (OptionHolder) convertView.getTag();

        holder.nameText.setText(items.get(position).fullName);

        return  convertView;
    }

    class OptionHolder {
        TextView nameText;
    }
}
