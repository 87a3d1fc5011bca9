/*
 * Binds the lock main screen's views to fields of SmartLockMainActivity by layout id and wires
 * three of them to click handlers on the same activity. inject must run after the activity's
 * content view is set, because it looks the views up in that layout. reset clears the same nine
 * fields again.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class SmartLockMainActivity$$ViewInjector {
    /**
     * Each findRequiredView call fails with the quoted description if the id is missing, so the
     * layout must contain all nine views. The two tab buttons and the help icon also get listeners
     * that call showOpenDoorRecord, showAlarmRecord and usinghelp on the target. The target is
     * final so those listeners can reach it.
     */
    public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.smartdoorlock.SmartLockMainActivity target, Object source) {
        target.doorlock_radio_group = (RadioGroup) finder.findRequiredView(source, R.id.doorlock_radio_group, "field 'doorlock_radio_group'");
        // A single local is reused for each view that needs both a field and a listener. It is
        // cast for the field and kept as a plain View for setOnClickListener.
        View view;
        view = finder.findRequiredView(source, R.id.doorlock_radio_button1, "field 'doorlock_radio_button1' and method 'showOpenDoorRecord'");
        target.doorlock_radio_button1 = (RadioButton) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(
                            android.view.View v
                    ) {
                        target.showOpenDoorRecord();
                    }
                });
        view = finder.findRequiredView(source, R.id.doorlock_radio_button2, "field 'doorlock_radio_button2' and method 'showAlarmRecord'");
        target.doorlock_radio_button2 = (RadioButton) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(
                            android.view.View v
                    ) {
                        target.showAlarmRecord();
                    }
                });
        target.doorlock_record_pager = (ViewPager) finder.findRequiredView(source, R.id.doorlock_record_pager, "field 'doorlock_record_pager'");
        target.lock_message_puch = (RelativeLayout) finder.findRequiredView(source, R.id.lock_message_puch, "field 'lock_message_puch'");
        target.qwewq = (TextView) finder.findRequiredView(source, R.id.qwewq, "field 'qwewq'");
        target.electric_time_tv = (TextView) finder.findRequiredView(source, R.id.electric_time_tv, "field 'electric_time_tv'");
        target.electric_iv = (ImageView) finder.findRequiredView(source, R.id.electric_iv, "field 'electric_iv'");
        view = finder.findRequiredView(source, R.id.usinghelp_iv, "field 'usinghelp_iv' and method 'usinghelp'");
        target.usinghelp_iv = (ImageView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(
                            android.view.View v
                    ) {
                        target.usinghelp();
                    }
                });
    }

    /**
     * Nulls exactly the nine fields inject assigned, so the activity stops holding references to
     * views of a discarded layout.
     */
    public static void reset(com.brilavel.smartknorns.activity.smartdoorlock.SmartLockMainActivity target) {
        target.doorlock_radio_group = null;
        target.doorlock_radio_button1 = null;
        target.doorlock_radio_button2 = null;
        target.doorlock_record_pager = null;
        target.lock_message_puch = null;
        target.qwewq = null;
        target.electric_time_tv = null;
        target.electric_iv = null;
        target.usinghelp_iv = null;
    }
}
