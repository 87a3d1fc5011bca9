/*
 * Caches the widgets of one timer view: id texts, on and off times with their labels and real-time
 * fields, repeat-day texts, an enable switch, an image and the outer layout. Each getter runs
 * findViewById on its first call and stores the result in its field, so later calls skip the
 * search. All lookups go through the single view given to the constructor, so one instance serves
 * one inflated view.
 */
package com.brilavel.smartknorns.cache;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.component.SwitchButton;

public class TimerCache {
    private TextView id,timerid,openText, onTime,offTime, closeText, repeat_date,repeat_date_index,openen,closeen;
    private SwitchButton timeset_en;
    private ImageView timer_img;
    private TextView open_realtime,close_realtime;
    private LinearLayout timer_main_layout;
    /**
     * Every getter searches this root. It is set once in the constructor and has no setter, so
     * cached children always come from it.
     */
    private View baseView;

    public TimerCache(View baseView) {
        this.baseView = baseView;
    }

    /**
     * Looks up the layout id close_time rather than an id named offTime, so the off time and the
     * close-time widget are the same view.
     */
    public TextView getOffTime() {
        if (offTime == null) {
            offTime = (TextView) baseView.findViewById(R.id.close_time);
        }
        return offTime;
    }

    public TextView getOpen_realtime() {
        if (open_realtime == null) {
            open_realtime = (TextView) baseView.findViewById(R.id.open_realtime);
        }
        return open_realtime;
    }

    public TextView getClose_realtime() {
        if (close_realtime == null) {
            close_realtime = (TextView) baseView.findViewById(R.id.close_realtime);
        }
        return close_realtime;
    }

    public TextView getOpenen() {
        if (openen == null) {
            openen = (TextView) baseView.findViewById(R.id.openen);
        }
        return openen;
    }

    public TextView getCloseen() {
        if (closeen == null) {
            closeen = (TextView) baseView.findViewById(R.id.closeen);
        }
        return closeen;
    }

    public TextView getOpenText() {
        if (openText == null) {
            openText = (TextView) baseView.findViewById(R.id.opentext);
        }
        return openText;
    }

    /**
     * Reads the open_time id, which pairs with getOffTime's close_time.
     */
    public TextView getOnTime() {
        if (onTime == null) {
            onTime = (TextView) baseView.findViewById(R.id.open_time);
        }
        return onTime;
    }

    public TextView getRepeat_date() {
        if (repeat_date == null) {
            repeat_date = (TextView) baseView.findViewById(R.id.repeat_date);
        }
        return repeat_date;
    }

    public TextView getRepeat_date_index() {
        if (repeat_date_index == null) {
            repeat_date_index = (TextView) baseView.findViewById(R.id.repeat_date_index);
        }
        return repeat_date_index;
    }

    public TextView getCloseText() {
        if (closeText == null) {
            closeText = (TextView) baseView.findViewById(R.id.closetext);
        }
        return closeText;
    }


    public TextView getId(){
        if(id == null){
            id = (TextView) baseView.findViewById(R.id.id);
        }
        return id;
    }

    public TextView getTimerid(){
        if(timerid == null){
            timerid = (TextView) baseView.findViewById(R.id.timerid);
        }
        return timerid;
    }

    /**
     * Resolves the timerlist_en id and casts the result to the project's SwitchButton. The layout
     * must declare that class under this id, or the cast fails.
     */
    public SwitchButton getTimeset_en() {
        if (timeset_en == null) {
            timeset_en = (SwitchButton) baseView.findViewById(R.id.timerlist_en);
        }
        return timeset_en;
    }

    public ImageView getTimer_img(){
        if(timer_img == null){
            timer_img = (ImageView) baseView.findViewById(R.id.timer_img);
        }
        return timer_img;
    }

    /**
     * A null result, as when the view has no timer_main_layout, is not stored, so each later call
     * searches again.
     */
    public LinearLayout getTimer_main_layout() {
        if(timer_main_layout == null){
            timer_main_layout = (LinearLayout) baseView.findViewById(R.id.timer_main_layout);
        }
        return timer_main_layout;
    }
}
