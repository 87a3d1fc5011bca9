/*
 * Binds the three msg_tel_N row views of an OCSerActivity. inject looks each one up by id through
 * the ButterKnife finder and stores it in the matching field, and reset sets the same fields back
 * to null.
 */
package com.brilavel.smartknorns.activity.onlineCustomerService;

import android.view.View;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class OCSerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OCSerActivity target, Object source) {
    View view;
    // findRequiredView uses the description string in the error it raises when the id is missing
    // from the layout.
    view = finder.findRequiredView(source, R.id.msg_tel_1, "field 'msg_tel_1'");
    target.msg_tel_1 = view;
    view = finder.findRequiredView(source, R.id.msg_tel_2, "field 'msg_tel_2'");
    target.msg_tel_2 = view;
    view = finder.findRequiredView(source, R.id.msg_tel_3, "field 'msg_tel_3'");
    target.msg_tel_3 = view;
  }

  public static void reset(OCSerActivity target) {
    target.msg_tel_1 = null;
    target.msg_tel_2 = null;
    target.msg_tel_3 = null;
  }
}
