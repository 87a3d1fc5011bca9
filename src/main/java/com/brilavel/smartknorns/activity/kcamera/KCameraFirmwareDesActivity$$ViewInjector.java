/*
 * Binds the firmware screen's views into the activity's fields and wires three of them to activity
 * methods. inject looks up each id in source through the finder, casts the view to the field's
 * widget type and stores it. The back button, the camera icon and the ignore button also get
 * listeners that forward to target methods. reset later clears the same fields.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

/**
 * Each lookup reuses the single local view, so a listener must be attached right after its lookup
 * and before the next one replaces view.
 */
public class KCameraFirmwareDesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kcamera.KCameraFirmwareDesActivity target, Object source) {
    View view;
    // The description string names the field and any bound methods, and Butter Knife reports it
    // when the id is missing from source.
    view = finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheaderrightbtn = (Button) view;
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'doBack'");
    target.commonheaderleftbtn = (Button) view;
    // The clicked view p0 is ignored, and doBack only calls finish.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.doBack();
        }
      });
    view = finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.cameraheader = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.devicehardwareversiontv, "field 'devicehardwareversiontv'");
    target.devicehardwareversiontv = (TextView) view;
    view = finder.findRequiredView(source, R.id.devicesoftwareversiontv, "field 'devicesoftwareversiontv'");
    target.devicesoftwareversiontv = (TextView) view;
    view = finder.findRequiredView(source, R.id.mactv, "field 'mactv'");
    target.mactv = (TextView) view;
    view = finder.findRequiredView(source, R.id.updatebtn, "field 'updatebtn'");
    target.updatebtn = (Button) view;
    view = finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    target.commonheadertitle = (TextView) view;
    // This one view gets both a click listener and a long-click listener, so it is cast and stored
    // once and then wired twice.
    view = finder.findRequiredView(source, R.id.kcameraicon, "field 'kcameraicon', method 'clickKcameraicon', and method 'longclickkcameraicon'");
    target.kcameraicon = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.clickKcameraicon();
        }
      });
    // The long click returns whatever longclickkcameraicon returns. A true value marks the press
    // as consumed, so Android does not also deliver a click for it.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          View p0
        ) {
          return target.longclickkcameraicon();
        }
      });
    view = finder.findRequiredView(source, R.id.znsxj, "field 'znsxj'");
    target.znsxj = (TextView) view;
    view = finder.findRequiredView(source, R.id.dqbb, "field 'dqbb'");
    target.dqbb = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.zxbb, "field 'zxbb'");
    target.zxbb = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.latestversiontv, "field 'latestversiontv'");
    target.latestversiontv = (TextView) view;
    view = finder.findRequiredView(source, R.id.updaterl, "field 'updaterl'");
    target.updaterl = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.fireware_ignore_btn, "field 'firewareIgnoreBtn' and method 'clickIgnore'");
    target.firewareIgnoreBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.clickIgnore();
        }
      });
  }

  /**
   * Nulls the same fifteen fields that inject assigned, and in the same order, so none of them
   * keep a reference to a view after the target releases its layout.
   */
  public static void reset(com.brilavel.smartknorns.activity.kcamera.KCameraFirmwareDesActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.devicehardwareversiontv = null;
    target.devicesoftwareversiontv = null;
    target.mactv = null;
    target.updatebtn = null;
    target.commonheadertitle = null;
    target.kcameraicon = null;
    target.znsxj = null;
    target.dqbb = null;
    target.zxbb = null;
    target.latestversiontv = null;
    target.updaterl = null;
    target.firewareIgnoreBtn = null;
  }
}
