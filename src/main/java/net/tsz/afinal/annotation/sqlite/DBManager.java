/*
 * Stores device rows (mac, ip, port, time, state, type, word) in one SQLite table and offers
 * insert, update, delete, query and cleanup calls on it. The constructor opens a writable database
 * through dbHelper and keeps that handle in db for the object's lifetime. Each method runs its
 * statement inside its own transaction on that handle, and close releases it.
 */
package net.tsz.afinal.annotation.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private dbHelper helper;
    private SQLiteDatabase db;

    private final String TABLE_NAME = "smartwifi_device_list";
    public final String FIELD_ID = "_id";
    public final String FIELD_TITLE = "mac";
    public final String FIELD_TEXT = "ip";

    public final String FIELD_NUM = "port";
    public final String FIELD_TIME = "time";
    public final String FIELD_STATE = "state";
    public final String FIELD_TYPE = "type";
    public final String FIELD_WORD = "word";

    public DBManager(Context context) {
        helper = new dbHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        // 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    public void cleanNewDevice() {

        db.beginTransaction();
        // LIKE with %new% deletes every row whose state contains "new" anywhere in it; SQLite's
        // LIKE ignores ASCII case by default.
        db.delete(TABLE_NAME, "state LIKE ?", new String[]{"%new%"});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // 查找
    public Cursor select() {

        db.beginTransaction();

        // The cursor is returned after the transaction has ended, so the caller owns it and has to
        // close it.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);


        db.setTransactionSuccessful();
        db.endTransaction();

        return cursor;
    }

    // 插入
    public long insert(String port, String mac, String ip, String state, String type, String word, int time) {

        long row = 0;

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(FIELD_TITLE, mac);
        values.put(FIELD_TEXT, ip);
        values.put(FIELD_NUM, port);
        values.put(FIELD_TIME, time);
        values.put(FIELD_STATE, state);
        values.put(FIELD_TYPE, type);
        values.put(FIELD_WORD, word);
        // This returns the new row id, or -1 if SQLiteDatabase.insert fails; port is stored as
        // text and time as an integer.
        row = db.insert(TABLE_NAME, null, values);


        db.setTransactionSuccessful();
        db.endTransaction();

        return row;
    }

    // 删除
    public void delete(int id) {

        db.beginTransaction();

        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        // An id that matches no row changes nothing and reports nothing.
        db.delete(TABLE_NAME, where, whereValue);


        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // 修改
    public void update(String oldMac, String port, String mac, String ip, String state, String type, String word, int time) {

        db.beginTransaction();
        try {

        // Rows are found by their old mac value; a new mac that clashes with another row's mac
        // fails the unique index.
        String where = FIELD_TITLE + "=?";
        String[] whereValue = {oldMac};

        ContentValues values = new ContentValues();
        values.put(FIELD_TITLE, mac);
        values.put(FIELD_TEXT, ip);
        values.put(FIELD_NUM, port);
        values.put(FIELD_TIME, time);
        values.put(FIELD_STATE, state);
        values.put(FIELD_TYPE, type);
        values.put(FIELD_WORD, word);
        // The count of changed rows is dropped, so an oldMac that matches no row goes unnoticed.
        db.update(TABLE_NAME, values, where, whereValue);


        db.setTransactionSuccessful();
        } finally {
            // If update throws, setTransactionSuccessful is skipped, and endTransaction rolls the
            // change back.
            db.endTransaction();
        }
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    // 关闭数据库
    public void close() {
        // After close, isOpen returns false.
        if (db != null) {
            db.close();
        }
    }
}
