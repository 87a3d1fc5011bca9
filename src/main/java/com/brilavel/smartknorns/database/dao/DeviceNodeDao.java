/*
 * Stores and queries DeviceNodeModel rows, the nodes recorded under a device mac, through FinalDb
 * with a new handle per call. Nodes are found by mac combined with a long address, a short address
 * or a node type. They can also be found by a where clause the caller builds and passes to
 * findDeviceNodeBySearchWhere, which the two short-address helpers reuse. Deletes can target a
 * whole mac, a mac plus a node type pattern, a long address alone or with its mac, or a single
 * model.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.DeviceNodeModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class DeviceNodeDao {

    /**
     * Quote doubling for SQL literals: it't becomes it''t, and null becomes the text null.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 新增一条设备节点信息
     *
     * @param context
     * @param deviceNodeModel
     */
    public static void saveDeviceNode(Context context, DeviceNodeModel deviceNodeModel) {

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(deviceNodeModel);
    }


    /**
     * 更新设备节点
     *
     * @param context
     * @param deviceNodeModel
     */
    public static void updateDeviceNode(Context context, DeviceNodeModel deviceNodeModel) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(deviceNodeModel);
    }

    public static List<DeviceNodeModel> findDeviceNodeBySearchWhere(Context context, String searchWhere) {
        FinalDb finalDb = FinalDb.create(context, false);
        // searchWhere reaches FinalDb unchanged, so values inside it must already be quoted and
        // escaped, as findDeviceLongAddress and findDeviceByShortAddress do.
        return finalDb.findAllByWhere(DeviceNodeModel.class, searchWhere);
    }


    public static DeviceNodeModel findDeviceNodeByLongAddress(Context context, String mac, String longAddress) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Returns only the first of several matching rows, and null when none match.
        List<DeviceNodeModel> list = finalDb.findAllByWhere(DeviceNodeModel.class, "mac = '" + escape(mac) + "' and nodeLongAdress='" + escape(longAddress) + "'");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static DeviceNodeModel findDeviceNodeByMacAndNodeType(Context context, String mac, String nodeType) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Here nodeType must match exactly, unlike the LIKE match in the three-argument
        // deleteDeviceNodeByDeviceMac.
        List<DeviceNodeModel> list = finalDb.findAllByWhere(DeviceNodeModel.class, "mac = '" + escape(mac) + "' and nodeType='" + escape(nodeType) + "'");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same filter as findDeviceNodeByMacAndNodeType, but returns every match instead of the first.
     */
    public static List<DeviceNodeModel> findDeviceNodesByMacAndNodeType(Context context, String mac, String nodeType) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findAllByWhere(DeviceNodeModel.class, "mac = '" + escape(mac) + "' and nodeType='" + escape(nodeType) + "'");
    }

    public static String findDeviceLongAddress(Context context, String mac, String shortAddress) {
        // The result is an empty string, not null, when no node matches or the match has no long
        // address.
        String longAddress = "";
        String lWhere = "mac='" + escape(mac) + "' and nodeShortAdress='" + escape(shortAddress) + "'";
        List<DeviceNodeModel> findDeviceNodeBySearchWhere = findDeviceNodeBySearchWhere(context, lWhere);
        if (findDeviceNodeBySearchWhere != null && findDeviceNodeBySearchWhere.size() > 0) {
            DeviceNodeModel deviceNodeModel = findDeviceNodeBySearchWhere.get(0);
            if (deviceNodeModel != null && deviceNodeModel.getNodeLongAdress() != null) {
                return deviceNodeModel.getNodeLongAdress();
            }
        }
        return longAddress;
    }

    /**
     * Same query as findDeviceLongAddress, but returns the whole first node, or null when none
     * matches.
     */
    public static DeviceNodeModel findDeviceByShortAddress(Context context, String mac, String shortAddress) {
        DeviceNodeModel model = null;
        String lWhere = "mac='" + escape(mac) + "' and nodeShortAdress='" + escape(shortAddress) + "'";
        List<DeviceNodeModel> findDeviceNodeBySearchWhere = findDeviceNodeBySearchWhere(context, lWhere);
        if (findDeviceNodeBySearchWhere != null && findDeviceNodeBySearchWhere.size() > 0) {
            DeviceNodeModel deviceNodeModel = findDeviceNodeBySearchWhere.get(0);
            model = deviceNodeModel;
        }
        return model;
    }

    public static List<DeviceNodeModel> findDeviceNodeByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findAllByWhere(DeviceNodeModel.class, "mac='" + escape(mac) + "'");
    }


    /**
     * 删除该网关下所有设备
     *
     * @param context
     * @param mac
     */
    public static void deleteDeviceNodeByDeviceMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Removes every node row under this mac in one statement.
        finalDb.deleteByWhere(DeviceNodeModel.class, "mac" + " = '" + escape(mac) + "'");
    }

    /**
     * 删除该网关下节点类型包含nodeType的设备
     *
     * @param context
     * @param mac
     * @param nodeType
     */
    public static void deleteDeviceNodeByDeviceMac(Context context, String mac, String nodeType) {
        FinalDb finalDb = FinalDb.create(context, false);
        // nodeType is matched as a substring because % surrounds it, so nodeType 1 also removes
        // nodes whose type is 10 or 21. Only quotes are escaped, so % or _ inside nodeType still
        // act as LIKE wildcards.
        finalDb.deleteByWhere(DeviceNodeModel.class, "mac" + " = '" + escape(mac) + "' and nodeType like '%" + escape(nodeType) + "%'");
    }

    /**
     * 根据节点长地址删除节点
     *
     * @param context
     * @param nodeLongAdress
     */
    public static void deleteDeviceNodeByNodeLongAdress(Context context, String nodeLongAdress) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Not limited to one mac, so a long address recorded under several macs is removed from
        // all of them; deleteDeviceNodeByMacAndNodeLongAdress limits it to one mac.
        finalDb.deleteByWhere(DeviceNodeModel.class, "nodeLongAdress" + " = '" + escape(nodeLongAdress) + "'");
    }

    public static void deleteDeviceNodeByMacAndNodeLongAdress(Context context, String deviceMac, String nodeLongAdress) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.deleteByWhere(DeviceNodeModel.class, "mac" + " = '" + escape(deviceMac) + "' and nodeLongAdress = '" + escape(nodeLongAdress) + "'");
    }

    /**
     * 删除设备节点
     *
     * @param context
     * @param deviceNodeModel
     */
    public static void deleteDeviceNodeModel(Context context, DeviceNodeModel deviceNodeModel) {

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.delete(deviceNodeModel);
    }


}
