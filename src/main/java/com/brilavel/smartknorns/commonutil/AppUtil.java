/*
 * Static checks of the phone and this app: the maker, compared case-insensitively with
 * Build.MANUFACTURER, whether the interface language is Chinese, and whether this process is in
 * the foreground.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class AppUtil {

	public static boolean isHuaWei() {
		return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isXiaomi() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	// Whether the phone's language is Chinese.
	public static boolean isChinese(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}

	// Whether this app's process is the one the user sees.
	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				// Only IMPORTANCE_FOREGROUND counts; a visible but not foreground process gives
				// false, as does finding no matching process name.
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
