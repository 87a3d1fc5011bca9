/*
 * Checks that SmartDoorLockBaseActivity receives LockBluetoothEvent posts on the default EventBus
 * from setup until it is destroyed. The LockScreen subclass records the type of the last event it
 * received. The asserts come straight after post, with no looper idled, so the test relies on the
 * subscriber running before post returns.
 */
package com.brilavel.smartknorns.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.provider.Settings;

import com.brilavel.smartknorns.event.LockBluetoothEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartDoorLockBaseActivityTest {

    /**
     * Public and static so that Robolectric can create it, and it overrides the subscriber method
     * only to record the event's type.
     */
    public static class LockScreen extends SmartDoorLockBaseActivity {
        String type;

        @Override
        public void LockBluetoothEvent(LockBluetoothEvent event) {
            type = event.type;
        }
    }

    @Test
    public void lockScreenGetsBluetoothEventsUntilDestroyed() {
        // Gives the activity a fixed ANDROID_ID to read during setup.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        ActivityController<LockScreen> controller = Robolectric.buildActivity(LockScreen.class).setup();
        LockScreen screen = controller.get();
        // the Bluetooth guide posts this once the lock's Bluetooth is open
        EventBus.getDefault().post(new LockBluetoothEvent("deviceinfo"));
        assertEquals("deviceinfo", screen.type);

        // Destroy is the end point under test; pause and stop alone are not checked here.
        controller.pause().stop().destroy();
        // Reset so that only a delivery after destroy could set it again.
        screen.type = null;
        EventBus.getDefault().post(new LockBluetoothEvent("addContact"));
        assertNull(screen.type);
    }
}
