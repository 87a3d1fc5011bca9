/*
 * Binds the temporary-password screen's views and click handlers for ButterKnife. inject looks up
 * six required views in the source, stores each in the target's package-private field, and
 * attaches listeners to four of them that forward clicks to target methods. reset sets those same
 * six fields back to null.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class TemporaryPasswordActivity$$ViewInjector {
  /**
   * This must run after the layout is set, because each id is looked up in source. The text passed
   * to findRequiredView names the field and method, and ButterKnife uses it in the error it raises
   * when a required view is missing.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.smartdoorlock.TemporaryPasswordActivity target, Object source) {
    target.add_namedet = (TextView) finder.findRequiredView(source, R.id.add_namedet, "field 'add_namedet'");
    // A single local is reused for each view that also needs a listener, so the same object can be
    // both cast into the field and given its handler.
    View view;
    view = finder.findRequiredView(source, R.id.afresh_create_bnt, "field 'afresh_create_bnt' and method 'getTemporaryPassword'");
    target.afresh_create_bnt = (Button) view;
    // target is declared final so these anonymous listeners can capture it. Each click calls
    // straight into the activity.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.getTemporaryPassword();
        }
      });
    target.add_telephone_et = (EditText) finder.findRequiredView(source, R.id.add_telephone_et, "field 'add_telephone_et'");
    view = finder.findRequiredView(source, R.id.telephone_clear_img, "field 'telephone_clear_img' and method 'telephoneClear'");
    target.telephone_clear_img = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.telephoneClear();
        }
      });
    view = finder.findRequiredView(source, R.id.telephone_select_img, "field 'telephone_select_img' and method 'getTelClick'");
    target.telephone_select_img = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          // Only this handler passes the clicked view on, because getTelClick takes a View
          // parameter while the other handlers take none.
          target.getTelClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.add_user_confirm, "field 'add_user_confirm' and method 'addTemporaryPassword'");
    target.add_user_confirm = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.addTemporaryPassword();
        }
      });
  }

  /**
   * Only the field references are cleared. The click listeners stay attached to the view objects
   * themselves.
   */
  public static void reset(com.brilavel.smartknorns.activity.smartdoorlock.TemporaryPasswordActivity target) {
    target.add_namedet = null;
    target.afresh_create_bnt = null;
    target.add_telephone_et = null;
    target.telephone_clear_img = null;
    target.telephone_select_img = null;
    target.add_user_confirm = null;
  }
}
