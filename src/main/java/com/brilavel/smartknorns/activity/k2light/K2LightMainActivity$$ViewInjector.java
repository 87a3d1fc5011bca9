/*
 * Binds the bulb-control layout's views into the activity's package-private fields and connects
 * click and long-click handlers to the activity's public action methods. inject looks up each id
 * through the Finder on the given source, casts the view to the field's widget type, stores it on
 * the target and, for some views, installs a listener that forwards to a no-argument target
 * method. reset nulls the same fields afterwards. inject has to run after the activity's content
 * view is set, because every lookup is required.
 */
package com.brilavel.smartknorns.activity.k2light;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.k2light.view.ColorPickerCircleView;
import com.brilavel.smartplugcronus.R;

public class K2LightMainActivity$$ViewInjector {
    /**
     * The target's layout must already be in place, because every lookup goes through
     * findRequiredView, which fails with an error quoting the description string when the id is
     * absent. Twenty-two fields are bound, and ten of those views also get a listener.
     */
    public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.k2light.K2LightMainActivity target, Object source) {
        // One view variable is reused for every lookup; the listeners capture target, which is why
        // it is declared final.
        View view;
        view = finder.findRequiredView(source, R.id.k2_light_mode1_txt, "field \'k2_light_mode1_txt\' and method \'doMode1\'");
        // The cast assumes the layout declares a TextView under this id; a different widget type
        // fails here with a ClassCastException instead of at first use.
        target.k2_light_mode1_txt = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        // The clicked view v is not passed on; each mode label calls its own
                        // no-argument method on the activity.
                        target.doMode1();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.k2_light_mode2_txt, "field \'k2_light_mode2_txt\' and method \'doMode2\'");
        target.k2_light_mode2_txt = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.doMode2();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.k2_light_mode3_txt, "field \'k2_light_mode3_txt\' and method \'doMode3\'");
        target.k2_light_mode3_txt = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.doMode3();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.k2_light_mode4_txt, "field \'k2_light_mode4_txt\' and method \'doMode4\'");
        target.k2_light_mode4_txt = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.doMode4();
                    }
                }
        );
        // The colour picker gets no listener here; the activity attaches its select-colour
        // listener in its own setup.
        view = finder.findRequiredView(source, R.id.k2_light_color_picker, "field \'k2_light_color_picker\'");
        target.k2_light_color_picker = (ColorPickerCircleView) view;
        view = finder.findRequiredView(source, R.id.k2_light_small_icon, "field \'k2_light_small_icon\' and method \'setDemoMode\'");
        target.k2_light_small_icon = (ImageView) view;
        // Only a long press reaches setDemoMode, and its boolean result becomes the long-click
        // result; that method returns false, so the press is reported as not consumed.
        view.setOnLongClickListener(
                new android.view.View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(
                            android.view.View v
                    ) {
                        return target.setDemoMode();
                    }
                }
        );
        // This button is bound to doSwitchOff, while k2_light_open further down is bound to
        // doSwitchOn.
        view = finder.findRequiredView(source, R.id.k2_light_switch_btn, "field \'k2_light_switch_btn\' and method \'doSwitchOff\'");
        target.k2_light_switch_btn = (ImageButton) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.doSwitchOff();
                    }
                }
        );
        // From here several views are bound without a listener; the activity reads and writes
        // these labels and sets the seek bar's change listener itself.
        view = finder.findRequiredView(source, R.id.k2_light_color_value1, "field \'k2_light_color_value1\'");
        target.k2_light_color_value1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.k2_light_color_value2, "field \'k2_light_color_value2\'");
        target.k2_light_color_value2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.k2_light_seek_bar, "field \'k2_light_seek_bar\'");
        target.k2_light_seek_bar = (SeekBar) view;
        view = finder.findRequiredView(source, R.id.k2_light_mode_text, "field \'k2_light_mode_text\'");
        target.k2_light_mode_text = (TextView) view;
        view = finder.findRequiredView(source, R.id.k2_light_mode_layout, "field \'k2_light_mode_layout\'");
        target.k2_light_mode_layout = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.k2light_close_layout, "field \'k2light_close_layout\'");
        target.k2light_close_layout = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.k2_light_open, "field \'k2_light_open\' and method \'doSwitchOn\'");
        target.k2_light_open = (ImageButton) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.doSwitchOn();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.k2_light_timer_text, "field \'k2_light_timer_text\'");
        target.k2_light_timer_text = (TextView) view;
        view = finder.findRequiredView(source, R.id.k2_light_delay_text, "field \'k2_light_delay_text\'");
        target.k2_light_delay_text = (TextView) view;
        // Back and menu buttons of the closed-state layout forward to doBack and doShowMenu.
        view = finder.findRequiredView(source, R.id.k2_light_close_back, "field \'k2_light_close_back\' and method \'doBack\'");
        target.k2_light_close_back = (Button) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.doBack();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.k2_light_close_right, "field \'k2_light_close_right\' and method \'doShowMenu\'");
        target.k2_light_close_right = (Button) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.doShowMenu();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.k2_light_close_title, "field \'k2_light_close_title\'");
        target.k2_light_close_title = (TextView) view;
        view = finder.findRequiredView(source, R.id.k2light_open_layout, "field \'k2light_open_layout\'");
        target.k2light_open_layout = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.k2_light_bottom, "field \'k2_light_bottom\'");
        target.k2_light_bottom = (LinearLayout) view;
        // Only the click is connected here; the long press on this same view is added by the
        // activity.
        view = finder.findRequiredView(source, R.id.k2_light_custom, "field \'k2_light_custom\' and method \'doSaveCustom\'");
        target.k2_light_custom = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.doSaveCustom();
                    }
                }
        );
    }

    /**
     * Clears each field that inject assigned, in the same order. The listeners set on the views
     * are not touched; only the activity's references are dropped.
     */
    public static void reset(com.brilavel.smartknorns.activity.k2light.K2LightMainActivity target) {
        target.k2_light_mode1_txt = null;
        target.k2_light_mode2_txt = null;
        target.k2_light_mode3_txt = null;
        target.k2_light_mode4_txt = null;
        target.k2_light_color_picker = null;
        target.k2_light_small_icon = null;
        target.k2_light_switch_btn = null;
        target.k2_light_color_value1 = null;
        target.k2_light_color_value2 = null;
        target.k2_light_seek_bar = null;
        target.k2_light_mode_text = null;
        target.k2_light_mode_layout = null;
        target.k2light_close_layout = null;
        target.k2_light_open = null;
        target.k2_light_timer_text = null;
        target.k2_light_delay_text = null;
        target.k2_light_close_back = null;
        target.k2_light_close_right = null;
        target.k2_light_close_title = null;
        target.k2light_open_layout = null;
        target.k2_light_bottom = null;
        target.k2_light_custom = null;
    }
}
