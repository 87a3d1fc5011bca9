/*
 * Grid of plug-ins to choose from, each cell showing a name in parentheses, a kind label and an
 * image. Unlike the other list adapters here, getItem returns the entry's map.
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class SelectPlugGridAdapter extends BaseAdapter {

	private List<Map<String, Object>> map;
	private LayoutInflater mInflater;

	public SelectPlugGridAdapter(Context context, List<Map<String, Object>> map) {
		mInflater = LayoutInflater.from(context);
		this.map = map;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return map.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.selectplug_item, null);
		TextView textView = (TextView) view.findViewById(R.id.plugText);
		TextView pluginView = (TextView) view.findViewById(R.id.plugT);
		ImageView imageView = (ImageView) view.findViewById(R.id.plugImage);
		textView.setText("(" + map.get(position).get("text").toString() + ")");
		// Only ir_module is labeled as a remote-control plug-in; every other name is labeled as a
		// radio-frequency one.
		if (map.get(position).get("pluginName").toString().equals("ir_module")) {
			pluginView.setText("遥控插件");
		} else {
			pluginView.setText("射频插件");
		}
		// image must hold a drawable resource id whose toString is decimal integer text.
		imageView.setBackgroundResource(Integer.parseInt(map.get(position).get(
				"image").toString()));
		return view;
	}
}
