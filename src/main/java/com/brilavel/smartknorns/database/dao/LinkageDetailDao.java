/*
 * Stores the detail rows of a linkage as LinkageDetailModel, using raw where clauses built by the
 * caller for lookup and delete. Unlike the LinkageDao lookup, getLinkageBySearch returns every
 * match. It turns an empty result into null, so callers must test for null rather than for an
 * empty list.
 */
package com.brilavel.smartknorns.database.dao;

import android.content.Context;

import com.brilavel.smartknorns.database.model.LinkageDetailModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class LinkageDetailDao {
    /**
     * A null return covers both a null list and zero matching rows.
     */
    public static List<LinkageDetailModel> getLinkageBySearch(Context mContext, String search) {
        FinalDb mDb = FinalDb.create(mContext, false);
        List<LinkageDetailModel> models = mDb.findAllByWhere(LinkageDetailModel.class, search);
        if (models == null || models.size() == 0) {
            return null;
        } else {
            return models;
        }
    }

    public static void saveLinkage(Context mContext, LinkageDetailModel model) {
        FinalDb mDb = FinalDb.create(mContext, false);
        mDb.save(model);
    }

    public static void updateLinkage(Context mContext, LinkageDetailModel model) {
        FinalDb mDb = FinalDb.create(mContext, false);
        mDb.update(model);
    }

    /**
     * Returns the last row's id plus one from the query ordered by "id", or 1 when there are no
     * rows.
     */
    public static int getLinkageDetailId(Context mContext) {
        FinalDb mDb = FinalDb.create(mContext, false);
        List<LinkageDetailModel> models = null;
        // Stored ids 3, 4 and 9 give 10. The value comes from the rows present at call time, so it
        // should be taken right before saving the new detail.
        if (mDb.findAll(LinkageDetailModel.class, "id") != null && mDb.findAll(LinkageDetailModel.class, "id").size() > 0) {
            models = mDb.findAll(LinkageDetailModel.class, "id");
            int id = models.get(models.size() - 1).getId();
            return id + 1;
        }
        return 1;
    }

    /**
     * Removes every detail row the clause matches.
     */
    public static void deleteLinkageDetail(Context mContext, String search) {
        FinalDb db = FinalDb.create(mContext, false);
        db.deleteByWhere(LinkageDetailModel.class, search);
    }
}
