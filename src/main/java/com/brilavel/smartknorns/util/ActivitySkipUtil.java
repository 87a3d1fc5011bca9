package com.brilavel.smartknorns.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens screens outside the app.
 */
public class ActivitySkipUtil {

    /**
     * Opens the system settings page of this app, where denied permissions can be granted.
     */
    public static void skipSystemSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
