/*
 * Wraps one inflated view and hands out five of its child widgets: title, time, content and
 * web-url text views, plus an icon image. Each getter runs findViewById on its first call and
 * keeps the reference, so later calls skip the view-tree search.
 */
package com.brilavel.smartknorns.cache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

public class MessageCache {
    private View baseView;
    private TextView msgtitle;
    private TextView msgtime;
    private TextView msgcontent;
    private TextView weburl;
    private ImageView msgicon;
    /**
     * The view given here must contain every id the getters look up. A missing id yields null,
     * which is not stored, so the search repeats on each later call.
     */
    public MessageCache(View baseView) {
        this.baseView = baseView;
    }
    public TextView getMsgtitle() {
        if(msgtitle == null){
            msgtitle = (TextView) baseView.findViewById(R.id.msgtitle);
        }
        return msgtitle;
    }
    public TextView getMsgtime() {
        if(msgtime == null){
            msgtime = (TextView) baseView.findViewById(R.id.msgtime);
        }
        return msgtime;
    }

    public TextView getMsgContent() {
        if(msgcontent == null){
            msgcontent = (TextView) baseView.findViewById(R.id.msgcontent);
        }
        return msgcontent;
    }
    public TextView getWeburl() {
        if(weburl == null){
            weburl = (TextView) baseView.findViewById(R.id.weburl);
        }
        return weburl;
    }
    public ImageView getMsgicon(){
        if(msgicon == null){
            msgicon = (ImageView)baseView.findViewById(R.id.msgicon);
        }
        return msgicon;
    }
}
