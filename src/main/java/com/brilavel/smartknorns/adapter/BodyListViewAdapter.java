/*
 * Formats body-sensor history entries for a list, one row per entry. getView cuts the entry at the
 * first "&" and passes that time to getTime, which converts it with the two SimpleDateFormat
 * fields. It then appends the localized passed-by string, and every row gets the same icon. Rows
 * are recycled through a ViewHolder kept in the tag.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows of the body sensor's history. Each entry starts with the time, "yyyy-MM-dd-HH-mm" (further
 * "&" fields are ignored), and the row reads that time followed by "someone passed".
 */
public class BodyListViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * Reads the hour and minute as separate dash fields, so a time part ending in "-14-07" comes
     * out ending in " 14:07" through outFormat.
     */
    private SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
    private SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public BodyListViewAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.yg_listview_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(com.base.R.id.text);
            holder.image = (ImageView) convertView.findViewById(com.base.R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setBackgroundResource(R.drawable.linkage_list_body);
        // split("&")[0] is the whole entry when there is no "&", and an empty entry gives an empty
        // time, which getTime hands back unchanged.
        holder.text.setText(getTime(list.get(position).split("&")[0]) + " "
                + context.getResources().getString(R.string.someone_passed_triggered_87));
        return convertView;
    }

    /**
     * The time as "yyyy-MM-dd HH:mm", or as given when it is in another form.
     */
    private String getTime(String time) {
        try {
            // Text that inFormat cannot parse raises ParseException and is shown as received, so a
            // malformed entry still gets a row.
            return outFormat.format(inFormat.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    private class ViewHolder {
        TextView text;
        ImageView image;
    }
}
