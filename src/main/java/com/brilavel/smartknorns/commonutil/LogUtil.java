/*
 * Writes msg at verbose level under one fixed tag; context is not read.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.util.Log;

public class LogUtil {
	public static final String LOG_TAG = "norvoro_debug";
	
	public static void logMsg(Context context,String msg){
		Log.v(LOG_TAG, msg);
	}
}
