// Stand-in for Xiaomi push: takes the registration and delivers nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static String registeredAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }
}
