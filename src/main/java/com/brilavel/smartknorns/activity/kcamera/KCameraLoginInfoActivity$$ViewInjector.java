/*
 * Generated view binding for the camera login-info screen. `inject` stores the header's right
 * button, left button and title on the activity, and wires only the left button to `doBack`.
 * `reset` clears those three fields.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KCameraLoginInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KCameraLoginInfoActivity target, Object source) {
    View view;
    // Only stored, with no listener; the activity hides it after binding.
    target.commonheaderrightbtn = (Button) finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn'");
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'doBack'");
    target.commonheaderleftbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.doBack();
        }
      });
    // The title text is set by the activity after injection, not here.
    target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
  }

  public static void reset(KCameraLoginInfoActivity target) {
    target.commonheaderrightbtn = null;
    target.commonheaderleftbtn = null;
    target.commonheadertitle = null;
  }
}
