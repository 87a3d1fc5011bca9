/*
 * Binds the eight views of the wall-switch screen to fields of FoxWallSwitchActivity and attaches
 * click handlers, in the static inject/reset shape that ButterKnife calls. inject looks up each
 * required view by id in source, casts it to the field's type and stores it on target. Seven of
 * the views also get a listener that calls one no-argument method on that same target. reset nulls
 * all eight fields again, so the activity stops holding the views.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class FoxWallSwitchActivity$$ViewInjector {
  /**
   * The description string passed with each id names the field and method, and findRequiredView
   * uses it when reporting a missing view. Each anonymous listener captures target, so a click
   * always calls back into the activity that was injected.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.FoxWallSwitchActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fox_wall_switch_single, "field 'fox_wall_switch_single' and method 'switchSinleButton'");
    // The cast has to match the view type in the layout, otherwise inject fails with a
    // ClassCastException before any click can be wired.
    target.fox_wall_switch_single = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.switchSinleButton();
        }
      }
    );
    // The id fox_wall_switch_top is stored in the field fox_wall_switch_up, so the id and field
    // names differ for this view.
    view = finder.findRequiredView(source, R.id.fox_wall_switch_top, "field 'fox_wall_switch_up' and method 'switchTopButton'");
    target.fox_wall_switch_up = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.switchTopButton();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.fox_wall_switch_bottom, "field 'fox_wall_switch_bottom' and method 'switchButtomButton'");
    target.fox_wall_switch_bottom = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.switchButtomButton();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.fox_wall_switch_left, "field 'fox_wall_switch_left' and method 'switchLeftButton'");
    target.fox_wall_switch_left = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.switchLeftButton();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.fox_wall_switch_right, "field 'fox_wall_switch_right' and method 'switchRightButton'");
    target.fox_wall_switch_right = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.switchRightButton();
        }
      }
    );
    // The control layout is the only binding without a click listener. The activity only shows or
    // hides it.
    view = finder.findRequiredView(source, R.id.fox_wall_control_layout, "field 'fox_wall_control_layout'");
    target.fox_wall_control_layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.fox_wall_all_open, "field 'fox_wall_all_open' and method 'openAllButtons'");
    target.fox_wall_all_open = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openAllButtons();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.fox_wall_all_close, "field 'fox_wall_all_close' and method 'closeAllButtons'");
    target.fox_wall_all_close = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.closeAllButtons();
        }
      }
    );
  }

  /**
   * Clears the same eight fields inject set. Listeners stay attached to the views, since only the
   * references are dropped.
   */
  public static void reset(com.brilavel.smartknorns.activity.kit.FoxWallSwitchActivity target) {
    target.fox_wall_switch_single = null;
    target.fox_wall_switch_up = null;
    target.fox_wall_switch_bottom = null;
    target.fox_wall_switch_left = null;
    target.fox_wall_switch_right = null;
    target.fox_wall_control_layout = null;
    target.fox_wall_all_open = null;
    target.fox_wall_all_close = null;
  }
}
