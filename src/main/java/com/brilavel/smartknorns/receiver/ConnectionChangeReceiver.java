package com.brilavel.smartknorns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.event.XmppReloginEvent;

import de.greenrobot.event.EventBus;

/**
 * One receiver for network changes, registered by MainActivity for CONNECTIVITY_ACTION: each
 * change asks for an XMPP re-login, which checks the network and the login again.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static ConnectionChangeReceiver instance;
    /**
     * The broadcast delivered right at registration only tells the current state, so it is skipped.
     */
    private boolean isFirst = true;
    /**
     * Off while the device config switches networks on purpose.
     */
    private boolean isEnable = true;

    public static synchronized ConnectionChangeReceiver getInstance() {
        if (instance == null) {
            instance = new ConnectionChangeReceiver();
        }
        return instance;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isFirst) {
            isFirst = false;
            return;
        }
        if (!isEnable) {
            return;
        }
        LogUtil.logMsg(context, "ConnectionChangeReceiver: network changed");
        EventBus.getDefault().post(new XmppReloginEvent());
    }
}
