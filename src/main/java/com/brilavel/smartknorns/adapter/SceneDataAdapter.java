/*
 * Binds scene rows, each a map with img, title, detail and an optional dostatus entry, into
 * recycled simple_list_item views held through a ViewHolder tag. Title and detail are always shown
 * and the check image is always hidden. The status label appears only when dostatus has text.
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

import java.util.ArrayList;
import java.util.HashMap;

public class SceneDataAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> map;
    private LayoutInflater mInflater;

    public SceneDataAdapter(Context context, ArrayList<HashMap<String, Object>> map) {
        this.mInflater = LayoutInflater.from(context);
        this.map = map;
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a recycled view, the layout is inflated and its child views are looked up once,
        // then cached as the tag for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.simple_list_item, null);
            holder.title = (TextView) convertView
                    .findViewById(com.base.R.id.title);
            holder.detail = (TextView) convertView
                    .findViewById(R.id.detail);
            holder.scene_do_status = (TextView) convertView
                    .findViewById(R.id.scene_do_status);
            holder.scene_img = (ImageView) convertView.findViewById(R.id.img);
            holder.linkage_check_img = (ImageView) convertView.findViewById(R.id.linkage_check_img);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on each bind, since a recycled row may come from any position.
        holder.linkage_check_img.setVisibility(View.GONE);
        holder.detail.setVisibility(View.VISIBLE);

        // img must be a decimal resource id, or parseInt throws NumberFormatException.
        holder.scene_img.setBackgroundResource(Integer.parseInt(map.get(position).get("img")+""));

        // Prefixing an empty string shows a missing title or detail as null instead of throwing.
        holder.title.setText(""+map.get(position).get("title"));
        holder.detail.setText(""+map.get(position).get("detail"));
        // A missing key or a value stored as "" hides the status text.
        String status = map.get(position).get("dostatus") == null ? null : map.get(position).get("dostatus")+"";
        if(status==null||"".equals(status)){
            holder.scene_do_status.setVisibility(View.GONE);
        }else {
            // Visibility is set in both branches, so a recycled row that had a status does not
            // show it for a row without one.
            holder.scene_do_status.setVisibility(View.VISIBLE);
            holder.scene_do_status.setText(""+map.get(position).get("dostatus"));
        }


        return convertView;
    }


    private static class ViewHolder {
        private TextView title;
        private ImageView scene_img;
        private TextView detail;
        private TextView scene_do_status;
        private ImageView linkage_check_img;
    }
}
