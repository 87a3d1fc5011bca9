/*
 * Shows remote-control entries as a list. Each row is inflated fresh from remotecontrol_list_item
 * and shows the device name in parentheses, a text line and an icon picked by a numeric type. Rows
 * are never recycled, so nothing from earlier bindings carries over.
 */
package com.brilavel.smartknorns.adapter;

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

public class RemoteControlAdapter extends BaseAdapter {
   
    private LayoutInflater mInflater;
    /**
     * Each map must hold deviceName, text and type, because toString on a missing entry throws
     * NullPointerException.
     */
    private List<Map<String, Object>> map;

    public RemoteControlAdapter(Context context, List<Map<String, Object>> map) {
        this.mInflater = LayoutInflater.from(context);
        this.map = map;
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId give no per-row data, so callers must read the list directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       

        // convertView is ignored and a new view is inflated every time, so no stale icon or text
        // can remain from another row.
        convertView = mInflater.inflate(R.layout.remotecontrol_list_item, null);
        TextView txt1 = (TextView) convertView
                .findViewById(R.id.deviceText);
        TextView txt2 = (TextView) convertView
                .findViewById(com.base.R.id.text);
        ImageView imgView = (ImageView) convertView
                .findViewById(com.base.R.id.image);
             
        // For example, a deviceName of Lamp is shown as (Lamp).
        txt1.setText("(" + map.get(position).get("deviceName").toString() + ")");
        txt2.setText(map.get(position).get("text").toString());
        // type must be an integer string. Types 1 through 12 each set an icon, with 2 and 5
        // sharing addscene_type4, and any other value leaves the layout's default background.
        int type = Integer.parseInt(map.get(position).get("type").toString());
        if (type == 1) {
            imgView.setBackgroundResource(R.drawable.addscene_type6);
        } else if (type == 2) {
            imgView.setBackgroundResource(R.drawable.addscene_type4);
        }else if (type == 3) {
            imgView.setBackgroundResource(R.drawable.addscene_type11);
        }else if (type == 4) {
            imgView.setBackgroundResource(R.drawable.addscene_type10);
        }else if (type == 5) {
            imgView.setBackgroundResource(R.drawable.addscene_type4);
        }else if (type == 6) {
            imgView.setBackgroundResource(R.drawable.addscene_type7);
        }else if (type == 7) {
            imgView.setBackgroundResource(R.drawable.addscene_type8);
        }else if (type == 8) {
            imgView.setBackgroundResource(R.drawable.addscene_type9);
        }else if (type == 9) {
            imgView.setBackgroundResource(R.drawable.addscene_type12);
        }else if (type == 10) {
            imgView.setBackgroundResource(R.drawable.addscene_type13);
        }else if (type == 11) {
            imgView.setBackgroundResource(R.drawable.addscene_type15);
        }else if (type == 12) {
            imgView.setBackgroundResource(R.drawable.addscene_type18);
        }
      
        return convertView;
    }
}
