/*
 * Stores linkage rules as LinkageModel rows. Lookups and deletes take a raw where clause from the
 * caller, which FinalDb uses as written, so callers must quote and escape any values themselves.
 * getLinkageId proposes the next id as the highest stored id plus one.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.LinkageModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class LinkageDao {

    /**
     * Only the first match is used, so the clause should single out one linkage; null means no row
     * matched.
     */
    public static LinkageModel getLinkageBySearch(Context mContext, String search) {
        FinalDb mDb = FinalDb.create(mContext, false);
        List<LinkageModel> models = mDb.findAllByWhere(LinkageModel.class, search);
        if (models.size() != 0) {
            return models.get(0);
        } else {
            return null;
        }
    }

    public static void saveLinkage(Context mContext, LinkageModel model) {
        FinalDb mDb = FinalDb.create(mContext, false);
        mDb.save(model);
    }

    public static void updateLinkage(Context mContext, LinkageModel model) {
        FinalDb mDb = FinalDb.create(mContext, false);
        mDb.update(model);
    }

    //返回按id排序后最后一条linkage的id加1
    public static int getLinkageId(Context mContext) {
        FinalDb mDb = FinalDb.create(mContext, false);
        List<LinkageModel> models = null;
        // findAll with "id" sorts by id ascending, so the last element holds the largest id;
        // stored ids 1, 2 and 7 give 8.
        if (mDb.findAll(LinkageModel.class, "id") != null && mDb.findAll(LinkageModel.class, "id").size() > 0) {
            models = mDb.findAll(LinkageModel.class, "id");
            int id = models.get(models.size() - 1).getId();
            return id + 1;
        }
        return 1;
    }

    /**
     * Deletes all rows matching the caller's clause, not only the first one that
     * getLinkageBySearch would return.
     */
    public static void deleteLinkage(Context mContext, String search) {
        FinalDb db = FinalDb.create(mContext, false);
        db.deleteByWhere(LinkageModel.class, search);
    }
}
