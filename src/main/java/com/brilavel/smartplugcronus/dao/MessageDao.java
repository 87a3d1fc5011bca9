/*
 * Saves MessageModel rows, deletes them by id and lists them through FinalDb.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;

import com.brilavel.smartplugcronus.model.MessageModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessageDao {

	public static void saveMsg( Context context , MessageModel msgModel) {
		
		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.save(msgModel);
	}
	
	
	public static void deleteMsg(Context context , int id){
		
		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.deleteById(MessageModel.class, id);
	}
	
	
	public static List<MessageModel> getAllMsg(Context context) {
		
		FinalDb finalDb = FinalDb.create(context , false);
		// Sorted by msgDate descending, in the order in which the stored column values compare.
		return finalDb.findAll(MessageModel.class , "msgDate desc");
	}
	
}
