/*
 * Lists PolicyPayload.PolicyInfo records with the policy_register_item layout. Callers add results
 * with addPolicies, which appends, and can empty the list with clear. getView formats each record
 * into labelled texts such as "Premium: " plus the value.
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

public class PolicyAdapter3 extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * The only data source for the list. addPolicies grows it and clear empties it, and both
	 * refresh the list.
	 */
	public ArrayList<PolicyPayload.PolicyInfo> policies=new ArrayList<PolicyPayload.PolicyInfo>();
	
	public PolicyAdapter3(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Repeated calls accumulate rows. A null list is ignored and no refresh follows.
	 */
	public void addPolicies(ArrayList<PolicyPayload.PolicyInfo> policies) {
		if(policies != null)
		{
			this.policies.addAll(policies);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Lets a caller reload from scratch, since addPolicies never drops old rows.
	 */
	public void clear() {
		policies.clear();
		notifyDataSetChanged();
	}

	@Override
	public PolicyPayload.PolicyInfo getItem(int position) {
		return policies.get(position);
	}

	@Override
	public int getCount() {
		return policies.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		PolicyViewHolder holder = null;
		
		if (convertView == null) 
        {
			holder = new PolicyViewHolder();
			// Inflating with a null parent ignores the layout_* attributes on the row layout's
			// root.
			convertView = inflater.inflate(R.layout.policy_register_item, null);                    
			holder.policyHolderName = (TextView) convertView.findViewById(R.id.txtPolicyHoldername);
			holder.status = (TextView) convertView.findViewById(R.id.txtStatus);
			holder.policyNo = (TextView) convertView.findViewById(R.id.txtpolicy_no);
			holder.fup = (TextView) convertView.findViewById(R.id.txtlic_policy_fup);
			holder.plan = (TextView) convertView.findViewById(R.id.txtpolicy_plan);
			holder.premium = (TextView) convertView.findViewById(R.id.txtpremium);
			holder.mobile = (TextView) convertView.findViewById(R.id.txtMobileNo);
            convertView.setTag(holder);
        }
        else 
        	holder=(PolicyViewHolder)convertView.getTag();
        
        // A null field shows as "null" because of the concatenation with "".
        holder.policyHolderName.setText(""+policies.get(position).fullName);
        holder.status.setText(""+policies.get(position).status);
        holder.policyNo.setText(""+policies.get(position).policyNo);
        holder.fup.setText("FUP: " + policies.get(position).fupDate);
        // Joins three fields with slashes, e.g. plan "A", term "10" and ppt "5" show as
        // "Plan/Term/PPT: A/10/5".
        holder.plan.setText("Plan/Term/PPT: " + policies.get(position).plan + "/" + policies.get(position).term + "/" + policies.get(position).ppt);
        holder.premium.setText("Premium: " + policies.get(position).premium);
        holder.mobile.setText("Mobile: " + policies.get(position).mobileNo);
        return convertView;
	}
	
	class PolicyViewHolder {
		TextView policyHolderName;
        TextView status;
        TextView policyNo;
        TextView fup;
        TextView plan;
        TextView premium;
        TextView mobile;
	}
}
