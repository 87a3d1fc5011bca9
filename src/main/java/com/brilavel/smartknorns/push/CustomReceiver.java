/*
 * Turns a "com.avos.UPDATE_STATUS" broadcast into a status-bar notification. onReceive reads a
 * JSON string extra, takes its alert text and deviceID, and posts a notification that opens
 * GuideActivity in a fresh task. Any exception, such as a missing extra or malformed JSON, is
 * logged and the broadcast is dropped.
 */
package com.brilavel.smartknorns.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.base.R;
import com.brilavel.smartknorns.activity.guide.GuideActivity;

import org.json.JSONObject;

/**
 * 针对avoscloud的推送接受器
 */
public class CustomReceiver extends BroadcastReceiver {

    public CustomReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {

            // Broadcasts with any other action do nothing.
            if ("com.avos.UPDATE_STATUS".equals(intent.getAction())) {
                // A missing "alert" gives empty text; a missing "deviceID" falls back to the
                // default notification id.
                JSONObject pushData = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
                String alertStr = pushData.optString("alert");
                String threadID = pushData.optString("deviceID", null);

                // 通知id取deviceID的hashCode,同一id下只显示最新的那个notification
                int id = 10086;
                if (threadID!=null) {
                    // Pushes without a deviceID all share id 10086, so each one replaces the
                    // previous.
                    id = threadID.hashCode();
                }
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(com.brilavel.smartplugcronus.R.drawable.tlogo)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(alertStr);

                Intent targetIntent = new Intent(context, GuideActivity.class);
                // CLEAR_TASK together with NEW_TASK discards the app's existing task, so
                // GuideActivity starts as its only activity.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here
                // shares one PendingIntent, updated in place.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                builder.setAutoCancel(true);

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(id, builder.build());

            }

        } catch (Exception e) {
            Log.e("CustomReceiver", "Failed to handle push", e);
        }

    }

    /**
     * Opens GuideActivity the same way a notification tap does, in a new cleared task; the
     * new-task flag is what allows starting it from a receiver's context.
     */
    private void processNotificationClickEvent(Context context, Intent intent) {

        Intent targetIntent = new Intent(context, GuideActivity.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(targetIntent);
    }
}
