/*
 * Builds a menu of fixed entries, where each position from 0 to 6 has its own icon and string and
 * the map list only sets how many rows there are. The row at current gets the selected background.
 * The entries at positions 2 and 3 also show a red dot on the right when a saved flag equals
 * "new". Each call inflates a new row, so no highlight or dot carries over between rows.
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

import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter{
	
	private List<Map<String, Object>> map;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Selected row index; setCurrent changes it without refreshing the list, so the highlight
	 * moves only when the rows are next drawn.
	 */
	public int current = 0;
	
	public MenuAdapter(Context context,List<Map<String, Object>> map) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.map = map;
	}

	@Override
	public int getCount() {
		// The row count comes from the list, but its contents are never read; positions past 6 get
		// a bare menu_item row.
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Neither the item nor its id is backed by data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid_item_view = mInflater.inflate(R.layout.menu_item, null);
		TextView item_text = (TextView) grid_item_view.findViewById(R.id.item_text);
		ImageView item_image = (ImageView) grid_item_view.findViewById(R.id.item_image);

		//设置选中效果
		if(position == current){
			grid_item_view.setBackgroundResource(R.drawable.menu_select);
		}

		// One drawable is loaded per call and used as the right-hand dot.
		Drawable drawable = context.getResources().getDrawable(R.drawable.fireware_red_point);


		if( position == 0){
			item_image.setBackgroundResource(R.drawable.icon_home1);
			item_text.setText(context.getResources().getString(R.string.mainMenu));
		}else if( position == 1){
            item_image.setBackgroundResource(R.drawable.icon_list);
            item_text.setText(context.getResources().getString(R.string.deviceList));
        }else if( position == 2){
            if("new".equals(LocalInfoUtil.getValueFromSP(context, "hasNewFound", "hasNewFoundClick"))){
				// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
				// are set to its natural size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				item_text.setCompoundDrawables(null, null, drawable, null);
			}
			else{
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				// Clearing all four sides removes any dot.
				item_text.setCompoundDrawables(null, null, null, null);
			}
			item_image.setBackgroundResource(R.drawable.find);
            item_text.setText(context.getResources().getString(R.string.find));
        }else if(position == 3){
		    if("new".equals(LocalInfoUtil.getValueFromSP(context, "hasNewMessage", "hasNewMessageClick"))){
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				item_text.setCompoundDrawables(null, null, drawable, null);
			} 
			else{
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				item_text.setCompoundDrawables(null, null, null, null);
			}
			item_image.setBackgroundResource(R.drawable.icon_message);
			item_text.setText(context.getResources().getString(R.string.message));
		}else if(position == 4){
			item_image.setBackgroundResource(R.drawable.icon_setting);			
			item_text.setText(context.getResources().getString(R.string.setting));
		}else if(position == 5){
			item_image.setBackgroundResource(R.drawable.icon_faq);
			item_text.setText(context.getResources().getString(R.string.share));
		}else if(position == 6){
			item_image.setBackgroundResource(R.drawable.icon_about);
			item_text.setText(context.getResources().getString(R.string.about));
		}
		return grid_item_view;
	}
	
	public void setCurrent(int cur){
		this.current = cur;
	}
}
