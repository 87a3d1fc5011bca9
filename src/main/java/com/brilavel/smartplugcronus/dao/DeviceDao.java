/*
 * Reads and writes DeviceModel rows through the afinal FinalDb ORM, with one static method per
 * query and no state kept between calls. Each method gets a FinalDb from the given Context and
 * builds its where clause as text. String arguments are quoted by DatabaseUtils.sqlEscapeString,
 * so a MAC of AA:BB becomes mac = 'AA:BB'. Integer arguments are concatenated as they are.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartplugcronus.model.DeviceModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class DeviceDao {

	public static DeviceModel getDeviceById(Context context, int id) {

		FinalDb finalDb = FinalDb.create(context , false);
		return finalDb.findById(id, DeviceModel.class);
	}

	public static List<DeviceModel> getAllDevice(Context context) {

		FinalDb finalDb = FinalDb.create(context , false);
		return finalDb.findAll(DeviceModel.class);
	}
	
	public static List<DeviceModel> getAllK2OnlineDevice(Context context) {

		FinalDb finalDb = FinalDb.create(context , false);
		// The filter is fixed text, so only rows with both isOnline 1 and version 2 are returned.
		List<DeviceModel> list = finalDb.findAllByWhere(DeviceModel.class , " isOnline=1 and version=2");
		return list;
	}

	public static void saveDevice(Context context, DeviceModel deviceModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.save(deviceModel);

	}

	public static void updateDevice(Context context, DeviceModel deviceModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.update(deviceModel);

	}

	public static DeviceModel getDeviceByMac(Context context, String mac) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<DeviceModel> dmList = finalDb.findAllByWhere(DeviceModel.class,
				"mac = " + DatabaseUtils.sqlEscapeString(mac));
		// If several rows share the MAC, only the first in result order is returned. No match
		// gives null.
		if (dmList.size() != 0) {
			return dmList.get(0);
		} else {
			return null;
		}
	}
	
	public static void deleteDeviceByMac(Context context, String mac) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<DeviceModel> dmList = finalDb.findAllByWhere(DeviceModel.class,
				"mac = " + DatabaseUtils.sqlEscapeString(mac));
		if (dmList.size() != 0) {
			// Only the first matching row is deleted, by its id, so any other rows with the same
			// MAC stay in the table.
			finalDb.deleteById(DeviceModel.class, dmList.get(0).getId());
		}
	}
	
	public static List<DeviceModel> getDeviceByVersion(Context context, int version) {

		FinalDb finalDb = FinalDb.create(context , false);
		// The int is appended as is: version 3 gives the clause version =3.
		List<DeviceModel> dmList = finalDb.findAllByWhere(DeviceModel.class,
				"version =" + version);
		return dmList;
	}
	
	public static void updateDeviceFlagByDeviceId(Context context, int deviceid,String flag) {

		FinalDb finalDb = FinalDb.create(context , false);
		DeviceModel dm = finalDb.findById(deviceid, DeviceModel.class);
		// An unknown id leaves the table unchanged. Otherwise only the flag is replaced before the
		// whole row is written back.
		if (dm != null) {
			dm.setFlag(flag);
			finalDb.update(dm);
		}
	}

}
