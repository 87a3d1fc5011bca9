/*
 * Shows history records, each a map with "time" and "action" strings, as rows with a formatted
 * time, a record text and an icon. The type passed to the constructor decides the labelling. For
 * "doorAlarm" and "doorOpen", the raw action text is shown with a fixed door icon. For any other
 * type, "open" and "close" become plug strings. setList swaps the backing list and redraws. The
 * no-argument constructor leaves every field null.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MiniKHistoryAdapter extends BaseAdapter {
    private List<HashMap<String, String>> list;
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String type;
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");

    public MiniKHistoryAdapter() {

    }

    public MiniKHistoryAdapter(Context mContext, List<HashMap<String, String>> list, String type) {
        this.list = list;
        this.context = mContext;
        this.type = type;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so the view is rebuilt from the
     * new rows.
     */
    public void setList(List<HashMap<String, String>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf uses map equality, so equal maps share the first one's index. For example, if
        // the items at 0 and 2 are equal, position 2 gets id 0.
        return list.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_minik_history, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.mini_history_time);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.mini_history_img);
            holder.tv_record = (TextView) convertView.findViewById(R.id.mini_history_record);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> item = getItem(position);
        holder.tv_time.setText(getDate(item.get("time")));
        String actionStr = item.get("action");
        // The type is checked before the action, so the door types show any action text as-is,
        // including unknown ones.
        if ("doorAlarm".equals(type)) {
            holder.tv_record.setText(actionStr);
            holder.iv_type.setImageResource(R.drawable.alarm_door_record_icon_2);
        } else if ("doorOpen".equals(type)) {
            holder.tv_record.setText(actionStr);
            holder.iv_type.setImageResource(R.drawable.open_door_record_icon_2);
        } else if ("close".equals(actionStr)) {
            holder.tv_record.setText(context.getResources().getString(R.string.plug_close_206));
        } else if ("open".equals(actionStr)) {
            holder.tv_record.setText(context.getResources().getString(R.string.plug_open_205));
        } else {
            // A fixed literal is shown for any action other than "open" or "close", including a
            // missing action.
            holder.tv_record.setText("未知操作");
        }

        return convertView;
    }


    private class ViewHolder {
        TextView tv_time;
        TextView tv_record;
        ImageView iv_type;
    }


    /**
     * The parsed date is compared with now on month and day only, so the same day in another year
     * also counts as today. "... 08:30:00" on today's month and day gives the today label, three
     * backspace characters, then "08:30:00". Other days give "MM-dd 08:30:00". A null or
     * unparseable time throws inside the try and yields "".
     */
    public String getDate(String date) {
        try {
            Date d = dateFormat.parse(date);
            Date now = new Date();
            if (dateFormat2.format(d).equals(dateFormat2.format(now))) {
                return context.getResources().getString(R.string.today_1458) + "\b\b\b" + dateFormat3.format(d);
            } else {
                return dateFormat2.format(d) + " " + dateFormat3.format(d);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
