/*
 * Reads and changes scenes (SceneModel) and their steps (SceneDetailModel), listing scenes by
 * orderNo. updateSceneDetail rewrites the titles of a device's scene steps once the device has a
 * new name. It reads that name through DeviceDao and the known task words from the openOrClose2
 * string array. Deleting details and searching scenes take raw where clauses from the caller.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SceneDao {
    public static List<SceneModel> getAllScene(Context context) {
        FinalDb db = FinalDb.create(context, false);
        // Scenes come back in ascending orderNo.
        return db.findAll(SceneModel.class, "orderNo");
    }

    public static SceneModel getSceneById(Context context, int id) {
        FinalDb db = FinalDb.create(context, false);
        return db.findById(id, SceneModel.class);
    }

    public static SceneModel getSceneBySearch(Context context, String search) {
        FinalDb db = FinalDb.create(context, false);
        // Returns the first match of the caller's clause, or null when nothing matches.
        List<SceneModel> results = db.findAllByWhere(SceneModel.class, search);
        if (results == null || results.size() == 0) {
            return null;
        } else {
            return results.get(0);
        }
    }

    public static void deleteSceneById(Context context, int id) {
        FinalDb db = FinalDb.create(context, false);
        db.deleteById(SceneModel.class, id);
    }

    public static void deleteSceneDetailBySceneId(Context context, String where) {
        FinalDb db = FinalDb.create(context, false);
        // The caller's clause alone decides which detail rows are removed; all matches are
        // deleted.
        db.deleteByWhere(SceneDetailModel.class, where);
    }

    public static void updateScene(Context context, SceneModel sceneModel) {
        FinalDb db = FinalDb.create(context, false);
        db.update(sceneModel);
    }

    //更新场景内的自定义DName
    public static void updateSceneDetail(Context context,String id){
        FinalDb finalDb =  FinalDb.create(context, false);
        // Only details of types 2 and 3 for this mac are rewritten. The id argument serves as the
        // device mac both here and for the DeviceDao lookup.
        List<SceneDetailModel> models = finalDb.findAllByWhere(SceneDetailModel.class, "mac="+DatabaseUtils.sqlEscapeString(id)+" and type in(2,3)");
        // The device must already be stored under this mac with its new name, because that name is
        // read here and used for every title.
        DeviceModel deviceModel= DeviceDao.getDeviceByMac(context, id);
        // The title is "<device name> <task>"; the task is one of these options of types 2 and 3
        // (such as "Light on"), else the last word.
        String[] tasks = context.getResources().getStringArray(R.array.openOrClose2);
        for(SceneDetailModel selectModel:models){
            String [] detailstrs = selectModel.getTitle().split(" ");
            // Titles with no space are left unchanged. Example: "Old Plug Light on" becomes
            // "NewName Light on".
            if(detailstrs.length>1){
                String task = detailstrs[detailstrs.length-1];
                for(String option:tasks){
                    // A known multi-word option replaces the single last word. If several options
                    // match the ending, the last one in array order is kept.
                    if(selectModel.getTitle().endsWith(" "+option)){
                        task = option;
                    }
                }
                selectModel.setTitle(deviceModel.getName()+" "+task);
                // Each changed row is written back straight away, with one update per detail.
                finalDb.update(selectModel);
            }
        }
    }
}
