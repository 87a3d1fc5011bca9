/*
 * Binds the device-info screen's views onto the activity's annotated fields, and sends clicks on
 * the firmware-update row to the activity's updateVersion method. reset clears the same fields
 * again once the views are released.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class DeviceInfoActivity$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, whose last argument names the field (and the
   * method) a missing view would be reported against. The cast matches the type the activity
   * declares for that field.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.smartdoorlock.DeviceInfoActivity target, Object source) {
    View view;
    target.ddinfo_img = (android.widget.TextView) finder.findRequiredView(source, R.id.ddinfo_img, "field 'ddinfo_img'");
    target.already_fingerprinty_num = (android.widget.TextView) finder.findRequiredView(source, R.id.ddinfo_already_fingerprinty_num, "field 'already_fingerprinty_num'");
    target.residue_fingerprinty_num = (android.widget.TextView) finder.findRequiredView(source, R.id.ddinfo_residue_fingerprinty_num, "field 'residue_fingerprinty_num'");
    target.ddinfo_hardV = (android.widget.TextView) finder.findRequiredView(source, R.id.ddinfo_hardV, "field 'ddinfo_hardV'");
    // The update row is fetched once and used twice: it is stored in update_yc and also given the
    // click listener.
    view = finder.findRequiredView(source, R.id.update_yc, "field 'update_yc' and method 'updateVersion'");
    target.update_yc = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View view) {
          target.updateVersion();
        }
      });
    target.soft_image = (android.widget.ImageView) finder.findRequiredView(source, R.id.soft_image, "field 'soft_image'");
    target.newVerTxt = (android.widget.TextView) finder.findRequiredView(source, R.id.soft_version, "field 'newVerTxt'");
    target.qwewq = (android.widget.TextView) finder.findRequiredView(source, R.id.qwewq, "field 'qwewq'");
  }

  /**
   * Nulls every field that inject assigned, so the activity stops referencing the views after
   * unbinding.
   */
  public static void reset(com.brilavel.smartknorns.activity.smartdoorlock.DeviceInfoActivity target) {
    target.ddinfo_img = null;
    target.already_fingerprinty_num = null;
    target.residue_fingerprinty_num = null;
    target.ddinfo_hardV = null;
    target.update_yc = null;
    target.soft_image = null;
    target.newVerTxt = null;
    target.qwewq = null;
  }
}
