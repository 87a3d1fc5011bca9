/*
 * Keeps at most one UpdateAppModel row through saveUpdateAppModel, which clears the table before
 * inserting. getUpdateAppModel returns the first row, or null when the table is empty.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.UpdateAppModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class UpdateAppDao {

    public static UpdateAppModel getUpdateAppModel(Context context){
        FinalDb db = FinalDb.create(context,false);
        List<UpdateAppModel> updateAppModels = db.findAll(UpdateAppModel.class);
        if (updateAppModels==null||updateAppModels.size()==0){
            return null;
        }
        return updateAppModels.get(0);
    }

    public static void saveUpdateAppModel(Context context,UpdateAppModel updateAppModel){
        FinalDb db = FinalDb.create(context,false);
        // Clearing first keeps the table to a single row, so getUpdateAppModel sees the model
        // saved most recently.
        db.deleteAll(UpdateAppModel.class);
        db.save(updateAppModel);
    }

    public static void updateUpdateAppModel(Context context,UpdateAppModel updateAppModel){
        FinalDb db = FinalDb.create(context,false);
        // Writes the model's fields over the stored row that has the same id.
        db.update(updateAppModel);
    }
    public static  void deleteUpdateAppModel(Context context,int id){
        FinalDb finalDb = FinalDb.create(context,false);
        finalDb.deleteById(UpdateAppModel.class, id);
    }

}
