/*
 * Keeps remote-control panel rows grouped by an integer cpid, with a tag narrowing a panel within
 * its group. getMaxCpid reports the largest cpid in norvoro_masterremotecontrolpannel.
 * updateOrSaveMasterRemoteControlPannel inserts or updates depending on whether the model's id is
 * already stored. Integer arguments are pasted straight into the SQL, while the tag string is
 * escaped.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.database.model.MasterRemoteControlPannelModel;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

public class MasterRemoteControlPannelDao {
    public static void saveMasterRemoteControlPannel(Context context, MasterRemoteControlPannelModel model) {
        FinalDb db = FinalDb.create(context, false);
        db.save(model);
    }

    public static void deleteAllMasterRemoteControlPannel(Context context) {
        FinalDb db = FinalDb.create(context, false);
        db.deleteAll(MasterRemoteControlPannelModel.class);
    }

    public static void deleteMasterRemoteControlPannelByCpid(Context context, int cpid) {
        FinalDb db = FinalDb.create(context, false);
        // Drops every panel row of the group, whatever its tag.
        db.deleteByWhere(MasterRemoteControlPannelModel.class, "cpid = " + cpid);
    }

    public static void deleteMasterRemoteControlPannelByCpidAndTag(Context context, int cpid, String tag) {
        FinalDb db = FinalDb.create(context, false);
        db.deleteByWhere(MasterRemoteControlPannelModel.class, "cpid = " + cpid + " and tag=" + DatabaseUtils.sqlEscapeString(tag));
    }

    public static void updateOrSaveMasterRemoteControlPannel(Context context, MasterRemoteControlPannelModel model) {
        FinalDb db = FinalDb.create(context, false);
        // Looks up the model's own id: with no stored row the model is inserted, otherwise the
        // stored row is overwritten with the model's fields.
        MasterRemoteControlPannelModel findModel = db.findById(model.getId(), MasterRemoteControlPannelModel.class);
        if (findModel == null) {
            db.save(model);
        } else {
            db.update(model);
        }
    }

    public static List<MasterRemoteControlPannelModel> getMasterRemoteControlPannelByCpid(Context context, int cpid) {
        FinalDb db = FinalDb.create(context, false);
        return db.findAllByWhere(MasterRemoteControlPannelModel.class, "cpid = " + cpid);
    }

    public static int getMaxCpid(Context context) {
        FinalDb db = FinalDb.create(context, false);
        int count = 1;//默认为1
        // max() over an empty table still yields one row whose value is NULL, so the row's
        // presence alone says nothing.
        DbModel dbModel = db.findDbModelBySQL("select max(cpid) as maxcpid from norvoro_masterremotecontrolpannel");
        if (dbModel != null) {
            // The value is tested both as Java null and as the text "null", covering either way
            // SQL NULL may be reported; in that case the default 1 stays. With cpids 2 and 6
            // stored the result is 6, the current maximum rather than the next free number. An
            // empty table and a table whose maximum is 1 both give 1.
            if(dbModel.getString("maxcpid") != null && !dbModel.getString("maxcpid").equals("null")){
                count =  dbModel.getInt("maxcpid");
            }
        }
        return count;
    }
}
