/*
 * Opens the delay-task screen for one plug's MAC and password, checks that a new delay's hour
 * field shows "00", and taps the header's right button to show that an all-zero delay only raises
 * the delay_null toast and leaves the screen open.
 */
package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDelayTaskActivityTest {

    @Test
    public void aNewDelayStartsAtZeroAndIsNotSavedWhileAllZero() {
        // The screen reads ANDROID_ID as the phone's id, and Robolectric sets none, so a value is
        // stored before the activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        Intent intent = new Intent().putExtra("mac", "ac-cf-23-00-00-01").putExtra("pwd", "pwd");
        AddDelayTaskActivity screen = Robolectric.buildActivity(AddDelayTaskActivity.class, intent).setup().get();
        assertEquals("00", ((TextView) screen.findViewById(R.id.hournum)).getText().toString());

        // All fields are still zero here, so this tap is expected to be refused rather than to
        // close the screen.
        screen.findViewById(R.id.commonheaderrightbtn).performClick();

        assertEquals(screen.getString(R.string.delay_null), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
