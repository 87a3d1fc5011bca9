package com.brilavel.smartplugcronus.util;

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

	public static void main(String[] args) {
	}
}
