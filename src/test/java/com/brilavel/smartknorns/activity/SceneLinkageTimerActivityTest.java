/*
 * Robolectric test of the scene linkage timer screen: it opens the screen for scene 3, ticks two
 * repeat days and saves. It then checks two things: the command string the screen leaves in
 * SceneDetailNewActivity's static field, and the result it hands back before finishing. The
 * @Before method gives the device an ANDROID_ID ahead of each test.
 */
package com.brilavel.smartknorns.activity;

import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneLinkageTimerActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void savedTimerBecomesTheScenesLinkageCondition() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneLinkageTimerActivity.class);
        intent.putExtra("sceneId", "3");
        SceneLinkageTimerActivity activity = Robolectric.buildActivity(SceneLinkageTimerActivity.class, intent).setup().get();
        // Read before any click, so the expected command holds whatever start time the screen
        // shows by default, with ":00" seconds added after it.
        String start = ((TextView) activity.findViewById(R.id.linkage_timer_opentime)).getText().toString();

        // Monday and Wednesday
        activity.findViewById(R.id.timer_repeat_date_1).performClick();
        activity.findViewById(R.id.timer_repeat_date_3).performClick();
        activity.findViewById(R.id.commonheaderrightbtn).performClick();

        // The date is matched as digits only, so the test holds on any day. Day buttons 1 and 3
        // give "2,4", one above each button's number. The actual command is the failure message.
        assertTrue(SceneDetailNewActivity.linakgeCMD, SceneDetailNewActivity.linakgeCMD.matches(
                "wan_phone%%%linkageNumForSave%%%%linkageMacForSave%#%linkagePwdForSave%#%linkageTrinumForSave%#"
                        + "\\d{4}-\\d{2}-\\d{2}-" + start + ":00#none#2,4#set%%%linkageSendMSGForSave%%%linkage"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("timer", result.getString("dotype"));
        assertEquals("2,4", result.getString("linkageRepeat"));
        assertTrue(activity.isFinishing());
    }
}
