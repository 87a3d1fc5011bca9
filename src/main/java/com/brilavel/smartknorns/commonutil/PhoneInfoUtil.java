package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Build;

public class PhoneInfoUtil {

	/**
	 * 判断当前版本是否高于2.3
	 * 
	 * @return
	 */
	public  static boolean isAboveVersion3() {
		// SDK_INT above 10 means API level 11 or newer.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			return true;
		}
		return false;
	}

	/**
	 * The phone's id as the commands carry it: NetUtil's address with "-" for ":", lower case.
	 */
	public static String getPhoneMac(Context context) {
		return NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
	}

	public static void main(String[] args) {
	}
}
