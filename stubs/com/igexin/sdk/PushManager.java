// Stand-in for the GeTui push SDK: takes the app's registrations and delivers no pushes.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushService;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        pushService = userPushService;
    }

    public void registerPushIntentService(Context context, Class<?> userIntentService) {
        intentService = userIntentService;
    }
}
