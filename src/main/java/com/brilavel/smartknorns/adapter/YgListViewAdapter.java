/*
 * Shows strings of the form "timestamp&flag" as rows with a fixed status icon and a text line. The
 * text joins a formatted time from getDate with a message picked by getContentByFlag. getDate
 * turns a yyyy-MM-dd-HH-mm stamp into either a "today" label plus HH:mm, or the date plus HH:mm.
 * The formatters and the holder are instance fields shared by every call, so all calls must stay
 * on one thread.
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

public class YgListViewAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

    /**
     * Reassigned at the start of each getView and read only within that same call.
     */
    private ViewHolder holder;

    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm");

    public YgListViewAdapter(Context context, List<String> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.yg_listview_item, null);
            holder.text = (TextView) convertView.findViewById(com.base.R.id.text);
            holder.image = (ImageView) convertView.findViewById(com.base.R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = list.get(position);
        System.out.println("time:" + item);
        // The part before "&" is the stamp and the part after it is the flag.
        String[] s = item.split("&");
        if (s.length < 2) {
            return null;
        }
        // The icon is the same for every row; only the text carries the status.
        holder.image.setBackgroundResource(R.drawable.yg_status);
        holder.text.setText(getDate(s[0]) + " " + getContentByFlag(s[1]));
        return convertView;
    }

    /**
     * Starts from the normal message and replaces it for "1", "2" or "3". Only one of the three
     * checks can match, so any other flag, such as "0", returns the normal message.
     */
    public String getContentByFlag(String flag) {
        String s = context.getResources().getString(R.string.return_normal_1468);
        if (flag.equals("1")) {
            s = context.getResources().getString(R.string.excessive_natural_gas_1469);
        }
        if (flag.equals("2")) {
            s = context.getResources().getString(R.string.excessive_carbon_monxide_1470);
        }
        if (flag.equals("3")) {
            s = context.getResources().getString(R.string.gas_carbon_exceed_1471);
        }

        return s;
    }

    private static class ViewHolder {
        TextView text;
        ImageView image;
    }

    /**
     * Today's yyyy-MM-dd text is searched for inside the raw string. A stamp from another day
     * ending "-09-07" gives "yyyy-MM-dd 09:07", while today's gives the today label followed by
     * "09:07". Any parse failure is printed and yields "".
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
