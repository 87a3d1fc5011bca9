/*
 * Lists scene actions with a title and a state line from scene_do_list_item, inflating a new view
 * for every row. The state line first shows the row's scene_do_state text, then a known status
 * code replaces it with a localized label and colour.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneControlAdapter extends BaseAdapter {
   
    private LayoutInflater mInflater;
    /**
     * Each map must hold scene_do_title, scene_do_state and status, because toString on a missing
     * entry throws NullPointerException.
     */
    private List<HashMap<String, Object>>  map;
    private Context context;

    public SceneControlAdapter(Context context, ArrayList<HashMap<String, Object>>  map) {
        this.context=context;
        this.mInflater = LayoutInflater.from(context);
        this.map = map;
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       

        convertView = mInflater.inflate(R.layout.scene_do_list_item, null);
        TextView txt1 = (TextView) convertView
                .findViewById(R.id.scene_do_state);
        TextView txt2 = (TextView) convertView
                .findViewById(R.id.scene_do_title);
     
        txt2.setText(map.get(position).get("scene_do_title").toString());
        // This raw text stays only when status is none of 1, 2, 3 or 5, and in that case it also
        // keeps the layout's colour.
        txt1.setText(map.get(position).get("scene_do_state").toString());
        // Status is compared as a string, so an Integer 2 and a String 2 both match, while 02
        // matches nothing.
        if(map.get(position).get("status").toString().equals("1")){
            txt1.setText(context.getResources().getString(R.string.implementation_1462));
            txt1.setTextColor(context.getResources().getColor(xm.com.xmuilibrary.R.color.black));
        }else if(map.get(position).get("status").toString().equals("2")){
            txt1.setText(context.getResources().getString(R.string.successful_execution_907));
            // Codes 3 and 5 share the air_s2 colour but have different labels.
            txt1.setTextColor(context.getResources().getColor(R.color.air_s1));
        }else if(map.get(position).get("status").toString().equals("3")){
            txt1.setText(context.getResources().getString(R.string.execution_failed_908));
            txt1.setTextColor(context.getResources().getColor(R.color.air_s2));
        }else if(map.get(position).get("status").toString().equals("5")){
            txt1.setText(context.getResources().getString(R.string.no_auto_921));
            txt1.setTextColor(context.getResources().getColor(R.color.air_s2));
        }
      
        return convertView;
    }
}
