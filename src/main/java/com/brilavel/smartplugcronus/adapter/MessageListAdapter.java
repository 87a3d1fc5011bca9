/*
 * Fills message rows from string maps with a title, content, date, type icon and web link. Each
 * row's views are held in a MessageCache stored as the row's tag. Any exception while filling a
 * row is printed, and the partly filled row is returned.
 */
package com.brilavel.smartplugcronus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.cache.MessageCache;

import java.util.List;
import java.util.Map;

public class MessageListAdapter extends ArrayAdapter<Map<String, String>> {
    private List<Map<String, String>> list;

    public MessageListAdapter(Context context, List<Map<String, String>> list) {
        super(context, 0, list);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity; this cast sits outside the try, so a ClassCastException
        // reaches the caller.
        Activity activity = (Activity) getContext();

        View rowView = convertView;
        try {
            Map<String, String> commonMap = list.get(position);

            // A new row is inflated on each call, replacing any convertView.
            rowView = activity.getLayoutInflater().inflate(R.layout.message_item, null);
            MessageCache cache = new MessageCache(rowView);
            rowView.setTag(cache);


            TextView msgtitle = cache.getMsgtitle();
            // String.valueOf turns a missing key into the text "null".
            msgtitle.setText(new StringBuilder(String.valueOf(commonMap
                    .get("messagetitle"))).toString());

            TextView msgcontent = cache.getMsgContent();
            msgcontent.setText(new StringBuilder(String.valueOf(commonMap
                    .get("messagecontent"))).toString());
            TextView msgtime = cache.getMsgtime();
            // Only the text before the first space is kept, e.g. "a b" shows "a".
            msgtime.setText(new StringBuilder(String.valueOf(commonMap
                    .get("msgtime"))).toString()
                    .split(" ")[0]);

            ImageView msgicon = cache.getMsgicon();

            // Types "1" and "2" get their own icons; every other value, a missing one included,
            // gets the third.
            if (new StringBuilder(String.valueOf(commonMap
                    .get("messagetype"))).toString()
                    .equals("1")) {
                msgicon.setImageResource(R.drawable.msg_icon1);
            } else if (new StringBuilder(String.valueOf(commonMap
                    .get("messagetype"))).toString()
                    .equals("2")) {
                msgicon.setImageResource(R.drawable.msg_icon2);
            } else {
                msgicon.setImageResource(R.drawable.msg_icon3);
            }
            TextView weburl = cache.getWeburl();
            weburl.setText(commonMap.get("weburl"));
        } catch (Exception e) {
            e.printStackTrace();

        }
        // If inflation threw, this is still the incoming convertView.
        return rowView;
    }
}
