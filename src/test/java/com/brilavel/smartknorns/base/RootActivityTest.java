/*
 * Checks that RootActivity hands broadcasts with action "norvoro.basebroadcast" to doReceive while
 * the screen is started, and that none arrive once it is paused and stopped. The Screen subclass
 * gives initHongMiHeader and XmppConnectionEvent empty bodies. It keeps the last msgBody extra in
 * a field the test reads.
 */
package com.brilavel.smartknorns.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.brilavel.smartknorns.event.XmppConnectionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RootActivityTest {

    /**
     * Public and static so that Robolectric can create it by reflection through a no-argument
     * constructor.
     */
    public static class Screen extends RootActivity {
        String received;

        @Override
        public void initHongMiHeader() {
        }

        @Override
        public void XmppConnectionEvent(XmppConnectionEvent event) {
        }

        @Override
        public void doReceive(Intent intent) {
            // Only the msgBody extra is kept, and each broadcast overwrites it.
            received = intent.getStringExtra("msgBody");
        }
    }

    private static Intent base(String msgBody) {
        // The action must be the one RootActivity listens for; the message body travels as the
        // msgBody extra.
        Intent intent = new Intent("norvoro.basebroadcast");
        intent.putExtra("msgBody", msgBody);
        return intent;
    }

    @Test
    public void screenGetsBaseBroadcastsWhileStarted() {
        // the phone id the screens use as the phone's MAC
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        screen.sendBroadcast(base("refreshPlug"));
        // sendBroadcast delivers on the main looper, so the looper is idled before the field is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("refreshPlug", screen.received);

        // After pause and stop, the next broadcast must not reach doReceive.
        controller.pause().stop();
        // Cleared first, so a value left by the first broadcast cannot pass the null check.
        screen.received = null;
        screen.sendBroadcast(base("startScan"));
        ShadowLooper.idleMainLooper();
        assertNull(screen.received);
    }
}
