/*
 * Turns each row map built by SnjHistoryActivity into a list item. It reads the same datas list
 * the activity appends to, so after adding rows the activity only needs to call
 * notifyDataSetChanged. getView recycles item views through a holder kept as the view tag. It maps
 * the stored hisModel value to an icon and label and shows hisDay and hisTime as text.
 */
package com.brilavel.smartknorns.activity.snj;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SnjHistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> datas;

    /**
     * Keeps the caller's list by reference, so rows the caller adds or clears show up after
     * notifyDataSetChanged.
     */
    public SnjHistoryAdapter(Context context, ArrayList<HashMap<String, Object>> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SNJHistoryCache snjHistoryCache = null;
        // A new item view gets a holder stored as its tag. A recycled view reuses its holder,
        // which saves the three text-view lookups.
        if (convertView == null) {
            snjHistoryCache = new SNJHistoryCache();
            convertView = View.inflate(context, R.layout.snj_history_listview_item, null);
            snjHistoryCache.snj_history_day = (TextView) convertView.findViewById(R.id.snj_history_day);
            snjHistoryCache.snj_history_time = (TextView) convertView.findViewById(R.id.snj_history_time);
            snjHistoryCache.snj_history_model = (TextView) convertView.findViewById(R.id.snj_history_model);
            convertView.setTag(snjHistoryCache);
        } else {
            snjHistoryCache = (SNJHistoryCache) convertView.getTag();
        }
        // The image view is looked up on every call rather than cached with the text views.
        snjHistoryCache.snj_imageview = (ImageView) convertView.findViewById(R.id.snj_imageview);
        HashMap<String, Object> map = datas.get(position);
        String hisday = map.get("hisDay") + "";
        String time = map.get("hisTime") + "";
        // Both values were stored as decimal strings. A missing key becomes "null", and
        // Integer.parseInt then throws NumberFormatException.
        int model = Integer.parseInt(map.get("hisModel") + "");
        int tt = Integer.parseInt(map.get("histh") + "");
        // Value 1 also depends on tt: 6–8 and 12–15 each pick their own text, and anything else,
        // such as 10, picks the third. A value outside 0–6 sets neither icon nor label, so a
        // recycled view keeps the previous row's.
        if (model == 1) {
            snjHistoryCache.snj_imageview.setBackgroundResource(R.drawable.snj_his_snj);
            if (tt <= 8 && tt >= 6) {
                snjHistoryCache.snj_history_model.setText(R.string.snj_snj_one);
            } else if (tt >= 12 && tt <= 15) {
                snjHistoryCache.snj_history_model.setText(R.string.snj_snj_three);
            } else {
                snjHistoryCache.snj_history_model.setText(R.string.snj_snj_two);
            }
        } else if (model == 2) {
            snjHistoryCache.snj_imageview.setBackgroundResource(R.drawable.snj_his_mj);
            snjHistoryCache.snj_history_model.setText(R.string.snj_mj);
        } else if (model == 3) {
            snjHistoryCache.snj_imageview.setBackgroundResource(R.drawable.snj_his_nd);
            snjHistoryCache.snj_history_model.setText(R.string.snj_nd);
        } else if (model == 4) {
            snjHistoryCache.snj_imageview.setBackgroundResource(R.drawable.snj_his_pc);
            snjHistoryCache.snj_history_model.setText(R.string.snj_pc);
        } else if (model == 5) {
            snjHistoryCache.snj_imageview.setBackgroundResource(R.drawable.snj_his_zdy);
            snjHistoryCache.snj_history_model.setText(R.string.snj_zdy);
        } else if (model == 0) {
            // Resource 0 clears the icon background.
            snjHistoryCache.snj_imageview.setBackgroundResource(0);
            snjHistoryCache.snj_history_model.setText(R.string.snj_cancle);
        } else if (model == 6) {
            snjHistoryCache.snj_imageview.setBackgroundResource(0);
            snjHistoryCache.snj_history_model.setText(R.string.snj_work_end);

        }
        snjHistoryCache.snj_history_day.setText(hisday);
        snjHistoryCache.snj_history_time.setText(time);
        return convertView;
    }

    /**
     * Holder for one item's views, kept as that item view's tag.
     */
    private class SNJHistoryCache {
        private ImageView snj_imageview;
        private TextView snj_history_day;
        private TextView snj_history_time;
        private TextView snj_history_model;

    }
}
