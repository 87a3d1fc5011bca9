/*
 * Queries and deletes RemoteControlModel rows by id, by MAC and by MAC combined with a port or a
 * type, and checks whether a shortcut refers to a given control. The MAC is escaped with
 * DatabaseUtils.sqlEscapeString, while the int filters are concatenated.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class RemoteControlDao {

	public static void deleteById(Context context, int id) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.deleteById(RemoteControlModel.class, id);
	}

	public static RemoteControlModel getControlById(Context context, int id) {

		FinalDb finalDb = FinalDb.create(context , false);
		return finalDb.findById(id, RemoteControlModel.class);
	}

	public static List<RemoteControlModel> getAll(Context context) {
		FinalDb finalDb = FinalDb.create(context , false);
		return finalDb.findAll(RemoteControlModel.class);

	}
	
	
	public static List<RemoteControlModel> getListByMacAndFlag(Context context, String mac ,String flag) {
		FinalDb finalDb = FinalDb.create(context , false);

		int port = 3035;
		// Only the exact string ir_module selects port 3031. Any other flag, such as rf, keeps
		// 3035, giving mac='…' and port=3035.
		if (flag.equals("ir_module")) {
			port =3031;
		}
		List<RemoteControlModel> list =  finalDb.findAllByWhere(RemoteControlModel.class,"mac=" + DatabaseUtils.sqlEscapeString(mac) + " and port="+port);
		return list;

	}
	
	/**
	 * This int overload filters on the type column instead of on a port.
	 */
	public static List<RemoteControlModel> getListByMacAndFlag(Context context, String mac ,int flag) {
		FinalDb finalDb = FinalDb.create(context , false);
		List<RemoteControlModel> list =  finalDb.findAllByWhere(RemoteControlModel.class,"mac=" + DatabaseUtils.sqlEscapeString(mac) + " and type="+flag);
		return list;

	}
	
	/**
	 * Deletes every remote control row for the MAC.
	 */
	public static void deleteByMac(Context context, String mac) {
		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.deleteByWhere(RemoteControlModel.class, "mac=" + DatabaseUtils.sqlEscapeString(mac));

	}
	
	public static boolean isExistShortcut(Context context,int id) {
		FinalDb finalDb = FinalDb.create(context , false);
		// LIKE with wildcards on both sides matches any shortcutType that contains RemoteControl
		// anywhere, and relatedid is compared with the given id.
		List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class,"shortcutType like '%RemoteControl%' and relatedid="+id);
		// True once at least one matching shortcut row exists.
		return list != null && list.size() > 0;
	}

}
