/*
 * Binds every view that KCameraDeviceActivity uses to its package-visible field and attaches the
 * click handlers. The reset method clears those fields again. inject looks up each view by
 * resource id through the supplied finder and casts it to the field's type. reset sets the same
 * fourteen fields to null.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraDeviceActivity$$ViewInjector {
  /**
   * Every lookup is required, so findRequiredView fails when an id is absent from the layout, and
   * the quoted text names the field and handlers in that failure. Each cast assumes the layout's
   * view type matches the field.
   */
  public static void inject(ButterKnife.Finder finder, final KCameraDeviceActivity target, Object source) {
    View view;
    target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    // The same view object fills the field and gets the listener, so a tap on the header's left
    // button runs doBack.
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'doBack'");
    target.commonheaderleftbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doBack();
        }
      });
    target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.devicehardwareversiontv = (TextView) finder.findRequiredView(source, R.id.devicehardwareversiontv, "field 'devicehardwareversiontv'");
    target.devicesoftwareversiontv = (TextView) finder.findRequiredView(source, R.id.devicesoftwareversiontv, "field 'devicesoftwareversiontv'");
    target.mactv = (TextView) finder.findRequiredView(source, R.id.mactv, "field 'mactv'");
    target.updatebtn = (Button) finder.findRequiredView(source, R.id.updatebtn, "field 'updatebtn'");
    target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    target.kcamera_light_con = (ImageButton) finder.findRequiredView(source, R.id.kcamera_light_con, "field 'kcamera_light_con'");
    // kcameraicon has both a tap handler and a long-press handler. The long-press returns whatever
    // longclickkcameraicon returns, and a true result consumes the press so no tap follows it.
    view = finder.findRequiredView(source, R.id.kcameraicon, "field 'kcameraicon', method 'clickKcameraicon', and method 'longclickkcameraicon'");
    target.kcameraicon = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickKcameraicon();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.longclickkcameraicon();
        }
      });
    target.textView8 = (TextView) finder.findRequiredView(source, R.id.textView8, "field 'textView8'");
    target.reddot = (ImageView) finder.findRequiredView(source, R.id.reddot, "field 'reddot'");
    target.ddinfoSetText = (TextView) finder.findRequiredView(source, R.id.ddinfo_set_text, "field 'ddinfoSetText'");
    target.ddinfoSetSmText = (TextView) finder.findRequiredView(source, R.id.ddinfo_set_sm_text, "field 'ddinfoSetSmText'");
  }

  /**
   * Drops the view references set by inject. Listeners that inject attached stay on the views
   * themselves.
   */
  public static void reset(KCameraDeviceActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.devicehardwareversiontv = null;
    target.devicesoftwareversiontv = null;
    target.mactv = null;
    target.updatebtn = null;
    target.commonheadertitle = null;
    target.kcamera_light_con = null;
    target.kcameraicon = null;
    target.textView8 = null;
    target.reddot = null;
    target.ddinfoSetText = null;
    target.ddinfoSetSmText = null;
  }
}
