/*
 * Lists meetings with the prospect's name and mobile, the date, time, status, premium and remark,
 * plus a dial button and an edit button on each row. When built with a prospect, it hides the
 * prospect row and forwards that prospect to the edit screen. When built without one, it shows the
 * row and sends only the meeting and the agent context. addItems appends rows and clearItems
 * removes them all at once.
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

import com.briraria.R;
import com.briraria.activities.AgentProspectMeetingsEdit;

import app.model.AgentData.AgentContext;
import app.model.MeetingListResponse.Meeting;
import app.model.ProspectListResponse.Prospect;

import java.util.ArrayList;

public class ProspectMeetingAdapter extends BaseAdapter {
    public ArrayList<Meeting> items = new ArrayList<Meeting>();
    LayoutInflater inflater;
    private Activity activity;
    AgentContext agentId;
    /**
     * Null when the two-argument constructor is used; whether it is set decides the prospect row's
     * visibility and whether the edit screen receives a prospect.
     */
    Prospect prospect;

    public ProspectMeetingAdapter(Activity activity,AgentContext agentId) {
        this.activity = activity;
        this.agentId = agentId;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ProspectMeetingAdapter(Activity activity,AgentContext agentId,Prospect prospect) {
        this.activity = activity;
        this.agentId = agentId;
        this.prospect = prospect;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends, and a null list is ignored without a refresh; to replace the rows instead, call
     * clearItems first.
     */
    public void addItems(ArrayList<Meeting> meetings) {
        if(meetings != null) {
            items.addAll(meetings);
            notifyDataSetChanged();
        }
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Meeting getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MeetingHolder holder;

        // Inflate only when no recycled view is offered; otherwise reuse the holder saved in the
        // tag.
        if (convertView == null) {
            holder = new MeetingHolder();
            convertView = inflater.inflate(R.layout.agent_prospect_meeting_item, null);

            holder.rowContainer = (LinearLayout) convertView.findViewById(R.id.name);
            holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
            holder.callButton = (ImageButton) convertView.findViewById(R.id.btnCall);
            holder.prospectName = (TextView) convertView.findViewById(R.id.txtpros_name);
            holder.prospectMobile = (TextView) convertView.findViewById(R.id.txtpros_mobile);
            holder.meetDate = (TextView) convertView.findViewById(R.id.txtmeet_date);
            holder.meetTime = (TextView) convertView.findViewById(R.id.txtmeet_time);
            holder.meetStatus = (TextView) convertView.findViewById(R.id.txtmeet_status);
            holder.premium = (TextView) convertView.findViewById(R.id.txtmeet_premium);
            holder.remark = (TextView) convertView.findViewById(R.id.txtmeet_remark);

            convertView.setTag(holder);
        } else
            holder = (MeetingHolder) convertView.getTag();

        // The empty-string prefix turns a null field into the text null instead of throwing.
        // remark is set without it, so a null remark leaves that view empty.
        holder.prospectMobile.setText(""+items.get(position).prospectMobile);
        holder.prospectName.setText(""+items.get(position).prospectName);
        holder.meetDate.setText(""+items.get(position).meetDate);
        holder.meetDate.setText(""+items.get(position).meetDate);
        holder.meetTime.setText(""+items.get(position).meetTime);
        holder.meetStatus.setText(""+items.get(position).meetStatus);
        holder.premium.setText(""+items.get(position).premium);
        holder.remark.setText(items.get(position).remark);

        // the prospect row is hidden when listing the meetings of a single prospect
        if(prospect == null) {
            holder.rowContainer.setVisibility(View.VISIBLE);
        }else{
            holder.rowContainer.setVisibility(View.GONE);
        }

        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is involved; a mobile of 9876543210 becomes tel:9876543210.
                Uri number = Uri.parse("tel:"+items.get(position).prospectMobile);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                activity.startActivity(callIntent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty prospectId shows a toast instead of opening the editor; a null
                // prospectId is not equal to the empty string, so it goes on to the editor.
                if(!"".equals(items.get(position).prospectId)) {
                    Bundle bundle = new Bundle();
                bundle.putSerializable("agentid", agentId);
                // The meeting travels as a Serializable extra, and because Meeting is an inner
                // class it carries its enclosing MeetingListResponse with it.
                bundle.putSerializable("meeting", items.get(position));
                if(prospect != null)
                    bundle.putSerializable("prospect", prospect);

                Intent intent = new Intent(activity, AgentProspectMeetingsEdit.class);
                intent.putExtras(bundle);
                // Finishing before starting the editor takes this list off the back stack.
                activity.finish();
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }else{
                    Toast.makeText(activity, "No prospect found.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return  convertView;
    }

    /**
     * One holder per inflated row, stored in its tag, so each view is looked up only once.
     */
    class MeetingHolder {
        TextView prospectName;
        TextView prospectMobile;

        TextView meetDate;
        TextView meetTime;
        TextView meetStatus;
        TextView premium;
        TextView remark;

        Button editButton;
        LinearLayout rowContainer;
        ImageButton callButton;
    }
}
