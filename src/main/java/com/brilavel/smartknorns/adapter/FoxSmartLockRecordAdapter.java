/*
 * Shows a list of FoxSmartLockRecordModel entries, held by reference, as history rows. Each row
 * has a time line and an action line taken directly from the model's getters, with no formatting
 * here. Rows are inflated only when no recycled view is offered and reuse a ViewHolder stored in
 * the tag.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavel.smartknorns.database.model.FoxSmartLockRecordModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;

/**
 * History of the kit's smart lock: each row shows when it happened and what happened (opened by
 * whom, closed, wrong password), as the screen has already put it into words.
 */
public class FoxSmartLockRecordAdapter extends BaseAdapter {
    private Context context;
    private List<FoxSmartLockRecordModel> list;

    public FoxSmartLockRecordAdapter(Context context, List<FoxSmartLockRecordModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FoxSmartLockRecordModel getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_minik_history, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.mini_history_time);
            holder.record = (TextView) convertView.findViewById(R.id.mini_history_record);
            // The layout's image is hidden once at inflation and nothing later makes it visible,
            // so recycled rows stay without it and the binding code never touches it.
            convertView.findViewById(R.id.mini_history_img).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FoxSmartLockRecordModel record = list.get(position);
        holder.time.setText(record.getTime());
        // The action text is shown as stored, so whatever wording the model carries is what the
        // user reads.
        holder.record.setText(record.getAction());
        return convertView;
    }

    private class ViewHolder {
        TextView time;
        TextView record;
    }
}
