/*
 * Binds a list of device rows, each a map with plcMac, deviceMac, title and img entries, into
 * recycled simple_list_item views that show name, device MAC and icon. Views are reused through a
 * ViewHolder kept as the view tag, so each bind resets the visibilities it touches. When isBig2_0
 * is true, every row also shows a tappable status label that opens a RenameDialog with the row's
 * name and both MAC values; otherwise that label is hidden.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlcDevicesAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so rows the caller adds or removes show up in getCount.
     */
    private ArrayList<HashMap<String, Object>> map;
    private LayoutInflater mInflater;
    /**
     * Fixed at construction; it decides for every row whether the rename label is shown and wired.
     */
    private boolean isBig2_0;
    private  Context context;
    public PlcDevicesAdapter(Context context, ArrayList<HashMap<String, Object>> map, boolean isBig2_0) {
        this.mInflater = LayoutInflater.from(context);
        this.map = map;
        this.context=context;
        this.isBig2_0=isBig2_0;
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated once and
        // its child lookups are cached in a holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.simple_list_item, null);
            holder.title = (TextView) convertView
                    .findViewById(com.base.R.id.title);
            holder.detail = (TextView) convertView
                    .findViewById(R.id.detail);
            holder.scene_do_status = (TextView) convertView
                    .findViewById(R.id.scene_do_status);
            holder.scene_img = (ImageView) convertView.findViewById(R.id.img);
            holder.linkage_check_img = (ImageView) convertView.findViewById(R.id.linkage_check_img);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Concatenating with an empty string turns a missing entry into the text null instead of
        // throwing.
        String plcMac=map.get(position).get("plcMac") + "";
        String deviceMac=map.get(position).get("deviceMac") + "";
        final String deviceName=map.get(position).get("title") + "";
        // Set on every call because a recycled view may still carry state from another row.
        holder.linkage_check_img.setVisibility(View.GONE);
        holder.detail.setVisibility(View.VISIBLE);
        // img must hold a drawable resource id in decimal form; anything else makes parseInt throw
        // NumberFormatException.
        holder.scene_img.setBackgroundResource(Integer.parseInt(map.get(position).get("img")+""));
        holder.title.setText(deviceName);
        holder.detail.setText(deviceMac);
        if(isBig2_0){
            holder.scene_do_status.setVisibility(View.VISIBLE);
            Drawable drawable= context.getResources().getDrawable(R.drawable.plc_update_title);
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.scene_do_status.setCompoundDrawables(null, drawable, null, null);
            // A new listener replaces the previous one on each bind, so a recycled label always
            // acts on the current row's values.
            holder.scene_do_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The dialog gets the name under name, the PLC MAC under title and the fixed
                    // type plc_updateDeviceTitle.
                    bundle.putString("name",deviceName);
                    bundle.putString("title",plcMac);
                    bundle.putString("deviceMac",deviceMac);
                    bundle.putString("type","plc_updateDeviceTitle");
                    RenameDialog renameDialog = new RenameDialog(context);
                    renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    renameDialog.setBundle(bundle);
                    renameDialog.show();
                }
            });
        }else {
            holder.scene_do_status.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView title;
        private ImageView scene_img;
        private TextView detail;
        private TextView scene_do_status;
        private ImageView linkage_check_img;

    }
}
