/*
 * Backs a list of premium-due members, each row showing one line built from the group head id and
 * full name. Rows are appended by addItems and removed by clear, both refreshing the list; getView
 * reuses row views through a holder kept in each view's tag.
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

public class MemberAdapter extends BaseAdapter {
    LayoutInflater inflater;

    public ArrayList<PremiumDueResponse.Member> items = new ArrayList<PremiumDueResponse.Member>();

    public MemberAdapter(Activity a){
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is skipped without a refresh; otherwise rows are appended.
     */
    public void addItems(ArrayList<PremiumDueResponse.Member> items){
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
    public PremiumDueResponse.Member getItem(int position) {
        return items.get(position);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClientViewHolder holder;
        // Only a new row inflates client_search_item; recycled rows take their label from the tag.
        if (convertView == null) {
            holder = new ClientViewHolder();
            convertView = inflater.inflate(R.layout.client_search_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtFull_name);
            convertView.setTag(holder);
        } else {
            holder = (ClientViewHolder) convertView.getTag();
        }

        // Joins the two fields with "--": id "12" and name "N" give "12--N". A null field prints
        // as "null".
        holder.nameText.setText(items.get(position).groupHeadNameId+"--"+items.get(position).fullName);

        return convertView;
    }

    class ClientViewHolder {
        TextView nameText;

    }

}
