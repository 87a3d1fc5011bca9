/*
 * Shows strings of the form "timestamp&state" as rows with a formatted time and an on/off icon.
 * getView splits each entry on "&", picks the icon from the second part, and passes the first part
 * to getDate for display. getDate turns the yyyy-MM-dd-HH-mm-ss stamp into either a "today" label
 * plus the time, or the full date plus the time. The three SimpleDateFormat objects and the holder
 * are instance state shared by every call, so all calls must stay on one thread.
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
import java.util.List;

public class McListViewAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;
    /**
     * Parse pattern for the stamp part, with hyphens between all six fields.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Reassigned at the start of each getView and read only within that same call.
     */
    private ViewHolder holder;
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");

    public McListViewAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mc_listview_item, null);
            holder.text = (TextView) convertView.findViewById(com.base.R.id.text);
            holder.image = (ImageView) convertView.findViewById(com.base.R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = list.get(position);
        System.out.println("time:" + item);
        String[] s = item.split("&");
        if (s.length < 2) {
            return null;
        }
        // Any state other than "on" or "off" leaves the background untouched, so a recycled row
        // keeps its previous icon.
        if (s[1].equals("on")) {
            System.out.println("1");
            holder.image.setBackgroundResource(R.drawable.mc_open);
        } else if (s[1].equals("off")) {
            System.out.println("2");
            holder.image.setBackgroundResource(R.drawable.mc_close);
        }
        holder.text.setText(getDate(s[0]));
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
        ImageView image;
    }


    /**
     * The "today" test looks for today's yyyy-MM-dd text inside the raw string rather than
     * comparing the parsed date. For example, a stamp from today ending "-14-05-09" gives the
     * today label directly followed by "14:05:09", while another day gives "yyyy-MM-dd 14:05:09".
     * Any parse failure is printed and yields "".
     */
    public String getDate(String date) {
        try {
            Date d = dateFormat.parse(date);
            Date now = new Date();
            if (date.contains(dateFormat2.format(now))) {
                return context.getResources().getString(R.string.today_1458) + dateFormat3.format(d);
            } else {
                return dateFormat2.format(d) + " " + dateFormat3.format(d);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
