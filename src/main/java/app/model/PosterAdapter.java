/*
 * Shows posters as single-line rows that carry each poster's name, appending batches through
 * addItems, which redraws the list. getItem and getItemId give the Poster record and the position
 * for a row.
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
import app.model.PosterListResponse2.Poster;

import com.briraria.R;

import java.util.ArrayList;

public class PosterAdapter extends BaseAdapter {
    public ArrayList<Poster> items = new ArrayList<Poster>();
    LayoutInflater inflater;

    public PosterAdapter(Activity activity, AgentContext agentContext) {

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null batch is skipped entirely, and otherwise the items go to the end and the list is told
     * to redraw.
     */
    public void addItems(ArrayList<Poster> items) {
        if(items!=null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    @Override
    public Poster getItem(int index) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PosterViewHolder holder;
        // New rows are inflated from poster_item with their name view cached in a holder tag, and
        // recycled rows read that holder back.
        if (convertView == null) {
            holder = new PosterViewHolder();
            convertView = inflater.inflate(R.layout.poster_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtPoster_name);
            convertView.setTag(holder);
        } else {
            holder = (PosterViewHolder) convertView.getTag();
        }

        // The name is set directly without joining an empty string, so a null name leaves the text
        // empty rather than showing "null".
        holder.nameView.setText(items.get(position).posterName);
        return convertView;
    }

    class PosterViewHolder {
        TextView nameView;

    }
}
