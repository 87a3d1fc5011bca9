/*
 * Binds the image settings screen's views to the activity's fields and wires its clickable
 * switches to the activity's handlers, in the form ButterKnife generates. ButterKnife.inject in
 * the activity's onCreate runs inject, and reset clears the same fields. inject looks up each id
 * in source through the Finder, casts the view to the field's type and stores it on the target.
 * For six of the views it also sets a click listener that calls the matching target method. Every
 * lookup must succeed, so the layout has to hold all these ids before inject runs.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraVisionSettingActivity$$ViewInjector {

  /**
   * target is final because the anonymous listeners below keep it in order to call its click
   * methods. source is the object the Finder searches for each id.
   */
  public static void inject(final ButterKnife.Finder finder, final KCameraVisionSettingActivity target, Object source) {
    // findRequiredView throws instead of returning null when the id is absent, and the quoted text
    // names the field in that error. The cast throws ClassCastException if the layout uses a
    // different widget type.
    target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    // Reused for each view that also needs a click listener, so the listener is set on the same
    // object that is stored in the field.
    View view;
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'clickLeft'");
    target.commonheaderleftbtn = (Button) view;
    // Each listener ignores its View argument and only forwards the click to one method of the
    // target.
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.clickLeft();
          }
        }
    );
    target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.resolutiontv = (TextView) finder.findRequiredView(source, R.id.resolutiontv, "field 'resolutiontv'");
    target.resolutionrl = (RelativeLayout) finder.findRequiredView(source, R.id.resolutionrl, "field 'resolutionrl'");
    target.visionfliptv = (TextView) finder.findRequiredView(source, R.id.visionfliptv, "field 'visionfliptv'");
    // flip, leftrightflip and watermark are ImageViews that act as switches. Their handlers in the
    // activity read and swap the Integer tag and the image that the activity sets.
    view = finder.findRequiredView(source, R.id.flip, "field 'flip' and method 'clickFlip'");
    target.flip = (android.widget.ImageView) view;
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.clickFlip();
          }
        }
    );
    target.fliprl = (RelativeLayout) finder.findRequiredView(source, R.id.fliprl, "field 'fliprl'");
    view = finder.findRequiredView(source, R.id.leftrightflip, "field 'leftrightflip' and method 'clickLeftRightFlip'");
    target.leftrightflip = (android.widget.ImageView) view;
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.clickLeftRightFlip();
          }
        }
    );
    target.leftrightfliprl = (RelativeLayout) finder.findRequiredView(source, R.id.leftrightfliprl, "field 'leftrightfliprl'");
    target.watermarktxt = (EditText) finder.findRequiredView(source, R.id.watermarktxt, "field 'watermarktxt'");
    view = finder.findRequiredView(source, R.id.watermark, "field 'watermark' and method 'clickWatermark'");
    target.watermark = (android.widget.ImageView) view;
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.clickWatermark();
          }
        }
    );
    target.watermarkrl = (RelativeLayout) finder.findRequiredView(source, R.id.watermarkrl, "field 'watermarkrl'");
    // bgbcbtn and kdtbtn get listeners here. electrictantishakebtn below is only bound, so no
    // handler from this file runs when it is clicked.
    view = finder.findRequiredView(source, R.id.bgbcbtn, "field 'bgbcbtn' and method 'clickBGBC'");
    target.bgbcbtn = (android.widget.ImageButton) view;
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.clickBGBC();
          }
        }
    );
    view = finder.findRequiredView(source, R.id.kdtbtn, "field 'kdtbtn' and method 'clickKdtbtn'");
    target.kdtbtn = (android.widget.ImageButton) view;
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.clickKdtbtn();
          }
        }
    );
    // From here on, the views are only stored on the target and get no listeners.
    target.reducenoisetv = (TextView) finder.findRequiredView(source, R.id.reducenoisetv, "field 'reducenoisetv'");
    target.reducenoiserl = (RelativeLayout) finder.findRequiredView(source, R.id.reducenoiserl, "field 'reducenoiserl'");
    target.electrictantishakebtn = (ImageButton) finder.findRequiredView(source, R.id.electrictantishakebtn, "field 'electrictantishakebtn'");
    target.lighttestingmodetv = (TextView) finder.findRequiredView(source, R.id.lighttestingmodetv, "field 'lighttestingmodetv'");
    target.lighttestingmoderl = (RelativeLayout) finder.findRequiredView(source, R.id.lighttestingmoderl, "field 'lighttestingmoderl'");
    target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    target.bgbctxt = (TextView) finder.findRequiredView(source, R.id.bgbctxt, "field 'bgbctxt'");
    target.kdttxt = (TextView) finder.findRequiredView(source, R.id.kdttxt, "field 'kdttxt'");
  }

  /**
   * Sets every field bound in inject back to null. The click listeners set in inject stay attached
   * to the views themselves.
   */
  public static void reset(KCameraVisionSettingActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.resolutiontv = null;
    target.resolutionrl = null;
    target.visionfliptv = null;
    target.flip = null;
    target.fliprl = null;
    target.leftrightflip = null;
    target.leftrightfliprl = null;
    target.watermarktxt = null;
    target.watermark = null;
    target.watermarkrl = null;
    target.bgbcbtn = null;
    target.kdtbtn = null;
    target.reducenoisetv = null;
    target.reducenoiserl = null;
    target.electrictantishakebtn = null;
    target.lighttestingmodetv = null;
    target.lighttestingmoderl = null;
    target.commonheadertitle = null;
    target.bgbctxt = null;
    target.kdttxt = null;
  }
}
