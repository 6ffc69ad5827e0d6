/*
 * List adapter that turns the commission records of CommissionResponse into rows of the
 * gic_option_item layout. Callers append a fetched list with addItems or empty the adapter with
 * clearItems, and each call notifies the list view so it redraws. getView reuses a recycled row
 * when one is supplied. The row's TextViews are looked up once and kept in a holder stored as the
 * view's tag, and on every bind all fields are filled from the item at that position and the
 * option area is hidden.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briraria.R;

import java.util.ArrayList;

public class CommissionAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    public ArrayList<CommissionResponse.CommissionItem> items;

    public CommissionAdapter(Activity act)
    {
        super();
        items = new ArrayList<CommissionResponse.CommissionItem>();
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored and nothing is notified. Otherwise the items go after the existing
     * ones, so earlier rows keep their positions.
     */
    public void addItems(ArrayList<CommissionResponse.CommissionItem> data)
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

    public CommissionResponse.CommissionItem getItem(int position) { return items.get(position); }

    public int getCount()
    {
        return items.size();
    }

    /**
     * The id is just the position, so a row's id changes once items are cleared and reloaded in a
     * different order.
     */
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Caches the row's child views so that a recycled row needs no findViewById calls.
     */
    static class GiPolicyHolder
    {
        TextView fullName, policyNo, compName, productName, startDate, endDate, totalPremium, totalIdv, commissionablePremium;
        LinearLayout optionLayout;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        GiPolicyHolder holder;

        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder built. Otherwise the holder saved in the tag is taken back.
        if (convertView == null)
        {
            holder = new GiPolicyHolder();
            vi = inflater.inflate(R.layout.gic_option_item, null);

            holder.fullName             = (TextView) vi.findViewById(R.id.txtfull_name);
            holder.policyNo             = (TextView)vi.findViewById(R.id.txtgi_policy_no);
            holder.compName             = (TextView)vi.findViewById(R.id.txtcomp_name);
            holder.productName          = (TextView)vi.findViewById(R.id.txtproduct_name);
            holder.startDate            = (TextView)vi.findViewById(R.id.txtgi_policy_start_date);
            holder.endDate              = (TextView)vi.findViewById(R.id.txtgi_policy_end_date);
            holder.totalPremium         = (TextView)vi.findViewById(R.id.txtgi_policy_total_premium_amt);
            holder.commissionablePremium= (TextView)vi.findViewById(R.id.txtgi_policy_tcommisionable_premium);
            holder.totalIdv             = (TextView)vi.findViewById(R.id.txtgi_policy_total_idv);
            holder.optionLayout         = (LinearLayout)vi.findViewById(R.id.btnoption);

            vi.setTag(holder);
        }
        else
            holder = (GiPolicyHolder) convertView.getTag();

        // Prefixing an empty string makes a null field show the text null.
        holder.fullName.setText("" + items.get(position).fullName);
        holder.policyNo.setText("" + items.get(position).policyNo);
        holder.compName.setText("" + items.get(position).compName);
        holder.productName.setText("" + items.get(position).productName);
        holder.startDate.setText("" + items.get(position).startDate);
        holder.endDate.setText("" + items.get(position).endDate);
        holder.totalPremium.setText(items.get(position).totalPremium);
        // Shows commissionable premium and percentage in one field, e.g. 1200 and 15 show as
        // 1200/15.
        holder.commissionablePremium.setText(items.get(position).commissionablePremium + "/" +  items.get(position).commissionPercentage);
        holder.totalIdv.setText("" + items.get(position).totalIdv);
        // The layout is shared with PolicyAdapter2. Its option area is hidden on every bind so
        // that a recycled row never shows it.
        holder.optionLayout.setVisibility(View.GONE);

        return vi;
    }

}
