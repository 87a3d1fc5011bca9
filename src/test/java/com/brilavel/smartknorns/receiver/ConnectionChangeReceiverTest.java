/*
 * Checks that ConnectionChangeReceiver posts an XmppReloginEvent on the default EventBus for each
 * connectivity broadcast except the first one and any that arrive while it is disabled. The test
 * subscribes itself, counting the events in relogins, and unregisters after each test.
 */
package com.brilavel.smartknorns.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brilavel.smartknorns.event.XmppReloginEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionChangeReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int relogins;

    /**
     * Named after the event because register is given this method name together with the event
     * class.
     */
    public void XmppReloginEvent(XmppReloginEvent event) {
        relogins++;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void networkChangeAsksForReloginUnlessFirstOrDisabled() {
        EventBus.getDefault().register(this, "XmppReloginEvent", XmppReloginEvent.class);
        ConnectionChangeReceiver receiver = ConnectionChangeReceiver.getInstance();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // the broadcast right at registration only tells the current state
        receiver.onReceive(context, change);
        assertEquals(0, relogins);
        receiver.onReceive(context, change);
        assertEquals(1, relogins);

        // while the config switches networks on purpose nothing is asked
        receiver.setEnable(false);
        // Disabled, the broadcast leaves the count at 1.
        receiver.onReceive(context, change);
        assertEquals(1, relogins);
        receiver.setEnable(true);
        // Enabled again, the very next broadcast asks once more, taking the count from 1 to 2.
        receiver.onReceive(context, change);
        assertEquals(2, relogins);
    }
}
