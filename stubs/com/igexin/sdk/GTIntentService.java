// Stand-in for the GeTui push SDK's receiver service: started by PushManager, it gives the app's
// subclass the phone's client id (onReceiveClientId); with no GeTui connection no message comes.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && PushManager.ACTION_CLIENT_ID.equals(intent.getAction())) {
            Context app = PushManager.getInstance().app;
            onReceiveClientId(app, PushManager.clientId(app));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
