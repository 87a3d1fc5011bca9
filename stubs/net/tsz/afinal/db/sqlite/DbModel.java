// Stand-in for afinal's DbModel (net.tsz.afinal.db.sqlite), not served by any registry: one row
// of a FinalDb.findDbModelBySQL / findDbModelListBySQL query, read by column name.
package net.tsz.afinal.db.sqlite;

import android.database.Cursor;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * Takes the cursor's current row.
     */
    public DbModel(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    value = null;
                    break;
                default:
                    value = cursor.getString(i);
            }
            values.put(cursor.getColumnName(i), value);
        }
    }

    /**
     * The column's value as text, or null when the column is NULL or not in the row.
     */
    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The column's value as an int; 0 when it is NULL or not in the row.
     */
    public int getInt(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
    }
}
