/*
 * Defines the device table and creates it on first open: an autoincrement _id, text columns port,
 * mac, ip, state, type and word, an integer time column, and a unique index on mac. On a version
 * change, the table is dropped and rebuilt empty.
 */
package net.tsz.afinal.annotation.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "smartwifi_device_db3";//数据库名称
    private static final int DATABASE_VERSION = 1;//数据库版本
    private final String TABLE_NAME = "smartwifi_device_list";//表名

    public final String FIELD_ID = "_id";

    public final String FIELD_TITLE = "mac";
    public final String FIELD_TEXT = "ip";

    public final String FIELD_NUM = "port";
    public final String FIELD_TIME = "time";
    public final String FIELD_STATE = "state";
    public final String FIELD_TYPE = "type";
    public final String FIELD_WORD = "word";
    SQLiteDatabase db;


    public dbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("Create table " + TABLE_NAME + "(" + FIELD_ID + " integer primary key autoincrement," +
                FIELD_NUM + " text, " + FIELD_TITLE + " text , " + FIELD_TEXT + " text, " + FIELD_STATE + " text, " + FIELD_TYPE + " text, " + FIELD_WORD + " text, " + FIELD_TIME + " INTEGER);");
        // The unique index makes a second row with the same mac fail to insert.
        db.execSQL("create unique index uk_t1 on " + TABLE_NAME + " (" + FIELD_TITLE + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This runs only when DATABASE_VERSION rises above the stored version, and it discards all
        // stored rows.
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
