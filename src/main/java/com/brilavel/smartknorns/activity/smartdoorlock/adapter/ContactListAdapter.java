/*
 * Binds a list of contact maps to rows of item_contact_list, showing each entry's "name" and
 * "useraccount" values and a selected or unselected icon chosen from its "isAlarm" flag. Rows are
 * recycled through a ViewHolder kept in the view's tag, so findViewById runs only when a new row
 * is inflated.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> dataList;
	private int selectPosition;
	private String useraccount = "";
	private String name = "";
	private boolean isTel;

	public ContactListAdapter(Context context, List<Map<String, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
	}
	

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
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

		// When convertView is null a new row is inflated and its three views are cached in the
		// tag; otherwise the recycled row's holder is reused, so every view must be rewritten
		// below to clear the previous item's values.
		ViewHolder holder = null;
		View view = null;

		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_contact_list, null);

			holder.contact_name  = (TextView) view.findViewById(R.id.contact_name);  //联系人姓名
			holder.contact_phone = (TextView) view.findViewById(R.id.contact_phone); //联系人电话
			holder.select_image  = (ImageView) view.findViewById(R.id.select_image);//选择联系人时用到的图标

			view.setTag(holder);
		} else {
			view =  convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Concatenating with "" turns a missing key into the text "null" instead of passing null
		// to setText.
		useraccount = "" + dataList.get(position).get("useraccount");
		name = "" + dataList.get(position).get("name");

		holder.contact_name.setText(name);
		holder.contact_phone.setText(useraccount);

		// The null check comes first because unboxing a missing isAlarm value would throw; a
		// missing or false flag both show the unselected icon.
		if (dataList.get(position).get("isAlarm") != null && (boolean) dataList.get(position).get("isAlarm")){
			holder.select_image.setImageResource(R.drawable.lock_select_true);
		}else {
			holder.select_image.setImageResource(R.drawable.lock_select_false);
		}
		return view;
	}

	public class ViewHolder {
		 TextView  contact_name;
		 TextView  contact_phone;
		 ImageView select_image; 		//选择联系人
	}
	
}
