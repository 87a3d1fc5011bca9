/*
 * Shows message rows built from string maps: title, content, the leading part of the time, a type
 * icon and a link text. Every call inflates a new row and tags it with a MessageCache that looks
 * up its child views, and the adapter's context must be an Activity.
 */
package com.brilavel.smartknorns.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brilavel.smartknorns.cache.MessageCache;
import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class MessageListAdapter extends ArrayAdapter<Map<String, String>> {

    private List<Map<String, String>> list;
    public MessageListAdapter(Context context,List<Map<String, String>> list) {
        super(context, 0, list);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Activity context = (Activity)getContext();

        try
        {
            Map<String,String> item = this.list.get(position);

            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.message_item, null);
            MessageCache cache = new MessageCache(convertView);
            convertView.setTag(cache);

            cache.getMsgtitle().setText(""+item.get("messagetitle"));
            cache.getMsgContent().setText(""+item.get("messagecontent"));
            String timestr = ""+item.get("msgtime");
            // Keeps only the text before the first space, so "A B" becomes "A", and a missing time
            // shows "null".
            cache.getMsgtime().setText((timestr.split(" "))[0]);

            ImageView msgicon = cache.getMsgicon();
            // Types "1" and "2" have their own icons; any other value, a missing one included,
            // gets the third.
            if((""+item.get("messagetype")).equals("1"))
            {
                msgicon.setImageResource(R.drawable.msg_icon1);
            }
            else if((""+item.get("messagetype")).equals("2"))
            {
                msgicon.setImageResource(R.drawable.msg_icon2);
            }
            else
            {
                msgicon.setImageResource(R.drawable.msg_icon3);
            }

            // Unlike the other fields, the link is not concatenated with "", so a missing value
            // passes null.
            cache.getWeburl().setText(item.get("weburl"));
        }
        catch(Exception ex)
        {
            // The exception is only printed. The row is still returned, possibly half filled, or
            // the passed convertView if inflation never happened.
            ex.printStackTrace();
        }
        return convertView;
    }
}
