/*
 * Stores LinkageModel rows through FinalDb and works out the next id for a new linkage. The search
 * and delete methods pass the caller's where clause to FinalDb unchanged, so the caller handles
 * its syntax and quoting.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;

import com.brilavel.smartplugcronus.model.LinkageModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class LinkageDao {

	/**
	 * Returns only the first row matching the caller's where clause, or null when none match.
	 */
	public static LinkageModel getLinkageBySearch(Context context,
			String searchValue) {

		FinalDb finalDb = FinalDb.create(context , false);
		List<LinkageModel> dmList = finalDb.findAllByWhere(LinkageModel.class,
				searchValue);
		if (dmList.size() != 0) {
			return dmList.get(0);
		} else {
			return null;
		}
	}

	public static void saveLinkage(Context context,
			LinkageModel linkageModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.save(linkageModel);

	}

	public static void updateLinkage(Context context,
			LinkageModel linkageModel) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.update(linkageModel);

	}

	/**
	 * The next id is the id of the last row when sorted by id, plus 1, or 1 for an empty table.
	 * With ids 1, 2 and 5 this gives 6.
	 */
	public static int getLinkageId(Context context) {

		int result = 1;

		FinalDb finalDb = FinalDb.create(context , false);
		// Sorting ascending by id puts the largest id in the last element, which is the one read
		// below.
		List<LinkageModel> tempList = finalDb.findAll(LinkageModel.class, "id");
		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(tempList.size() - 1).getId() + 1;
		}
		return result;

	}

	/**
	 * Deletes every row matching whereStr.
	 */
	public static void deleteLinkage(Context context, String whereStr) {

		FinalDb finalDb = FinalDb.create(context , false);
		finalDb.deleteByWhere(LinkageModel.class, whereStr);
	}

}
