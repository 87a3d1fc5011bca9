/*
 * Shows list rows, each a map, as a title, an image and an optional detail line, plus either an
 * action button or a check image. Views are reused through a ViewHolder kept in the view's tag, so
 * every call must set each child's visibility and text again to clear values left by another row.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;	
	private ArrayList<HashMap<String, Object>> map;
	

	public LinkageAdapter(Context context,ArrayList<HashMap<String, Object>> map) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {

		return map.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated view has its children looked up; a recycled view brings its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.simple_list_item, null);

			holder.linkage_title = (TextView) convertView.findViewById(com.base.R.id.title);
			holder.linkage_detail = (TextView) convertView.findViewById(R.id.detail);
			holder.linkage_img = (ImageView) convertView.findViewById(R.id.img);
			holder.linkage_check_img = (ImageView)convertView.findViewById(R.id.linkage_check_img);
			holder.scene_do_btn  = (RelativeLayout)convertView.findViewById(R.id.scene_do_btn);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String tmpType = ""+map.get(position).get("dotype");
		// Only "timer" rows show the detail line.
		if("timer".equals(tmpType)){
			holder.linkage_detail.setVisibility(View.VISIBLE);
		}else{
			holder.linkage_detail.setVisibility(View.GONE);
		}
		String tmpinfo = ""+map.get(position).get("index");
		// The value "1" shows the action button in place of the check image, and any other value,
		// a missing one included, does the reverse.
		if("1".equals(tmpinfo)){			
			holder.scene_do_btn.setVisibility(View.VISIBLE);	
			holder.linkage_check_img.setVisibility(View.GONE);
		}else{
			holder.scene_do_btn.setVisibility(View.GONE);
			holder.linkage_check_img.setVisibility(View.VISIBLE);	
		}
		
		// The "img" value is turned into text and parsed, so it must be an int resource id or its
		// digits; anything else throws NumberFormatException.
		holder.linkage_img.setBackgroundResource(Integer.parseInt(""+map.get(position).get("img")));
		// A missing title or detail shows as "null".
		holder.linkage_title.setText(""+map.get(position).get("title"));
		holder.linkage_detail.setText(""+ map.get(position).get("linkageDetail"));
		return convertView;
	}

	private static class ViewHolder {
		private TextView linkage_title;
		private TextView linkage_detail;
		private ImageView linkage_img;
		private ImageView linkage_check_img;		
		private RelativeLayout scene_do_btn;
	}
}
