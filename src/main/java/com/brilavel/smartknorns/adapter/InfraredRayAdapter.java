/*
 * Shows one row per map in the list, with that map's "title" value as text and two buttons that
 * each open a themed dialog naming that title. Each getView call inflates a fresh row, and both
 * click handlers look the title up again by the captured position when they fire. The dialog text
 * is built from two sources: the message prefix comes from MainActivity.ma's resources and the
 * button label from the adapter's own context.
 */
package com.brilavel.smartknorns.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class InfraredRayAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Every map must hold a non-null "title" value, because getView and both dialogs call toString
     * on it.
     */
    private List<Map<String, Object>> map;
    private Context context;

    public InfraredRayAdapter(Context context, List<Map<String, Object>> map) {
        mInflater = LayoutInflater.from(context);
        this.map = map;
        this.context = context;
    }

    @Override
    public int getCount() {

        return map.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The row is inflated anew on each call and convertView is ignored, so no view state
        // carries over from an earlier row.
        convertView = mInflater.inflate(R.layout.device_list_item, null);
        TextView tv = (TextView) convertView.findViewById(com.base.R.id.title);
        Button delete = (Button) convertView.findViewById(R.id.button1);
        Button modification = (Button) convertView.findViewById(R.id.button2);
        tv.setText(map.get(position).get("title").toString());
        // The listener reads map.get(position) at click time, not at bind time, so if the list
        // changed in between, the dialog names whatever entry now sits at that index.
        delete.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Wrapping the context with the MaterialDesign style themes only this dialog. The
                // message prefix is read through MainActivity.ma, so that static must be set
                // before the button is pressed.
                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MaterialDesign))
                        .setTitle("message")
                        .setMessage(MainActivity.ma.getResources().getString(R.string.detemine_1459) + map.get(position).get("title").toString())
                        .setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                ).show();
            }
        });
        // Same dialog pattern as the delete button, with a different prefix string before the
        // title.
        modification.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MaterialDesign))
                        .setTitle("message")
                        .setMessage(MainActivity.ma.getResources().getString(R.string.cancle_1460) + map.get(position).get("title").toString())
                        .setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).show();
            }
        });
        return convertView;
    }

}
