/*
 * Shows family members of a form, each with name, relation, date of birth, education and mobile,
 * and Edit and Delete buttons. Edit closes the current activity and opens
 * AgentLicDummyFormFamilyAdd with the member's clientid as "dfid", its fmid as "fmid" and the
 * agent. Delete first stores both ids in fields, then shows a Yes/No dialog whose Yes closes the
 * activity and opens AgentLicDummyFormFamilyDelete with the stored ids. The item list only grows
 * through addItems.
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

import app.model.AgentData.AgentContext;
import app.model.FamilyListResponse.FamilyMemberItem;

import com.briraria.R;
import com.briraria.activities.AgentLicDummyFormFamilyAdd;
import com.briraria.activities.AgentLicDummyFormFamilyDelete;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Activity activity;
    AgentContext agent;
    /**
     * Set by the Delete click and read by the dialog's Yes handler, which runs later; each Delete
     * click overwrites the pair.
     */
    String selectedFormId;
    String selectedMemberId;

    public ArrayList<FamilyMemberItem> items = new ArrayList<FamilyMemberItem>();

    public FamilyMemberAdapter(Activity a, AgentContext agent){
        activity = a;
        this.agent = agent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored without a refresh; otherwise rows are appended and the list redraws.
     */
    public void addItems(ArrayList<FamilyMemberItem> items){
        if(items!=null){
            this.items.addAll(items);

            notifyDataSetChanged();
        }

    }


    @Override
    public FamilyMemberItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not member ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FamilyViewHolder holder;
        // Only new rows inflate the layout and look up the seven views; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            holder = new FamilyViewHolder();
            convertView = inflater.inflate(R.layout.lic_agent_dummy_form_family_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtfname);
            holder.relationText = (TextView) convertView.findViewById(R.id.txtfrelation);
            holder.dobText = (TextView) convertView.findViewById(R.id.txtfdob);
            holder.educationText = (TextView) convertView.findViewById(R.id.txtfeducation);
            holder.mobileText = (TextView) convertView.findViewById(R.id.txtfmobileno);
            holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);

            convertView.setTag(holder);
        } else {
            holder = (FamilyViewHolder) convertView.getTag();
        }

        // A null name, relation, dob or education shows as empty text. mobile uses ""
        // concatenation and shows "null" instead.
        holder.nameText.setText(items.get(position).fname);
        holder.relationText.setText(items.get(position).frelation);
        holder.dobText.setText(items.get(position).fdob);
        holder.educationText.setText(items.get(position).feducation);
        holder.mobileText.setText(""+items.get(position).fmobileno);

        // The listener is replaced on each bind so a recycled row edits the item now at its
        // position, read at click time.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("dfid",items.get(position).clientid);
                bundle.putString("fmid",items.get(position).fmid);
                bundle.putSerializable("agentid", agent);
                Intent myIntent = new Intent(activity, AgentLicDummyFormFamilyAdd.class);
                myIntent.putExtras(bundle);
                // finish removes this screen before the edit screen starts, so Back from the edit
                // screen does not return to this list.
                activity.finish();
                activity.startActivity(myIntent);
                activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in fields rather than passed along because the dialog's listener reads
                // them when Yes is pressed.
                selectedFormId = items.get(position).clientid.toString();
                selectedMemberId = items.get(position).fmid.toString();
                showDeleteDialog().show();
            }
        });
        return convertView;
    }

    class FamilyViewHolder {
        TextView nameText;
        TextView relationText;
        TextView dobText;
        TextView educationText;
        TextView mobileText;
        Button editButton;
        Button deleteButton;

    }
    /**
     * Builds a new dialog on each Delete click. Yes dismisses it, then, like Edit, finishes this
     * screen before opening the delete screen with the stored ids and agent; No only dismisses.
     */
    private AlertDialog showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Example Agency");
        builder.setMessage("Do you want to Delete?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putString("dfid", selectedFormId.toString());
                        bundle.putString("fmid", selectedMemberId.toString());
                        bundle.putSerializable("agentid", agent);
                        Intent myIntent = new Intent(activity, AgentLicDummyFormFamilyDelete.class);
                        myIntent.putExtras(bundle);
                        activity.finish();
                        activity.startActivity(myIntent);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });
        return builder.create();
    }

}
