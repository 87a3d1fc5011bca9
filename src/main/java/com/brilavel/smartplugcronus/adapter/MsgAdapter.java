/*
 * Shows alert messages mixed with group label rows. An entry with a groupLable value becomes a
 * label row; any other entry becomes a message row with day, hour and text. setImgWithUrl loads a
 * picture asynchronously and places it only on a view in the list still tagged with that URL.
 */
package com.brilavel.smartplugcronus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.cache.MsgCache;
import com.brilavel.smartplugcronus.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

public class MsgAdapter extends ArrayAdapter<Map<String, String>> {
    Drawable tempImage;
    private List<Map<String, String>> list;
    /**
     * Holds the map of the row drawn last; each getView call overwrites it.
     */
    private Map<String, String> commonMap;
    private AsyncImageLoader asyncImageLoader;
    private ListView listView;

    public MsgAdapter(Context context, List<Map<String, String>> list, ListView listView) {
        super(context, 0, list);
        this.listView = listView;
        this.list = list;
        asyncImageLoader = new AsyncImageLoader();
    }

    public void setImgWithUrl(ImageView iv, String url) {
        // The tag marks the target view. If that row was rebound to another URL before loading
        // ends, findViewWithTag misses it and the image is dropped.
        iv.setTag(url);
        asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) listView
                        .findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, since its layout inflater is used.
        Activity activity = (Activity) getContext();


        commonMap = list.get(position);
        String groupLabel = commonMap.get("groupLable");
        LayoutInflater inflater = activity.getLayoutInflater();
        // The key spelled groupLable picks the layout; a null value means an ordinary message row.
        View rowView = groupLabel == null ? inflater.inflate(R.layout.msg_list_item, null) : inflater.inflate(R.layout.msg_list_item_grouplabel, null);
        MsgCache cache = new MsgCache(rowView);
        rowView.setTag(cache);
        if (groupLabel == null) {
            ImageView msgAlertIcon = cache.getMsgAlertIcon();
            // Every message row gets the same blue alert icon.
            msgAlertIcon.setImageResource(R.drawable.msg_alert_blue_icon);

            TextView msgAlertDay = cache.getMsgAlertDay();

            msgAlertDay.setText(commonMap.get("msgAlertDay"));
            TextView msgAlertHour = cache.getMsgAlertHour();

            msgAlertHour.setText(commonMap.get("msgAlertHour"));
            TextView msgAlertTxt = cache.getMsgAlertTxt();

            msgAlertTxt.setText(commonMap.get("msgAlertTxt"));
        } else {
            TextView msggrouplabel = cache.getMsggrouplabel();
            msggrouplabel.setText(groupLabel);
        }
        return rowView;
    }
}
