/*
 * List adapter for policies from PolicyListResponse3. It binds each item to a gic_option_item row
 * showing policy details and two buttons. Rows are recycled through a holder stored as the view's
 * tag. The copy button opens the item's pdfLink and the link button opens compLink, each through
 * an ACTION_VIEW intent started from the stored activity, and whether each button shows depends on
 * the value of its link. addItems and clearItems change the list and notify it to redraw.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.briraria.R;

import java.util.ArrayList;

public class PolicyAdapter2 extends BaseAdapter
{
    /**
     * Kept so the click handlers can start viewing intents and apply the slide transition.
     */
    private Activity activity;
    LayoutInflater inflater;
    public ArrayList<PolicyListResponse3.PolicyItem> items;

    public PolicyAdapter2(Activity act)
    {
        super();
        items = new ArrayList<PolicyListResponse3.PolicyItem>();
        activity = act;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<PolicyListResponse3.PolicyItem> data)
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

    public PolicyListResponse3.PolicyItem getItem(int position) { return items.get(position); }

    public int getCount()
    {
        return items.size();
    }

    public long getItemId(int position)
    {
        return position;
    }

    static class PolicyHolder
    {
        TextView fullName, policyNo, compName, productName, startDate, endDate, totalPremium, totalIdv;
        Button copyButton, linkButton;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        PolicyHolder holder;

        if (convertView == null)
        {
            holder = new PolicyHolder();
            vi = inflater.inflate(R.layout.gic_option_item, null);

            holder.copyButton   = (Button)vi.findViewById(R.id.btnPolicyCopy);
            holder.linkButton   = (Button)vi.findViewById(R.id.btnComplink);
            holder.fullName     = (TextView) vi.findViewById(R.id.txtfull_name);
            holder.policyNo     = (TextView)vi.findViewById(R.id.txtgi_policy_no);
            holder.compName     = (TextView)vi.findViewById(R.id.txtcomp_name);
            holder.productName  = (TextView)vi.findViewById(R.id.txtproduct_name);
            holder.startDate    = (TextView)vi.findViewById(R.id.txtgi_policy_start_date);
            holder.endDate      = (TextView)vi.findViewById(R.id.txtgi_policy_end_date);
            holder.totalPremium = (TextView)vi.findViewById(R.id.txtgi_policy_total_premium_amt);
            holder.totalIdv     = (TextView)vi.findViewById(R.id.txtgi_policy_total_idv);

            vi.setTag(holder);
        }
        else
            holder = (PolicyHolder) convertView.getTag();

        holder.fullName.setText("" + items.get(position).fullName);
        holder.policyNo.setText("" + items.get(position).policyNo);
        holder.compName.setText("" + items.get(position).compName);
        holder.productName.setText("" + items.get(position).productName);
        holder.startDate.setText(items.get(position).startDate);
        holder.endDate.setText("" + items.get(position).endDate);
        holder.totalPremium.setText(items.get(position).totalPremium);
        holder.totalIdv.setText("" + items.get(position).totalIdv);

        // A pdfLink of exactly "2" hides the copy button, and any other value shows it. Both
        // branches set visibility because a recycled row keeps its previous item's state. pdfLink
        // must not be null, since toString is called on it.
        if (items.get(position).pdfLink.toString().equals("2"))
        {
            holder.copyButton.setVisibility(View.GONE);
        }
        else {
            holder.copyButton.setVisibility(View.VISIBLE);
            // The listener is set again on each bind, replacing the one left by the row's previous
            // item. It captures position and reads the item when clicked.
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).pdfLink));

                    activity.startActivity(intent);
                    // Calling this right after startActivity makes the opened screen slide in from
                    // the right.
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        }

        // The button shows only when compLink is longer than five characters, e.g. a value of
        // length 5 or less hides it while a six-character value shows it. compLink must not be
        // null.
        if (items.get(position).compLink.toString().length() > 5)
        {
            holder.linkButton.setVisibility(View.VISIBLE);
            holder.linkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // No transition is overridden for this button, so the platform's default
                    // animation applies.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).compLink));

                    activity.startActivity(intent);
                }
            });
        }
        else
        {
            holder.linkButton.setVisibility(View.GONE);
        }

        return vi;
    }

}
