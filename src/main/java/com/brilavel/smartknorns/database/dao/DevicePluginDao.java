/*
 * Keeps the plugin names enabled for each device mac as DevicePluginModel rows, one per mac and
 * plugin name, through FinalDb with a new handle per call. updateDevicePlug(context, mac, name,
 * status) switches a plugin: status 0 deletes its rows, and any other status inserts a row when
 * none exists, so writes made through it keep at most one row per pair. The other methods list
 * plugins or plugin names by mac, find devices by plugin name, or delete by mac.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.DevicePluginModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * <p>
 * 智能设备插件信息表数据增删改查类
 */
public class DevicePluginDao {

    /**
     * Doubles single quotes so mac and plugin names can be placed inside quoted SQL literals.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 根据设备mac获取设备对应插件信息
     *
     * @param context
     * @param deviceMac
     * @return DevicePluginModel
     */
    public static DevicePluginModel getDeviceByMac(Context context, String deviceMac) {
        FinalDb finalDb = FinalDb.create(context, false);
        List<DevicePluginModel> list = finalDb.findAllByWhere(DevicePluginModel.class, "mac" + " = '" + escape(deviceMac) + "'");
        // Returns the first row for the mac, or null when the list is empty.
        if (list.size() != 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 更新一条设备插件信息
     *
     * @param context
     * @param devicePlugModel
     */
    public static void updateDevicePlug(Context context, DevicePluginModel devicePlugModel) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(devicePlugModel);
    }


    public static List<String> getPlugList(Context context, String deviceMac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // The result is an empty list, never null, when the mac has no plugins.
        List<String> plugList = new ArrayList<String>();
        List<DevicePluginModel> list = finalDb.findAllByWhere(DevicePluginModel.class, "mac" + " = '" + escape(deviceMac) + "'");
        if (null == list || list.size() == 0) {


            return plugList;
        }

        for (DevicePluginModel devicePlugModel : list) {
            // Names follow the order in which FinalDb returns the rows, and duplicates are kept.
            plugList.add(devicePlugModel.getPluginName());
        }
        return plugList;

    }

    public static void deleteAllByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.deleteByWhere(DevicePluginModel.class, "mac" + " = '" + escape(mac) + "'");
    }

    public static void deletePluginByMacAndPluginName(Context context, String mac, String pluginName) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.deleteByWhere(DevicePluginModel.class, "mac" + " = '" + escape(mac) + "' and pluginName='" + escape(pluginName) + "'");
    }

    public static void saveDevicePlug(Context context, DevicePluginModel plugModel) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(plugModel);
    }

    public static void updateDevicePlug(Context context, String deviceMac, String pluginName, int status) {
        FinalDb finalDb = FinalDb.create(context, false);

        // Status 0 means remove: every row for this mac and plugin name is deleted.
        if (status == 0) {
            finalDb.deleteByWhere(DevicePluginModel.class, "mac" + " = '" + escape(deviceMac) + "' and pluginName='" + escape(pluginName) + "'");
        } else {
            List<DevicePluginModel> list = finalDb.findAllByWhere(DevicePluginModel.class, "mac" + " = '" + escape(deviceMac) + "' and pluginName='" + escape(pluginName) + "'");
            // A row is saved only when none matches, so enabling the same plugin twice leaves one
            // row. The new row carries only mac and plugin name.
            if (null == list || list.size() == 0) {
                DevicePluginModel plugModel = new DevicePluginModel();
                plugModel.setMac(deviceMac);
                plugModel.setPluginName(pluginName);
                finalDb.save(plugModel);
            }
        }
    }

    public static List<DevicePluginModel> getDeviceByPlugName(Context context, String pluginName) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findAllByWhere(DevicePluginModel.class, "pluginName" + "='" + escape(pluginName) + "'");
    }

    public static List<DevicePluginModel> getDeviceByMacAndPlugName(Context context, String deviceMac, String plugName) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findAllByWhere(DevicePluginModel.class, "mac" + "='" + escape(deviceMac) + "' and pluginName" + "='" + escape(plugName) + "'");
    }

    public static List<DevicePluginModel> getAllPluginsByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Lists the mac's plugins except any row named nl_module.
        return finalDb.findAllByWhere(DevicePluginModel.class, "mac" + "='" + escape(mac) + "' and pluginName" + "!='nl_module'");
    }


}
