/*
 * Shows one row per map in a list of firmware entries, reading each field by string key. Rows are
 * recycled through a ViewHolder kept as the view's tag. The "fireware_type" value is a drawable
 * resource id drawn left of the title, and the "isNewest" text decides whether a red dot shows.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class FirewareListAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String,Object>> map;
    private LayoutInflater mInflater;

	public FirewareListAdapter(Context context,List<Map<String,Object>> map) {
		super();
        this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null){
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.fireware_item, null);
            holder.fireware_title = (TextView)convertView.findViewById(R.id.fireware_title);
            holder.fireware_isnewest = (TextView)convertView.findViewById(R.id.fireware_isnewest);
            holder.fireware_new = (TextView)convertView.findViewById(R.id.fireware_new);
            holder.fireware_old = (TextView)convertView.findViewById(R.id.fireware_old);
            holder.fireware_mac = (TextView)convertView.findViewById(R.id.fireware_mac);
            holder.fireware_type = (TextView)convertView.findViewById(R.id.fireware_type);
            holder.fireware_red_point = (ImageView)convertView.findViewById(R.id.fireware_red_point);
            convertView.setTag(holder);
        }else{
			holder = (ViewHolder)convertView.getTag();
		}

		// A missing key becomes the text "null" through string concatenation.
		String mac = map.get(position).get("fireware_mac") + "";
		// fireware_type must hold a value whose text is a numeric resource id; anything else makes
		// parseInt throw.
		Drawable drawable= context.getResources().getDrawable(Integer.parseInt(map.get(position).get("fireware_type").toString()));
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.fireware_title.setCompoundDrawables(drawable, null, null, null);
        holder.fireware_mac.setText(mac);
        holder.fireware_title.setText(map.get(position).get("firewaretitle") + "");
        holder.fireware_old.setText(map.get(position).get("firewareold") + "");
        holder.fireware_new.setText(map.get(position).get("firewarenew") + "");
        // An empty isNewest value shows the red dot; any other value, including a missing key
        // rendered as "null", hides it. The text is set the same way in both branches.
        if("".equals(map.get(position).get("isNewest")+ "")){
        	holder.fireware_isnewest.setText(map.get(position).get("isNewest")+ "");
            holder.fireware_red_point.setVisibility(View.VISIBLE);
        }else{
        	holder.fireware_isnewest.setText(map.get(position).get("isNewest")+ "");
            holder.fireware_red_point.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	private static class ViewHolder {
        private TextView fireware_title;
        private TextView fireware_isnewest;
        private TextView fireware_new;
        private TextView fireware_old;
        private TextView fireware_mac;
        private TextView fireware_type;
        private ImageView fireware_red_point;
    }

}
