package com.velvatec.xiaodi.biz.sdk;

import android.app.Application;
import android.content.Context;

import com.elrovia.core.BLEInit;

/**
 * Starts the door-lock SDK: keeps the application and the OEM id the server calls send, and starts
 * the BLE core.
 */
public class XiaodiSdkLibInit {

    public static Application application;

    public static String oemId;

    public static void init(Context context, String oemId) {
        application = (Application) context.getApplicationContext();
        XiaodiSdkLibInit.oemId = oemId;
        BLEInit.init(application);
    }
}
