/*
 * Keeps a record of failed device binds keyed by MAC through FinalDb. It adds records, finds one
 * by mac and removes one by mac, and each call opens its own FinalDb handle.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.BindFailRecordModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class BindFailRecordDao {

    /**
     * Doubles single quotes so the value stays inside the quoted SQL literal, for example x'y
     * becomes x''y. A null value becomes the text null.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 新增一条设备信息
     * @param context
     * @param bindFailRecordModel
     */
    public static void saveDevice(Context context, BindFailRecordModel bindFailRecordModel){

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(bindFailRecordModel);
    }


    /**
     * 通过设备mac删除设备信息
     * @param context
     * @param mac
     */
    public static void deleteDeviceByMac(Context context, String mac){
        FinalDb finalDb = FinalDb.create(context, false);
        // Finds the rows for this mac first, because deletion goes by id rather than by a where
        // clause.
        List<BindFailRecordModel> list = finalDb.findAllByWhere(BindFailRecordModel.class, "mac" + " = '" + escape(mac) + "'");
        if (null == list || list.size() == 0) {
            return;
        }
        // Only the first matching row is deleted. Any further rows with the same mac stay in the
        // table.
        finalDb.deleteById(BindFailRecordModel.class, list.get(0).getId());
    }


    /**
     * Returns the first record with this mac, or null when there is none.
     */
    public static BindFailRecordModel findByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        List<BindFailRecordModel> list = finalDb.findAllByWhere(BindFailRecordModel.class, "mac" + " = '" + escape(mac) + "'");
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }
}
