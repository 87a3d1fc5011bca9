/*
 * Reads and writes single string, boolean and int values in a private SharedPreferences file whose
 * name is given on each call. Each getter answers a fixed default when the key is absent, and each
 * writer commits at once.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local settings, stored in SharedPreferences files named by the callers.
 */
public class LocalInfoUtil {

	private static SharedPreferences getSP(Context context, String spName) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public static void saveValue(Context context, String spName, String key, String value) {
		// commit writes to disk before it returns and blocks the calling thread meanwhile, so the
		// value is stored when the call ends.
		getSP(context, spName).edit().putString(key, value).commit();
	}

	public static void saveValue(Context context, String spName, String key, boolean value) {
		getSP(context, spName).edit().putBoolean(key, value).commit();
	}

	public static void saveValue(Context context, String spName, String key, int value) {
		getSP(context, spName).edit().putInt(key, value).commit();
	}

	// "" when nothing is stored
	public static String getValueFromSP(Context context, String spName, String key) {
		// Reading a key that was stored with another type throws ClassCastException, so each key
		// must keep one type.
		return getSP(context, spName).getString(key, "");
	}

	// false when nothing is stored
	public static boolean getBooleanValueFromSP(Context context, String spName, String key) {
		return getSP(context, spName).getBoolean(key, false);
	}

	// true when nothing is stored
	public static boolean getBooleanValueFromSP2(Context context, String spName, String key) {
		return getSP(context, spName).getBoolean(key, true);
	}

	// 0 when nothing is stored
	public static int getIntValueFromSP(Context context, String spName, String key) {
		return getSP(context, spName).getInt(key, 0);
	}

	public static void clearValues(Context context, String spName) {
		// Removes every key in that file, not just those written through this class.
		getSP(context, spName).edit().clear().commit();
	}
}
