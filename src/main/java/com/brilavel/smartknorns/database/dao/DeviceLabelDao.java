/*
 * Manages device labels (DeviceLabelModel) and the count of devices under each label through
 * FinalDb, with a fresh handle per call. Labels are found by id or by their save_time value,
 * listed by label_order, and given a new order number one above the current maximum. Counts are
 * changed in SQL one step at a time. updateAllDeviceLabelCount ties this to ShortcutDao and
 * LabelDeviceOrderDao: it removes a device's label links and decrements the count of each label
 * that had one.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * <p>
 * 智能插座设备标签类
 */
public class DeviceLabelDao {

    /**
     * A ' in the value becomes '' so it stays inside the quoted SQL literal.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * 新建一个标签
     *
     * @param context
     * @param deviceLabelModel
     */
    public static void saveDeviceLabel(Context context, DeviceLabelModel deviceLabelModel) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(deviceLabelModel);
    }

    /**
     * 通过id查找一个标签
     *
     * @param context
     * @param id
     * @return DeviceLabelModel
     */
    public static DeviceLabelModel getDeviceLabelById(Context context, int id) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findById(id, DeviceLabelModel.class);
    }

    /**
     * 查询所有标签(按排序号升序)
     *
     * @param context
     * @return List<DeviceLabelModel>
     */
    public static List<DeviceLabelModel> getDeviceLabelList(Context context) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Ascending label_order gives the display order. New labels get the next number from
        // getDeviceLabelCount, so they come last.
        return finalDb.findAll(DeviceLabelModel.class, "label_order asc");
    }

    public static DeviceLabelModel getDeviceLabelBySaveTimer(Context context, String saveTimer) {
        FinalDb finalDb = FinalDb.create(context, false);
        // save_time serves as the lookup key here; if several labels share it, the first row
        // returned is used.
        List<DeviceLabelModel> list = finalDb.findAllByWhere(DeviceLabelModel.class, "save_time" + "='" + escape(saveTimer) + "'");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * 更新一个标签
     *
     * @param context
     * @param deviceLabelModel
     */
    public static void updateDeviceLabel(Context context, DeviceLabelModel deviceLabelModel) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(deviceLabelModel);
    }


    /**
     * 删除一个标签
     *
     * @param context
     * @param id
     */
    public static void deleteDeviceLabel(Context context, int id) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.deleteById(DeviceLabelModel.class, id);
    }


    /**
     * 获取新标签的排序号(当前最大排序号+1)
     *
     * @param context
     * @return
     */
    public static int getDeviceLabelCount(Context context) {
        FinalDb db = FinalDb.create(context, false);

        // Reads only the largest label_order, not the number of rows. For example, stored orders
        // 1, 2 and 5 give 5, so the method returns 6. When no row comes back the result is 1.
        DbModel dbModel = db.findDbModelBySQL("select label_order from norvoro_device_label order by label_order desc limit 1");
        if (dbModel != null) {
            int labelcount = dbModel.getInt("label_order");
            return labelcount + 1;
        } else {
            return 1;
        }

    }

    /**
     * 标签下设备数量-1
     *
     * @param context
     */
    public static void updateDeviceLabelCount(Context context, String label_saveTime) {
        FinalDb fdb = FinalDb.create(context, false);

        // The count is changed in place by the database, so a DeviceLabelModel already loaded in
        // memory keeps its old count until it is read again.
        fdb.exeSql("update norvoro_device_label set count=count-1 where save_time='" + escape(label_saveTime) + "'");

    }

    /**
     * 标签下设备数量+1
     *
     * @param context
     */
    public static void updateAddDeviceLabelCount(Context context, String label_saveTime) {
        FinalDb fdb = FinalDb.create(context, false);

        fdb.exeSql("update norvoro_device_label set count=count+1 where save_time='" + escape(label_saveTime) + "'");

    }

    public static void updateAllDeviceLabelCount(Context context, String deviceMac) {

        List<ShortCutModel> modelList = ShortcutDao.getDevicetitleByDevicemac(context, deviceMac);
        // Acts only when the mac has more than one shortcut row; with zero or one rows nothing
        // changes.
        if (modelList != null && modelList.size() > 1) {
            for (ShortCutModel sModel : modelList) {
                // Builds the key under which label links are stored: five shortcut fields, each
                // followed by " #" or a final space. For example, mac A, type 1, plugin type 2,
                // plugin mac B and related id 3 give "A #1 #2 #B #3 ". The spacing must match
                // exactly or no link is found.
                String labelMac = sModel.getDeviceMac() + " #" + sModel.getShortcutType() + " #" + sModel.getPluginType() + " #" + sModel.getPluginMac() + " #" + sModel.getRelatedid() + " ";
                LabelDeviceOrderModel lModel = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(context, labelMac);
                if (lModel != null) {
                    // The link is deleted first, and the count drops only for links that existed,
                    // so each removed link lowers its label's count by one.
                    LabelDeviceOrderDao.deleteLabelDeviceByLabelMac(context, labelMac);
                    updateDeviceLabelCount(context, lModel.getLabel_saveTime());
                }
            }

        }

    }
}
