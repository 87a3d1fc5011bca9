package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Builds scenes in SceneDetailNewActivity and answers its child screens through Robolectric. Each
 * task is added by clicking addtask, taking the intent that click started and handing back a task
 * intent with receiveResult. Conditions go through SceneLinkageListActivity and the per-sensing
 * screens, each built from the intent the previous screen started. The helpers popupOf, press and
 * lift reach and drive the threshold popup with timed key presses. The tests check saving, task
 * display and deletion, and the threshold texts each condition screen returns.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneDetailNewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void phoneHasAnId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void aNewManualSceneWithOneTaskSaves() {
        // A "type" of "add" opens the screen on a new scene.
        Intent add = new Intent().putExtra("type", "add");
        SceneDetailNewActivity scene = Robolectric.buildActivity(SceneDetailNewActivity.class, add).setup().get();
        ((EditText) scene.findViewById(R.id.scene_title)).setText("Evening");
        scene.findViewById(R.id.addtask).performClick();
        Intent toTasks = shadowOf(scene).getNextStartedActivity();
        // receiveResult matches the started intent to its request and delivers the task as that
        // screen's RESULT_OK answer.
        shadowOf(scene).receiveResult(toTasks, Activity.RESULT_OK, task("K2 Open"));

        scene.findViewById(R.id.commonheaderrightbtn).performClick();
        // Saving posts work to the main looper; idle() runs it before the toast and the database
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(scene.getString(R.string.set_success_1051), ShadowToast.getTextOfLatestToast());
        // The scene saved first in an empty database is the one at index 0.
        assertEquals("Evening", SceneDao.getAllScene(scene).get(0).getSceneName());
    }

    /** The task screen's answer for a K2's task. */
    private static Intent task(String title) {
        // The same builder serves any K2 task; callers change "type", "mac" or "deviceName" by
        // putting the key again, which replaces the earlier value.
        return new Intent().putExtra("operationType", "add").putExtra("title", title)
                .putExtra("type", "3").putExtra("action", "0").putExtra("mac", "ac-cf-23-00-00-01")
                .putExtra("isNew", "false").putExtra("status", "online").putExtra("deviceName", "K2");
    }

    @Test
    public void twoTasksShowWholeAndASelectedTasksDeleteRemovesIt() {
        SceneDetailNewActivity scene = Robolectric.buildActivity(SceneDetailNewActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        // Each task goes through its own click and result, so the second result answers the second
        // started intent.
        for (String title : new String[]{"K2 Open", "K2 Close"}) {
            scene.findViewById(R.id.addtask).performClick();
            shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivity(), Activity.RESULT_OK, task(title));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView tasks = scene.findViewById(R.id.scene_list);
        Rect shows = new Rect();
        for (int i = 0; i < 2; i++) {
            // getGlobalVisibleRect returning true with the full height means each of the two rows
            // is wholly on screen, not clipped by the list.
            assertTrue(tasks.getChildAt(i).getGlobalVisibleRect(shows));
            assertEquals(tasks.getChildAt(i).getHeight(), shows.height());
        }

        // The first tap is on the row itself and the second on that row's deleteImage. The count
        // then drops from 2 to 1, and the remaining first row must be "K2 Close".
        AppStart.tap(scene, tasks.getChildAt(0));
        AppStart.tap(scene, tasks.getChildAt(0).findViewById(R.id.deleteImage));
        assertEquals(1, tasks.getAdapter().getCount());
        assertEquals("K2 Close", ((TextView) tasks.getChildAt(0).findViewById(R.id.abovetitle)).getText().toString());
    }

    @Test
    public void aTimedSceneWithADelayBeforeAK2GroupsOwnColourGetsToItsPlugCheck() {
        // the app runs under its main screen, whose resources the timer condition reads
        Robolectric.buildActivity(MainActivity.class).setup();
        // The scene is built after MainActivity, so the main screen is already running when the
        // scene starts.
        SceneDetailNewActivity scene = Robolectric.buildActivity(SceneDetailNewActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        ((EditText) scene.findViewById(R.id.scene_title)).setText("Dusk");
        // a delay of one minute, then the K2 group on, as the task list answers them
        scene.findViewById(R.id.addtask).performClick();
        // This delay task is type "1", with 0 hours, 1 minute and 0 seconds.
        shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("operationType", "add").putExtra("title", "Delay1min").putExtra("type", "1")
                .putExtra("hour", "0").putExtra("minute", "1").putExtra("second", "0"));
        scene.findViewById(R.id.addtask).performClick();
        // task() is reused and its type, mac and device name are overwritten for the K2s group.
        shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivity(), Activity.RESULT_OK, task("K2s Open")
                .putExtra("type", "406").putExtra("mac", "ac-cf-23-00-00-09").putExtra("deviceName", "K2s"));
        shadowOf(Looper.getMainLooper()).idle();
        // the group's task edited to its own colour temperature and brightness
        ListView tasks = scene.findViewById(R.id.scene_list);
        // Row 1 is the K2s task, the second added.
        AppStart.tap(scene, tasks.getChildAt(1));
        AppStart.tap(scene, tasks.getChildAt(1).findViewById(R.id.editImage));
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The item at position 6 of the choice list is clicked, with 6 as its id, before the
        // choice is confirmed.
        choice.getListView().performItemClick(null, 6, 6);
        AppStart.tap(scene, choice.getButton(DialogInterface.BUTTON_POSITIVE));
        // The popup's ok is found through the application's latest popup window, since the popup
        // is not part of the scene's view tree.
        AppStart.tap(scene, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ok));
        // at a time of day
        AppStart.tap(scene, scene.findViewById(R.id.linkage_detail_layout));
        // Robolectric keeps one queue of started activities for the app, so the intent the list
        // screen starts is read through the scene's shadow.
        Activity list = Robolectric.buildActivity(SceneLinkageListActivity.class,
                shadowOf(scene).getNextStartedActivity()).setup().get();
        ListView conditions = (ListView) list.findViewById(R.id.scene_linkage_list);
        AppStart.tap(list, conditions.getChildAt(1));
        Intent toTimer = shadowOf(scene).getNextStartedActivity();
        Activity timer = Robolectric.buildActivity(SceneLinkageTimerActivity.class, toTimer).setup().get();
        AppStart.tap(timer, timer.findViewById(R.id.commonheaderrightbtn));
        // The timer screen's own result intent is handed back to the scene as the answer to the
        // intent that opened the timer.
        shadowOf(scene).receiveResult(toTimer, Activity.RESULT_OK, shadowOf(timer).getResultIntent());

        // the tasks make a command, and the save goes on to look for a plug to hold it
        AppStart.tap(scene, scene.findViewById(R.id.commonheaderrightbtn));
        // The test expects the save to get as far as looking for a plug, and to stop with the
        // no-plug toast because no device is stored.
        assertEquals(scene.getString(R.string.available_plug_is_not_found_1332), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConditionWithNoDeviceForItIsAnsweredOk() {
        // The list is built directly with a "sceneId" of "1", not from a scene screen.
        SceneLinkageListActivity list = Robolectric.buildActivity(SceneLinkageListActivity.class,
                new Intent().putExtra("sceneId", "1")).setup().get();
        ListView conditions = (ListView) list.findViewById(R.id.scene_linkage_list);
        // environment sensing, with no sensor on the account
        conditions.performItemClick(conditions.getAdapter().getView(3, null, conditions), 3, 3);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no sensor stored, the answer must be a showing dialog whose positive button reads
        // ok.
        assertEquals(list.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void anEnvironmentConditionSavesTheThresholdTheKeysSet() throws Exception {
        DeviceModel plug = new DeviceModel();
        plug.setMac("ac-cf-23-00-00-01");
        plug.setName("Plug");
        plug.setIsOnline(1);
        // The plug is stored as online, so the condition screens have a live device to offer.
        DeviceDao.saveDevice(context, plug);
        // the plug's tile and its environment plug-in's, as the plug's answer stores them
        for (String type : new String[]{"device", "tp_module"}) {
            ShortCutModel tile = new ShortCutModel();
            tile.setShortcutType(type);
            tile.setPluginType("device".equals(type) ? "" : "tp_");
            tile.setDeviceMac(plug.getMac());
            tile.setTitle("device".equals(type) ? "Plug" : "Plug-in");
            tile.setIsOnline(1);
            // Two tiles share the plug's mac: the "device" tile with an empty plug-in type titled
            // "Plug", and the "tp_module" tile with plug-in type "tp_" titled "Plug-in".
            ShortcutDao.saveShortcut(context, tile);
        }
        SceneDetailNewActivity scene = Robolectric.buildActivity(SceneDetailNewActivity.class,
                new Intent().putExtra("type", "add")).setup().get();

        Activity temp = popupOf(scene, 0);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int key : new int[]{R.id.val1_subbtn, R.id.val1_addbtn, R.id.val2_subbtn, R.id.val2_addbtn}) {
            // Each step key's parent holds the visible sign as its second child. Sub keys must
            // show the minus sign "−", not a hyphen, and add keys "+".
            TextView word = (TextView) ((ViewGroup) pop.findViewById(key).getParent()).getChildAt(1);
            assertTrue(word.isShown());
            assertEquals(key == R.id.val1_subbtn || key == R.id.val2_subbtn ? "−" : "+", word.getText().toString());
        }
        assertEquals("20°C", ((TextView) pop.findViewById(R.id.val1_text)).getText().toString());
        // From 20°C, three add presses give 23°C and one sub press then gives 22°C, one degree per
        // short press.
        assertEquals("23°C", press(temp, pop, R.id.val1_addbtn, 3));
        assertEquals("22°C", press(temp, pop, R.id.val1_subbtn, 1));
        AppStart.tap(temp, pop.findViewById(R.id.val2_cbo));
        // Ticking the second threshold's box makes its value 30°C. Two subs give 28°C, one add
        // 29°C and one sub 28°C again.
        assertEquals("30°C", ((TextView) pop.findViewById(R.id.val2_text)).getText().toString());
        assertEquals("28°C", press(temp, pop, R.id.val2_subbtn, 2));
        assertEquals("29°C", press(temp, pop, R.id.val2_addbtn, 1));
        assertEquals("28°C", press(temp, pop, R.id.val2_subbtn, 1));
        AppStart.tap(temp, pop.findViewById(R.id.delete_cbo));
        // delete_cbo is tapped twice before ok.
        AppStart.tap(temp, pop.findViewById(R.id.delete_cbo));
        AppStart.tap(temp, pop.findViewById(R.id.ok));
        // The condition shown keeps only the second threshold, as "<28°C"; the first value, 22°C,
        // does not appear.
        assertEquals("<28°C", ((TextView) temp.findViewById(R.id.linkage_condition)).getText().toString());
        AppStart.tap(temp, temp.findViewById(R.id.commonheaderrightbtn));
        assertTrue(shadowOf(temp).getResultIntent().getStringExtra("linkageDetail").endsWith("<28°C"));

        Activity hum = popupOf(scene, 1);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The humidity start values are read, not fixed, so the checks below only compare each
        // step with its inverse.
        String val1 = ((TextView) pop.findViewById(R.id.val1_text)).getText().toString();
        String val2 = ((TextView) pop.findViewById(R.id.val2_text)).getText().toString();
        // One add and one sub return val1 to its start; one sub and one add return val2 to its
        // start.
        assertNotEquals(val1, press(hum, pop, R.id.val1_addbtn, 1));
        assertEquals(val1, press(hum, pop, R.id.val1_subbtn, 1));
        assertNotEquals(val2, press(hum, pop, R.id.val2_subbtn, 1));
        assertEquals(val2, press(hum, pop, R.id.val2_addbtn, 1));
        for (int box : new int[]{R.id.val2_cbo, R.id.val1_cbo, R.id.delete_cbo, R.id.cancel}) {
            AppStart.tap(hum, pop.findViewById(box));
        }
        // The last tap is cancel, which closes the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // back on the changed screen asks whether to save, and the screen stays for the answer
        hum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full back press is a down event and then an up event. The test expects a save question
        // and the screen still open, not finishing.
        hum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(hum.isFinishing());

        Activity lum = popupOf(scene, 2);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The light popup starts on the lux1 text.
        assertEquals(lum.getString(R.string.lux1), ((TextView) pop.findViewById(R.id.val1_text)).getText().toString());
        for (int key : new int[]{R.id.val2_cbo, R.id.val2_addbtn, R.id.val2_subbtn, R.id.val1_subbtn, R.id.val1_cbo, R.id.delete_cbo}) {
            AppStart.tap(lum, pop.findViewById(key));
            // Each tap is followed by lift, so the next one is not read as part of the same touch.
            lift();
        }
        // After those taps, one add press moves the value from lux1 to lux2.
        assertEquals(lum.getString(R.string.lux2), press(lum, pop, R.id.val1_addbtn, 1));
        AppStart.tap(lum, pop.findViewById(R.id.ok));
        AppStart.tap(lum, lum.findViewById(R.id.commonheaderrightbtn));
        // The result is the "light greater than" text followed directly by lux2.
        assertEquals(lum.getString(R.string.light_greater_than_1365) + lum.getString(R.string.lux2),
                shadowOf(lum).getResultIntent().getStringExtra("linkageDetail"));
    }

    /**
     * Conditions, Environment, the sensing (0 temperature, 1 humidity, 2 light level), then the
     * screen's device row and the plug's plug-in: the threshold popup shows.
     */
    private static Activity popupOf(SceneDetailNewActivity scene, int sensing) throws Exception {
        // The tap on the condition row starts SceneLinkageListActivity, which is then built from
        // that intent.
        AppStart.tap(scene, scene.findViewById(R.id.linkage_detail_layout));
        Activity list = Robolectric.buildActivity(SceneLinkageListActivity.class,
                shadowOf(scene).getNextStartedActivity()).setup().get();
        ListView conditions = (ListView) list.findViewById(R.id.scene_linkage_list);
        conditions.setSelection(3); // the finger scrolls Environment into sight
        // idle() lays out the list after setSelection, so its visible children are current.
        shadowOf(Looper.getMainLooper()).idle();
        // Children are counted from the first visible row. For example, if row 1 is first,
        // Environment (row 3) is child 2.
        AppStart.tap(list, conditions.getChildAt(3 - conditions.getFirstVisiblePosition()));
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The sensing index picks the row in the choice dialog: 0 temperature, 1 humidity, 2
        // light.
        AppStart.tap(list, choice.getListView().getChildAt(sensing));
        AppStart.tap(list, choice.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent opened = shadowOf(scene).getNextStartedActivity();
        // The started screen must be the one for the sensing chosen, taken from the array at the
        // same index.
        assertEquals(new Class<?>[]{SceneLinkageTempSetActivity.class, SceneLinkageHumSetActivity.class,
                SceneLinkageLumSetActivity.class}[sensing].getName(), opened.getComponent().getClassName());
        // The screen is built from the class named in the intent, so one helper serves all three
        // sensing screens.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.tap(screen.get(), screen.get().findViewById(R.id.linkage_body_layout));
        // The tap on the body opens a dialog, and its positive button must leave the threshold
        // popup showing.
        AppStart.tap(screen.get(), ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return screen.get();
    }

    /** Short presses (50 ms) on a step key, the finger lifted a while after each; the value the key steps. */
    private static String press(Activity screen, View pop, int key, int taps) {
        for (int i = 0; i < taps; i++) {
            // Each press holds the key 50 ms and then keeps the finger off it for half a second.
            AppStart.hold(screen, pop.findViewById(key), 50);
            lift();
        }
        // Keys of the first threshold read val1_text; any other key reads val2_text.
        int value = key == R.id.val1_addbtn || key == R.id.val1_subbtn ? R.id.val1_text : R.id.val2_text;
        return ((TextView) pop.findViewById(value)).getText().toString();
    }

    /** The finger stays off the keys for half a second, as between a person's taps. */
    private static void lift() {
        try {
            // The half second is real time; idle() then runs whatever the main looper has queued
            // by then.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
