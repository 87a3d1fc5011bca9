package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.PlugStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A timer edited on the plug's own Wi-Fi goes to the plug directly. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerActivityTest {

    private static final String MAC = DeviceDetailActivityTest.MAC;

    @Test
    public void editedTimerGoesDirectOnThePlugsWifi() throws Exception {
        Context context = DeviceDetailActivityTest.onThePlugsWifi(new DeviceModel());
        // the plug's timer list as the plug screen read it
        DeviceDetailActivity.timeList = new String[] {"alarm#284#y#2030-01-01-07:00:00#y#2030-01-01-08:00:00#y#0#relay",
                "alarm#285#y#2030-01-01-19:30:00#y#2030-01-01-22:15:00#y#2,4#relay"};
        // Matches the array's 2 entries. Each entry splits on '#': field 1 is the id, field 3 the
        // on time, field 5 the off time and field 7 the days. Entry 285's "2,4" is the Mon,Wed row
        // checked below.
        DeviceDetailActivity.timeLength = 2;
        PlugStandIn plug = PlugStandIn.start(MAC, PlugStandIn.PORT);
        try {
            // the app runs under its main screen, whose resources the timer rows read
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent intent = new Intent(context, TimerActivity.class).putExtra("mac", MAC)
                    .putExtra("pwd", "nopassword").putExtra("isDirect", true);
            TimerActivity timers = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
            ListView list = (ListView) timers.findViewById(R.id.timerlistitem);
            twoRowsShowEachTimeBesideItsWord(list);
            // the second row's days, Monday and Wednesday, read apart from their word
            assertEquals("Repeat Mon,Wed", ((TextView) list.getChildAt(1).findViewById(R.id.repeat_date)).getText().toString());
            // Position 0 is timer 284, so the editor opens on it; getView builds a fresh row to
            // pass as the clicked view.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent edit = shadowOf(timers).getNextStartedActivity();
            // the editor reads the flag under this name and sends over the LAN only when it is set
            assertTrue(edit.getBooleanExtra("isDirect", false));
            // The controller is kept so the editor can be torn down at the end.
            ActivityController<TimerSetActivity> controller = Robolectric.buildActivity(TimerSetActivity.class, edit).setup();
            TimerSetActivity editor = controller.get();

            // a finger on the off row's word opens the picker for the off time, which then sets it
            TextView offWord = (TextView) ((ViewGroup) editor.findViewById(R.id.close_layout)).getChildAt(0);
            assertEquals(editor.getString(R.string.timerset_close), offWord.getText().toString());
            View picker = editor.findViewById(R.id.timepicker_main);
            assertFalse(picker.isShown());
            AppStart.tap(editor, offWord);
            assertTrue(picker.isShown());
            assertEquals(editor.getString(R.string.timerset_close),
                    ((TextView) editor.findViewById(R.id.timerset_set_title)).getText().toString());
            ((TimePicker) editor.findViewById(R.id.tpPicker)).setCurrentHour(9);
            // The label follows the picker before OK: the hour moves from the 08:00 off time to 9
            // while the minutes stay 00, giving "09:00".
            assertEquals("09:00", ((TextView) editor.findViewById(R.id.timerset_close_time)).getText().toString());
            AppStart.tap(editor, editor.findViewById(R.id.timerset_set_ok));
            assertFalse(picker.isShown());
            // Cancel hides it too, and the time stays as set
            AppStart.tap(editor, offWord);
            ((TimePicker) editor.findViewById(R.id.tpPicker)).setCurrentHour(10);
            AppStart.tap(editor, editor.findViewById(R.id.timerset_set_cancel));
            assertFalse(picker.isShown());
            assertEquals("09:00", ((TextView) editor.findViewById(R.id.timerset_close_time)).getText().toString());

            editor.findViewById(R.id.commonheaderrightbtn).performClick();
            for (int i = 0; i < 50 && plug.getTimers().isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(plug.getTimers().toString(), plug.getTimers().get("284").contains("07:00:00"));
            assertTrue(plug.getTimers().toString(), plug.getTimers().get("284").contains("09:00:00"));
            // the editor is left: its 5 s loading dialog closes and times out in no later test
            controller.pause().stop().destroy();
        } finally {
            plug.stop();
        }
    }

    @Test
    public void deletingTheLastRowBehindTheUsbTimerRemovesThatTimerOnly() throws Exception {
        Context context = DeviceDetailActivityTest.onThePlugsWifi(new DeviceModel());
        // the plug's USB timer (1022, not listed) comes first in its list
        DeviceDetailActivity.timeList = new String[] {"alarm#1022#y#2030-01-01-06:00:00#y#2030-01-01-06:30:00#y#0#usb",
                "alarm#284#y#2030-01-01-07:00:00#y#2030-01-01-08:00:00#y#0#relay",
                "alarm#285#y#2030-01-01-19:30:00#y#2030-01-01-22:15:00#y#2,4#relay"};
        // timeLength counts the hidden USB entry too, so list rows and timeList indexes differ by
        // one: row 0 is timer 284 at index 1, and row 1 is timer 285 at index 2.
        DeviceDetailActivity.timeLength = 3;
        PlugStandIn plug = PlugStandIn.start(MAC, PlugStandIn.PORT);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent intent = new Intent(context, TimerActivity.class).putExtra("mac", MAC)
                    .putExtra("pwd", "nopassword").putExtra("isDirect", true);
            TimerActivity timers = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
            ListView list = (ListView) timers.findViewById(R.id.timerlistitem);
            // Lets the list lay out its rows so getChildAt finds them.
            shadowOf(Looper.getMainLooper()).idle();
            // a finger held on the second row, the 285 timer, then Yes
            View row = list.getChildAt(1);
            Rect shows = new Rect();
            row.findViewById(R.id.opentext).getGlobalVisibleRect(shows);
            long down = SystemClock.uptimeMillis();
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shows.exactCenterX(), shows.exactCenterY(), 0));
            // Advancing twice the long-press timeout fires the long press the DOWN scheduled; with
            // a 500 ms timeout that is 1000 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, shows.exactCenterX(), shows.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            // the question, not the main screen's cloud sync (a progress dialog)
            AlertDialog question = null;
            // ProgressDialog is itself an AlertDialog, so it is excluded; the last shown question
            // wins.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                question = shown instanceof AlertDialog && !(shown instanceof ProgressDialog) ? (AlertDialog) shown : question;
            }
            AppStart.tap(timers, question.getButton(DialogInterface.BUTTON_POSITIVE));
            // The latest dialog after Yes is taken as the delete's progress; the poll waits up to
            // about 5 s for it to close.
            Dialog deleting = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 50 && deleting.isShowing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // One row, timer 284, is left. Row 1's index in timeList holds 284's entry, so this
            // shows the delete went by the row's own timer, 285.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("284", ((TextView) list.getChildAt(0).findViewById(R.id.timerid)).getText().toString());
        } finally {
            plug.stop();
        }
    }

    /** The list's first two timer rows show whole, each shown time on its word's line, after it. */
    public static void twoRowsShowEachTimeBesideItsWord(ListView list) {
        // Runs pending layout so the rows have their sizes before they are measured.
        shadowOf(Looper.getMainLooper()).idle();
        Rect shows = new Rect();
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertTrue(row.getGlobalVisibleRect(shows));
            // A visible rect as tall as the row means no part of the row is clipped.
            assertEquals(row.getHeight(), shows.height());
            besideItsWord(row.findViewById(R.id.opentext), row.findViewById(R.id.open_time));
            besideItsWord(row.findViewById(R.id.closetext), row.findViewById(R.id.close_time));
        }
    }

    private static void besideItsWord(View word, View time) {
        Rect wordAt = new Rect();
        Rect timeAt = new Rect();
        assertTrue(word.getGlobalVisibleRect(wordAt) && time.getGlobalVisibleRect(timeAt));
        // The two vertical ranges overlap: word 100–140 and time 110–150 pass, as 110 < 140 and
        // 100 < 150, while a time at 150–190 fails.
        assertTrue(timeAt.top < wordAt.bottom && wordAt.top < timeAt.bottom);
        // The time starts at or right of the word's right edge, so it stands after the word.
        assertTrue(timeAt.left >= wordAt.right);
        // The time's full width is visible, not cut off at the row's edge.
        assertEquals(time.getWidth(), timeAt.width());
    }

    @Test
    public void aFingerOnTheNewTimerEditorsOffWordSetsItsOffTime() {
        Context context = DeviceDetailActivityTest.onThePlugsWifi(new DeviceModel());
        Intent intent = new Intent(context, TimerSettingNewActivity.class).putExtra("mac", MAC).putExtra("flag", "add");
        TimerSettingNewActivity editor = Robolectric.buildActivity(TimerSettingNewActivity.class, intent).setup().get();

        AppStart.tap(editor, ((ViewGroup) editor.findViewById(R.id.close_layout)).getChildAt(0));
        // The picker here is a popup window, not part of the editor's layout, so it is found
        // through the app's latest popup.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(editor.getString(R.string.timerset_close),
                ((TextView) picker.findViewById(R.id.doorbell_time_center_tv)).getText().toString());
        ((NumberPicker) picker.findViewById(R.id.hourpicker)).setValue(9);
        ((NumberPicker) picker.findViewById(R.id.minuteicker)).setValue(30);
        AppStart.tap(editor, picker.findViewById(R.id.doorbell_time_ok_tv));
        // Hour 9 and minute 30 show as "09:30", with the hour padded to two digits.
        assertEquals("09:30", ((TextView) editor.findViewById(R.id.timerset_close_time)).getText().toString());
    }
}
