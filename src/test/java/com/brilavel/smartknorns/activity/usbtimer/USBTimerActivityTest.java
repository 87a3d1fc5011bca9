/*
 * Drives the USB timer screen of a stored plug that has no USB timer yet. The plug is saved
 * through DeviceDao and the static usbTimerInfo is set to null before the screen is built. The
 * test then checks that the setting row opens TimerSetActivity in add mode, and that tapping the
 * USB state label leaves a dialog showing.
 */
package com.brilavel.smartknorns.activity.usbtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.TimerSetActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class USBTimerActivityTest {

    @Test
    public void withNoUsbTimerTheSettingRowAddsOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives Settings.Secure a fixed ANDROID_ID so code that reads the phone's id gets a known
        // value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        DeviceModel plug = new DeviceModel();
        plug.setMac("ac-cf-23-00-00-02");
        plug.setPassword("pwd");
        plug.setVersion(2);
        DeviceDao.saveDevice(context, plug);
        // The field is static and outlives a test, so it is reset here; otherwise a timer left by
        // an earlier test could stand in for "no timer".
        DeviceDetailActivity.usbTimerInfo = null;

        // The mac and pwd extras match the plug saved just above.
        Intent intent = new Intent().putExtra("mac", plug.getMac()).putExtra("pwd", "pwd");
        USBTimerActivity screen = Robolectric.buildActivity(USBTimerActivity.class, intent).setup().get();
        screen.findViewById(R.id.setting_layout).performClick();

        // Robolectric records the started intent instead of launching the activity, so the click's
        // target is read back from the shadow.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TimerSetActivity.class.getName(), opened.getComponent().getClassName());
        // With no USB timer present, the editor is opened with flag "add".
        assertEquals("add", opened.getStringExtra("flag"));

        // a finger at the USB switch's word asks the plug to switch the port, and waits for it
        AppStart.tap(screen, screen.findViewById(R.id.usb_state));
        // The label tap leaves a visible dialog behind.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
