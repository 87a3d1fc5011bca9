/*
 * Checks runtime permissions against the application context. lacksPermissions answers true at the
 * first denied permission, and false when all are granted or none are passed.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {

	private final Context mContext;

	public PermissionsChecker(Context context) {
		mContext = context.getApplicationContext();
	}

	// Whether any of the permissions is not granted.
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
