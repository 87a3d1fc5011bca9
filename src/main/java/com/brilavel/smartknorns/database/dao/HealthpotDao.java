/*
 * Stores health pot settings keyed by device mac (column devMac) and mode (column model) through
 * FinalDb. It saves, updates, finds one by mac and mode, and deletes all rows for a device. Each
 * method opens its own FinalDb handle.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.HealthpotModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class HealthpotDao {

    /**
     * Doubles single quotes so mac and mode values stay inside their SQL literals. A null value
     * becomes the text null.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * 新增一个健康壶数据
     *
     * @param context
     * @param Healthpot
     */
    public static void saveHealthpot(Context context, HealthpotModel Healthpot) {

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(Healthpot);
    }


    /**
     * 更新健康壶数据
     *
     * @param context
     * @param Healthpot
     */
    public static void updateHealthpot(Context context, HealthpotModel Healthpot) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(Healthpot);
    }


    //根据设备mac和模式查询
    public static HealthpotModel findHealthpotByMacAndModel(Context context, String mac,String model) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Both devMac and model must match. The first match is returned, or null when there is
        // none.
        String whereStr = "devMac = '" + escape(mac) + "'and model='"+escape(model)+"'";
        List<HealthpotModel> list = finalDb.findAllByWhere(HealthpotModel.class, whereStr);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 删除该设备
     *
     * @param context
     * @param mac
     */
    public static void deleteHealthpotByDeviceMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Removes every mode row stored for this device, not just one.
        String whereStr = "devMac = '" + escape(mac) + "'";
        finalDb.deleteByWhere(HealthpotModel.class, whereStr);
    }



}
