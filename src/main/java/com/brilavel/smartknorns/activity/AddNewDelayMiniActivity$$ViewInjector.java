/*
 * Copies the activity's layout views into its package-private fields and wires four tappable views
 * to activity methods, in the form ButterKnife uses for the ButterKnife.inject(this) call the
 * activity makes in onCreate. inject looks up each id in source through the Finder and casts it to
 * the field's type. reset clears the same thirteen fields again.
 */
package com.brilavel.smartknorns.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartplugcronus.R;

public class AddNewDelayMiniActivity$$ViewInjector {
    /**
     * findRequiredView fails when an id is missing from source, and the quoted text names the
     * field and method in that error, so every id here must exist in the inflated layout. The
     * casts mean a view of another type fails with a ClassCastException.
     */
    public static void inject(final ButterKnife.Finder finder, final  com.brilavel.smartknorns.activity.AddNewDelayMiniActivity target, Object source) {
        // Holds the looked-up view for the four entries that need both a field assignment and a
        // click listener.
        View view;


        target.delay_mini_opentxt = (TextView) finder.findRequiredView(source, R.id.delay_mini_opentxt, "field 'delay_mini_opentxt'");
        target.delay_mini_closetxt = (TextView) finder.findRequiredView(source, R.id.delay_mini_closetxt, "field 'delay_mini_closetxt'");
        target.delay_mini_after_opentxt = (TextView) finder.findRequiredView(source, R.id.delay_mini_after_opentxt, "field 'delay_mini_after_opentxt'");
        target.delay_mini_after_closetxt = (TextView) finder.findRequiredView(source, R.id.delay_mini_after_closetxt, "field 'delay_mini_after_closetxt'");
        view = finder.findRequiredView(source, R.id.mini_delay_change, "field 'mini_delay_change' and method 'replaceSetting'");
        target.mini_delay_change = (ImageView) view;
        // A tap on the swap icon forwards to replaceSetting, which moves the open and close stages
        // between the two rows.
        view.setOnClickListener( new View.OnClickListener(){

           @Override
           public void onClick(android.view.View v) {

               target.replaceSetting();
           }
        });
        view = finder.findRequiredView(source, R.id.delay_open_layout, "field 'delay_open_layout' and method 'setDelayOpenTime'");
        target.delay_open_layout = (RelativeLayout) view;
        // Tapping the top row opens the time picker for that row.
        view.setOnClickListener( new View.OnClickListener(){

           @Override
           public void onClick(android.view.View v) {

               target.setDelayOpenTime();
           }
        });
        view = finder.findRequiredView(source, R.id.delay_close_layout, "field 'delay_close_layout' and method 'setDelayCloseTime'");
        target.delay_close_layout = (RelativeLayout) view;
        // Tapping the lower row opens the time picker for that row.
        view.setOnClickListener( new View.OnClickListener(){

           @Override
           public void onClick(android.view.View v) {

               target.setDelayCloseTime();
           }
        });
        target.delay_open_time = (TextView) finder.findRequiredView(source, R.id.delay_open_time, "field 'delay_open_time'");
        target.delay_close_time = (TextView) finder.findRequiredView(source, R.id.delay_close_time, "field 'delay_close_time'");
        target.open_timer_switch = (SwitchButton) finder.findRequiredView(source, R.id.open_timer_switch, "field 'open_timer_switch'");
        target.close_timer_switch = (SwitchButton) finder.findRequiredView(source, R.id.close_timer_switch, "field 'close_timer_switch'");
        view = finder.findRequiredView(source, R.id.mini_layout, "field 'mini_layout' and method 'setRepeat'");
        target.mini_layout = (RelativeLayout) view;
        // Tapping the repeat row starts the repeat-selection screen.
        view.setOnClickListener( new View.OnClickListener(){

           @Override
           public void onClick(android.view.View v) {

               target.setRepeat();
           }
        });
        target.delay_repeat = (TextView) finder.findRequiredView(source, R.id.delay_repeat, "field 'delay_repeat'");
    }

    /**
     * Nulls the same thirteen fields that inject sets, so the activity stops referencing the
     * views; the click listeners attached in inject stay on the views themselves.
     */
    public static void reset( com.brilavel.smartknorns.activity.AddNewDelayMiniActivity target ) {


        target.delay_mini_opentxt = null;
        target.delay_mini_closetxt = null;
        target.delay_mini_after_opentxt = null;
        target.delay_mini_after_closetxt = null;
        target.mini_delay_change = null;
        target.delay_open_layout = null;
        target.delay_close_layout = null;
        target.delay_open_time = null;
        target.delay_close_time = null;
        target.open_timer_switch = null;
        target.close_timer_switch = null;
        target.mini_layout = null;
        target.delay_repeat = null;
    }
}
