/*
 * Shows each plug map as a grid cell with its name in brackets, a type label and an image. The
 * label reads remote when pluginName is "ir_module" and RF for any other value.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class SelectPlugGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> map;
	
	public SelectPlugGridAdapter(Context context,List<Map<String, Object>> map){
		this.mInflater = LayoutInflater.from(context);
		this.map = map;
	}

	public int getCount() {
		return map.size();
	}

	public Object getItem(int position) {
		return map.get(position);
	}

	public long getItemId(int position) {
		// Every item has the same id, 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is never reused.
		convertView = mInflater.inflate(R.layout.selectplug_item, null);
		TextView plugText = (TextView) convertView.findViewById(R.id.plugText);
		TextView plugTypeText = (TextView) convertView.findViewById(R.id.plugT);
		ImageView plugImage = (ImageView) convertView.findViewById(R.id.plugImage);
		plugText.setText("("+map.get(position).get("text").toString()+")");
		if(map.get(position).get("pluginName").toString().equals("ir_module")) {
			plugTypeText.setText(MainActivity.ma.getResources().getString(R.string.remote_plugins_156));
		} else {
			plugTypeText.setText(MainActivity.ma.getResources().getString(R.string.rf_plug_157));
		}
		// The image value must be a resource id in text form, because it is parsed with
		// Integer.parseInt.
		plugImage.setBackgroundResource(Integer.parseInt(map.get(position).get("image").toString()));
		return convertView;
	}
}
