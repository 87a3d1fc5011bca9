/*
 * Lists device nodes for arming, each showing its name and a trigger description picked by node
 * type. Every getView inflates a new row, wraps it in a FoxconnArmingCache, and stores the node
 * model on the row's switch under a keyed tag so a reader of that tag gets the row's model.
 */
package com.brilavel.smartknorns.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilavel.smartknorns.cache.FoxconnArmingCache;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;

public class FoxconnArmingAdapter extends ArrayAdapter<DeviceNodeModel>{
	
	private Context context;
	
	private List<DeviceNodeModel> list;

	public FoxconnArmingAdapter(Context context, List<DeviceNodeModel> list) {
		super(context, 0, list);
		this.list = list;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Needs an Activity context; the cast is outside the try and throws for any other context.
		Activity activity=(Activity)getContext();
		try{
			DeviceNodeModel data=list.get(position);
			convertView=activity.getLayoutInflater().inflate(R.layout.foxcommarming_item, null);
			FoxconnArmingCache cache =new FoxconnArmingCache(convertView);
			convertView.setTag(cache);
			TextView tv=cache.getArmtype();
			tv.setText(data.getNodeName());
			TextView tvdes=cache.getArmdes();

			// Only type "rt_zigbee" gets the someone-passed text; every other type gets the
			// door/window text. A null node type throws here and is caught below.
			if(data.getNodeType().equals("rt_zigbee")){
				tvdes.setText(context.getResources().getString(R.string.someone_passed_triggered_87));
				tv.setText(data.getNodeName());
			}else{
				tvdes.setText(context.getResources().getString(R.string.door_window_trigger_1461));
				tv.setText(data.getNodeName());
			}
					
			
			// switch
			cache.getArmswitch().setTag(R.id.foxconnarmitemvalue, data);
		}catch(Exception ex){
			// The error is printed and the partly bound or incoming view is returned.
			ex.printStackTrace();
		}
		return convertView;
	}
	
	

}
