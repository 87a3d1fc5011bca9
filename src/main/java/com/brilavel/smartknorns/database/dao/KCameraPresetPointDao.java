/*
 * Stores camera preset points (KcameraPresetPointModel) per device mac through FinalDb with a new
 * handle per call. Points are saved, updated, found by mac and point number, listed in point
 * order, or all deleted for a mac.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.KcameraPresetPointModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * <p>
 * 摄像头预置点数据增删改查类
 */
public class KCameraPresetPointDao {

    /**
     * Quote doubling keeps the mac inside its SQL literal.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }



    public static void saveKcameraPresetPoint(Context context,KcameraPresetPointModel Model){

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(Model);
    }


    public static void updateKcameraPresetPoint(Context context,KcameraPresetPointModel Model){
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(Model);
    }

    public static KcameraPresetPointModel findKcameraPresetPointByMacAndPoint(Context context,String mac,int point){
        FinalDb db = FinalDb.create(context, false);
        // point is an int and is appended unquoted; for example, mac AB and point 3 give mac =
        // 'AB' and point=3.
        String lWhere = "mac = '" + escape(mac) + "' and point=" + point;
        List<KcameraPresetPointModel> list = db.findAllByWhere(KcameraPresetPointModel.class, lWhere);
        if(list!=null && list.size()>0){
            return list.get(0);
        }
        return  null;
    }
    public static List<KcameraPresetPointModel> selectListKcameraPre(Context context,String mac) {
        FinalDb db = FinalDb.create(context, false);
        // ORDER BY is carried in the where text, so points come back in ascending number order.
        String lWhere = "mac = '" + escape(mac) + "' ORDER BY point asc";
        return db.findAllByWhere(KcameraPresetPointModel.class, lWhere);
    }


    public static void deleteKcameraPresetPointByMac(Context context,String mac){

        FinalDb fdb = FinalDb.create(context, false);
        // Deletes all preset points of the mac in one statement.
        fdb.deleteByWhere(KcameraPresetPointModel.class,"mac = '" + escape(mac) + "'");
    }
}
