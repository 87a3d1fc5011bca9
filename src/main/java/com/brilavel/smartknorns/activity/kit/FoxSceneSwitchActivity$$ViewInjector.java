/*
 * Binds the three scene buttons of FoxSceneSwitchActivity. inject looks up each view by id through
 * the ButterKnife finder, stores it in the activity's matching field and sends its click to one
 * scene method: top to switchSceneHome, left to switchSceneOut and right to switchSceneRest. reset
 * sets those three fields back to null.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class FoxSceneSwitchActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final FoxSceneSwitchActivity target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is absent from source, so
        // the layout must contain all three buttons before inject runs.
        view = finder.findRequiredView(source, R.id.fox_scene_switch_top_btn, "field 'fox_scene_switch_top_btn' and method 'switchSceneHome'");
        target.fox_scene_switch_top_btn = (ImageButton) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View p0) {
                    target.switchSceneHome();
                }
            }
        );
        view = finder.findRequiredView(source, R.id.fox_scene_switch_left_btn, "field 'fox_scene_switch_left_btn' and method 'switchSceneOut'");
        target.fox_scene_switch_left_btn = (ImageButton) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View p0) {
                    target.switchSceneOut();
                }
            }
        );
        view = finder.findRequiredView(source, R.id.fox_scene_switch_right_btn, "field 'fox_scene_switch_right_btn' and method 'switchSceneRest'");
        target.fox_scene_switch_right_btn = (ImageButton) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View p0) {
                    target.switchSceneRest();
                }
            }
        );
    }

    /**
     * Only the activity's references are cleared; the click listeners set in inject stay attached
     * to the views themselves.
     */
    public static void reset(FoxSceneSwitchActivity target) {
        target.fox_scene_switch_top_btn = null;
        target.fox_scene_switch_left_btn = null;
        target.fox_scene_switch_right_btn = null;
    }
}
