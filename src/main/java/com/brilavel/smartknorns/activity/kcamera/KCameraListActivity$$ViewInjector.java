/*
 * Generated view binding for the camera list screen. `inject` looks up each required view in
 * `source` and stores it on the activity's fields. For four of the buttons it also installs a
 * click listener that forwards to one activity method. `reset` clears the same six fields.
 * `inject` must run after the layout is set, or the required lookups cannot find their ids.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

/**
 * Holds only static helpers. The activity's view fields are package-visible so this class can
 * assign them directly.
 */
public class KCameraListActivity$$ViewInjector {
  /**
   * `finder` abstracts where views are looked up, and `source` is the object searched. The quoted
   * description strings are passed with each lookup so a missing id can be reported against the
   * field and method it serves.
   */
  public static void inject(ButterKnife.Finder finder, final KCameraListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn' and method 'ClickRight'");
    target.commonheaderrightbtn = (Button) view;
    // Each anonymous listener captures the final `target` and calls its handler with no arguments,
    // ignoring the clicked view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.ClickRight();
        }
      });
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'ClickLeft'");
    target.commonheaderleftbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.ClickLeft();
        }
      });
    // The list view gets no listener; it is only stored.
    view = finder.findRequiredView(source, R.id.cameralistview, "field 'cameralistview'");
    target.cameralistview = (ListView) view;
    view = finder.findRequiredView(source, R.id.logincamera, "field 'logincamera' and method 'loginCamera'");
    target.logincamera = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.loginCamera();
        }
      });
    view = finder.findRequiredView(source, R.id.findbtn, "field 'findbtn' and method 'doFind'");
    target.findbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.doFind();
        }
      });
    view = finder.findRequiredView(source, R.id.configbtn, "field 'configbtn' and method 'showConfig'");
    target.configbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.showConfig();
        }
      });
  }

  /**
   * Nulls every field set by `inject` so the activity no longer holds the views after unbinding.
   */
  public static void reset(KCameraListActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.cameralistview = null;
    target.logincamera = null;
    target.findbtn = null;
    target.configbtn = null;
  }
}
