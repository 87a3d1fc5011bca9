/*
 * Binds four views of HomeDeviceFragment by id and connects the ad_cancel click to
 * cancelAdvertisement. reset clears the same four fields.
 */
package com.brilavel.smartknorns.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class HomeDeviceFragment$$ViewInjector {
  /**
   * findRequiredView fails with the given description if an id is not found in source, so the
   * layout must contain all four views.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.fragment.HomeDeviceFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ad_cancel, "field 'ad_cancel' and method 'cancelAdvertisement'");
    target.ad_cancel = (android.widget.ImageView) view;
    // Any click on ad_cancel calls the fragment's cancelAdvertisement.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
            android.view.View p0) {
          target.cancelAdvertisement();
        }
      });
    target.ad_frame = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.ad_frame, "field 'ad_frame'");
    target.ad_img = (android.widget.ImageView) finder.findRequiredView(source, R.id.ad_img, "field 'ad_img'");
    target.no_device = (android.widget.ImageView) finder.findRequiredView(source, R.id.no_device, "field 'no_device'");
  }

  /**
   * Nulls the fields set by inject so the fragment no longer holds the views.
   */
  public static void reset(com.brilavel.smartknorns.fragment.HomeDeviceFragment target) {
    target.ad_cancel = null;
    target.ad_frame = null;
    target.ad_img = null;
    target.no_device = null;
  }
}
