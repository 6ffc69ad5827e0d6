/*
 * Backs a list of task-detail rows built from TaskDetailListResponse.TaskDetail entries. Callers
 * append entries through addTasks, and getView fills each row's reply, date and name texts and
 * wires its Edit button. Pressing Edit puts that row's entry and the agent context into a Bundle,
 * closes the hosting activity and opens AgentTaskDetailEdit.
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
import com.briraria.activities.AgentTaskDetailEdit;

import java.util.ArrayList;

public class AgentTaskDetailAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private Activity activity;
	/**
	 * The list only grows here, through addTasks; any other change must be followed by
	 * notifyDataSetChanged.
	 */
	public ArrayList<TaskDetailListResponse.TaskDetail> tasks=new ArrayList<TaskDetailListResponse.TaskDetail>();
	/**
	 * Sent unchanged with every edit request under the key "agentid".
	 */
	AgentData.AgentContext agent;
	
	public AgentTaskDetailAdapter(Activity activity, AgentData.AgentContext agent) {
		this.activity = activity;
		this.agent = agent;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends rather than replaces. A null argument is ignored with no refresh, but an empty list
	 * still triggers one.
	 */
	public void addTasks(ArrayList<TaskDetailListResponse.TaskDetail> tasks) {
		if(tasks != null)
		{
			this.tasks.addAll(tasks);
			notifyDataSetChanged();
		}
	}

	@Override
	public TaskDetailListResponse.TaskDetail getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public long getItemId(int position) {
		// Using the position as the id holds up because rows are only ever appended, never removed
		// or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		AgentTaskDetailViewHolder holder = null;
		
		// findViewById runs once per inflated row. The holder is kept as the view's tag so that
		// recycled rows reuse those lookups.
		if (convertView == null) 
        {
			holder = new AgentTaskDetailViewHolder();
			convertView = inflater.inflate(R.layout.task_detail_item, null);
			
			holder.clientReply = (TextView) convertView.findViewById(R.id.txtClient_reply);
			holder.replyDate = (TextView) convertView.findViewById(R.id.txtReply_date);
			holder.followUpDate = (TextView) convertView.findViewById(R.id.txtFollowup_date);
			holder.fullName = (TextView) convertView.findViewById(R.id.txtFull_name);
			holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
			
            convertView.setTag(holder);
        }
        else 
        	holder=(AgentTaskDetailViewHolder)convertView.getTag();
        
        // Concatenating with "" turns a null field into the text "null" instead of throwing.
        holder.clientReply.setText(""+tasks.get(position).clientReply);
        holder.replyDate.setText(""+tasks.get(position).replyDate);
        holder.replyDate.setText(tasks.get(position).replyDate + " / " + tasks.get(position).replyTime);
        holder.followUpDate.setText(tasks.get(position).followUpDate + " / " + tasks.get(position).followUpTime);
        holder.fullName.setText(""+tasks.get(position).fullName);
        
        // A new listener is set on every bind, since a recycled row would otherwise keep the
        // listener, and so the position, of the row it showed before.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("taskDetail", tasks.get(position));
				bundle.putSerializable("agentid", agent);
				
				Intent intent = new Intent(activity, AgentTaskDetailEdit.class);
				intent.putExtras(bundle);	
				// Finishing first takes this list screen off the back stack, so going back from
				// the edit screen does not return here.
				activity.finish();
				activity.startActivity(intent);
		    	activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}	
        });
        return convertView;
	}
	
	class AgentTaskDetailViewHolder {
		TextView clientReply;
		TextView replyDate;
		TextView followUpDate;
		TextView fullName;
        Button editButton;
	}
}
