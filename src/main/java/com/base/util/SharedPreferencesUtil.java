package com.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept by the lock SDK, such as the server token, in one private preferences file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "base_share_data";

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
