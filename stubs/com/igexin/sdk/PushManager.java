// Stand-in for the GeTui push SDK: takes the app's registrations and, once the app has initialized
// it and registered its intent service, hands that service the phone's client id
// (onReceiveClientId), one per phone and app; it delivers no pushes.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";

    private Class<?> pushService;
    private Class<?> intentService;
    /** The app's context it was initialized with, which the client id is handed with */
    Context app;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        pushService = userPushService;
        handClientId(context);
    }

    public void registerPushIntentService(Context context, Class<?> userIntentService) {
        intentService = userIntentService;
        handClientId(context);
    }

    /** Starts the registered intent service to take the client id, once both are given. */
    private void handClientId(Context context) {
        app = context;
        if (pushService != null && intentService != null) {
            context.startService(new Intent(context, intentService).setAction(ACTION_CLIENT_ID));
        }
    }

    /** The phone's client id: 32 hex digits made from the phone's ANDROID_ID and the app's package. */
    static String clientId(Context context) {
        String phone = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((phone + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }
}
