/*
 * Stores control-panel buttons as MasterRemoteControlPannelModel rows grouped by an int cpid and
 * optionally narrowed by a button tag. The methods save a row, upsert it by id, list or delete the
 * rows of one cpid, or clear the whole table. getMaxCpid reads the largest cpid with raw SQL
 * through findDbModelBySQL. cpid is concatenated into the where text and the tag is escaped.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartplugcronus.model.MasterRemoteControlPannelModel;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

public class MasterRemoteControlPannelDao {

	public static void saveMasterRemoteControlPannel(Context context,
			MasterRemoteControlPannelModel masterRemoteControlPannel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.save(masterRemoteControlPannel);
	}

	public static void deleteAllMasterRemoteControlPannel(Context context) {
		FinalDb finalDb = FinalDb.create(context , false);
		// Removes every row, whatever its cpid.
		finalDb.deleteAll(MasterRemoteControlPannelModel.class);
	}

	public static void deleteMasterRemoteControlPannelByCpid(Context context,
			int cpid) {
		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.deleteByWhere(MasterRemoteControlPannelModel.class, "cpid = "
				+ cpid);
	}
	
	public static void deleteMasterRemoteControlPannelByCpidAndTag(Context context,
			int cpid,String btnTag) {
		FinalDb finalDb = FinalDb.create(context , false);
		// cpid 4 and tag power give cpid = 4 and tag='power'.
		finalDb.deleteByWhere(MasterRemoteControlPannelModel.class, "cpid = "
				+ cpid+" and tag="+DatabaseUtils.sqlEscapeString(btnTag));
	}

	public static void updateOrSaveMasterRemoteControlPannel(Context context,
			MasterRemoteControlPannelModel masterRemoteControlPannelModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		MasterRemoteControlPannelModel mrcpm = finalDb.findById(
				masterRemoteControlPannelModel.getId(), MasterRemoteControlPannelModel.class);
		// The id alone decides the branch. With no row under that id the model is inserted;
		// otherwise its fields overwrite the stored row. Each call costs one extra read.
		if (mrcpm == null) {
			finalDb.save(masterRemoteControlPannelModel);
		} else {
			finalDb.update(masterRemoteControlPannelModel);
		}

	}

	public static List<MasterRemoteControlPannelModel> getMasterRemoteControlPannelByCpid(
			Context context, int cpid) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<MasterRemoteControlPannelModel> mrcpm = finalDb.findAllByWhere(
				MasterRemoteControlPannelModel.class, "cpid = " + cpid);

		return mrcpm;
	}
	
	/**
	 * Reads the largest cpid straight from the norvoro_masterremotecontrolpannel table. When the
	 * table is empty, MAX gives SQL NULL; that case and the text "null" both give 1.
	 */
	public static int getMaxCpid(Context context) {
		FinalDb finalDb = FinalDb.create(context , false);
		DbModel dm = finalDb
				.findDbModelBySQL("select max(cpid) as maxcpid from norvoro_masterremotecontrolpannel");
		// The checks run in order, dm first and then the string value, so getInt is reached only
		// for a real number.
		if (dm == null||dm.getString("maxcpid")==null || dm.getString("maxcpid").equals("null")) {
			return 1;
		} else {
			// The maximum is returned as it is, not incremented, so cpids 2 and 9 give 9.
			return dm.getInt("maxcpid");
		}
	}

}
