/*
 * Binds the header buttons, the header layout, the watermark text box and the save button of the
 * watermark screen to the activity's fields, requiring each one by id. It also wires the save
 * button's click to doSave. reset sets every one of those fields back to null.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraWatermarkActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kcamera.KCameraWatermarkActivity target, Object source) {
    target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    target.commonheaderleftbtn = (Button) finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn'");
    target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    target.watermarket = (EditText) finder.findRequiredView(source, R.id.watermarket, "field 'watermarket'");
    View view;
    // The description names both the field and the doSave method, so a missing view reports
    // everything that depends on it.
    view = finder.findRequiredView(source, R.id.savebtn, "field 'savebtn' and method 'doSave'");
    target.savebtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // target is final so that the anonymous click listener can call back into the activity.
          target.doSave();
        }
      });
  }

  public static void reset(com.brilavel.smartknorns.activity.kcamera.KCameraWatermarkActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.watermarket = null;
    target.savebtn = null;
  }
}
