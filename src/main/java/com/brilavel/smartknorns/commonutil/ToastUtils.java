/*
 * Shows toasts behind one static switch; setting isShow to false silences every later call,
 * process-wide.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts; while isShow is false no toast is shown.
 */
public class ToastUtils {

	public static boolean isShow = true;

	public static void showShort(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void show(Context context, String message, int duration) {
		if (isShow) {
			Toast.makeText(context, message, duration).show();
		}
	}
}
