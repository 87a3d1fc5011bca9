package com.brilavel.smartknorns.activity.smartdoorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.activity.AddNewDeviceActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.fragment.SmartLockAlarmRecordFragment;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.FingerprintModel;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.standin.LockInRange;
import com.brilavel.standin.LockServerStandIn;
import com.brilavel.standin.LockStandIn;
import com.elrovia.core.BLEService;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * Adding a door lock by its QR code: the lock SDK signs in at the lock server, the lock registers
 * the phone's user over Bluetooth, the server records the lock, and the lock joins the grid; the
 * lock's screen then opens it by a shake.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartDoorLockConfigActivityTest {

    private static final String MAC = "AA:BB:CC:DD:EE:11";

    /** Each test is a new start of the app: no BLE service of an earlier test runs. */
    @Before
    public void noBleServiceYet() {
        BLEService.bleService = null;
    }

    @Test
    public void lockAddedByItsQrCodeJoinsTheGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockStandIn lock = LockStandIn.start(MAC);
        try {
            addLock(app, lock);
            assertEquals(0x03, lock.getLastCommand());
            DeviceModel device = DeviceDao.getDeviceByMac(app, "aa-bb-cc-dd-ee-11");
            assertEquals(72, device.getVersion());
            assertEquals(MAC, device.getMulIndex());
            // the software version DSMControl gave the lock SDK's AddDevice
            assertEquals("LOCK", device.getUsbName1());
            assertNotNull(ShortcutDao.getDeviceShortcut(app, "aa-bb-cc-dd-ee-11"));
        } finally {
            stop(lock);
        }
    }

    /** With shaking set as the user's way to open, a shake on the lock's screen reaches the lock SDK's open command. */
    @Test
    public void shakeToOpenSetOnTheLockReachesTheLocksOpenCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockStandIn lock = LockStandIn.start("AA:BB:CC:DD:EE:12");
        try {
            addLock(app, lock);
            // the add screen is left: its pulse stops, and the switch's slide can run
            ValueAnimator.clearAllAnimations();
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            // the lock's tile opens its screen, whose settings open the open way screen
            ActivityController<SmartLockMainActivity> screen = Robolectric.buildActivity(SmartLockMainActivity.class,
                    new Intent().putExtra("mac", "aa-bb-cc-dd-ee-12")).setup();
            // the lock's screen stores the way to open that the lock server gave it (an unset one reads as on)
            for (int i = 0; i < 300 && !app.getSharedPreferences("smartdoor", Context.MODE_PRIVATE).contains("shakeOpenDoor" + lock.getMac()); i++) {
                run();
            }
            screen.pause();
            ActivityController<OpenLockWayActivity> way = Robolectric.buildActivity(OpenLockWayActivity.class,
                    new Intent().putExtra("sdkmac", lock.getMac())).setup();
            screen.stop();
            SwitchButton shake = way.get().findViewById(R.id.push_switch);
            // slid again when the screen said Timeout (the lock server answered too late)
            for (int i = 0; i < 300 && !LocalInfoUtil.getBooleanValueFromSP2(app, "smartdoor", "shakeOpenDoor" + lock.getMac()); i++) {
                if (i % 100 == 0) {
                    long now = SystemClock.uptimeMillis();
                    shake.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                    shake.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
                }
                run();
            }
            assertTrue(LocalInfoUtil.getBooleanValueFromSP2(app, "smartdoor", "shakeOpenDoor" + lock.getMac()));
            way.pause();
            screen.restart().start().resume();
            way.stop().destroy();
            ShadowLog.clear();
            // shaken until the screen, with the lock's info, takes it (a shake before that says it failed)
            for (int i = 0; i < 400 && ShadowLog.getLogsForTag("XiaodiCommandSender").isEmpty(); i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {20, 20, 20}).build());
                run();
            }
            // the SDK builds the open command's first frame, whose command name is hidden (README)
            assertFalse(ShadowLog.getLogsForTag("XiaodiCommandSender").isEmpty());

            // the menu's Notification settings open the lock's push settings
            shadowOf(app).clearNextStartedActivities();
            AppStart.tap(screen.get(), screen.get().findViewById(R.id.commonheaderrightbtn));
            AppStart.tap(screen.get(), shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.scene_control_menu_push));
            assertEquals(PushSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            stop(lock);
        }
    }

    /** A user's validity period saved from its screen: the lock server keeps it, and the users list and the user show it. */
    @Test
    public void aUsersValidityPeriodSavedFromItsScreenIsKeptAndShownAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockStandIn lock = LockStandIn.start("AA:BB:CC:DD:EE:13");
        try {
            addLock(app, lock);
            // the users list, as the lock's settings open it
            ActivityController<FingerprintManageActivity> list = Robolectric.buildActivity(FingerprintManageActivity.class,
                    new Intent().putExtra("sdkmac", lock.getMac()).putExtra("manageUserMobile", "13800000000")).setup();
            ListView users = list.get().findViewById(R.id.user_list);
            for (int i = 0; i < 100 && users.getChildCount() == 0; i++) {
                run();
            }
            // a new user has the default period: its row shows the word its screen opens on
            String shown = ((TextView) users.getChildAt(0).findViewById(R.id.aging_model_value_tv)).getText().toString();
            TimePeriodUpdateActivity period = openPeriod(app, list, users);
            assertEquals("Validity period", ((TextView) period.findViewById(R.id.commonheadertitle)).getText().toString());
            RadioButton always = period.findViewById(R.id.always_radio_button);
            assertTrue(always.isChecked());
            assertEquals(always.getText().toString(), shown);
            // Custom: Mondays only, and the period ends on 2030-12-31
            AppStart.tap(period, period.findViewById(R.id.custom_radio_button));
            View monday = period.findViewById(R.id.timer_repeat_date_1);
            assertEquals("Mon", ((TextView) ((ViewGroup) monday.getParent()).getChildAt(1)).getText().toString());
            AppStart.tap(period, monday);
            AppStart.tap(period, period.findViewById(R.id.end_date_layout));
            View picker = shadowOf(app).getLatestPopupWindow().getContentView();
            ((NumberPicker) picker.findViewById(R.id.yearpicker)).setValue(2030);
            ((NumberPicker) picker.findViewById(R.id.hourpicker)).setValue(12);
            ((NumberPicker) picker.findViewById(R.id.minuteicker)).setValue(31);
            AppStart.tap(period, picker.findViewById(R.id.doorbell_time_ok_tv));
            AppStart.tap(period, period.findViewById(R.id.commonheaderrightbtn));
            AppStart.tap(period, ShadowDialog.getLatestDialog().findViewById(R.id.mainbg));
            for (int i = 0; i < 100 && !period.isFinishing(); i++) {
                run();
            }
            list.restart().start().resume();
            for (int i = 0; i < 100 && !timeSet(users).endsWith("-2030 12 31"); i++) {
                run();
            }
            String saved = LockServerStandIn.users(lock.getMac()).getJSONObject(0).getString("usertimeset");
            assertTrue(saved, saved.matches("\\d\\d:\\d\\d:00-\\d\\d:\\d\\d:00#1#\\d{4} \\d\\d \\d\\d-2030 12 31"));
            assertEquals(saved, timeSet(users));
            run();
            assertTrue(((TextView) users.getChildAt(0).findViewById(R.id.aging_model_value_tv)).getText().toString().endsWith("-2030/12/31"));
            assertEquals("2030-12-31", ((TextView) openPeriod(app, list, users).findViewById(R.id.end_day_text)).getText().toString());
        } finally {
            stop(lock);
        }
    }

    /**
     * A lock's alarms past the first page: the list scrolled to its end shows the next ones, none left out (on a
     * phone tall enough for the records to show several rows).
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void alarmsPastTheFirstPageFollowWhenTheListIsScrolledToItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockStandIn lock = LockStandIn.start("AA:BB:CC:DD:EE:14");
        CloudStandIn cloud = null;
        try {
            addLock(app, lock);
            ValueAnimator.clearAllAnimations();
            // the cloud, which answers the lock's records; twenty alarms at the lock, the newest first
            cloud = CloudStandIn.start();
            for (int i = 1; i <= 20; i++) {
                lock.alarm("Alarm " + i);
            }
            ActivityController<SmartLockMainActivity> screen = Robolectric.buildActivity(SmartLockMainActivity.class,
                    new Intent().putExtra("mac", "aa-bb-cc-dd-ee-14")).setup();
            AppStart.tap(screen.get(), screen.get().findViewById(R.id.doorlock_radio_button2));
            AutoListView alarms = null;
            for (Fragment page : screen.get().getSupportFragmentManager().getFragments()) {
                if (page instanceof SmartLockAlarmRecordFragment) {
                    alarms = page.getView().findViewById(R.id.door_lock_history_list);
                }
            }
            // a page of 13; the finger scrolls the list to its end, where it stops, and the next page follows
            for (int i = 0; i < 300 && records(alarms) < 13; i++) {
                run();
            }
            assertEquals(13, records(alarms));
            alarms.setSelection(alarms.getCount() - 2);
            run();
            alarms.onScrollStateChanged(alarms, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            for (int i = 0; i < 100 && records(alarms) == 13; i++) {
                run();
            }
            assertEquals(20, records(alarms));
            assertEquals("Alarm 7", ((Map<?, ?>) alarms.getItemAtPosition(alarms.getHeaderViewsCount() + 13)).get("action"));
        } finally {
            if (cloud != null) {
                cloud.stop();
            }
            stop(lock);
        }
    }

    /**
     * The cloud tells of a newer lock firmware before the lock server's version lookup answers: a tap on the
     * info screen's update row asks whether to update, and the update, with no download address yet, says so.
     */
    @Test
    public void theUpdateRowAsksToUpdateWhenOnlyTheCloudHasToldOfANewerFirmware() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        CloudStandIn cloud = CloudStandIn.start();
        try {
            cloud.publishFirmware("smartdoor", "lock_20300101", "Faster fingerprints");
            // the lock SDK as the lock's screens set it up; its server does not answer
            XiaodiSdkLibInit.init(app, "16");
            DeviceModel stored = new DeviceModel();
            stored.setMac("aa-bb-cc-dd-ee-15");
            stored.setMulIndex("AA:BB:CC:DD:EE:15");
            DeviceDao.saveDevice(app, stored);
            DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, new Intent()
                    .putExtra("mac", "aa-bb-cc-dd-ee-15").putExtra("softV", "lock_20200101")).setup().get();
            // tapped until the screen knows of the newer firmware and asks
            for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                AppStart.tap(info, info.findViewById(R.id.update_yc));
                run();
            }
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(ask);
            AppStart.tap(info, ask.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(app.getString(R.string.not_download_firmware_url), ShadowToast.getTextOfLatestToast());
        } finally {
            cloud.stop();
        }
    }

    private static int records(AutoListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The validity period screen of the list's first user, from the user's menu. */
    private static TimePeriodUpdateActivity openPeriod(Application app, ActivityController<FingerprintManageActivity> list, ListView users) {
        shadowOf(app).clearNextStartedActivities();
        AppStart.tap(list.get(), users.getChildAt(0));
        AppStart.tap(list.get(), shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_2));
        list.pause().stop();
        return Robolectric.buildActivity(TimePeriodUpdateActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String timeSet(ListView users) {
        return "" + ((FingerprintModel) users.getAdapter().getItem(0)).getMap().get("usertimeset");
    }

    /** A lock added to the phone by its QR code, as the user adds it, signed in at the lock server. */
    private static void addLock(Application app, LockStandIn lock) throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        LocalInfoUtil.saveValue(app, "userinfo", "username", "13800000000");
        LockServerStandIn.start();
        LockInRange.put(lock);
        AddNewDeviceActivity add = Robolectric.buildActivity(AddNewDeviceActivity.class).setup().get();
        GridView grid = add.findViewById(R.id.gridview);
        // the lock's tile shows its name only
        View tile = grid.getAdapter().getView(6, null, grid);
        assertEquals(add.getString(R.string.doorlock_name), ((TextView) tile.findViewById(R.id.fox_type)).getText().toString());
        assertEquals("", ((TextView) tile.findViewById(R.id.fox_value)).getText().toString());
        grid.performItemClick(null, 6, 6);
        Intent scan = shadowOf(app).getNextStartedActivity();
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "v=16|lock|" + lock.getMac()));
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            run();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(SmartDoorLockConfigActivity.class.getName(), started.getComponent().getClassName());

        SmartDoorLockConfigActivity config = Robolectric.buildActivity(SmartDoorLockConfigActivity.class, started).setup().get();
        // the step's Cancel shows only once it runs
        assertFalse(config.findViewById(R.id.cancelbtn).isShown());
        AppStart.tap(config, config.findViewById(R.id.confirmbtn));
        ShadowDialog.getLatestDialog().dismiss();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof RenameDialog); i++) {
            run();
        }
    }

    private static void stop(LockStandIn lock) {
        // the add screen's pulse restarts itself forever; drop it, or the animations of the
        // tests that follow in this sandbox never run
        ValueAnimator.clearAllAnimations();
        lock.stop();
        LockServerStandIn.stop();
    }

    /** Lets the app's threads and main looper run a while; starts the BLE service it asked for. */
    private static void run() throws InterruptedException {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null && BLEService.bleService == null) {
            Robolectric.buildService(BLEService.class, service).create();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
