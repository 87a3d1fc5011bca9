/*
 * Binds the shake fragment's views by resource id. inject stores the image and the cancel button
 * in the target's fields and makes a click on the button call doCancel. reset sets both fields
 * back to null.
 */
package com.brilavel.smartknorns.activity.klight;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class KLightShakeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KLightShakeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shakeimg, "field 'shakeimg'");
    target.shakeimg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cancelbtn, "field 'cancelbtn' and method 'doCancel'");
    target.cancelbtn = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.doCancel();
        }
      });
  }

  /**
   * Clears both references so the fragment keeps no views once its view is torn down.
   */
  public static void reset(KLightShakeFragment target) {
    target.shakeimg = null;
    target.cancelbtn = null;
  }
}
