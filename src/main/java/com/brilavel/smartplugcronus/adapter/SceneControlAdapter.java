/*
 * Lists the steps of a scene run, each showing a title and a status line. The status line starts
 * from the entry's scene_do_state text. A fixed message and color replace it when status is 1 (in
 * progress), 2 (succeeded), 3 (failed) or 5 (no permission).
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneControlAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, Object>> map;
    private LayoutInflater mInflater;

    /**
     * Takes an ArrayList but keeps only the reference, so changes to that list show on the next
     * redraw.
     */
    public SceneControlAdapter(Context context,
                               ArrayList<HashMap<String, Object>> map) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.map = map;
    }

    public int getCount() {

        return map.size();
    }


    public Object getItem(int position) {
        return null;
    }


    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.scene_do_list_item, null);
        TextView scene_do_state = (TextView) view.findViewById(R.id.scene_do_state);
        TextView scene_do_title = (TextView) view.findViewById(R.id.scene_do_title);


        // scene_do_title, scene_do_state and status must all be present, or toString throws
        // NullPointerException.
        scene_do_title.setText(map.get(position).get("scene_do_title").toString());
        scene_do_state.setText(map.get(position).get("scene_do_state").toString());
        // Any other status, 4 among them, keeps the supplied state text and the layout's text
        // color.
        if (map.get(position).get("status").toString().equals("1")) {
            scene_do_state.setText("执行中...");
            scene_do_state.setTextColor(context.getResources()
                    .getColor(R.color.black));
        } else if (map.get(position).get("status").toString().equals("2")) {
            scene_do_state.setText("执行成功");
            // Success uses air_s1, while failure and no permission share air_s2.
            scene_do_state.setTextColor(context.getResources()
                    .getColor(R.color.air_s1));
        } else if (map.get(position).get("status").toString().equals("3")) {
            scene_do_state.setText("执行失败");
            scene_do_state.setTextColor(context.getResources()
                    .getColor(R.color.air_s2));
        } else if (map.get(position).get("status").toString().equals("5")) {
            scene_do_state.setText("没有权限");
            scene_do_state.setTextColor(context.getResources()
                    .getColor(R.color.air_s2));
        }

        return view;
    }
}
