/*
 * Lists doorbell setting choices from two parallel arrays kept by reference: data gives the row
 * count and text, and flags gives the check mark at the same index. The arrays are not copied, so
 * changes the caller makes to flags appear on the next notifyDataSetChanged. Rows are recycled
 * with a ViewHolder stored in the view's tag.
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

/**
 * Choices of a doorbell setting (sounds, times): one row per name, with a check mark where the
 * flag at the same index is true. The screen changes the flags and calls notifyDataSetChanged.
 */
public class DoorbellSettingAdapter extends BaseAdapter {
    private Context context;
    private String[] data;
    /**
     * Must have at least data.length entries, or getView throws ArrayIndexOutOfBoundsException for
     * the later rows.
     */
    private boolean[] flags;

    public DoorbellSettingAdapter(Context context, String[] data, boolean[] flags) {
        this.context = context;
        this.data = data;
        this.flags = flags;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public String getItem(int position) {
        return data[position];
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
            holder.name = (TextView) convertView.findViewById(R.id.optionname);
            holder.check = (ImageView) convertView.findViewById(R.id.checkimg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(data[position]);
        // Both states are set on every call, so a recycled row cannot keep the mark of the choice
        // it showed before.
        holder.check.setVisibility(flags[position] ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        ImageView check;
    }
}
