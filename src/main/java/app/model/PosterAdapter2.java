/*
 * List adapter that shows the msgDetail text of each MessagePage.MessageDetail in a poster_item
 * row. It only appends: addItems adds a non-null list and notifies the view, and there is no
 * method to clear it. getView inflates a row only when none is recycled, and it keeps the row's
 * TextView in a holder set as the view's tag.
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

public class PosterAdapter2 extends BaseAdapter
{
    LayoutInflater inflater;
    public ArrayList<MessagePage.MessageDetail> items;

    public PosterAdapter2(Activity act, AgentData.AgentContext agt)
    {
        super();
        items = new ArrayList<MessagePage.MessageDetail>();
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<MessagePage.MessageDetail> data)
    {
        if (data != null)
        {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the whole MessageDetail, so code handling a row click can read fields the row does
     * not show.
     */
    public MessagePage.MessageDetail getItem(int position) { return items.get(position); }

    public int getCount()
    {
        return items.size();
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Holds the row's single TextView so that recycled rows skip findViewById.
     */
    static class PosterHolder
    {
        TextView posterName;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        PosterHolder holder;

        if (convertView == null)
        {
            holder = new PosterHolder();
            vi = inflater.inflate(R.layout.poster_item, null);

            holder.posterName = (TextView)vi.findViewById(R.id.txtPoster_name);

            vi.setTag(holder);
        }
        else
            holder = (PosterHolder) convertView.getTag();

        holder.posterName.setText(items.get(position).msgDetail);

        return vi;
    }

}
