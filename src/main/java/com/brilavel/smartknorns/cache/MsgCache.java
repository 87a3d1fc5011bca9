/*
 * Lazily resolves and caches five child widgets of one view: alert text, day and hour text views,
 * a group label and an alert icon button. The first call to each getter searches the view tree,
 * and later calls return the stored field.
 */
package com.brilavel.smartknorns.cache;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

public class MsgCache {
    private View baseView;
    private TextView msgalerttxt,msgalertday,msgalerthour;
    private TextView msggrouplabel;
    private ImageButton msgalerticon;
    public MsgCache(View mainView) {
        this.baseView = mainView;
    }
    public TextView getMsgAlertTxt() {
        if(msgalerttxt == null){
            msgalerttxt = (TextView) baseView.findViewById(R.id.msgalerttxt);
        }
        return msgalerttxt;
    }
    public TextView getMsgAlertDay() {
        if(msgalertday == null){
            msgalertday = (TextView) baseView.findViewById(R.id.msgalertday);
        }
        return msgalertday;
    }
    public TextView getMsgAlertHour() {
        if(msgalerthour == null){
            msgalerthour = (TextView) baseView.findViewById(R.id.msgalerthour);
        }
        return msgalerthour;
    }
    public ImageButton getMsgAlertIcon() {
        if(msgalerticon == null){
            // The view under msgalerticon must be an ImageButton; any other widget type makes this
            // cast throw ClassCastException on the first call.
            msgalerticon = (ImageButton) baseView.findViewById(R.id.msgalerticon);
        }
        return msgalerticon;
    }
    public TextView getMsggrouplabel() {
        if(msggrouplabel == null){
            msggrouplabel = (TextView) baseView.findViewById(R.id.msggrouplabel);
        }
        return msggrouplabel;
    }
}
