/*
 * Shows a list of infrared remotes from a layout, with a centred text view that ListView displays
 * in place of the list while the adapter has no rows. The empty view is made in code and added to
 * the list's parent so it can take the list's place.
 */
package com.brilavel.smartknorns.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.adapter.RemoteControlAdapter;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 界面碎片。<br>
 *     红外模块界面.<br>
 *          */
public class InfraredRayFragment extends Fragment{
	  /**
	* 环境句柄
	*/
	private Context context = null;
	
	/**
	* 系统创建对应Fragment界面时调用该函数<br>
	*            初始化界面和一些参数<br>
	*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		context = getActivity();
		
		View view = inflater.inflate(R.layout.remotecontrol_list,container, false);
		
		ListView listView = (ListView)view.findViewById(R.id.devicelist);
		
		
		
		// The empty-state text fills the parent and starts hidden; ListView switches it to visible
		// when the adapter has no rows.
		TextView emptyView = new TextView(getActivity());    
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);    
		emptyView.setLayoutParams(params);    
		emptyView.setText(getActivity().getResources().getString(R.string.post_website_1520));    
		emptyView.setGravity(Gravity.CENTER);    
		emptyView.setVisibility(View.GONE);    
		((ViewGroup)listView.getParent()).addView(emptyView);    
		// setEmptyView only switches visibility, so the view must already be in the layout, which
		// is why addView runs first.
		listView.setEmptyView(emptyView); 
		
		RemoteControlAdapter scb = new RemoteControlAdapter(context, this.getData());
		listView.setAdapter(scb);
		return view;
	}
	
	/**
	* 获取红外默认列表内容.<br>
	*@return 默认的红外列表.<br>
	*/
	private List<Map<String, Object>> getData(){
		// Returns a new empty list on each call, so the adapter is given no rows.
		return new ArrayList<Map<String,Object>>();
	}
}
