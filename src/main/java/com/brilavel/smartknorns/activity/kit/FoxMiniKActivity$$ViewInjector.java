/*
 * Generated ButterKnife binder for FoxMiniKActivity that looks up ten views in a source, stores
 * them in the activity's fields and wires four of them to click handlers. inject runs once the
 * layout exists, and reset clears the same fields afterwards. The activity's fields must be
 * visible to this class in the same package, because it assigns them directly rather than through
 * setters.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class FoxMiniKActivity$$ViewInjector {
    /**
     * Each lookup goes through the Finder, which raises an error naming the quoted field and
     * method if the id is absent. The result is then cast to the field's declared type, so a
     * layout whose view has a different class fails here with a ClassCastException. target is
     * final so the anonymous listeners can capture it and call back into the activity.
     */
    public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.FoxMiniKActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.kit_mini_switch_btn, "field 'kit_mini_switch_btn' and method 'doSwitchTask'");
        target.kit_mini_switch_btn = (ImageButton) view;
        // The four clickable views each get a listener that ignores the clicked view and forwards
        // straight to the matching handler on the target.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.doSwitchTask();
                    }
                });
        view = finder.findRequiredView(source, R.id.plug_timing_setting, "field 'plug_timing_setting' and method 'doTimerTask'");
        target.plug_timing_setting = (RelativeLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.doTimerTask();
                    }
                });
        view = finder.findRequiredView(source, R.id.plug_delay_setting, "field 'plug_delay_setting' and method 'doDelayask'");
        target.plug_delay_setting = (RelativeLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.doDelayask();
                    }
                });
        view = finder.findRequiredView(source, R.id.plug_charge_pro, "field 'plug_charge_pro' and method 'doProtectTask'");
        target.plug_charge_pro = (RelativeLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.doProtectTask();
                    }
                });
        // The three icons and three labels are bound only; they have no listeners and are
        // refreshed from the activity's own code.
        view = finder.findRequiredView(source, R.id.img_timer_set, "field 'img_timer_set'");
        target.img_timer_set = (ImageView) view;
        view = finder.findRequiredView(source, R.id.img_delay_set, "field 'img_delay_set'");
        target.img_delay_set = (ImageView) view;
        view = finder.findRequiredView(source, R.id.img_protect_set, "field 'img_protect_set'");
        target.img_protect_set = (ImageView) view;
        view = finder.findRequiredView(source, R.id.txt_timer_set, "field 'txt_timer_set'");
        target.txt_timer_set = (TextView) view;
        view = finder.findRequiredView(source, R.id.txt_delay_set, "field 'txt_delay_set'");
        target.txt_delay_set = (TextView) view;
        view = finder.findRequiredView(source, R.id.txt_protect_set, "field 'txt_protect_set'");
        target.txt_protect_set = (TextView) view;
    }

    /**
     * Nulls the same ten fields that inject filled. Listeners already set on the views are not
     * removed here.
     */
    public static void reset(com.brilavel.smartknorns.activity.kit.FoxMiniKActivity target) {
        target.kit_mini_switch_btn = null;
        target.plug_timing_setting = null;
        target.plug_delay_setting = null;
        target.plug_charge_pro = null;
        target.img_timer_set = null;
        target.img_delay_set = null;
        target.img_protect_set = null;
        target.txt_timer_set = null;
        target.txt_delay_set = null;
        target.txt_protect_set = null;
    }
}
