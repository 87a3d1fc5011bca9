/*
 * Feeds the add-device grid from a list of maps that the adapter keeps by reference, so later
 * changes to that list appear once notifyDataSetChanged is called. getView inflates a tile only
 * when no recycled view is offered. It keeps the image and name views in a ViewHolder stored as
 * the tile's tag, then fills them from the map at the position.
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

/**
 * Tiles of the add-device grid. Each map holds "fox_img" (drawable id), "fox_type" (name) and
 * "fox_value"; the tile shows the image and the name.
 */
public class AddNewDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;

    public AddNewDeviceAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.foxconn_gradview_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.fox_img);
            holder.type = (TextView) convertView.findViewById(R.id.fox_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        // A map without "fox_img" unboxes null and throws a NullPointerException, so every map
        // needs a drawable id.
        holder.img.setImageResource((Integer) map.get("fox_img"));
        // Joining with "" turns a missing name into the text "null" instead of failing.
        holder.type.setText("" + map.get("fox_type"));
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView type;
    }
}
