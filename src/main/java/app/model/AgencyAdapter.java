/*
 * Binds a growing list of agent records to rows showing name, agency code, masked password and
 * date of birth, and opens a follow-up screen from each row's view button. addItems appends
 * batches and redraws, and getView reads the record at the row position both for display and
 * inside the click handler. The agent context and option given at construction go unchanged to the
 * opened screen, and the option also decides which screen opens.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.model.AgentListResponse.AgentInfo;
import app.model.AgentData.AgentContext;

import com.briraria.R;
import com.briraria.test.NewBusiness;
import com.briraria.test.PolicyMobileno;

import java.util.ArrayList;

public class AgencyAdapter extends BaseAdapter {
    /**
     * Only addItems adds to this list, and row positions index straight into it.
     */
    public ArrayList<AgentInfo> items = new ArrayList<AgentInfo>();
    LayoutInflater inflater;
    AgentContext agentId;
    private Activity activity;
    String option;
    public AgencyAdapter(Activity activity, AgentContext agentId, String option) {
        this.activity = activity;
        this.agentId = agentId;
        this.option = option;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<AgentInfo> items) {
        // A null batch is ignored with no redraw, while an empty batch still triggers one.
        if(items!=null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    @Override
    public AgentInfo getItem(int index) {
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
        AgencyViewHolder holder;
        // A row is inflated once and its child views are cached in a holder kept as the view tag,
        // so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new AgencyViewHolder();
            convertView = inflater.inflate(R.layout.agency_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtAgencyName);
            holder.codeView = (TextView) convertView.findViewById(R.id.txtAgencyCode);
            holder.passwordView = (TextView) convertView.findViewById(R.id.txtAgencyPassword);
            // The password text is shown as mask characters, and a recycled row keeps this
            // setting.
            holder.passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            holder.dobView = (TextView) convertView.findViewById(R.id.txtAgentDob);
            holder.viewButton = (Button) convertView.findViewById(R.id.btnView);
            holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
            convertView.setTag(holder);
        } else {
            holder = (AgencyViewHolder) convertView.getTag();
        }

        // Joining with an empty string turns a null field into the text "null" instead of failing.
        holder.nameView.setText(items.get(position).agentName+"");
        holder.codeView.setText(items.get(position).agencyCode+"");
        holder.passwordView.setText(items.get(position).agencyPassword+"");
        holder.dobView.setText(items.get(position).dob+"");
        // A new listener is attached on every bind, so a recycled row opens the record at its
        // current position rather than the one it was first inflated for.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                Bundle bundle = new Bundle();
                bundle.putSerializable("agencyInfo", items.get(position));
                bundle.putSerializable("agentid", agentId);
                bundle.putString("option", option);
                // Only "3" opens PolicyMobileno, and "1" or any other value opens NewBusiness,
                // with the same bundle keys each time.
                if(option.equals("1")) {
                    intent = new Intent(activity, NewBusiness.class);
                } else if(option.equals("3")){
                    intent = new Intent(activity, PolicyMobileno.class);
                }else{
                    intent = new Intent(activity, NewBusiness.class);
                }
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // This applies the slide animation to the activity just started, so it must follow
                // startActivity.
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
             }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    class AgencyViewHolder {
        TextView nameView, codeView, passwordView, dobView;
        Button viewButton, editButton;
    }
}
