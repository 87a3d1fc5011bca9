/*
 * Shows alert messages and group headers from string maps. A row with a "groupLable" value uses
 * the header layout and shows only that label, and any other row uses the alert layout with day,
 * hour and text. Each call inflates a new row tagged with a MsgCache, and the context must be an
 * Activity. setImgWithUrl loads an image by URL through AsyncImageLoader and puts it on whichever
 * view in the list still carries that URL.
 */
package com.brilavel.smartknorns.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilavel.smartknorns.cache.MsgCache;
import com.brilavel.smartknorns.commonutil.AsyncImageLoader;
import com.brilavel.smartplugcronus.R;

import java.util.List;
import java.util.Map;

public class MsgAdapter extends ArrayAdapter<Map<String, String>> {


    private List<Map<String, String>> list;
    private Map<String, String> commonMap;
    /**
     * The list searched by tag when an image arrives.
     */
    private ListView listView;
    private AsyncImageLoader asyncImageLoader;
    public MsgAdapter(Context context,List<Map<String, String>> list,ListView listView) {
        super(context, 0, list);
        this.listView = listView;
        this.list = list;
        asyncImageLoader = new AsyncImageLoader();
    }

    Drawable tempImage;

    public void setImgWithUrl(ImageView imageView, String headurl)
    {
        // The URL tag ties the view to this request; when the image arrives the view is found
        // again by tag, so if it now carries another URL or is gone, the image is dropped.
        imageView.setTag(headurl);

        asyncImageLoader.loadDrawable(headurl, new AsyncImageLoader.ImageCallback() {

            @Override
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
        Activity context = (Activity)getContext();
        Map<String, String> item = this.list.get(position);
        commonMap = item;
        View rowView = null;
        String groupLable = item.get("groupLable");
        LayoutInflater inflater = context.getLayoutInflater();

        // Only a null label selects the alert row; any non-null value, even an empty one, selects
        // the header layout.
        if(groupLable == null)
            rowView = inflater.inflate(R.layout.msg_list_item, null);
        else
            rowView = inflater.inflate(R.layout.msg_list_item_grouplabel, null);

        MsgCache cache = new MsgCache(rowView);
        rowView.setTag(cache);

        if (groupLable == null) {
            cache.getMsgAlertIcon().setImageResource(R.drawable.msg_alert_blue_icon);
            cache.getMsgAlertDay().setText(item.get("msgAlertDay"));
            cache.getMsgAlertHour().setText(item.get("msgAlertHour"));
            cache.getMsgAlertTxt().setText(item.get("msgAlertTxt"));
        }else{
            cache.getMsggrouplabel().setText(groupLable);
        }

        return rowView;
    }
}
