/*
 * Persists doorbell nodes (DoorbellNodeModel), grouped by device mac, through FinalDb with a new
 * handle per call. Nodes are saved, updated, listed or deleted per mac, found by mac plus node id,
 * fetched by primary key alone, or deleted one by one.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.DoorbellNodeModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class DoorbellNodeDao {

    /**
     * Escapes quotes so mac and node id can be placed inside quoted SQL literals.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * 新增一条设备节点信息
     *
     * @param context
     * @param nodeModel
     */
    public static void saveDeviceNode(Context context, DoorbellNodeModel nodeModel) {

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(nodeModel);
    }


    /**
     * 更新设备节点
     *
     * @param context
     * @param nodeModel
     */
    public static void updateDeviceNode(Context context, DoorbellNodeModel nodeModel) {
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(nodeModel);
    }


    public static List<DoorbellNodeModel> findDeviceNodeByMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        return finalDb.findAllByWhere(DoorbellNodeModel.class, "mac='" + escape(mac) + "'");
    }

    public static DoorbellNodeModel findDeviceNodeByMacAndNodeId(Context context, String mac, String nodeId) {
        FinalDb finalDb = FinalDb.create(context, false);
        // The node id arrives as text and is compared quoted, together with the mac. The first
        // match is returned, or null when none matches.
        List<DoorbellNodeModel> list = finalDb.findAllByWhere(DoorbellNodeModel.class, "mac = '" + escape(mac) + "' and id='" + escape(nodeId) + "'");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static DoorbellNodeModel getNodeById(Context context, String id) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Looks up by primary key only, without checking which mac the node belongs to.
        return finalDb.findById(id, DoorbellNodeModel.class);
    }


    /**
     * 删除该网关下所有设备
     *
     * @param context
     * @param mac
     */
    public static void deleteDeviceNodeByDeviceMac(Context context, String mac) {
        FinalDb finalDb = FinalDb.create(context, false);
        // Removes all nodes under the mac in one statement.
        finalDb.deleteByWhere(DoorbellNodeModel.class, "mac" + " = '" + escape(mac) + "'");
    }


    /**
     * 删除设备节点
     *
     * @param context
     * @param nodeModel
     */
    public static void deleteDeviceNodeModel(Context context, DoorbellNodeModel nodeModel) {

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.delete(nodeModel);
    }

}
