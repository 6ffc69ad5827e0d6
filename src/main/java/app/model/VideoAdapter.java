/*
 * List adapter that shows the title of each VideoItem from VideoResponse in a video_item row.
 * addItems appends a non-null list and notifies the list. There is no clear method, so items build
 * up for as long as the adapter lives. getView reuses a recycled row when one is given, and it
 * keeps the row's TextView in a holder set as the view's tag.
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

public class VideoAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    public ArrayList<VideoResponse.VideoItem> items;

    public VideoAdapter(Activity act)
    {
        super();
        items = new ArrayList<VideoResponse.VideoItem>();
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<VideoResponse.VideoItem> data)
    {
        if (data != null)
        {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the full VideoItem, so a caller handling a row click can read its videoLink, which
     * the row does not show.
     */
    public VideoResponse.VideoItem getItem(int position) { return items.get(position); }

    public int getCount()
    {
        return items.size();
    }

    public long getItemId(int position)
    {
        return position;
    }

    static class VideoHolder
    {
        TextView title;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        VideoHolder holder;

        if (convertView == null)
        {
            holder = new VideoHolder();
            vi = inflater.inflate(R.layout.video_item, null);

            holder.title = (TextView) vi.findViewById(R.id.txtntitle);

            vi.setTag(holder);
        }
        else
            holder = (VideoHolder) convertView.getTag();

        holder.title.setText(items.get(position).videoTitle);

        return vi;
    }

}
