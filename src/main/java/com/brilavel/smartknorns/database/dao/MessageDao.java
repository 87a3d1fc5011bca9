/*
 * Saves message rows, deletes them by id and lists them sorted by msgDate, highest first.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.MessageModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessageDao {

    public static void saveMsg(Context mContext, MessageModel model) {
        FinalDb finalDb = FinalDb.create(mContext,false);
        finalDb.save(model);
    }

    public static void deleteMsg(Context mContext, int id) {
        FinalDb finalDb =  FinalDb.create(mContext,false);
        finalDb.deleteById(MessageModel.class, id);
    }

    public static List<MessageModel> getAllMsg(Context context) {
        FinalDb finalDb = FinalDb.create(context,false);
        // The second argument is the ORDER BY clause, so rows come back in descending msgDate
        // order as SQLite compares the stored values.
        return finalDb.findAll(MessageModel.class, "msgDate desc");
    }
}
