/*
 * Handles Xiaomi push command results. A successful register result supplies the registration id,
 * which is kept in mRegId and, on Xiaomi devices only, saved under "push_info"/"token".
 */
package com.brilavel.smartknorns.push;

import android.content.Context;
import android.util.Log;

import com.brilavel.smartknorns.commonutil.AppUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送接收器
 */

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "KonKeMiPushReceiver";

    private String mRegId = "";

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Null when the command carried no arguments, so a successful register without arguments
        // keeps null in mRegId and passes null to saveValue.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 marks success; any other code is only logged, and commands other than
            // register are ignored.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                if (AppUtil.isXiaomi()) {
                    LocalInfoUtil.saveValue(context, "push_info", "token", mRegId);
                    Log.d(TAG, "onCommandResult - 获取到 RegId = " + mRegId);
                }

            } else {
                Log.d(TAG, "onCommandResult - 推送服务注册失败");
            }

        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }
}
