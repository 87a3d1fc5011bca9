/*
 * Stores the timer settings of linkages as LinkageTimerModel rows. Finding and deleting take a raw
 * where clause written by the caller, and the finder yields only the first match or null.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.LinkageTimerModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class LinkageTimerDao {
    /**
     * Rows matching beyond the first are ignored, so the clause should pick out a single timer.
     */
    public static LinkageTimerModel getLinkageTimerBySearch(Context mContext, String search) {
        FinalDb mDb = FinalDb.create(mContext, false);
        List<LinkageTimerModel> models = mDb.findAllByWhere(LinkageTimerModel.class, search);
        if (models == null || models.size() == 0) {
            return null;
        } else {
            return models.get(0);
        }
    }

    public static void saveLinkageTimer(Context mContext, LinkageTimerModel model) {
        FinalDb mDb = FinalDb.create(mContext, false);
        mDb.save(model);
    }

    public static void updateLinkageTimer(Context mContext, LinkageTimerModel model) {
        FinalDb mDb = FinalDb.create(mContext, false);
        mDb.update(model);
    }

    /**
     * Every timer row matching the clause is deleted.
     */
    public static void deleteLinkageTimer(Context mContext, String search) {
        FinalDb db = FinalDb.create(mContext, false);
        db.deleteByWhere(LinkageTimerModel.class, search);
    }
}
