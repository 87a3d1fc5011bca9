/*
 * Receives Getui push callbacks in a GTIntentService. The client id is stored as the push token
 * except on Xiaomi and Huawei devices, and each pass-through payload is shown as a notification
 * titled with the app name. showNotification builds that notification and, on Android 8.0 and
 * later, creates the "getui_push" channel. It posts the notification under mNotificationId and
 * then increments that counter. The token goes to the same "push_info"/"token" entry the Huawei
 * and Xiaomi receivers write.
 */
package com.brilavel.smartknorns.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.base.R;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.commonutil.AppUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;

/**
 * 个推推送接受器
 */

public class GeTuiPushReceiver extends GTIntentService {
    private static final String TAG = "KonKeGeTuiPushReceiver";

    /**
     * Counter held per service instance and starting at 0. It serves as both the notification id
     * and the PendingIntent request code, so each shown notification gets its own id.
     */
    private int mNotificationId = 0;

    /**
     * 华为小米机器不调用此处，调用此函数取个推推送的token会与华为小米取得的token冲突
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        if (!AppUtil.isXiaomi() && !AppUtil.isHuaWei()) {
            LocalInfoUtil.saveValue(context, "push_info", "token", clientId);
            Log.i(TAG, "个推 token = " + clientId);
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * @param gtTransmitMessage 推送过来的数据
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        if (gtTransmitMessage == null) return;

        // Decodes the payload bytes with the platform default charset.
        String data = new String(gtTransmitMessage.getPayload());
        showNotification(context, getString(R.string.app_name), data);
        Log.i(TAG, "onReceiveMessageData : " + data);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.i(TAG, "onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    //通知方法
    private void showNotification(Context context, String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GETUI_PUSH_CHANNEL)
                .setSmallIcon(com.brilavel.smartplugcronus.R.drawable.tlogo)
                .setContentTitle(title)
                .setContentText(text);
        // 创建打开应用的intent
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Because the request code differs for each notification, each gets its own PendingIntent
        // instead of updating the previous one.
        builder.setContentIntent(PendingIntent.getActivity(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        int defaults = Notification.DEFAULT_LIGHTS;   //设置默认通知 闪光
        builder.setDefaults(defaults);
        //设置vibrate 震动效果
        long[] vibrate = new long[]{1000, 500, 1000, 500};
        // Pattern values alternate off and on in milliseconds: wait 1000, vibrate 500, wait 1000,
        // vibrate 500.
        builder.setVibrate(vibrate);

        // 设置点击后取消Notification
        builder.setAutoCancel(true);
        // 发送通知
        NotificationManager mNotificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager nothing is shown and the counter is not advanced.
        if (mNotificationManager == null) return;
        // 8.0以上需要使用Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O的渠道 IMPORTANCE_DEFAULT与IMPORTANCE_HIGH有区别：
            // 设置为IMPORTANCE_HIGH,多个通知之间会弹悬浮框。
            // 设置为IMPORTANCE_DEFAULT,多个通知只会在状态栏弹出。
            NotificationChannel channel = new NotificationChannel(
                    GETUI_PUSH_CHANNEL, "新消息", NotificationManager.IMPORTANCE_HIGH);
            // 启用震动
            channel.enableVibration(true);
            //设置通知是否启用震动模式：
            channel.setVibrationPattern(new long[]{1000, 500, 1000, 500});
            // 灯光提示
            channel.enableLights(true);
            // 锁屏可见，并绕过免打扰模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setBypassDnd(true);
            // The channel is created again on every call. Once it exists, Android keeps its
            // importance, vibration and light settings and only updates the name and description,
            // so the description follows the latest text.
            channel.setDescription(text);
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(mNotificationId, builder.build());

        mNotificationId++;
        // Logs the already incremented counter: the first notification is posted as id 0 and
        // logged as 1.
        Log.d(TAG, "显示消息通知：" + mNotificationId);
    }

    private static final String GETUI_PUSH_CHANNEL = "getui_push";
}
