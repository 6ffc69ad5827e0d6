/*
 * Shows client tasks as rows of subject, detail, assignee, assignment date and time, status and
 * contact. Callers append tasks with addTasks. Each row's Edit button sends that task and the
 * agent group to ClientTaskEdit in a Bundle and closes the current activity. The shared task_item
 * layout also has a View button, which this adapter hides.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.briraria.R;
import com.briraria.activities.ClientTaskEdit;

import java.util.ArrayList;

public class ClientTaskAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	private Activity activity;
	/**
	 * getCount, getItem and getView all read this list. Rows are appended through addTasks and
	 * never removed.
	 */
	public ArrayList<ClientTaskResponse.ClientTask> tasks=new ArrayList<ClientTaskResponse.ClientTask>();
	/**
	 * Passed along unchanged to the edit screen under the key "group".
	 */
	AgentGroupInfo.AgentGroup group;
	
	public ClientTaskAdapter(Activity activity, AgentGroupInfo.AgentGroup group) {
		this.activity = activity;
		this.group = group;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends to the existing rows, so repeated calls accumulate. A null argument is ignored
	 * without a refresh.
	 */
	public void addTasks(ArrayList<ClientTaskResponse.ClientTask> tasks) {
		if(tasks != null)
		{
			this.tasks.addAll(tasks);
			notifyDataSetChanged();
		}
	}

	@Override
	public ClientTaskResponse.ClientTask getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, which stays stable because items are only appended.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ClientTaskViewHolder holder = null;
		
		if (convertView == null) 
        {
			holder = new ClientTaskViewHolder();
			convertView = inflater.inflate(R.layout.task_item, null);
			
			holder.subject = (TextView) convertView.findViewById(R.id.txtSubject);
			holder.detail = (TextView) convertView.findViewById(R.id.txtDetail);
			holder.assignTo = (TextView) convertView.findViewById(R.id.txtAssign_to);
			holder.assignDateTime = (TextView) convertView.findViewById(R.id.txtAssign_date_time);
			holder.status = (TextView) convertView.findViewById(R.id.txtStatus);
			holder.contact = (TextView) convertView.findViewById(R.id.txtContact);

			holder.viewButton = (Button) convertView.findViewById(R.id.btnView);
			holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
			// Set only when the row is first inflated. GONE also frees the button's space, and
			// recycled rows keep this state.
			holder.viewButton.setVisibility(View.GONE);
			
            convertView.setTag(holder);
        }
        else 
        	holder=(ClientTaskViewHolder)convertView.getTag();
        
        // A null field shows as the text "null" because of the string concatenation.
        holder.subject.setText(""+tasks.get(position).subject);
        holder.detail.setText(""+tasks.get(position).detail);
        holder.assignTo.setText(""+tasks.get(position).assignToEmp);
        // Date and time are joined with " | ", so "d" and "t" display as "d | t".
        holder.assignDateTime.setText(tasks.get(position).assignDate + " | " + tasks.get(position).assignTime);
        holder.status.setText(""+tasks.get(position).status);
        holder.contact.setText(""+tasks.get(position).contact);
		
		// Rebound on every call so that a recycled row edits the task now at this position rather
		// than its earlier one.
		holder.editButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("taskInfo", tasks.get(position));
						bundle.putSerializable("group", group);
						
						Intent intent = new Intent(activity, ClientTaskEdit.class);
						intent.putExtras(bundle);
						// Finishing before starting removes this list from the back stack, so
						// returning from ClientTaskEdit does not land here.
						activity.finish();
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
					}	
					
		        });
        return convertView;
	}
	
	class ClientTaskViewHolder {
        TextView subject;
        TextView detail;
        TextView assignTo;
        TextView assignDateTime;
        TextView status;
        TextView contact;
        Button viewButton;
        Button editButton;
	}
}
