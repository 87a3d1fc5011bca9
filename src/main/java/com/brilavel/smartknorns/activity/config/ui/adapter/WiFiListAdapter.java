/*
 * Binds a list of WiFiInfo entries to a list view, showing each entry's SSID in the name text of a
 * dialog_list_item row. The list is kept as passed, not copied.
 */
package com.brilavel.smartknorns.activity.config.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.config.model.WiFiInfo;
import com.brilavel.smartplugcronus.R;

import java.util.List;

/**
 * The drop-down list of Wi-Fi networks, one name a row.
 */
public class WiFiListAdapter extends BaseAdapter {

    private Context context;
    private List<WiFiInfo> list;

    public WiFiListAdapter(Context context, List<WiFiInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows and getItem and getView are
        // not reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the
        // network.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the view offers one and inflates only otherwise; attachToRoot
        // false leaves adding the row to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(list.get(position).getSsid());
        return convertView;
    }
}
