/*
 * Manages stored remote-control codes as RemoteControlModel rows and ties them to shortcut rows. A
 * code shows in history and linkage lists only while a ShortCutModel row of a RemoteControl kind
 * points at its id through relatedid and is not switched off. getHistoryForLinkage also appends
 * entries built from the node rows of version-9 devices. The mac-based finders use port 3031 for
 * the ir_module flag and 3035 otherwise, and deleteAllByMac removes linked shortcuts before it
 * removes the codes.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class RemoteControlDao {

    /***
     * 根据ID删除红外
     * @param id
     */
    public static void deleteById(Context context, int id) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.deleteById(RemoteControlModel.class, id);
    }

    /***
     * 获取同一红外全部历史数据，显示在智能遥控页面
     * @param context
     * @return
     */
    public static List<RemoteControlModel> getAllHistoryByType(Context context, int type) {

        FinalDb finalDb = FinalDb.create(context, false);

        // Loads every code of the type, then keeps a code only when isExistAndOnlineShortcut finds
        // a live shortcut for its id. That check costs one extra query per code.
        List<RemoteControlModel> remoteControlModels = finalDb.findAllByWhere(RemoteControlModel.class, "type=" + type);
        List<RemoteControlModel> results = new ArrayList<>();

        //过滤已经删除的设备的红外码
        for (int i = 0; i < remoteControlModels.size(); i++) {
            if (isExistAndOnlineShortcut(context, remoteControlModels.get(i).getId())) {
                results.add(remoteControlModels.get(i));
            }
        }

        return results;
    }

    /***
     * 联动时候通过类型查询记录
     * @param context
     * @param type
     * @return
     */
    public static List<RemoteControlModel> getHistoryForLinkage(Context context, int type) {

        FinalDb finalDb = FinalDb.create(context, false);

        // The first half repeats getAllHistoryByType's filtering, so the linkage list starts with
        // the same codes the history page shows.
        List<RemoteControlModel> remoteControlModels = finalDb.findAllByWhere(RemoteControlModel.class, "type=" + type);
        List<RemoteControlModel> results = new ArrayList<>();

        //过滤已经删除的设备的红外码
        for (int i = 0; i < remoteControlModels.size(); i++) {
            if (isExistAndOnlineShortcut(context, remoteControlModels.get(i).getId())) {
                results.add(remoteControlModels.get(i));
            }
        }

        //增加9.0zigbee设备
        List<ShortCutModel> shortCutModels = ShortcutDao.getAllShortcut(context);
        // Each shortcut is checked against its device. Only shortcuts of type "device" on devices
        // whose version is 9 contribute. Each mc_zigbee node of such a device becomes a new,
        // unsaved model whose history holds the node's long address and whose name and mac come
        // from the node. If two such shortcuts name the same device, its nodes are added once per
        // shortcut.
        for (int i = 0; i < shortCutModels.size(); i++) {
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(context, shortCutModels.get(i).getDeviceMac());
            if (deviceModel != null && deviceModel.getVersion() == 9) {

                if ("device".equals(shortCutModels.get(i).getShortcutType())) {

                    List<DeviceNodeModel> deviceNodeModels = DeviceNodeDao.findDeviceNodesByMacAndNodeType(context, deviceModel.getMac(), "mc_zigbee");
                    if (deviceNodeModels != null) {

                        for (int j = 0; j < deviceNodeModels.size(); j++) {
                            RemoteControlModel remoteControlModel = new RemoteControlModel();
                            remoteControlModel.setHistory(deviceNodeModels.get(j).getNodeLongAdress());
                            remoteControlModel.setName(deviceNodeModels.get(j).getNodeName());
                            remoteControlModel.setMac(deviceNodeModels.get(j).getMac());
                            results.add(remoteControlModel);
                        }
                    }
                }

            }
        }

        return results;
    }

    public static RemoteControlModel getControlById(Context context, int id) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findById(id, RemoteControlModel.class);
    }

    /***
     * 根据history获取对应一项红外码信息
     * @param context
     * @param history
     * @param type
     * @return
     */
    public static List<RemoteControlModel> getControlByHistoryAndType(Context context, String history, int type) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findAllByWhere(RemoteControlModel.class, "history=" + DatabaseUtils.sqlEscapeString(history) + " and type=" + type);
    }

    public static List<RemoteControlModel> getAll(Context context) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findAll(RemoteControlModel.class);
    }

    /***
     * 判断是否存在射频或红外
     * @param context
     * @param mac
     * @return
     */
    public static boolean isExistRfRemoteControl(Context context, String mac, String type) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Codes on port 3031 are checked for the ir_module type, and codes on port 3035 for any
        // other type value, so an unrecognised type is handled like the rf one.
        int typenum = 3035;
        if (type.equals("ir_module")) {
            typenum = 3031;
        }
        List<RemoteControlModel> remoteControlModels = finalDb.findAllByWhere(RemoteControlModel.class, "mac=" + DatabaseUtils.sqlEscapeString(mac) + " and port=" + typenum);
        if (remoteControlModels != null && remoteControlModels.size() != 0) {
            for (RemoteControlModel remoteControlModel : remoteControlModels) {
                String local = remoteControlModel.getHistory();
                // Any code whose history does not start with "0015" makes the result true at once.
                // A mac whose codes all start with "0015" gives false, as does a mac with no
                // codes.
                if (!local.startsWith("0015")) {
                    //不是百合香熏灯蒸馏器
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /***
     * 获取射频码数量
     * @param context
     * @param mac
     * @return
     */
    public static int getRfRemoteControlCount(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        int typenum = 3035;
        int count = 0;
        // Counts only port 3035 codes, again leaving out histories that begin with "0015". Three
        // stored codes, one starting with "0015", give 2.
        List<RemoteControlModel> remoteControlModels = finalDb.findAllByWhere(RemoteControlModel.class, "mac=" + DatabaseUtils.sqlEscapeString(mac) + " and port=" + typenum);

        for (RemoteControlModel remoteControlModel : remoteControlModels) {
            String local = remoteControlModel.getHistory();
            if (!local.startsWith("0015")) {
                //不是百合香熏灯蒸馏器
                count++;
            }
        }

        return count;
    }

    /***
     * 根据mac和端口号获取数据
     * @param context
     * @param mac
     * @param flag ir_module 或者 rf_433
     * @return
     */
    public static List<RemoteControlModel> getListByMacAndFlag(Context context, String mac, String flag) {

        FinalDb finalDb = FinalDb.create(context, false);
        // Uses the same port choice as isExistRfRemoteControl, but the list is returned as FinalDb
        // gives it, with no filtering by history prefix.
        int typenum = 3035;
        if (flag.equals("ir_module")) {
            typenum = 3031;
        }
        return finalDb.findAllByWhere(RemoteControlModel.class, "mac=" + DatabaseUtils.sqlEscapeString(mac) + " and port=" + typenum);
    }

    /**
     * @param mContext
     * @param mac
     * @param flag
     * @return
     */
    public static List<RemoteControlModel> getListByMacAndFlag(Context mContext, String mac, int flag) {
        FinalDb finalDb = FinalDb.create(mContext, false);
        // This overload matches the given number against the type column, while the String
        // overload matches the port column.
        return finalDb.findAllByWhere(RemoteControlModel.class, "mac=" + DatabaseUtils.sqlEscapeString(mac) + " and type=" + flag);
    }

    /***
     * 根据mac地址删除
     * @param context
     * @param mac
     */
    public static void deleteByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.deleteByWhere(RemoteControlModel.class, "mac=" + DatabaseUtils.sqlEscapeString(mac));
    }

    /***
     * 根据mac地址删除红外数据及相关快捷栏
     * @param context
     * @param mac
     */
    public static void deleteAllByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Shortcuts are removed per code id first, because once deleteByMac runs those ids can no
        // longer be found from the mac.
        List<RemoteControlModel> models = finalDb.findAllByWhere(RemoteControlModel.class, "mac=" + DatabaseUtils.sqlEscapeString(mac));
        for (RemoteControlModel remotemodel : models) {
            //删除有关的快捷栏
            ShortcutDao.deleteShortcutByControlId(context, remotemodel.getId());
        }
        deleteByMac(context, mac);
    }

    /***
     * 判断是否存在某日遥控器的快捷栏类型
     * @param context
     * @param id
     * @return
     */
    public static boolean isExistShortcut(Context context, int id) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Any shortcutType containing RemoteControl counts, so several shortcut kinds match.
        // Unlike isExistAndOnlineShortcut, the on/off state is not checked here.
        List<ShortCutModel> shortCutModels = finalDb.findAllByWhere(ShortCutModel.class, "shortcutType like '%RemoteControl%' and relatedid=" + id);
        if (shortCutModels != null && shortCutModels.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 判断是否存在快捷栏类型 并且是在线的
     * @param context
     * @param id
     * @return
     */
    public static boolean isExistAndOnlineShortcut(Context context, int id) {
        FinalDb finalDb = FinalDb.create(context, false);
        // isOn<>'off' keeps rows whose isOn holds any other value. A NULL isOn fails this SQL
        // comparison too, so such shortcuts are treated as offline.
        List<ShortCutModel> shortCutModels = finalDb.findAllByWhere(ShortCutModel.class, "shortcutType like '%RemoteControl%' and isOn<>'off' and relatedid=" + id);
        if (shortCutModels != null && shortCutModels.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 根据自定义名称和Mac获取红外data
     * @param mContext
     * @param dname
     * @param mac
     * @return
     */
    public static RemoteControlModel getRemoteControlByDnameAndMac(Context mContext, String dname, String mac) {
        RemoteControlModel remoteControlModel = null;
        FinalDb finalDb = FinalDb.create(mContext, false);
        // Both the mac and the custom name must match; the first such code is returned, or null
        // when none exists.
        List<RemoteControlModel> models = finalDb.findAllByWhere(RemoteControlModel.class, "mac=" + DatabaseUtils.sqlEscapeString(mac) + " and dname=" + DatabaseUtils.sqlEscapeString(dname));
        if (models != null && models.size() > 0) {
            remoteControlModel = models.get(0);
        }
        return remoteControlModel;
    }
}
