/*
 * Wraps FinalDb calls for SpeechModel records: lookups by primary key, by relationId or by
 * speechName, plus insert and update. Each call opens its own FinalDb, and string filters are
 * quote-escaped before being spliced into the where clause.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;

import com.brilavel.smartplugcronus.model.SpeechModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SpeechDao {
	
	
    public static List<SpeechModel> getAllSpeech(Context context){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	// No ordering is requested.
    	return finalDb.findAll(SpeechModel.class);
    }

    public static SpeechModel getSpeechById(Context context,int id){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	return finalDb.findById(id, SpeechModel.class);
    }
    
  public static void saveSpeech(Context context,SpeechModel speechModel){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	finalDb.save(speechModel);
    }
    
      public static void updateSpeech(Context context,SpeechModel speechModel){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	// update matches the row by the model's id, so the model should already be stored.
    	finalDb.update(speechModel);
    }
    
    public static SpeechModel getSpeechByrelationId(Context context,String relationId){
    	FinalDb finalDb = FinalDb.create(context,false);
    	// Only the first match is returned, and no match gives null.
    	List<SpeechModel> smList = finalDb.findAllByWhere(SpeechModel.class,"relationId = '"+escapeSql(relationId)+"'");
    	
    	return smList.size() != 0 ? smList.get(0):null;
    }
   
    public static void deleteSpeechByRelationId(Context context,String relationId){
    	FinalDb finalDb = FinalDb.create(context,false);
    	List<SpeechModel> dmList = finalDb.findAllByWhere(SpeechModel.class, "relationId = '"+escapeSql(relationId)+"'");
    	if(dmList.size() != 0){
    	// Only the first row with that relationId is deleted, and any further duplicates stay.
    	finalDb.deleteById(SpeechModel.class,dmList.get(0).getId());
    	}
    }
    
    public static SpeechModel getSpeechBySpeechName(Context context,String speechName){
    	FinalDb finalDb = FinalDb.create(context,false);
    	// 用户输入的名称，单引号需转义
    	List<SpeechModel> smList = finalDb.findAllByWhere(SpeechModel.class,"speechName = '"+String.valueOf(speechName).replace("'", "''")+"'");
    	
    	return smList.size() != 0 ? smList.get(0):null;
    }
    
    /**
     * Doubles single quotes so the value stays inside its literal, and a null value becomes the
     * text null.
     */
    private static String escapeSql(String value){
    	return String.valueOf(value).replace("'", "''");
    }
}
