/*
 * Saves camera message rows and finds one by picture URL through FinalDb. Each call opens its own
 * FinalDb handle.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.KCameraMessageModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class KCameraMessageDao {

    /**
     * Doubles single quotes so a picture URL stays inside one SQL literal. A null value becomes
     * the text null.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    public static void saveKCameraMessage(Context context, KCameraMessageModel model){
        FinalDb finalDb = FinalDb.create(context, false);
        finalDb.save(model);
    }




    /**
     * 根据图片地址返回消息实体
     * @param mContext
     * @param picurl
     * @return KCameraMessageModel
     */
    public static KCameraMessageModel getKCameraMessageByPicUrl(Context mContext,String picurl){
        FinalDb db = FinalDb.create(mContext, false);
        List<KCameraMessageModel> list = db.findAllByWhere(KCameraMessageModel.class,"picurl"+" = '"+escape(picurl)+"'");
        // Returns the first message whose picurl matches exactly, or null when the list is empty.
        if(list.size()>0){
            return list.get(0);
        }else{
            return null;
        }

    }
}
