/*
 * Static helpers that read and write DeviceModel rows through FinalDb. Each call creates its own
 * FinalDb handle from the given Context, so the methods share no state and can be called in any
 * order. Lookups filter by id, mac, version or a where clause the caller supplies, and string
 * values pass through escape before they are placed into SQL text. deleteHumidiferData also reads
 * ShortCutModel rows and uses deleteDeviceByMac to remove every device whose mac no shortcut
 * references.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * <p>
 * 智能插座设备数据增删改查类
 */
public class DeviceDao {

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal; for example
     * O'Neil becomes O''Neil. String.valueOf turns null into the text null, so a null mac matches
     * the string null rather than SQL NULL.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 通过设备id获取设备
     *
     * @param context
     * @param id
     * @return DeviceModel
     */
    public static DeviceModel getDeviceById(Context context, int id) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findById(id, DeviceModel.class);
    }


    /**
     * 获取所有设备
     *
     * @param context
     * @return List<DeviceModel>
     */
    public static List<DeviceModel> getAllDevice(Context context) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findAll(DeviceModel.class);
    }

    /**
     * 获取指定版本范围内的设备
     *
     * @param context
     * @return List<DeviceModel>
     */
    public static List<DeviceModel> getDeviceList(Context context) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Keeps only rows whose version is one of the listed codes: 1 to 9, 50, 51, 60 to 62, 70
        // and 71. A device with version 10 or 52, for example, is left out, and a new version code
        // has to be added to this clause to be listed.
        List<DeviceModel> list = finalDb.findAllByWhere(DeviceModel.class,
                " version=1 or version=2 or version=3 or version=4 or version=5 or version=6 or version=7 or version=8 or version=9"
                        + " or version=50 or version=51"
                        + " or version=60 or version=61 or version=62"
                        + " or version=70 or version=71");
        return list;
    }

    public static List<DeviceModel> getAllDeviceForWidget(Context Context) {
        FinalDb finalDb = FinalDb.create(Context, false);
        // Narrower than getDeviceList: the widget gets only versions 1 through 5.
        return finalDb.findAllByWhere(DeviceModel.class, " version=1 or version=2 or version=3 or version=4 or version=5 ");
    }

    public static List<DeviceModel> getAllK2OnlineDevice(Context context) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Both conditions must hold: the device is online (isOnline=1) and its version is 2.
        return finalDb.findAllByWhere(DeviceModel.class, " isOnline=1 and version=2");
    }

    public static List<DeviceModel> getDeviceByWhereStr(Context context, String whereStr) {
        FinalDb finalDb = FinalDb.create(context, false);
        // whereStr is handed to FinalDb as is, without escape, so callers must quote and escape
        // any values inside it themselves.
        return finalDb.findAllByWhere(DeviceModel.class, whereStr);
    }


    /**
     * 新增一个设备
     *
     * @param context
     * @param deviceModel
     */
    public static void saveDevice(Context context, DeviceModel deviceModel) {

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(deviceModel);
    }

    /**
     * 更新一个设备
     *
     * @param context
     * @param deviceModel
     */
    public static void updateDevice(Context context, DeviceModel deviceModel) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(deviceModel);
    }


    /**
     * 通过设备mac获取设备
     *
     * @param context
     * @param deviceMac
     * @return DeviceModel
     */
    public static DeviceModel getDeviceByMac(Context context, String deviceMac) {
        try {
            FinalDb finalDb = FinalDb.create(context, false);
            // Sorting by id descending makes list.get(0) the row with the highest id when several
            // rows share a mac.
            List<DeviceModel> list = finalDb.findAllByWhere(DeviceModel.class, "mac" + " = '" + escape(deviceMac) + "' ", " id desc");
            if (null == list || list.size() == 0) {
                return null;
            }
            return list.get(0);
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * 通过设备mac删除设备信息
     *
     * @param context
     * @param mac
     */
    public static void deleteDeviceByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Every row with this mac is deleted one at a time by its id, so duplicate rows for one
        // mac are all removed.
        List<DeviceModel> list = finalDb.findAllByWhere(DeviceModel.class, "mac" + " = '" + escape(mac) + "'");
        if (null == list || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            finalDb.deleteById(DeviceModel.class, list.get(i).getId());
        }
    }


    public static void deleteHumidiferData(Context context) {
        FinalDb finalDb = FinalDb.create(context, false);
        List<ShortCutModel> shortcutList = finalDb.findAll(ShortCutModel.class);
        List<DeviceModel> deviceList = finalDb.findAll(DeviceModel.class);
        if (deviceList == null)
            return;


        // A device is kept only if at least one shortcut has the same mac. Devices with a null mac
        // are skipped and therefore kept.
        for (DeviceModel deviceModel : deviceList) {
            if (deviceModel.getMac() != null) {
                boolean isDel = false;
                for (ShortCutModel shortCutModel : shortcutList) {
                    if (deviceModel.getMac().equals(shortCutModel.getDeviceMac())) {
                        isDel = true;
                        break;
                    }
                }

                if (!isDel) {
                    // deleteDeviceByMac queries again and removes all rows with that mac, so a
                    // later duplicate of the same mac in deviceList simply finds nothing left to
                    // delete.
                    deleteDeviceByMac(context, deviceModel.getMac());
                }
            }
        }
    }

    public static List<DeviceModel> getDeviceByVersion(Context context,int version) {
        FinalDb finalDb = FinalDb.create(context, false);
        List<DeviceModel> list = finalDb.findAllByWhere(DeviceModel.class,
                "version =" + version);
        return list;
    }

    public static void updateDeviceFlagByDeviceId(Context context, int id, String flag) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Read-modify-write: the row is loaded, only flag is changed, and update writes the whole
        // model back. An id with no row does nothing.
        DeviceModel deviceModel = finalDb.findById(id, DeviceModel.class);
        if (deviceModel != null) {
            deviceModel.setFlag(flag);
            finalDb.update(deviceModel);
        }
    }


}
