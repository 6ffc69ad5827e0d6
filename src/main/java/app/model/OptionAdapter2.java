/*
 * Shows a fixed list of MenuItem2 options, one text row each, using the option_item layout. The
 * adapter keeps the caller's list itself rather than a copy. It has no methods that add or remove
 * options.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briraria.R;

import java.util.ArrayList;

public class OptionAdapter2 extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Must not be null, since getCount calls size on it. Changes the caller makes to this list
	 * show only after notifyDataSetChanged.
	 */
	private ArrayList<MenuItem2> options;

	public OptionAdapter2(Activity activity, ArrayList<MenuItem2> options) {
		super();
		this.options = options;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public MenuItem2 getItem(int position) {
		return options.get(position);
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The holder caches the single TextView so that recycled rows skip findViewById.
		OptionViewHolder holder = null;
		
		if (convertView == null) 
        {
			holder = new OptionViewHolder();
			convertView = inflater.inflate(R.layout.option_item, null);
			
			holder.fullName = (TextView) convertView.findViewById(R.id.txtfull_name);
			
			convertView.setTag(holder);
        }
        else 
        	holder=(OptionViewHolder)convertView.getTag();
        
        // Each row shows only the option's name; the other MenuItem2 data is not displayed.
        holder.fullName.setText(options.get(position).getName().toString());
        
        return convertView;
	}

	class OptionViewHolder {
        TextView fullName;
	}

}
