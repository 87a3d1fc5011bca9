/*
 * Lists node type names, each with an icon chosen by its position in the list. Each getView
 * inflates a fresh row, wraps it in a FoxconnAddNodeCache giving access to its text and image
 * views, and stores that as the row's tag.
 */
package com.brilavel.smartknorns.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brilavel.smartknorns.cache.FoxconnAddNodeCache;
import com.brilavel.smartplugcronus.R;

import java.util.List;

public class FoxconnAddNodeAdapter extends ArrayAdapter<String>{
	
	private Context context;
	
	private List<String> list;

	public FoxconnAddNodeAdapter(Context context, List<String> list) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter's context must be an Activity; this cast sits outside the try, so any other
		// context throws to the caller.
		Activity activity=(Activity)getContext();
		try{
			String data=list.get(position);
			// convertView is never reused; every call inflates a new row.
			convertView=activity.getLayoutInflater().inflate(R.layout.foxconnaddnode_item, null);
			FoxconnAddNodeCache cache =new FoxconnAddNodeCache(convertView);
			convertView.setTag(cache);
			cache.getTxt().setText(data);
			
			// Icons follow position, not the text, so the list order must match: position 0 gets
			// the mc icon through position 9 the third wall switch, and positions from 10 keep the
			// layout's default image.
			switch(position){
			case 0:
				cache.getImg().setImageResource(R.drawable.foxconn_mc_icon);
				break;
			case 1:
				cache.getImg().setImageResource(R.drawable.foxconn_rt_icon);
				break;
			case 2:
				cache.getImg().setImageResource(R.drawable.foxconn_tp_icon);
				break;
			case 3:
				cache.getImg().setImageResource(R.drawable.foxconn_ms_icon);
				break;
			case 4:
				cache.getImg().setImageResource(R.drawable.foxconn_mini_icon);
				break;
			case 5:
				cache.getImg().setImageResource(R.drawable.foxconn_10a_icon);
				break;
			case 6:
				cache.getImg().setImageResource(R.drawable.foxconn_16a_icon);
				break;
			case 7:
				cache.getImg().setImageResource(R.drawable.foxconn_wallswitch1);
				break;
			case 8:
				cache.getImg().setImageResource(R.drawable.foxconn_wallswitch2);
				break;
			case 9:
				cache.getImg().setImageResource(R.drawable.foxconn_wallswitch3);
				break;
			default:
		}
		}catch(Exception ex){
			// Errors are only printed, and whatever convertView holds at that point is returned.
			ex.printStackTrace();
		}
		return convertView;
	}

}
