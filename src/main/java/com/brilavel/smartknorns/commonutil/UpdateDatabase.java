package com.brilavel.smartknorns.commonutil;

import android.content.Context;

import net.tsz.afinal.FinalDb;

public class UpdateDatabase {

	// Opens the app's database, which makes the tables the models of this version need.
	public static void initDatabase(Context context) {
		FinalDb.create(context);
	}
}
