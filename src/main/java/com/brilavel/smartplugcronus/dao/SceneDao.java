/*
 * Reads and changes SceneModel rows through FinalDb and keeps scene detail titles in step with a
 * device's name. updateSceneDetail first loads the device by MAC through DeviceDao, then rewrites
 * the titles of that MAC's SceneDetailModel rows of type 2 or 3 and updates each row it changes.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.SceneDetailModel;
import com.brilavel.smartplugcronus.model.SceneModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SceneDao {

	public static List<SceneModel> getAllScene(Context context) {

		FinalDb finalDb = FinalDb.create(context , false);
		// Scenes come back in ascending orderNo.
		return finalDb.findAll(SceneModel.class , "orderNo");
	}
	
	public static SceneModel getSceneById(Context context, int id) {

		FinalDb finalDb = FinalDb.create(context , false);
		return finalDb.findById(id, SceneModel.class);
	}

	/**
	 * The caller's where clause is passed unchanged. The first match is returned, or null.
	 */
	public static SceneModel getSceneBySearch(Context context, String searchValue) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<SceneModel> dmList = finalDb.findAllByWhere(SceneModel.class,
				searchValue);
		if (dmList != null && dmList.size() != 0) {
			return dmList.get(0);
		} else {
			return null;
		}
	}

	public static void deleteSceneById(Context context, int id) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.deleteById(SceneModel.class, id);
	}

	public static void updateScene(Context context, SceneModel sceneModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.update(sceneModel);
	}
	
	public static void updateSceneDetail(Context context, String mac) {

		FinalDb finalDb = FinalDb.create(context , false);
		DeviceModel deviceModel = DeviceDao.getDeviceByMac(context , mac);
		// Only detail rows for this MAC whose type is 2 or 3 are renamed.
		List<SceneDetailModel> list = finalDb.findAllByWhere(SceneDetailModel.class, "mac="+DatabaseUtils.sqlEscapeString(mac)+" and type in(2,3)");
		for (SceneDetailModel detailModel:list) {
			String[] arr = detailModel.getTitle().split(" ");
			// A title without a space is left as it is. Otherwise the first word becomes the
			// device name, the second word is kept and any later words are dropped. With the name
			// Desk, Lamp on becomes Desk on and Lamp turn on becomes Desk turn.
			if (arr.length > 1) {
				String newTitle = deviceModel.getName() +" " + arr[1];
				detailModel.setTitle(newTitle);
				finalDb.update(detailModel);
			}
		}
	}

}
