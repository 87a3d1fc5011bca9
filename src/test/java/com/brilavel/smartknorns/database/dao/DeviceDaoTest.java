/*
 * Exercises DeviceDao's static methods on the database Robolectric gives a plain Application: two
 * saves under one mac and one under another, then lookup by mac, update, the online query, lookup
 * by id and delete by mac. The second test expects an empty table and a null for an unknown mac.
 */
package com.brilavel.smartknorns.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.brilavel.smartknorns.database.model.DeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every device built here has version 2 and is not yet saved, so only mac and name differ
     * between rows.
     */
    private static DeviceModel device(String mac, String name) {
        DeviceModel device = new DeviceModel();
        device.setMac(mac);
        device.setName(name);
        device.setVersion(2);
        return device;
    }

    @Test
    public void deviceIsSavedFoundByMacUpdatedAndDeleted() {
        DeviceDao.saveDevice(context, device("28:d9:8a:01", "Plug"));
        // A second save with the same mac adds a row rather than replacing it; after the delete
        // below only one row is left, so both rows of this mac are removed.
        DeviceDao.saveDevice(context, device("28:d9:8a:01", "Plug again"));
        // A mac holding an apostrophe checks that lookup by mac copes with a quote inside the
        // value.
        DeviceDao.saveDevice(context, device("O'Brien", "Lamp"));

        // the newest row of a mac comes first
        DeviceModel found = DeviceDao.getDeviceByMac(context, "28:d9:8a:01");
        assertEquals("Plug again", found.getName());
        assertEquals("Lamp", DeviceDao.getDeviceByMac(context, "O'Brien").getName());

        // The found row is marked online and written back; the count of 1 shows only this row
        // qualifies, and the reread by id shows the change was stored.
        found.setIsOnline(1);
        DeviceDao.updateDevice(context, found);
        assertEquals(1, DeviceDao.getAllK2OnlineDevice(context).size());
        assertEquals(1, DeviceDao.getDeviceById(context, found.getId()).getIsOnline());

        DeviceDao.deleteDeviceByMac(context, "28:d9:8a:01");
        assertNull(DeviceDao.getDeviceByMac(context, "28:d9:8a:01"));
        // Both rows of the deleted mac are gone, leaving just the other device.
        assertEquals(1, DeviceDao.getAllDevice(context).size());
    }

    @Test
    public void unknownMacGivesNoDevice() {
        // An unknown mac gives null rather than throwing.
        assertNull(DeviceDao.getDeviceByMac(context, "none"));
        assertTrue(DeviceDao.getAllDevice(context).isEmpty());
    }
}
