/*
 * Lists remote-control entries, each showing a device name in parentheses, a label and an icon
 * picked from a numeric type. Every row is inflated fresh and built only from the entry's
 * deviceName, text and type values.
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

public class RemoteControlAdapter extends BaseAdapter {

    private List<Map<String, Object>> map;
    private LayoutInflater mInflater;

    public RemoteControlAdapter(Context context, List<Map<String, Object>> map) {
        mInflater = LayoutInflater.from(context);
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
        View view = mInflater.inflate(R.layout.remotecontrol_list_item, null);
        TextView deviceTextView = (TextView) view.findViewById(R.id.deviceText);
        TextView textView = (TextView) view.findViewById(R.id.text);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // deviceName, text and type must all be present; toString on a missing value throws
        // NullPointerException.
        deviceTextView.setText("(" + map.get(position).get("deviceName").toString() + ")");
        textView.setText(map.get(position).get("text").toString());

        // type's toString must be decimal integer text, or parseInt throws NumberFormatException.
        int type = Integer.parseInt(map.get(position).get("type").toString());

        // Types 2 and 5 share one icon; a type outside 1 to 10 leaves the layout's default
        // background.
        if (type == 1) {
            imageView.setBackgroundResource(R.drawable.addscene_type6);
        } else if (type == 2) {
            imageView.setBackgroundResource(R.drawable.addscene_type4);
        } else if (type == 3) {
            imageView.setBackgroundResource(R.drawable.addscene_type11);
        } else if (type == 4) {
            imageView.setBackgroundResource(R.drawable.addscene_type10);
        } else if (type == 5) {
            imageView.setBackgroundResource(R.drawable.addscene_type4);
        } else if (type == 6) {
            imageView.setBackgroundResource(R.drawable.addscene_type7);
        } else if (type == 7) {
            imageView.setBackgroundResource(R.drawable.addscene_type8);
        } else if (type == 8) {
            imageView.setBackgroundResource(R.drawable.addscene_type9);
        } else if (type == 9) {
            imageView.setBackgroundResource(R.drawable.addscene_type12);
        } else if (type == 10) {
            imageView.setBackgroundResource(R.drawable.addscene_type13);
        }

        return view;
    }
}
