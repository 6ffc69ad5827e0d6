/*
 * Backs a list of achievement rows for one agent, each showing a date and a commission amount with
 * Edit and Delete buttons. Rows are appended through addItems and emptied through clearItems, and
 * both refresh the list; getView recycles row views through a ViewHolder kept in the view's tag.
 * Each button packs the shared AgentContext and the tapped Achievement into a Bundle, closes the
 * host activity and opens another screen with a slide animation. An empty achievement id shows a
 * toast instead.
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
import android.widget.Toast;

import app.model.AgentData.AgentContext;

import com.briraria.R;
import com.briraria.activities.AgentTargetAchieves;
import com.briraria.activities.AgentTargetAchievesAdd;

import java.util.ArrayList;

public class AchievementAdapter extends BaseAdapter {
    /**
     * Public and changed in place, so code that edits it directly must call notifyDataSetChanged
     * itself, as addItems and clearItems do.
     */
    public ArrayList<AchievementListResponse.Achievement> items = new ArrayList<>();

    LayoutInflater inflater;
    private Activity activity;
    AgentContext agent;

    /**
     * A null batch is ignored, so a response with no data list leaves the rows as they are.
     */
    public void addItems(ArrayList<AchievementListResponse.Achievement> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The activity is both the context for the inflater and the host that the buttons close and
     * start new screens from.
     */
    public AchievementAdapter(Activity activity, AgentContext agent) {
        this.activity = activity;
        this.agent = agent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AchievementListResponse.Achievement getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids move when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.agent_target_item, null);

            holder.btnEdit = (Button) view.findViewById(R.id.btnEdit);
            holder.btnDelete = (Button) view.findViewById(R.id.btnDelete);
            holder.date = (TextView) view.findViewById(R.id.txtachi_date);
            holder.commAmount = (TextView) view.findViewById(R.id.txtachi_comm_amount);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // String concatenation turns a null date or amount into the text "null" rather than
        // throwing.
        holder.date.setText("" + items.get(position).date);
        holder.commAmount.setText("" + items.get(position).commAmount);

        // Listeners are set on every call, not only at inflation, because a recycled row would
        // otherwise keep the listener bound to its previous position.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty id is refused; a null id passes this check, since "".equals(null)
                // is false.
                if (!"".equals(items.get(position).achiId)) {
                    Bundle source = new Bundle();
                    source.putSerializable("agentid", agent);
                    source.putString("add", "1");
                    // tarId is read with toString, so it must be non-null here.
                    source.putString("tar_id", items.get(position).tarId.toString());
                    source.putSerializable("achieves", items.get(position));

                    Intent intent = new Intent(activity, AgentTargetAchievesAdd.class);
                    intent.putExtras(source);
                    // Finishing first takes this list off the back stack, so Back from the add
                    // screen does not return to it.
                    activity.finish();
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Toast.makeText(activity, "No prospect found.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the target screen again with the achievement under "achieves", which it
                // deletes before listing the rest; the host is closed.
                if (!"".equals(items.get(position).achiId)) {
                    Bundle source = new Bundle();
                    source.putSerializable("agentid", agent);
                    source.putSerializable("achieves", items.get(position));

                    Intent intent = new Intent(activity, AgentTargetAchieves.class);
                    intent.putExtras(source);

                    activity.finish();
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Toast.makeText(activity, "No prospect found.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }

    class ViewHolder {
        TextView commAmount;
        TextView date;
        Button btnEdit;
        Button btnDelete;
    }
}
