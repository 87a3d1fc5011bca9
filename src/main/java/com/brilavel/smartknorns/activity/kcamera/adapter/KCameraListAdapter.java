/*
 * Supplies rows for a camera list. Each row map is rendered into a freshly inflated
 * kcamera_list_item, whose MsgCache holder gets a fixed blue alert icon and the map's
 * "msgAlertDay" text. It also loads images asynchronously and then finds the target ImageView
 * again by its URL tag inside the owning ListView.
 */
package com.brilavel.smartknorns.activity.kcamera.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class KCameraListAdapter extends ArrayAdapter<Map<String, String>> {

    private Map<String, String> commonMap;


    private AsyncImageLoader asyncImageLoader;
    private ListView listView;
    private List<Map<String, String>> list;


    /**
     * The context must be an Activity, because getView casts it to reach the layout inflater; the
     * superclass gets resource id 0 since getView builds every row itself.
     */
    public KCameraListAdapter(Context context, List<Map<String, String>> list, ListView listView) {

        super(context, 0, list);
        this.listView = listView;
        this.list = list;

        asyncImageLoader = new AsyncImageLoader();

    }


    public void setImgWithUrl(ImageView iv, String url) {

        // The URL tag is what lets the callback find a view again through listView.findViewWithTag
        // once loading finishes.
        iv.setTag(url);
        asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // The row may have been recycled, so look it up again by its tag
                ImageView iv = (ImageView) listView.findViewWithTag(imageUrl);

                // A null result means no view in the list carries this URL tag any more, so the
                // drawable is dropped.
                if (iv != null) {
                    iv.setImageDrawable(imageDrawable);
                }
            }
        });
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity context = (Activity) getContext();

        // Row data comes by position from the list given to the constructor; a missing
        // "msgAlertDay" key yields null from the map.
        commonMap = list.get(position);

        // A new row is inflated on every call, without attaching it to parent.
        View item = context.getLayoutInflater().inflate(R.layout.kcamera_list_item, null);

        MsgCache cache = new MsgCache(item);
        item.setTag(cache);

        cache.getMsgAlertIcon().setImageResource(R.drawable.msg_alert_blue_icon);
        cache.getMsgAlertDay().setText(commonMap.get("msgAlertDay"));


        return item;
    }
}
