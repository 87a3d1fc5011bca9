/*
 * Stores LinkageDetailModel rows through FinalDb in the same way as the linkage table. Callers
 * supply raw where clauses, save and update go straight to FinalDb, and a helper computes the next
 * id by reading all rows ordered by id.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;

import com.brilavel.smartplugcronus.model.LinkageDetailModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class LinkageDetailDao {

	/**
	 * Returns all matching rows, unlike the single-row linkage search. An empty result gives null,
	 * not an empty list, so callers must check for null.
	 */
	public static List<LinkageDetailModel> getLinkageBySearch(Context context,
			String searchValue) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<LinkageDetailModel> dmList = finalDb.findAllByWhere(
				LinkageDetailModel.class, searchValue);
		if (dmList != null && dmList.size() != 0) {
			return dmList;
		} else {
			return null;
		}
	}

	public static void saveLinkage(Context context,
			LinkageDetailModel linkageDetailModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.save(linkageDetailModel);

	}

	public static void updateLinkage(Context context,
			LinkageDetailModel linkageDetailModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.update(linkageDetailModel);

	}

	/**
	 * The next id is the id of the last row when sorted by id, plus 1, or 1 when there are no
	 * rows; for example ids 3 and 7 give 8.
	 */
	public static int getLinkageDetailId(Context context) {

		int result = 1;

		FinalDb finalDb = FinalDb.create(context , false);
		// Ascending id order makes the last element hold the largest id.
		List<LinkageDetailModel> tempList = finalDb.findAll(LinkageDetailModel.class, "id");
		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(tempList.size() - 1).getId() + 1;
		}
		return result;

	}

	/**
	 * whereStr is passed unchanged and every matching row is deleted.
	 */
	public static void deleteLinkageDetail(Context context, String whereStr) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.deleteByWhere(LinkageDetailModel.class, whereStr);
	}

}
