package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.content.pm.PackageManager;

public class ConfigUtil {

	// The app's versionCode, or -1 when it can't be read.
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	// The app's versionName, or "" when it can't be read.
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
