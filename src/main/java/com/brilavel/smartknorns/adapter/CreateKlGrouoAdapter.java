/*
 * Draws the lights that can be picked for a light group from a list of maps kept by reference.
 * Flipping a map's "select" value and calling notifyDataSetChanged redraws its check mark. getView
 * reuses a recycled row when one is given, reaches its title and check image through the
 * ViewHolder in the tag, and sets both from the map at the position.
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
 * Lights to pick for a light group. Each map holds "mac", "title" and "select" ("istrue" or
 * "isfalse"); a row shows the title and a check mark while it is selected.
 */
public class CreateKlGrouoAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;

    public CreateKlGrouoAdapter(Context context, List<Map<String, Object>> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kcamera_selection_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.optionname);
            holder.check = (ImageView) convertView.findViewById(R.id.checkimg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        // A missing title shows as the text "null" because of the "" concatenation.
        holder.title.setText("" + map.get("title"));
        // Only the exact string "istrue" shows the mark, and "isfalse", any other value or a
        // missing key hide it. GONE is set explicitly, so a recycled row never keeps an old mark.
        holder.check.setVisibility("istrue".equals(map.get("select")) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        ImageView check;
    }
}
