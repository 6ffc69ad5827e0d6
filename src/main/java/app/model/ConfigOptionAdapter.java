/*
 * Shows policy items as single-line rows that display each policy number, using the shared
 * option_item layout. Items only build up through addItems, which redraws the list, and no method
 * here removes them.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.PolicyListResponse.PolicyItem;

import com.briraria.R;

import java.util.ArrayList;

public class ConfigOptionAdapter extends BaseAdapter {
    public ArrayList<PolicyItem> items = new ArrayList<PolicyItem>();
    LayoutInflater inflater;

    public ConfigOptionAdapter(Activity activity) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<PolicyItem> items) {
        // A null batch is ignored, and otherwise new items go after the existing ones, so earlier
        // rows keep their positions.
        if(items!=null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    @Override
    public PolicyItem getItem(int index) {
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
        ConfigOptionViewHolder holder;
        // A recycled row keeps its holder in the view tag, which avoids a second findViewById.
        if (convertView == null) {
            holder = new ConfigOptionViewHolder();
            convertView = inflater.inflate(R.layout.option_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtfull_name);
            convertView.setTag(holder);
        } else {
            holder = (ConfigOptionViewHolder) convertView.getTag();
        }

        // A null policy number shows as the text "null".
        holder.nameView.setText(items.get(position).policyNo+"");
        return convertView;
    }

    class ConfigOptionViewHolder {
        TextView nameView;
    }
}
