/*
 * Lists the policy entries of a form. Each row fills eight text views from a PolicyItem and offers
 * edit and delete buttons. Both actions pass the item's clientId under the key dfid and its
 * policyDetailId under pdid, together with the agent context. Delete first asks for confirmation,
 * so the chosen ids wait in selectedDfid and selectedPdid until Yes is pressed. Both actions
 * finish this screen before opening the next one.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briraria.R;
import com.briraria.activities.AgentLicDummyFormPolicyAdd;
import com.briraria.activities.AgentLicDummyFormPolicyDelete;

import app.model.AgentData.AgentContext;
import app.model.PolicyListResponse2.PolicyItem;

import java.util.ArrayList;

public class PolicyListAdapter extends BaseAdapter {
	public ArrayList<PolicyItem> items = new ArrayList<PolicyItem>();	
	private Activity activity;
	LayoutInflater inflater;
	/**
	 * Written by the delete button and read by the Yes handler; both values must be set before the
	 * dialog shows, and the button sets them first.
	 */
	String selectedDfid;
	String selectedPdid;
	AgentContext agentId;

	public PolicyListAdapter(Activity activity,AgentContext agentId) {
		this.activity = activity;
		this.agentId = agentId;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds a new dialog on each call. Yes finishes this screen and opens the policy delete
	 * screen with the stored ids; No only closes the dialog.
	 */
	private AlertDialog showDeleteDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle("Example Assure");
		alertDialog.setMessage("Do you want to Delete?");

		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Bundle bundle=new Bundle();
				bundle.putString("dfid",selectedDfid.toString());
				bundle.putString("pdid",selectedPdid.toString());
				bundle.putSerializable("agentid", agentId);
				Intent intent=new Intent(activity,AgentLicDummyFormPolicyDelete.class);
				intent.putExtras(bundle);
				activity.finish();
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

			}
		});

		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return alertDialog.create();
	}
	
	/**
	 * Appends to the existing rows, so passing the same list twice shows each item twice; a null
	 * list is ignored.
	 */
	public void addItems(ArrayList<PolicyItem> items) {
		if(items != null) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public PolicyItem getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Ids are positions, not stable keys.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PolicyHolder holder;
		
		// Row views are inflated once and then recycled; the holder in the tag maps each field to
		// its view.
		if (convertView == null) {
			holder = new PolicyHolder();
			convertView = inflater.inflate(R.layout.lic_agent_dummy_form_policy_item, null);
						
			holder.relation = (TextView) convertView.findViewById(R.id.txtrelation);
			holder.policyNo= (TextView) convertView.findViewById(R.id.txtpolicy_no);
		holder.sumAssured= (TextView) convertView.findViewById(R.id.txtsum_assured);
			holder.planTerm= (TextView) convertView.findViewById(R.id.txtplan_term);
			holder.doc= (TextView) convertView.findViewById(R.id.txtdoc);
			holder.rider= (TextView) convertView.findViewById(R.id.txtrider);
			holder.fup= (TextView) convertView.findViewById(R.id.txtfup);
			holder.branch= (TextView) convertView.findViewById(R.id.txtbranch);
			holder.editButton=(Button) convertView.findViewById(R.id.btnEdit);
			holder.deleteButton=(Button) convertView.findViewById(R.id.btnDelete);
			convertView.setTag(holder);
		} else
			holder = (PolicyHolder) convertView.getTag();
		
		// toString is called on each field, so relation, policyNo, sumAssured, planTerm, document,
		// rider, followUp and branch must all be non-null, or binding throws NullPointerException.
		holder.relation.setText(items.get(position).relation.toString());
		holder.policyNo.setText(items.get(position).policyNo.toString());
		holder.sumAssured.setText(items.get(position).sumAssured.toString());
		holder.planTerm.setText(items.get(position).planTerm.toString());
		holder.doc.setText(""+items.get(position).document.toString());
		holder.rider.setText(""+items.get(position).rider.toString());
		holder.fup.setText(""+items.get(position).followUp.toString());
		holder.branch.setText(""+items.get(position).branch.toString());

		// Rebinding replaces this listener, so a recycled row always edits its current item; edit
		// opens AgentLicDummyFormPolicyAdd with both ids filled in.
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("dfid",items.get(position).clientId);
				bundle.putString("pdid",items.get(position).policyDetailId);
				bundle.putSerializable("agentid", agentId);
				Intent intent=new Intent(activity,AgentLicDummyFormPolicyAdd.class);
				intent.putExtras(bundle);
				activity.finish();
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copy the ids now, because the dialog's handler has no position to look them up
				// with.
				selectedDfid=items.get(position).clientId.toString();
				selectedPdid=items.get(position).policyDetailId.toString();
				showDeleteDialog().show();
			}
		});

		return convertView;
	}

	class PolicyHolder {
		TextView relation;
		TextView policyNo;
		TextView sumAssured;
		TextView planTerm;
		TextView doc;
		TextView rider;
		TextView fup;
		TextView branch;

		Button editButton;
		Button deleteButton;
	}
}
