/*
 * Static helpers that store and read KLightGroupModel rows through afinal's FinalDb. Each method
 * opens its own FinalDb from the given Context, so nothing is shared between calls. Groups are
 * found and deleted by an exact match on the lightmacs column, with the MAC quoted by
 * DatabaseUtils.sqlEscapeString. addKLightGroup saves a model and then reloads it from the table,
 * so it returns the stored row rather than the caller's object.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.database.model.KLightGroupModel;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

public class KLightGroupDao {

    public static KLightGroupModel addKLightGroup(Context mContext, KLightGroupModel mKLightGroupModel){
        FinalDb finalDb = FinalDb.create(mContext,false);

        finalDb.save(mKLightGroupModel);

        // The largest id is treated as the id of the row just saved. For example, if ids 3 and 7
        // are present, this reads 7 and returns findById(7).
        DbModel dbModel = finalDb.findDbModelBySQL("select  id from norvoro_klightgroup_model order by id desc limit 1");

        int id = dbModel.getInt("id");

        return finalDb.findById(id, KLightGroupModel.class);
    }
    public static KLightGroupModel getDeviceById(Context mContext,int deviceId){
        FinalDb finalDb = FinalDb.create(mContext,false);
        return finalDb.findById(deviceId, KLightGroupModel.class);
    }

    public static void updateGroup(Context mContext,KLightGroupModel mKLightGroupModel){
        FinalDb finalDb = FinalDb.create(mContext,false);
        finalDb.update(mKLightGroupModel);
    }

    /***
     * 获取该KLightGroup下的关联组
     * @param mContext
     * @return 该组
     */
    public static KLightGroupModel getKlightGroupByMac(Context mContext, String mac) {
        FinalDb mDb = FinalDb.create(mContext, false);
        // Matches the whole lightmacs value exactly. If several rows match, only the first in the
        // list is returned; if none match, the method returns null.
        List<KLightGroupModel> models = mDb.findAllByWhere(KLightGroupModel.class, "lightmacs = " + DatabaseUtils.sqlEscapeString(mac));
        if (models != null && models.size() != 0) {
            return models.get(0);
        } else {
            return null;
        }
    }

    /***
     * 保存
     * @param mContext
     * @param mKLightGroupModel
     */
    public static void saveDevice(Context mContext, KLightGroupModel mKLightGroupModel) {
        FinalDb finalDb = FinalDb.create(mContext, false);
        finalDb.save(mKLightGroupModel);
    }

    /***
     * 根据groupmac，删除整组数据
     * @param mContext
     * @param mac
     */
    public static void deleteKlightGroupByMac(Context mContext, String mac) {
        FinalDb finalDb = FinalDb.create(mContext, false);
        // Removes every group row whose lightmacs equals mac, not just the first match.
        finalDb.deleteByWhere(KLightGroupModel.class, " lightmacs=" + DatabaseUtils.sqlEscapeString(mac));
    }

    public static List<KLightGroupModel> getAllGroups(Context mContext){

        FinalDb finalDb = FinalDb.create(mContext, false);
        List<KLightGroupModel> groupModels = finalDb.findAll(KLightGroupModel.class);

        return groupModels;
    }
}
