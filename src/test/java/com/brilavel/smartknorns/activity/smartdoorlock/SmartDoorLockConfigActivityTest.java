package com.brilavel.smartknorns.activity.smartdoorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.AddNewDeviceActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.LockInRange;
import com.brilavel.standin.LockServerStandIn;
import com.brilavel.standin.LockStandIn;
import com.elrovia.core.BLEService;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Adding a door lock by its QR code: the lock SDK signs in at the lock server, the lock registers
 * the phone's user over Bluetooth, the server records the lock, and the lock joins the grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartDoorLockConfigActivityTest {

    private static final String MAC = "AA:BB:CC:DD:EE:11";

    @Test
    public void lockAddedByItsQrCodeJoinsTheGrid() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        LocalInfoUtil.saveValue(app, "userinfo", "username", "13800000000");
        LockServerStandIn.start();
        LockStandIn lock = LockStandIn.start(MAC);
        LockInRange.put(lock);
        try {
            AddNewDeviceActivity add = Robolectric.buildActivity(AddNewDeviceActivity.class).setup().get();
            GridView grid = add.findViewById(R.id.gridview);
            // the lock's tile shows its name only
            View tile = grid.getAdapter().getView(6, null, grid);
            assertEquals(add.getString(R.string.doorlock_name), ((TextView) tile.findViewById(R.id.fox_type)).getText().toString());
            assertEquals("", ((TextView) tile.findViewById(R.id.fox_value)).getText().toString());
            grid.performItemClick(null, 6, 6);
            Intent scan = shadowOf(app).getNextStartedActivity();
            shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "v=16|lock|" + MAC));
            Intent started = null;
            for (int i = 0; i < 200 && started == null; i++) {
                run();
                started = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(SmartDoorLockConfigActivity.class.getName(), started.getComponent().getClassName());

            SmartDoorLockConfigActivity config = Robolectric.buildActivity(SmartDoorLockConfigActivity.class, started).setup().get();
            config.findViewById(R.id.confirmbtn).performClick();
            ShadowDialog.getLatestDialog().dismiss();
            for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof RenameDialog); i++) {
                run();
            }

            assertEquals(0x03, lock.getLastCommand());
            DeviceModel device = DeviceDao.getDeviceByMac(app, "aa-bb-cc-dd-ee-11");
            assertEquals(72, device.getVersion());
            assertEquals(MAC, device.getMulIndex());
            // the software version DSMControl gave the lock SDK's AddDevice
            assertEquals("LOCK", device.getUsbName1());
            assertNotNull(ShortcutDao.getDeviceShortcut(app, "aa-bb-cc-dd-ee-11"));
        } finally {
            // the add screen's pulse restarts itself forever; drop it, or the animations of the
            // tests that follow in this sandbox never run
            ValueAnimator.clearAllAnimations();
            lock.stop();
            LockServerStandIn.stop();
        }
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
