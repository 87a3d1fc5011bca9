/*
 * Stores and loads AutoBlackoutModel rows through FinalDb, looking one up by device MAC and
 * saving, updating or deleting it by id. Each method opens its own FinalDb handle from the given
 * context, so calls share no state and may come in any order.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.AutoBlackoutModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class AutoBlackoutDao {

    /**
     * Prepares a value for a single-quoted SQL literal by doubling every quote, so a'b becomes
     * a''b. A null value becomes the text null through String.valueOf.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * Returns the first row whose deviceMac equals the given mac, or null when no row matches or
     * the query gives back null.
     */
    public static AutoBlackoutModel getAutoBalckoutByMac(Context context, String mac){
        FinalDb finalDb = FinalDb.create(context, false);
        List<AutoBlackoutModel> autoBlackoutModels = finalDb.findAllByWhere(AutoBlackoutModel.class, " deviceMac ='" + escape(mac) + "'");
        if(autoBlackoutModels == null || autoBlackoutModels.size() == 0){
            return null;
        }
        return autoBlackoutModels.get(0);
    }

    public static void saveBlackoutModel(Context context, AutoBlackoutModel autoBlackoutModel){

        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(autoBlackoutModel);
    }

    public static void updateBlackoutModel(Context context, AutoBlackoutModel autoBlackoutModel){
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.update(autoBlackoutModel);
    }

    public static void deleteBlackoutModel(Context context, int id){
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.deleteById(AutoBlackoutModel.class, id);
    }

}
