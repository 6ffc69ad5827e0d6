/*
 * Backs a list of prospects shown as single-line options, each row displaying only the prospect's
 * name. addItems appends and clear empties, each followed by a refresh, and getView reuses row
 * views through a holder kept in the tag.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.AgentData.AgentContext;
import app.model.ProspectListResponse.Prospect;

import com.briraria.R;

import java.util.ArrayList;

public class ProspectOptionAdapter extends BaseAdapter {
    LayoutInflater inflater;

    public ArrayList<Prospect> items = new ArrayList<Prospect>();

    public ProspectOptionAdapter(Activity a, AgentContext agent){
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list leaves the rows and the view untouched.
     */
    public void addItems(ArrayList<Prospect> items){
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
    public Prospect getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not prospect ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        // Uses the same option_item layout and label id as DuesAdapter; a recycled row takes its
        // label from the tag.
        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = inflater.inflate(R.layout.option_item, null);
            holder.labelText = (TextView) convertView.findViewById(R.id.txtfull_name);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }
        // The leading "" turns a null name into the text "null" rather than an empty label.
        holder.labelText.setText(""+items.get(position).prosName);

        return convertView;
    }
    class OptionViewHolder {
        TextView labelText;

    }

}
