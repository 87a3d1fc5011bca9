/*
 * Looks up, inserts and updates UserModel rows through FinalDb, matching users by userid with the
 * value quote-escaped.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;

import com.brilavel.smartplugcronus.model.UserModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class UserDao {

    public static UserModel getUserByUserId(Context context,String userId){
    	FinalDb finalDb = FinalDb.create(context,false);
    	// Returns the first row with that userid, or null when none match.
    	List<UserModel> dmList = finalDb.findAllByWhere(UserModel.class, "userid = '"+escapeSql(userId)+"'");
    	
    	return dmList.size() != 0 ? dmList.get(0):null;
    }

    public static void saveUser(Context context,UserModel userModel){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	finalDb.save(userModel);
    }
    
      public static void updateUser(Context context, UserModel userModel) {
		FinalDb finalDb = FinalDb.create(context, false);
		finalDb.update(userModel);
	}
    
    private static String escapeSql(String value){
    	// Doubles single quotes, and a null value becomes the text null.
    	return String.valueOf(value).replace("'", "''");
    }
}
