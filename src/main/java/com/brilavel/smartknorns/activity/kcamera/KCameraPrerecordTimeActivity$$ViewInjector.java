/*
 * Binds the record-time settings screen's views to the activity's fields and wires its two switch
 * buttons. inject finds each view by id, casts it to the field's type, and for the default and
 * custom switches also sets click listeners that call back into the activity's clickDefabtn and
 * clickSecbtn. reset nulls every field that inject filled, so it must come after inject for the
 * same target.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.VerticalScrollViewWithListener;
import com.brilavel.smartplugcronus.R;

public class KCameraPrerecordTimeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KCameraPrerecordTimeActivity target, Object source) {
    View view;
    target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheaderleftbtn = (Button) finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn'");
    target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.rl1 = (RelativeLayout) finder.findRequiredView(source, R.id.rl1, "field 'rl1'");
    // line1 and container are looked up with ids from two other modules' R classes, so those
    // layouts must contribute these ids to the inflated screen.
    target.line1 = finder.findRequiredView(source, com.base.R.id.line1, "field 'line1'");
    target.container = (LinearLayout) finder.findRequiredView(source, xm.com.xmuilibrary.R.id.container, "field 'container'");
    target.scrollview = (VerticalScrollViewWithListener) finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    // The description text names both the field and the click method, and it is what the finder
    // reports when the view is absent.
    view = finder.findRequiredView(source, R.id.defabtn, "field 'defbtn' and method 'clickDefabtn'");
    target.defbtn = (ImageButton) view;
    // The listener captures the final target, so each click runs the activity's clickDefabtn on
    // that same instance.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
          target.clickDefabtn();
        }
      });
    target.sectv = (TextView) finder.findRequiredView(source, R.id.sectv, "field 'sectv'");
    view = finder.findRequiredView(source, R.id.secbtn, "field 'secbtn' and method 'clickSecbtn'");
    target.secbtn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
          target.clickSecbtn();
        }
      });
    target.defatv = (TextView) finder.findRequiredView(source, R.id.defatv, "field 'defatv'");
  }

  /**
   * Only fields are nulled; the click listeners set in inject stay on the views.
   */
  public static void reset(KCameraPrerecordTimeActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.rl1 = null;
    target.line1 = null;
    target.container = null;
    target.scrollview = null;
    target.defbtn = null;
    target.sectv = null;
    target.secbtn = null;
    target.defatv = null;
  }
}
