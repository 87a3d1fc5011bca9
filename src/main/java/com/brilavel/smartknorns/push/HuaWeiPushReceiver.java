/*
 * Stores the token from Huawei's push service under "push_info"/"token" and then posts a
 * HuaweiTokenEvent on the default EventBus. It does this only when AppUtil.isHuaWei() holds;
 * incoming data messages are only passed to the superclass.
 */
package com.brilavel.smartknorns.push;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.brilavel.smartknorns.commonutil.AppUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.event.HuaweiTokenEvent;

import de.greenrobot.event.EventBus;

/**
 * 华为推送接收器
 */
public class HuaWeiPushReceiver extends HmsMessageService {
    public static final String TAG = "KonKeHuaWeiPushReceiver";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Other devices ignore this token, so it cannot overwrite one stored by the Getui or
        // Xiaomi receiver.
        if (AppUtil.isHuaWei()) {
            Log.d(TAG, "HuaWeiPush onNewToken token = " + token);
            LocalInfoUtil.saveValue(getApplicationContext(), "push_info", "token", token);
            if (AppUtil.isHuaWei())
                EventBus.getDefault().post(new HuaweiTokenEvent());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
