/*
 * Binds the picture screen's four header views and its image view to the activity's fields by
 * resource id, casting each to its field type. reset nulls all five fields. Every lookup is
 * required, so the layout must already contain each id when inject runs.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraPhonePicPlayerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KCameraPhonePicPlayerActivity target, Object source) {
    View view;
    // The quoted text names the field in the error raised if this id is missing.
    view = finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheaderrightbtn = (Button) view;
    view = finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    target.commonheadertitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn'");
    target.commonheaderleftbtn = (Button) view;
    view = finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.cameraheader = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = (ImageView) view;
  }

  /**
   * Clears the same five fields that inject set.
   */
  public static void reset(KCameraPhonePicPlayerActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheadertitle = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.img = null;
  }
}
