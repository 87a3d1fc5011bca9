/*
 * Generated ButterKnife binding for SmartLockFingerprintActivity: inject finds the required
 * smart_lock_fingerprint_list, casts it to ListView and fails with the field description if it is
 * absent. reset sets the field to null.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class SmartLockFingerprintActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kit.SmartLockFingerprintActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.smart_lock_fingerprint_list, "field 'smart_lock_fingerprint_list'");
    target.smart_lock_fingerprint_list = (ListView) view;
  }

  public static void reset(com.brilavel.smartknorns.activity.kit.SmartLockFingerprintActivity target) {
    target.smart_lock_fingerprint_list = null;
  }
}
