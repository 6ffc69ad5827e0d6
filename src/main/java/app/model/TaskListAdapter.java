/*
 * List adapter for client tasks from ClientTaskResponse. It binds each task to a task_item row
 * with subject, detail, assignee, date and time, status and contact, plus View and Edit buttons.
 * Rows are recycled through a holder kept in the view's tag. View opens AgentTaskDetailList with
 * the task's tid, and Edit opens AgentTaskEdit with the whole task. Both pass the agent context
 * given to the constructor under the key agentid. The hosting activity is stored so the click
 * handlers can start screens and, when editing, finish the list screen.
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
import com.briraria.activities.AgentTaskDetailList;
import com.briraria.activities.AgentTaskEdit;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter
{
    private Activity activity;
    LayoutInflater inflater;
    public ArrayList<ClientTaskResponse.ClientTask> items;
    /**
     * Forwarded unchanged as the agentid extra from both buttons. It is the whole AgentContext
     * object, not just the id string.
     */
    AgentData.AgentContext agent;

    public TaskListAdapter(Activity act, AgentData.AgentContext agt)
    {
        super();
        items = new ArrayList<ClientTaskResponse.ClientTask>();
        activity = act;
        agent = agt;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<ClientTaskResponse.ClientTask> data)
    {
        if (data != null)
        {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    public ClientTaskResponse.ClientTask getItem(int position) { return items.get(position); }

    public int getCount()
    {
        return items.size();
    }

    public long getItemId(int position)
    {
        return position;
    }

    static class TaskHolder
    {
        TextView subject, detail, assignTo, assignDateTime, status, contact;
        Button viewButton, editButton;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        TaskHolder holder;

        if (convertView == null)
        {
            holder = new TaskHolder();
            vi = inflater.inflate(R.layout.task_item, null);

            holder.subject          = (TextView)vi.findViewById(R.id.txtSubject);
            holder.detail           = (TextView)vi.findViewById(R.id.txtDetail);
            holder.assignTo         = (TextView)vi.findViewById(R.id.txtAssign_to);
            holder.assignDateTime   = (TextView)vi.findViewById(R.id.txtAssign_date_time);
            holder.status           = (TextView)vi.findViewById(R.id.txtStatus);
            holder.contact          = (TextView)vi.findViewById(R.id.txtContact);
            holder.viewButton       = (Button)vi.findViewById(R.id.btnView);
            holder.editButton       = (Button)vi.findViewById(R.id.btnEdit);

            vi.setTag(holder);
        }
        else
            holder = (TaskHolder)convertView.getTag();

        holder.subject.setText("" + items.get(position).subject);
        holder.detail.setText("" + items.get(position).detail);
        holder.assignTo.setText("" + items.get(position).assignToEmp);
        // Joins date and time with a slash, e.g. a date string d and the time 10:30 show as d /
        // 10:30. A null part appears as null.
        holder.assignDateTime.setText(items.get(position).assignDate + " / " + items.get(position).assignTime);
        holder.status.setText("" + items.get(position).status);
        holder.contact.setText("" + items.get(position).contact);

        // Listeners are set on every bind so a recycled row's buttons act on its current position
        // rather than the one it showed before.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Viewing sends only the task id, while editing sends the whole ClientTask.
                bundle.putString("tid", items.get(position).tid);
                bundle.putSerializable("agentid", agent);

                Intent intent = new Intent(activity, AgentTaskDetailList.class);
                intent.putExtras(bundle);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Putting the ClientTask as Serializable also serializes its enclosing
                // ClientTaskResponse, which works because both classes implement Serializable.
                bundle.putSerializable("taskInfo", items.get(position));
                bundle.putSerializable("agentid", agent);

                Intent intent = new Intent(activity, AgentTaskEdit.class);
                intent.putExtras(bundle);

                // Finishing the list screen before starting the edit screen removes it from the
                // back stack, so going back from the edit screen does not return to this list.
                activity.finish();
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        return vi;
    }

}
