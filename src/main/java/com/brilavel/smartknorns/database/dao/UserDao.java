/*
 * Saves, updates and finds UserModel rows, either by the escaped userid column or as the first
 * stored user.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.database.model.UserModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class UserDao {

    /***
     *  根据id获取user数据
     * @param userid
     * @return
     */
    public static UserModel getUserByUserId(Context context, String userid) {
        FinalDb db = FinalDb.create(context,false);
        // Rows with the same userid are not merged; only the first is returned, or null when there
        // are none.
        List<UserModel> userModels = db.findAllByWhere(UserModel.class, "userid = " + DatabaseUtils.sqlEscapeString(userid));
        if (userModels.size() != 0) {
            return userModels.get(0);
        } else {
            return null;
        }
    }

    public static void saveUser(Context context, UserModel userModel) {
        FinalDb db = FinalDb.create(context,false);
        db.save(userModel);
    }

    public static void updateUser(Context context, UserModel userModel) {
        FinalDb db = FinalDb.create(context,false);
        db.update(userModel);
    }

    public static UserModel getFirstUser(Context context) {
        FinalDb db = FinalDb.create(context,false);
        // No ORDER BY is given, so which user comes first follows the order the table returns its
        // rows in.
        List<UserModel> result = db.findAll(UserModel.class);
        if (result != null && result.size() != 0) {
            return result.get(0);
        } else {
            return null;
        }

    }
}
