/*
 * Shows an employee's tasks with the shared task_item layout. Callers append tasks through
 * addTasks. Each row's View button opens EmpTaskDetailList with only the task id and the employee,
 * leaving this screen open. The Edit button is made invisible when a row is inflated, but it still
 * carries a listener that would send the whole task to AgentTaskEdit and finish this activity.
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
import com.briraria.activities.AgentTaskEdit;
import com.briraria.activities.EmpTaskDetailList;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	private Activity activity;
	/**
	 * Read by getCount, getItem and getView. It only grows, through addTasks.
	 */
	public ArrayList<ClientTaskResponse.ClientTask> tasks=new ArrayList<ClientTaskResponse.ClientTask>();
	/**
	 * Forwarded to both target screens under the key "emp".
	 */
	EmployeeWrapper.Employee emp;
	
	public TaskAdapter(Activity activity, EmployeeWrapper.Employee emp) {
		this.activity = activity;
		this.emp = emp;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends rather than replaces. A null argument skips both the add and the refresh.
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
		// Position works as an id because items are never removed or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		EmpTaskViewHolder holder = null;
		
		if (convertView == null) 
        {
			holder = new EmpTaskViewHolder();
			convertView = inflater.inflate(R.layout.task_item, null);
			
			holder.subject = (TextView) convertView.findViewById(R.id.txtSubject);
			holder.detail = (TextView) convertView.findViewById(R.id.txtDetail);
			holder.assignTo = (TextView) convertView.findViewById(R.id.txtAssign_to);
			holder.assignDateTime = (TextView) convertView.findViewById(R.id.txtAssign_date_time);
			holder.status = (TextView) convertView.findViewById(R.id.txtStatus);
			holder.contact = (TextView) convertView.findViewById(R.id.txtContact);

			holder.detailButton = (Button) convertView.findViewById(R.id.btnView);
			holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
			// Applied only at inflation, so the button stays invisible on every recycled row as
			// well.
			holder.editButton.setVisibility(View.INVISIBLE);
			
            convertView.setTag(holder);
        }
        else 
        	holder=(EmpTaskViewHolder)convertView.getTag();
        
        holder.subject.setText(""+tasks.get(position).subject);
        holder.detail.setText(""+tasks.get(position).detail);
        holder.assignTo.setText(""+tasks.get(position).assignToEmp);
        // Date and time are joined with " / " here, where ClientTaskAdapter uses " | ".
        holder.assignDateTime.setText(tasks.get(position).assignDate + " / " + tasks.get(position).assignTime);
        holder.status.setText(""+tasks.get(position).status);
        holder.contact.setText(""+tasks.get(position).contact);
        
        // Listeners are reattached on every bind so that a recycled row acts on the task now at
        // this position.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Only the task id string is passed here, while the edit path below serializes the
				// whole task.
				bundle.putString("tid", tasks.get(position).tid);
				bundle.putSerializable("emp", emp);
				
				Intent intent = new Intent(activity, EmpTaskDetailList.class);
				intent.putExtras(bundle);	
				// The activity is not finished here, so going back from the detail list returns to
				// this task list.
				activity.startActivity(intent);
		    	activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}	
        });
		
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("taskInfo", tasks.get(position));
				bundle.putSerializable("emp", emp);
				
				Intent intent = new Intent(activity, AgentTaskEdit.class);
				intent.putExtras(bundle);
				// Finishing before the start takes this list off the back stack.
				activity.finish();
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}	
        });
        return convertView;
	}
	
	class EmpTaskViewHolder {
        TextView subject;
        TextView detail;
        TextView assignTo;
        TextView assignDateTime;
        TextView status;
        TextView contact;
        Button detailButton;
        Button editButton;
	}
}
