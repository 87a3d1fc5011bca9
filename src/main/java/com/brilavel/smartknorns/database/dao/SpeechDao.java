/*
 * Stores SpeechModel rows and finds them by id, by relationId or by speechName, with each string
 * key escaped into a quoted SQL literal. Lookups by relationId and speechName return the first
 * match or null, and deleting by relationId removes only that first match.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.database.model.SpeechModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SpeechDao {
    public static List<SpeechModel> getAllSpeech(Context context) {
        FinalDb db = FinalDb.create(context, false);
        return db.findAll(SpeechModel.class);
    }
    public static SpeechModel getSpeechById(Context context, int id) {
        FinalDb db = FinalDb.create(context, false);
        return db.findById(id, SpeechModel.class);
    }
    public static void saveSpeech(Context context, SpeechModel model) {
        FinalDb db = FinalDb.create(context, false);
        db.save(model);
    }

    public static void updateSpeech(Context context, SpeechModel model) {
        FinalDb db = FinalDb.create(context, false);
        db.update(model);
    }

    public static SpeechModel getSpeechByrelationId(Context context, String relationId) {
        FinalDb db = FinalDb.create(context, false);
        // When several rows share a relationId, the first one returned is used.
        List<SpeechModel> results = db.findAllByWhere(SpeechModel.class, "relationId = " + DatabaseUtils.sqlEscapeString(relationId));
        if (results.size() != 0) {
            return results.get(0);
        } else {
            return null;
        }
    }

    public static void deleteSpeechByRelationId(Context context, String relationId) {
        FinalDb db = FinalDb.create(context, false);
        List<SpeechModel> results = db.findAllByWhere(SpeechModel.class, "relationId = " + DatabaseUtils.sqlEscapeString(relationId));
        if (results.size() != 0) {
             // Deletes a single row by the id of the first match, so any other rows with the same
             // relationId remain.
             db.deleteById(SpeechModel.class,results.get(0).getId());
        }
    }

    public static SpeechModel getSpeechBySpeechName(Context context, String speechName) {
        FinalDb db = FinalDb.create(context, false);
        // Names are compared with =, which under SQLite's default text collation is exact and
        // case-sensitive.
        List<SpeechModel> results = db.findAllByWhere(SpeechModel.class, "speechName = " + DatabaseUtils.sqlEscapeString(speechName));
        if (results.size() != 0) {
            return results.get(0);
        } else {
            return null;
        }
    }


}
