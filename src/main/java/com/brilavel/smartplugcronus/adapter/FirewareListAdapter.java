/*
 * Fills firmware list rows from a list of string maps, one map per row, recycling row views
 * through a ViewHolder kept in each view's tag. For the types k2, mini_w and mini_b, the title
 * gets a left icon and a type label. Each row also shows the title, the old and new version text,
 * and an isNewest text that decides whether a red dot is shown.
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FirewareListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Each row map is read by the keys fireware_mac, fireware_type, firewaretitle, firewareold,
	 * firewarenew and isNewest.
	 */
	private ArrayList<HashMap<String, String>> map;

	public FirewareListAdapter(Context con,
			ArrayList<HashMap<String, String>> map) {
		this.mInflater = LayoutInflater.from(con);
		this.context = con;
		this.map = map;
	}

	public int getCount() {
		return map.size();
	}

	public Object getItem(int position) {
		// Returns the index itself, not the row map, so callers must look up the row in the list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated and its views are looked up only when convertView is null. A recycled row
	 * reuses the holder from its tag, so every field must be reset here.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fireware_item, null);
			vh.fireware_title = (TextView) convertView
					.findViewById(R.id.fireware_title);
			vh.fireware_isnewest = (TextView) convertView
					.findViewById(R.id.fireware_isnewest);
			vh.fireware_new = (TextView) convertView
					.findViewById(R.id.fireware_new);
			vh.fireware_old = (TextView) convertView
					.findViewById(R.id.fireware_old);
			vh.fireware_mac = (TextView) convertView
					.findViewById(R.id.fireware_mac);
			vh.fireware_type = (TextView) convertView
					.findViewById(R.id.fireware_type);
			vh.fireware_red_point = (ImageView) convertView
					.findViewById(R.id.fireware_red_point);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Appending "" turns a missing value into the text "null" instead of throwing.
		String mac = map.get(position).get("fireware_mac") + "";
		String type = map.get(position).get("fireware_type") + "";
		Resources res = context.getResources();
		// The type and icon are only set for k2, mini_w and mini_b. For any other type, the icon
		// and type text are cleared.
		if (type.equals("k2")) {
			Drawable br_icon = res.getDrawable(R.drawable.addscene_type3);
			br_icon.setBounds(0, 0, br_icon.getMinimumWidth(), br_icon.getMinimumHeight());
			vh.fireware_title.setCompoundDrawables(br_icon, null, null, null);
			vh.fireware_type.setText("k2");
		} else if (type.equals("mini_w")) {
			Drawable br_icon = res.getDrawable(R.drawable.addscene_type14);
			br_icon.setBounds(0, 0, br_icon.getMinimumWidth(), br_icon.getMinimumHeight());
			vh.fireware_title.setCompoundDrawables(br_icon, null, null, null);
			vh.fireware_type.setText("mini_w");
		} else if (type.equals("mini_b")) {
			Drawable br_icon = res.getDrawable(R.drawable.addscene_type14);
			br_icon.setBounds(0, 0, br_icon.getMinimumWidth(), br_icon.getMinimumHeight());
			vh.fireware_title.setCompoundDrawables(br_icon, null, null, null);
			vh.fireware_type.setText("mini_b");
		} else {
			// A recycled row may still carry the icon and type text from another row, so they are
			// cleared explicitly.
			vh.fireware_title.setCompoundDrawables(null, null, null, null);
			vh.fireware_type.setText("");
		}
		vh.fireware_mac.setText(mac);
		vh.fireware_title.setText(map.get(position).get("firewaretitle") + "");
		vh.fireware_old.setText(map.get(position).get("firewareold") + "");
		vh.fireware_new.setText(map.get(position).get("firewarenew") + "");
		String isNewest = map.get(position).get("isNewest") + "";
		// The red dot shows only when isNewest holds an empty string. A missing key gives "null"
		// and hides the dot. Both branches set the same text.
		if ("".equals(isNewest)) {
			vh.fireware_isnewest.setText(map.get(position).get("isNewest")
					+ "");
			vh.fireware_red_point.setVisibility(View.VISIBLE);
		} else {
			vh.fireware_isnewest.setText(map.get(position).get("isNewest")
					+ "");
			vh.fireware_red_point.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the view lookups so findViewById runs once per inflated row, not on every bind.
	 */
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
