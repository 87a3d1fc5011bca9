/*
 * Lists maps as rows with two text fields, filled from their "temp_item" and "controlId" values.
 * Row views are recycled through a ViewHolder kept in each view's tag. Both values pass through
 * string concatenation, so a missing key shows as "null".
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

public class TempRemoteAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> map;
    private LayoutInflater mInflater;

    public TempRemoteAdapter(Context context, ArrayList<HashMap<String, Object>> map) {
        mInflater = LayoutInflater.from(context);
        this.map = map;
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the map, so callers needing the row data must index the
        // list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        private TextView temp_item;
        private TextView controlId;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row has its two text fields looked up once; a recycled row reads them back from
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.humtemp_item, null);
            holder.temp_item = (TextView) convertView.findViewById(R.id.temp_item);
            holder.controlId = (TextView) convertView.findViewById(R.id.controlId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both fields are rewritten on every bind, so recycled rows never keep old text.
        holder.temp_item.setText(map.get(position).get("temp_item") + "");
        holder.controlId.setText(map.get(position).get("controlId") + "");
        return convertView;
    }

}
