/*
 * Backs a list of client rows, each showing name, date and mobile number with three buttons: dial
 * the number, open AgentPosterImageList, or open AgentMessageList. Rows come in through addItems,
 * which appends and refreshes, and leave through clear, which empties and refreshes; getView reads
 * the shared items list by position. The constructor's Activity supplies the inflater and launches
 * every screen, and its AgentContext is passed to both activities under "agentid".
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model.AgentData.AgentContext;

import com.briraria.R;
import com.briraria.activities.AgentMessageList;
import com.briraria.activities.AgentPosterImageList;

import java.util.ArrayList;

public class ClientAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Activity activity;
    AgentContext agent;

    /**
     * Public and mutable, so code that changes it directly must call notifyDataSetChanged itself,
     * as addItems and clear do.
     */
    public ArrayList<ClientListResponse.ClientItem> items = new ArrayList<ClientListResponse.ClientItem>();

    public ClientAdapter(Activity a, AgentContext agent){
        activity = a;
        this.agent = agent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored with no refresh. Otherwise rows are appended after the existing ones,
     * so two calls with 10 items each give 20 rows.
     */
    public void addItems(ArrayList<ClientListResponse.ClientItem> items){
        if(items!=null){
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }
    public void clear()
    {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ClientListResponse.ClientItem getItem(int position) {

        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list is cleared or refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its views; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.birthday_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtFull_name);
            holder.callButton = (ImageButton) convertView.findViewById(R.id.btnCall);
            holder.posterButton = (ImageButton) convertView.findViewById(R.id.btnPoster);
            holder.messageButton = (ImageButton) convertView.findViewById(R.id.btnMsg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Builds two lines in one TextView; for example name "A", dob "01-02" and mobile "98"
        // render as "A", then "Date: 01-02 M: 98". A null field prints as "null".
        holder.nameText.setText(items.get(position).fullName+'\n'+"Date: "+items.get(position).dob+ " M: "+ items.get(position).mobileNo);
        // Listeners are set on every bind so a recycled row drops the ones tied to its earlier
        // position.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read at click time through the position captured at bind time.
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Uri number = Uri.parse("tel:"+items.get(position).mobileNo);
                Intent callIntent = new Intent(Intent.ACTION_DIAL,number);
                activity.startActivity(callIntent);
                activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
        });
        holder.posterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both screens get the same fixed "poster_id" and "birthday" values plus the agent
                // and client name; the message button also adds the mobile number.
                Bundle bundle = new Bundle();
                bundle.putSerializable("poster_id","1");
                bundle.putSerializable("agentid",agent);
                bundle.putString("birthday","2");
                bundle.putString("client_name",items.get(position).fullName);
                Intent myIntent = new Intent(activity, AgentPosterImageList.class);
                myIntent.putExtras(bundle);
                activity.startActivity(myIntent);
                activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
        });
        holder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("poster_id", "1");
                bundle.putSerializable("agentid", agent);
                bundle.putString("birthday", "2");
                bundle.putString("client_name", items.get(position).fullName);
                bundle.putString("mobile_no", items.get(position).mobileNo);
                Intent myIntent = new Intent(activity, AgentMessageList.class);
                myIntent.putExtras(bundle);
                activity.startActivity(myIntent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        return convertView;
    }
    class ViewHolder {
        TextView nameText;
        ImageButton callButton;
        ImageButton posterButton;
        ImageButton messageButton;
    }

}
