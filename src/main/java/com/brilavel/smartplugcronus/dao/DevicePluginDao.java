/*
 * Keeps the plugin names attached to each device MAC, stored as one DevicePluginModel row per mac
 * and pluginName pair. Callers can list the names for a MAC, look rows up by MAC, by name or by
 * both, and add or remove a single pair through updateDevicePlug. Every string value goes through
 * DatabaseUtils.sqlEscapeString before it is put into the where text.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartplugcronus.model.DevicePluginModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DevicePluginDao {

	public static DevicePluginModel getDeviceByMac(Context context, String mac) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<DevicePluginModel> dmList = finalDb.findAllByWhere(
				DevicePluginModel.class, "mac = " + DatabaseUtils.sqlEscapeString(mac));
		// Only the first matching row is returned, and null when the MAC has none.
		if (dmList.size() != 0) {
			return dmList.get(0);
		} else {
			return null;
		}
	}
	
	public static List<String> getPlugList(Context context, String mac) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<String> list = new ArrayList<String>();
		List<DevicePluginModel> dmList = finalDb.findAllByWhere(DevicePluginModel.class, "mac = " + DatabaseUtils.sqlEscapeString(mac));
		// Rows are reduced to their names. A MAC with no rows gives an empty list rather than
		// null.
		for (DevicePluginModel pluginModel:dmList) {
			list.add(pluginModel.getPluginName());
		}
		return list;
	}
	
	/**
	 * Removes every plugin row for the MAC in a single delete.
	 */
	public static void deleteAllByMac(Context context,String mac) {
		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.deleteByWhere(DevicePluginModel.class, "mac = " + DatabaseUtils.sqlEscapeString(mac));
	}

	/**
	 * Unlike updateDevicePlug, this saves without checking for an existing row with the same mac
	 * and name.
	 */
	public static void saveDevicePlug(Context context,
			DevicePluginModel pluginModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.save(pluginModel);

	}

	public static void updateDevicePlug(Context context, String mac,
			String plugName, int flag) {

		FinalDb finalDb = FinalDb.create(context , false);
		// A flag of 0 removes the pair. Any other value, negative ones included, makes sure the
		// pair exists.
		if (flag == 0) {
			finalDb.deleteByWhere(DevicePluginModel.class,
					"mac = " + DatabaseUtils.sqlEscapeString(mac) + " and pluginName=" + DatabaseUtils.sqlEscapeString(plugName));
		} else {
			List<DevicePluginModel> dmList = finalDb.findAllByWhere(
					DevicePluginModel.class, "mac = " + DatabaseUtils.sqlEscapeString(mac) + " and pluginName=" + DatabaseUtils.sqlEscapeString(plugName));
			// The row is saved only when it is absent, so repeated calls add nothing. Calling
			// twice with AA, timer and 1 leaves one row.
			if (dmList == null || dmList.size() == 0) {
				DevicePluginModel pluginModel = new DevicePluginModel();
				pluginModel.setMac(mac);
				pluginModel.setPluginName(plugName);
				finalDb.save(pluginModel);
			}

		}

	}
	
	public static List<DevicePluginModel> getDeviceByPlugName(Context context, String plugName) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<DevicePluginModel> dmList = finalDb.findAllByWhere(DevicePluginModel.class,"pluginName=" + DatabaseUtils.sqlEscapeString(plugName));
		return dmList;
	}
	
	public static List<DevicePluginModel> getDeviceByMacAndPlugName(Context context, String mac,String plugName) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<DevicePluginModel> dmList = finalDb.findAllByWhere(DevicePluginModel.class,"mac=" + DatabaseUtils.sqlEscapeString(mac) + " and pluginName=" + DatabaseUtils.sqlEscapeString(plugName));
		return dmList;
	}

}
