/*
 * Saves one device row through DeviceDao and reads it back, then calls toggleShortcut on
 * AddShortcutActivity twice with that device. After the first call the test checks the new
 * shortcut row (type, related id, on-state copied from the device's status) and the device's
 * stored shortCutExists flag. After the second call it checks that no shortcut row remains for the
 * MAC.
 */
package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A found device is put on the home grid and taken off again. Full build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddShortcutActivityTest {

    @Test
    public void tapAddsThenRemovesTheDeviceShortcut() {
        // The host setting is pointed at the loopback address before the activity starts, so the
        // screen works against this machine.
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        DeviceModel device = new DeviceModel();
        device.setMac("aa-bb-cc-dd-ee-ff");
        device.setVersion(2);
        device.setFlag("new");
        device.setStatus("close");
        DeviceDao.saveDevice(context, device);
        // The saved model is read back so it carries the id the database assigned, which the
        // shortcut's related id must equal.
        device = DeviceDao.getDeviceByMac(context, "aa-bb-cc-dd-ee-ff");

        AddShortcutActivity screen = Robolectric.buildActivity(AddShortcutActivity.class).setup().get();
        // toggleShortcut is called directly with the device model instead of through a tap on the
        // grid.
        screen.toggleShortcut(device);
        ShortCutModel shortcut = ShortcutDao.getShortcutAllByMac(context, device.getMac());
        assertEquals("device", shortcut.getShortcutType());
        assertEquals(device.getId(), shortcut.getRelatedid());
        // the tile shows the device's state
        assertEquals("close", shortcut.getIsOn());
        assertEquals("on", DeviceDao.getDeviceByMac(context, device.getMac()).getShortCutExists());

        // The device is read again rather than reusing the model above, so the second toggle sees
        // the stored shortCutExists of "on" and is expected to delete the shortcut.
        screen.toggleShortcut(DeviceDao.getDeviceByMac(context, device.getMac()));
        assertNull(ShortcutDao.getShortcutAllByMac(context, device.getMac()));
    }
}
