/*
 * Finds, saves and deletes PlcDevicesModel rows. Finding and deleting use a where clause that the
 * caller builds and escapes itself.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.PlcDevicesModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class PlcDevicesDao {
    public static List<PlcDevicesModel> getDevicesByWhere(Context context, String where) {
        FinalDb db = FinalDb.create(context, false);
        // Returns FinalDb's list for the clause unchanged, with no mapping of an empty result to
        // null.
        return db.findAllByWhere(PlcDevicesModel.class, where);
    }

    public static void saveDevices(Context context, PlcDevicesModel devicesModel) {
        FinalDb db = FinalDb.create(context, false);
        db.save(devicesModel);
    }

    public static void deleteDevices(Context context,String where){
        FinalDb db = FinalDb.create(context, false);
        // Deletes every row the clause matches.
        db.deleteByWhere(PlcDevicesModel.class,where);
    }
}
