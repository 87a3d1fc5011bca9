/*
 * Supplies rows for a camera message list. For each position it inflates a fresh
 * kcamera_msg_list_item and attaches a MsgCache holder as the view's tag, without filling in any
 * data from the row map.
 */
package com.brilavel.smartknorns.activity.kcamera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilavel.smartknorns.cache.MsgCache;
import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class KCameraMsgListAdapter extends ArrayAdapter<Map<String, String>> {

    private Map<String, String> commonMap;

    private ListView listView;
    private List<Map<String, String>> list;

    /**
     * The context must be an Activity because getView casts it to reach the layout inflater.
     */
    public KCameraMsgListAdapter(Context context, List<Map<String, String>> list, ListView listView) {

        super(context, 0, list);
        this.listView = listView;
        this.list = list;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity context = (Activity) getContext();

        commonMap = list.get(position);

        View item = context.getLayoutInflater().inflate(R.layout.kcamera_msg_list_item, null);

        MsgCache cache = new MsgCache(item);
        item.setTag(cache);


        return item;
    }
}
