/*
 * Robolectric tests for the delay screens and the repeat-count picker they open, each activity
 * built from a hand-made intent and driven by taps through AppStart.tap. Repeat results reach the
 * delay screen by feeding the picker's result intent back through its shadow. The MiniK test saves
 * through a PlugStandIn listening on the plug's port and reads the timer it receives. Static state
 * is shared across tests: ToastUtils.isShow is set on before any toast is checked, and the main
 * screen is built first where delay rows read its resources.
 */
package com.brilavel.smartknorns.activity;

import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DelayNewModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.PlugStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddDelayMiniRepeatActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        // Runs before every test, so each fresh Robolectric application starts with this id in its
        // content resolver.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void pickedRepeatCountReplacesTheOldOne() {
        // Twenty-five slots, the same length as the delay_repeat_value arrays the delay screens
        // get; slot 0 starts checked so the test can see it cleared.
        boolean[] isCheck = new boolean[25];
        isCheck[0] = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDelayMiniRepeatActivity.class);
        intent.putExtra("isCheck", isCheck);
        // setup() takes the activity through create, start and resume, so the list exists and is
        // filled before the click.
        AddDelayMiniRepeatActivity activity = Robolectric.buildActivity(AddDelayMiniRepeatActivity.class, intent).setup().get();

        ((ListView) activity.findViewById(R.id.selectionlistview)).performItemClick(null, 5, 5);

        // The click alone must finish the screen with a result; no confirm button is pressed.
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        boolean[] expected = new boolean[25];
        expected[5] = true;
        // Position 5 comes back as the only true slot and slot 0 is false, so a pick replaces the
        // earlier count instead of adding to it.
        assertArrayEquals(expected, shadow.getResultIntent().getExtras().getBooleanArray("isCheck"));
    }

    @Test
    public void aFingerOnTheMiniDelaysRowWordsOpensItsTimePickerAndItsRepeatDays() {
        DeviceModel plug = new DeviceModel();
        plug.setMac("ac-cf-23-00-00-31");
        // The plug is saved under the same mac the intent carries.
        DeviceDao.saveDevice(RuntimeEnvironment.getApplication(), plug);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewDelayMiniActivity.class)
                .putExtra("mac", "ac-cf-23-00-00-31").putExtra("delay_repeat_value", new boolean[25]);
        AddNewDelayMiniActivity delay = Robolectric.buildActivity(AddNewDelayMiniActivity.class, intent).setup().get();

        AppStart.tap(delay, delay.findViewById(R.id.delay_mini_after_opentxt));
        // The popup is read from the application shadow, which records the latest popup window
        // shown by any activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("Open later: set the time", ((TextView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.doorbell_time_center_tv)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // Child 0 of mini_layout is the row's words, not the whole row, which the MiniK test taps
        // instead.
        AppStart.tap(delay, ((ViewGroup) delay.findViewById(R.id.mini_layout)).getChildAt(0));
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not return it again.
        assertEquals(AddDelayMiniRepeatActivity.class.getName(),
                shadowOf(delay).getNextStartedActivity().getComponent().getClassName());

        // both delays off: the save is refused
        ToastUtils.isShow = true;
        // Order matters: both switches are flipped before the save button, so the save sees both
        // delays off.
        for (int id : new int[] {R.id.open_timer_switch, R.id.close_timer_switch, R.id.commonheaderrightbtn}) {
            AppStart.tap(delay, delay.findViewById(id));
        }
        assertEquals("Switch on at least one delay", ShadowToast.getTextOfLatestToast());
    }

    /** A saved delay of close after 60 min, its open stage off, reopened: its row shows the 60 min it sends back. */
    @Test
    public void aSavedDelayWithOnlyItsCloseOnReopensWithItsOwnTime() {
        // The saved model has open 10 and close 60 with only the close enabled; the open enable is
        // left at its default.
        DeviceModel plug = new DeviceModel();
        plug.setMac("ac-cf-23-00-00-32");
        DeviceDao.saveDevice(RuntimeEnvironment.getApplication(), plug);
        DelayNewModel saved = new DelayNewModel();
        saved.setOpenTime("10");
        saved.setCloseTime("60");
        saved.setCloseEnable(true);
        DeviceInfoModel info = new DeviceInfoModel();
        info.setDelayNewModel(saved);
        // the app runs under its main screen, whose resources the delay rows read
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewDelayMiniActivity.class)
                .putExtra("mac", "ac-cf-23-00-00-32").putExtra("delay_repeat_value", new boolean[25])
                .putExtra("update", true).putExtra("deviceInfoModel", info);
        AddNewDelayMiniActivity delay = Robolectric.buildActivity(AddNewDelayMiniActivity.class, intent).setup().get();

        // 60 minutes reads as 1 hour and 0 minutes, with the units taken from the UI library's
        // strings so the check follows the current locale's text.
        assertEquals("1" + delay.getString(xm.com.xmuilibrary.R.string.hour) + "0" + delay.getString(xm.com.xmuilibrary.R.string.minute),
                ((TextView) delay.findViewById(R.id.delay_close_time)).getText().toString());
    }

    @Test
    public void aMiniKDelayOpensWithNoPickerNeedsASwitchOnAndOneOfZeroMinutesReachesThePlugAsOneMinuteAndASavedHourAsSixty() throws Exception {
        Context context = DeviceDetailActivityTest.onThePlugsWifi(new DeviceModel());
        PlugStandIn plug = PlugStandIn.start(DeviceDetailActivityTest.MAC, PlugStandIn.PORT);
        try {
            // the app runs under its main screen, whose resources the delay rows read; its toasts are on,
            // as in a new process (an earlier test's camera or MiniK screen may have left them off)
            Robolectric.buildActivity(MainActivity.class).setup();
            ToastUtils.isShow = true;
            // as the MiniK screen opens a new delay
            Intent intent = new Intent(context, AddDelayMiniActivity.class).putExtra("mac", DeviceDetailActivityTest.MAC)
                    .putExtra("pwd", "nopassword").putExtra("relayType", "relay1").putExtra("delay_open_time_value", "10")
                    .putExtra("delay_close_time_value", "30").putExtra("openState", true).putExtra("closeState", true)
                    .putExtra("isOpenUp", true);
            AddDelayMiniActivity delay = Robolectric.buildActivity(AddDelayMiniActivity.class, intent).setup().get();
            // no picker until a time is touched, and its Cancel keeps the time
            View picker = delay.findViewById(R.id.timepicker_main);
            TextView closeLater = (TextView) delay.findViewById(R.id.delay_close_time);
            // isShown is false while the picker or any parent is hidden.
            assertFalse(picker.isShown());
            AppStart.tap(delay, closeLater);
            assertTrue(picker.isShown());
            AppStart.tap(delay, delay.findViewById(R.id.timerset_set_cancel));
            assertFalse(picker.isShown());
            // Cancel leaves the row at the 30 minutes passed in as delay_close_time_value.
            assertEquals("30 min", closeLater.getText().toString());
            // a finger on the repeat row's second count: the row reads it with its unit
            AppStart.tap(delay, delay.findViewById(R.id.mini_layout));
            Intent toRepeat = shadowOf(delay).getNextStartedActivity();
            // The repeat picker is built from the exact intent the delay screen started, so it
            // gets that screen's extras.
            Activity repeat = Robolectric.buildActivity(AddDelayMiniRepeatActivity.class, toRepeat).setup().get();
            AppStart.tap(repeat, ((ListView) repeat.findViewById(R.id.selectionlistview)).getChildAt(2));
            // receiveResult delivers the picker's result to the delay screen's onActivityResult,
            // standing in for the system returning it.
            shadowOf(delay).receiveResult(toRepeat, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
            // Child 2 of the list reads back as two times on the delay screen's repeat row.
            assertEquals("2 times", ((TextView) delay.findViewById(R.id.delay_repeat)).getText().toString());

            View save = delay.findViewById(R.id.commonheaderrightbtn);
            int[] switches = {R.id.open_timer_switch, R.id.close_timer_switch};
            // Both switches start on from openState and closeState, so one tap each turns them off
            // before the refused save.
            for (int id : switches) {
                AppStart.tap(delay, delay.findViewById(id));
            }
            AppStart.tap(delay, save);
            assertEquals("Switch on at least one delay", ShadowToast.getTextOfLatestToast());

            // both switched on again and both delays picked as 0 h 0 min
            for (int id : switches) {
                AppStart.tap(delay, delay.findViewById(id));
            }
            // Each row is opened, its minute set to 0 with the hour left at 0, checked and
            // confirmed with OK before the next row.
            for (int row : new int[] {R.id.delay_open_time, R.id.delay_close_time}) {
                AppStart.tap(delay, delay.findViewById(row));
                ((TimePicker) delay.findViewById(R.id.tpPicker)).setCurrentMinute(0);
                // A zero delay is raised to one minute on the row before it is confirmed.
                assertEquals("1 min", ((TextView) delay.findViewById(row)).getText().toString());
                AppStart.tap(delay, delay.findViewById(R.id.timerset_set_ok));
            }
            AppStart.tap(delay, save);
            for (int i = 0; i < 50 && plug.getTimers().isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // on after one minute, off one minute later
            assertTrue(plug.getTimers().toString(), plug.getTimers().get("1023").startsWith("alarm#1023#y#1#y#2#y#"));

            // a saved delay of 60 minutes, on after them, reopened: its row is whole hours
            intent.putExtra("delay_open_time_value", "60").putExtra("closeState", false);
            // The same intent object is reused, so every other extra, including the 30 minute
            // close, carries over to this second screen.
            AddDelayMiniActivity again = Robolectric.buildActivity(AddDelayMiniActivity.class, intent).setup().get();
            AppStart.tap(again, again.findViewById(R.id.delay_open_time));
            TimePicker picked = (TimePicker) again.findViewById(R.id.tpPicker);
            // 60 saved minutes open the picker at 1 hour 0 minutes rather than 0 hours 60 minutes.
            assertEquals(1, (int) picked.getCurrentHour());
            assertEquals(0, (int) picked.getCurrentMinute());
            AppStart.tap(again, again.findViewById(R.id.timerset_set_cancel));
            AppStart.tap(again, again.findViewById(R.id.commonheaderrightbtn));
            // Timer 1023 already exists from the first save, so this loop waits for its text to
            // change to the 60 minute delay instead of waiting for any timer.
            for (int i = 0; i < 50 && !plug.getTimers().get("1023").startsWith("alarm#1023#y#60#y#"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // The close delay of 30 is still sent with the close stage off, matching closeState
            // false.
            assertTrue(plug.getTimers().toString(), plug.getTimers().get("1023").startsWith("alarm#1023#y#60#y#30#n#"));
        } finally {
            plug.stop();
        }
    }
}
