/*
 * Binds a list of FoxSmartLockFingerprint models, held by reference, to rows inflated through
 * View.inflate. getView inflates only when no recycled row is offered and caches the name and time
 * views in a ViewHolder kept as the tag. On every call it copies the model's username and time
 * into them, so reused rows show the current fingerprint.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavel.smartknorns.database.model.FoxSmartLockFingerprint;
import com.brilavel.smartplugcronus.R;

import java.util.List;

/**
 * Fingerprints stored in the kit's smart lock: each row shows the name the user gave the
 * fingerprint and the time it was added.
 */
public class FoxSmartLockFingerprintAdapter extends BaseAdapter {
    private Context context;
    private List<FoxSmartLockFingerprint> list;

    public FoxSmartLockFingerprintAdapter(Context context, List<FoxSmartLockFingerprint> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FoxSmartLockFingerprint getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when a fingerprint is removed from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fingerprint_finger_item_layout, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.finger_tv);
            holder.time = (TextView) convertView.findViewById(R.id.finger_fingerprint_describe_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The model is read fresh on each call rather than kept in the holder, because one holder
        // serves different positions as rows scroll.
        FoxSmartLockFingerprint fingerprint = list.get(position);
        holder.name.setText(fingerprint.getUsername());
        holder.time.setText(fingerprint.getTime());
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView time;
    }
}
