/*
 * Feeds a list of fingerprint maps, one row each, showing the "fingerName" value and a label that
 * is 开门指纹 by default or 防劫持指纹 when the "alarm" flag is true. FingerprintManageAdapter builds one
 * for each user's nested fingerprint list.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class FingerprintAdater extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> dataList;

	public FingerprintAdater(Context context,List<Map<String, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;

		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.fingerprint_finger_item_layout, null);
			holder.finger_tv = (TextView) view.findViewById(R.id.finger_tv);
			holder.finger_fingerprint_describe_tv = (TextView)view.findViewById(R.id.finger_fingerprint_describe_tv);
			view.setTag(holder);
		} else {
			view =  convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.finger_tv.setText(""+dataList.get(position).get("fingerName"));

		// The default label is written before the check on every bind, so a recycled row that
		// showed the alarm label is reset when the new item has no true alarm flag.
		holder.finger_fingerprint_describe_tv.setText("开门指纹");
		if (dataList.get(position).get("alarm") != null && (boolean) dataList.get(position).get("alarm")){
			holder.finger_fingerprint_describe_tv.setText("防劫持指纹");
		}

		return view;
	}

	public class ViewHolder {
		public TextView finger_tv;
		public TextView finger_fingerprint_describe_tv;
	}
	
}
