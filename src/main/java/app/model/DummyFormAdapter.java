/*
 * Backs a list of family-detail forms. Each row shows a name joined from three fields and a mobile
 * number, with buttons that open the family list, the previous-policy list, the edit form or the
 * delete screen for that row's dfid. Every navigation packs the dfid and the agent context into a
 * Bundle and plays the same slide animation. Delete first asks for confirmation, so the chosen
 * dfid is parked in selectedDfid between the button click and the Yes handler.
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
import com.briraria.activities.AgentLicDummyForm;
import com.briraria.activities.AgentLicDummyFormDelete;
import com.briraria.activities.AgentLicDummyFormFamilyList;
import com.briraria.activities.AgentLicDummyFormPolicyList;

import app.model.AgentData.AgentContext;
import app.model.FamilyDetailListResponse.FamilyDetail;

import java.util.ArrayList;

public class DummyFormAdapter extends BaseAdapter {
    /**
     * Public and only ever appended to by addItems. Positions in getView index straight into this
     * list, so any change to it needs notifyDataSetChanged.
     */
    public ArrayList<FamilyDetail> items = new ArrayList<FamilyDetail>();
    private Activity activity;
    LayoutInflater inflater;
    /**
     * Set by the delete button just before the dialog is shown and read by the Yes handler; it is
     * the only link between the two.
     */
    String selectedDfid;
    AgentContext agentId;

    public DummyFormAdapter(Activity activity,AgentContext agentId) {
        this.activity = activity;
        this.agentId = agentId;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a new dialog on each call. Yes closes it, finishes the current screen and opens the
     * delete screen with selectedDfid, so this list does not stay on the back stack; No only
     * closes it.
     */
    private AlertDialog showDeleteDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Acme Agency");
        alertDialog.setMessage("Do you want to Delete?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle bundle=new Bundle();
                // selectedDfid must already be set here; the delete button assigns it before it
                // shows the dialog.
                bundle.putString("dfid",selectedDfid.toString());
                bundle.putSerializable("agentid", agentId);
                Intent intent=new Intent(activity,AgentLicDummyFormDelete.class);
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
     * Appends rather than replaces, so repeated calls accumulate rows; a null list is ignored and
     * triggers no refresh.
     */
    public void addItems(ArrayList<FamilyDetail> forms) {
        if(forms != null) {
            items.addAll(forms);
            notifyDataSetChanged();
        }
    }

    @Override
    public FamilyDetail getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The id is just the position, so it shifts when rows are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DummyFormHolder holder;

        // A row is inflated only when the list offers no recycled view; the holder kept in the tag
        // spares reused rows the findViewById lookups.
        if (convertView == null) {
            holder = new DummyFormHolder();
            convertView = inflater.inflate(R.layout.lic_agent_dummy_form_item, null);

            holder.insurerName = (TextView) convertView.findViewById(R.id.txt_insurer);
            holder.mobileNo = (TextView) convertView.findViewById(R.id.txt_mobileNo);
            holder.familyDetailButton = (Button) convertView.findViewById(R.id.btnFamilyDetail);
            holder.previousPolicyButton = (Button) convertView.findViewById(R.id.btnPreviousPolicy);
            holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);

            convertView.setTag(holder);
        } else
            holder = (DummyFormHolder) convertView.getTag();

        // Joins insurer, fatherName and surname with spaces, so values A, B and C read "A B C"; a
        // null part shows as the text null.
        holder.insurerName.setText(items.get(position).insurer + " "+ items.get(position).fatherName +" "+ items.get(position).surname);
        holder.mobileNo.setText(""+items.get(position).mobileno);

        // Listeners are set again on every bind, replacing the ones from the view's earlier
        // position, so a recycled row always acts on its current item.
        holder.familyDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("dfid",items.get(position).dfid);
                bundle.putSerializable("agentid", agentId);
                Intent intent=new Intent(activity,AgentLicDummyFormFamilyList.class);
                intent.putExtras(bundle);
                // Unlike the other buttons, this one does not finish the current screen, so Back
                // returns to this list.
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        holder.previousPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("dfid",items.get(position).dfid);
                bundle.putSerializable("agentid", agentId);
                Intent intent=new Intent(activity,AgentLicDummyFormPolicyList.class);
                intent.putExtras(bundle);
                activity.finish();
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("dfid",items.get(position).dfid);
                bundle.putSerializable("agentid", agentId);
                Intent intent=new Intent(activity,AgentLicDummyForm.class);
                intent.putExtras(bundle);
                activity.finish();
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });


        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store the row's dfid for the Yes handler, because the dialog is built without
                // knowing any position.
                selectedDfid=items.get(position).dfid.toString();
                showDeleteDialog().show();
            }
        });

        return  convertView;
    }

    class DummyFormHolder {
        TextView insurerName;
        TextView mobileNo;

        Button familyDetailButton;
        Button previousPolicyButton;
        Button editButton;
        Button deleteButton;
    }
}
