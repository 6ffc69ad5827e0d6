/*
 * Backs a list of logged calls, each row showing prospect name, mobile, call date, time and
 * remark, with a dial button and an Edit button. With the two-argument constructor the prospect is
 * null and names are shown; with a prospect given the name block is hidden and that prospect is
 * passed to the edit screen. Edit closes this activity and opens AgentProspectCallsEdit with the
 * agent and the call entry, or shows a toast when the entry has an empty prospect id.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AgentData.AgentContext;
import app.model.CallModel.CallEntry;
import app.model.ProspectListResponse.Prospect;

import com.briraria.R;
import com.briraria.activities.AgentProspectCallsEdit;

import java.util.ArrayList;

public class ProspectCallAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Activity activity;
    AgentContext agent;
    /**
     * Null when the two-argument constructor was used; getView and the Edit click both branch on
     * it.
     */
    Prospect prospect;

    public ArrayList<CallEntry> items = new ArrayList<CallEntry>();

    public ProspectCallAdapter(Activity a, AgentContext agent){
        activity = a;
        this.agent = agent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ProspectCallAdapter(Activity a, AgentContext agent, Prospect prospect){
        activity = a;
        this.agent = agent;
        this.prospect = prospect;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored; otherwise rows are appended and the list refreshes.
     */
    public void addItems(ArrayList<CallEntry> items){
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
    public CallEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProspectCallViewHolder holder;
        // A new row inflates the layout and keeps its eight views in a holder; recycled rows read
        // the holder from their tag.
        if (convertView == null) {
            holder = new ProspectCallViewHolder();
            convertView = inflater.inflate(R.layout.agent_prospect_call_item, null);
            holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.name);
            holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
            holder.callButton = (ImageButton) convertView.findViewById(R.id.btnCall);
            holder.prospectName = (TextView) convertView
                    .findViewById(R.id.txtpros_name);
            holder.prospectMobile = (TextView) convertView
                    .findViewById(R.id.txtpros_mobile);
            holder.meetDate = (TextView) convertView
                    .findViewById(R.id.txtmeet_date);
            holder.meetTime = (TextView) convertView
                    .findViewById(R.id.txtmeet_time);
            holder.meetRemark = (TextView) convertView
                    .findViewById(R.id.txtmeet_remark);

            convertView.setTag(holder);
        } else {
            holder = (ProspectCallViewHolder) convertView.getTag();
        }
        // The "" concatenations print a null field as "null", while the remark below is set
        // directly and shows empty when null.
        holder.prospectName.setText(""+items.get(position).prospectName);
        holder.prospectMobile.setText(""+items.get(position).prospectMobile);
        holder.meetDate.setText(""+items.get(position).callDate);
        holder.meetTime.setText(""+items.get(position).callTime);
        holder.meetRemark.setText(items.get(position).remark);
        // Set on every bind because a recycled view keeps its old visibility. Without a prospect
        // the name block is visible; with one it is GONE and takes no space.
        if(prospect==null){
            holder.nameLayout.setVisibility(View.VISIBLE);
        }else{
            holder.nameLayout.setVisibility(View.GONE);
        }
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the mobile at click time; ACTION_DIAL opens the dialer with the number but
                // does not place the call, and a null mobile gives "tel:null".
                Uri number = Uri.parse("tel:"+items.get(position).prospectMobile);
                Intent callIntent = new Intent(Intent.ACTION_DIAL,number);
                activity.startActivity(callIntent);
                activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string blocks the edit; "".equals(null) is false, so a null
                // prospect id still opens the edit screen.
                if(!"".equals(items.get(position).prospectId)){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("agentid",agent);
                    // The whole call entry goes under "call"; the prospect is added under
                    // "prospect" only when this adapter was built with one.
                    bundle.putSerializable("call",items.get(position));
                    if(prospect!=null){
                        bundle.putSerializable("prospect",prospect);
                    }
                    Intent myIntent = new Intent(activity, AgentProspectCallsEdit.class);
                    myIntent.putExtras(bundle);
                    // finish removes this list before the edit screen starts, so Back does not
                    // return to it.
                    activity.finish();
                    activity.startActivity(myIntent);
                    activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                }else{
                    Toast.makeText(activity,"No prospect found.",Toast.LENGTH_SHORT).show();
                }

            }
        });
        return convertView;
    }

    class ProspectCallViewHolder {
        TextView prospectName;
        TextView prospectMobile;
        TextView meetDate;
        TextView meetTime;
        Button editButton;
        TextView meetRemark;
        ImageButton callButton;
        LinearLayout nameLayout;
    }

}
