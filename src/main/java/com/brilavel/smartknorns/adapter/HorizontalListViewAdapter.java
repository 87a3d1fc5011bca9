/*
 * Builds each column of the monthly energy strip in code: a vertical LinearLayout holding a usage
 * TextView above a month TextView. getView makes the column only when no recycled view is offered
 * and stores both TextViews in a ViewHolder as the column's tag. On every call it writes the two
 * values from the map at the position, and the list of maps is held by reference.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Monthly energy use laid side by side: each column shows the month's use
 * ("electrict_power_user") over its month name ("electrict_power_mother_text").
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, Object>> list;

    public HorizontalListViewAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 12dp turned into pixels by the screen density and applied to the left and right
            // only, e.g. 36 px at density 3.0, or 18 px at 1.5.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            column.setPadding(padding, 0, padding, 0);
            holder = new ViewHolder();
            holder.power = new TextView(context);
            holder.power.setTextColor(Color.rgb(0x3f, 0xb9, 0xb7));
            holder.month = new TextView(context);
            holder.month.setTextColor(Color.GRAY);
            column.addView(holder.power);
            column.addView(holder.month);
            column.setTag(holder);
            convertView = column;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> map = list.get(position);
        // Missing keys show as "null" because the values are joined to an empty string rather than
        // cast.
        holder.power.setText("" + map.get("electrict_power_user"));
        holder.month.setText("" + map.get("electrict_power_mother_text"));
        return convertView;
    }

    private class ViewHolder {
        TextView power;
        TextView month;
    }
}
