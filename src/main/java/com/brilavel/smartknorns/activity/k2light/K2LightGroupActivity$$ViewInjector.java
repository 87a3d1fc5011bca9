/*
 * Binds the views of K2LightGroupActivity's layout to its fields and connects its clickable views
 * to the activity's handler methods; reset clears those fields again. inject looks up each id
 * through the Butter Knife finder, casts the result to the field's type and assigns it. For the
 * seven clickable views it also installs a listener that calls the matching activity method.
 * inject must run after the layout is set and before the activity reads any of these fields; the
 * activity calls ButterKnife.inject(this) right after setContentView.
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

/**
 * Holds the static inject and reset pair for K2LightGroupActivity; it writes the activity's
 * package-private view fields directly, so those fields cannot be made private.
 */
public class K2LightGroupActivity$$ViewInjector {
  /**
   * target is final so that the anonymous click listeners can capture it; source is whatever the
   * finder searches for the ids, here the activity itself.
   */
  public static void inject(ButterKnife.Finder finder, final K2LightGroupActivity target, Object source) {
    View view;
    // The description string names the field and the handler method so that the finder can report
    // which binding failed when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.k2_light_mode1_txt, "field 'k2_light_mode1_txt' and method 'doMode1'");
    target.k2_light_mode1_txt = (TextView) view;
    // Each listener ignores the clicked view p0 and only forwards the click to the activity's
    // method, so the handler takes no arguments.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doMode1();
        }
      });
    view = finder.findRequiredView(source, R.id.k2_light_mode2_txt, "field 'k2_light_mode2_txt' and method 'doMode2'");
    target.k2_light_mode2_txt = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doMode2();
        }
      });
    view = finder.findRequiredView(source, R.id.k2_light_mode3_txt, "field 'k2_light_mode3_txt' and method 'doMode3'");
    target.k2_light_mode3_txt = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doMode3();
        }
      });
    view = finder.findRequiredView(source, R.id.k2_light_mode4_txt, "field 'k2_light_mode4_txt' and method 'doMode4'");
    target.k2_light_mode4_txt = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doMode4();
        }
      });
    // The color picker is the app's own ColorPickerCircleView; the cast fails if the layout puts a
    // different view type under this id.
    target.k2_light_color_picker = (ColorPickerCircleView) finder.findRequiredView(source, R.id.k2_light_color_picker, "field 'k2_light_color_picker'");
    target.k2_light_small_icon = (ImageView) finder.findRequiredView(source, R.id.k2_light_small_icon, "field 'k2_light_small_icon'");
    // The switch button is wired to doSwitchOff, so tapping it while the group is open requests a
    // close.
    view = finder.findRequiredView(source, R.id.k2_light_switch_btn, "field 'k2_light_switch_btn' and method 'doSwitchOff'");
    target.k2_light_switch_btn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doSwitchOff();
        }
      });
    target.k2_light_color_value1 = (TextView) finder.findRequiredView(source, R.id.k2_light_color_value1, "field 'k2_light_color_value1'");
    target.k2_light_color_value2 = (TextView) finder.findRequiredView(source, R.id.k2_light_color_value2, "field 'k2_light_color_value2'");
    target.k2_light_seek_bar = (SeekBar) finder.findRequiredView(source, R.id.k2_light_seek_bar, "field 'k2_light_seek_bar'");
    target.k2_light_mode_text = (TextView) finder.findRequiredView(source, R.id.k2_light_mode_text, "field 'k2_light_mode_text'");
    target.k2_light_mode_layout = (RelativeLayout) finder.findRequiredView(source, R.id.k2_light_mode_layout, "field 'k2_light_mode_layout'");
    target.k2light_close_layout = (RelativeLayout) finder.findRequiredView(source, R.id.k2light_close_layout, "field 'k2light_close_layout'");
    // k2_light_open is the button shown on the closed layout and is wired to doSwitchOn.
    view = finder.findRequiredView(source, R.id.k2_light_open, "field 'k2_light_open' and method 'doSwitchOn'");
    target.k2_light_open = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doSwitchOn();
        }
      });
    target.k2_light_timer_text = (TextView) finder.findRequiredView(source, R.id.k2_light_timer_text, "field 'k2_light_timer_text'");
    target.k2_light_delay_text = (TextView) finder.findRequiredView(source, R.id.k2_light_delay_text, "field 'k2_light_delay_text'");
    // The back and right buttons of the closed-state header call doBack and doShowMenu, mirroring
    // the common header's buttons.
    view = finder.findRequiredView(source, R.id.k2_light_close_back, "field 'k2_light_close_back' and method 'doBack'");
    target.k2_light_close_back = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doBack();
        }
      });
    view = finder.findRequiredView(source, R.id.k2_light_close_right, "field 'k2_light_close_right' and method 'doShowMenu'");
    target.k2_light_close_right = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doShowMenu();
        }
      });
    target.k2_light_close_title = (TextView) finder.findRequiredView(source, R.id.k2_light_close_title, "field 'k2_light_close_title'");
    target.k2light_open_layout = (RelativeLayout) finder.findRequiredView(source, R.id.k2light_open_layout, "field 'k2light_open_layout'");
    target.k2_light_bottom = (LinearLayout) finder.findRequiredView(source, R.id.k2_light_bottom, "field 'k2_light_bottom'");
    target.k2_light_custom = (TextView) finder.findRequiredView(source, R.id.k2_light_custom, "field 'k2_light_custom'");
  }

  /**
   * Sets every field assigned by inject back to null, so the activity stops holding references to
   * these views; listeners already set on the views are not removed.
   */
  public static void reset(K2LightGroupActivity target) {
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
