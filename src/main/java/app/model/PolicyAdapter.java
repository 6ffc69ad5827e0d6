/*
 * List adapter that shows one line per policy from PolicyResponse2, and each option_item row
 * displays only the policy number. Items are appended through addItems or removed with clearItems,
 * and each call notifies the list to redraw. getView inflates a row only when no recycled view is
 * supplied, and it caches the row's single TextView in a holder kept as the view's tag.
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

public class PolicyAdapter extends BaseAdapter
{
    LayoutInflater inflater;

    public ArrayList<PolicyResponse2.PolicyItem> items;

    public PolicyAdapter(Activity activity)
    {
        super();
        items = new ArrayList<PolicyResponse2.PolicyItem>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<PolicyResponse2.PolicyItem> data)
    {
        if (data != null)
        {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the full PolicyItem, so a caller that picks a row can read its id, cid and name,
     * which the row does not show.
     */
    public PolicyResponse2.PolicyItem getItem(int position) { return items.get(position); }

    public int getCount()
    {
        return items.size();
    }

    public long getItemId(int position)
    {
        return position;
    }

    static class OptionHolder
    {
        TextView name;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        OptionHolder holder;

        if (convertView == null)
        {
            holder = new OptionHolder();
            vi = inflater.inflate(R.layout.option_item, null);

            holder.name = (TextView) vi.findViewById(R.id.txtfull_name);

            vi.setTag(holder);
        }
        else
            holder = (OptionHolder) convertView.getTag();

        // The empty-string prefix makes a null policy number show as the text null.
        holder.name.setText("" + items.get(position).policyNo);

        return vi;
    }

}
