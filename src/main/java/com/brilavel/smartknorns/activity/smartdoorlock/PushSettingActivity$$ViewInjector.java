/*
 * Binds the push settings screen's views into the activity's fields by resource ID, and makes
 * three row layouts call activity methods on click; reset undoes the field binding.
 * findRequiredView fails with the given description text when an ID is not in the layout, so every
 * view listed here must exist in the inflated layout.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartplugcronus.R;

public class PushSettingActivity$$ViewInjector {
    /**
     * The activity calls ButterKnife.inject(this) in onCreate, so the views are looked up from
     * source and every field is set before initView touches the switches.
     */
    public static void inject(ButterKnife.Finder finder, final PushSettingActivity target, Object source) {

        target.open_door_push_en = (SwitchButton) finder.findRequiredView(source, R.id.open_door_push_en, "field 'open_door_push_en'");
        target.alarm_push_en = (SwitchButton) finder.findRequiredView(source, R.id.alarm_push_en, "field 'alarm_push_en'");
        target.push_time_tv = (TextView) finder.findRequiredView(source, R.id.push_time_tv, "field 'push_time_tv'");
        target.push_time_tv2 = (TextView) finder.findRequiredView(source, R.id.push_time_tv2, "field 'push_time_tv2'");

        // One local view is both stored in the field and given the click listener, so each row
        // reaches its handler; for example, a tap on this row calls setOpenDoorPushTime.
        View view = finder.findRequiredView(source, R.id.push_opendoor_record_layout, "field 'push_opendoor_record_layout' and method 'setOpenDoorPushTime'");
        target.push_opendoor_record_layout = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.setOpenDoorPushTime();
            }
        });

        view = finder.findRequiredView(source, R.id.alarm_push_record_layout, "field 'alarm_push_record_layout' and method 'setAlarmPushTime'");
        target.alarm_push_record_layout = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.setAlarmPushTime();
            }
        });

        view = finder.findRequiredView(source, R.id.wifi_connect_layout, "field 'wifi_connect_layout' and method 'setWiFiSeting'");
        target.wifi_connect_layout = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.setWiFiSeting();
            }
        });
    }

    /**
     * Sets all seven bound fields back to null; the click listeners set in inject stay attached to
     * the views.
     */
    public static void reset(PushSettingActivity target) {

        target.open_door_push_en = null;
        target.alarm_push_en = null;
        target.push_time_tv = null;
        target.push_time_tv2 = null;
        target.push_opendoor_record_layout = null;
        target.alarm_push_record_layout = null;
        target.wifi_connect_layout = null;
    }

}
