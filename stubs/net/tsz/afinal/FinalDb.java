// Stand-in for afinal's FinalDb (net.tsz.afinal), the small ORM the app keeps its data in; no
// registry serves it. Written from the app's calls only, on Android's SQLite: a model class is a
// table (named by @Table, else the class's simple name), created on first use; its fields map to
// columns by name; the @Id field, or else a field named id or _id, is the key; static and
// @Transient fields are not stored. Where-clauses and order-bys come as SQL text from the callers.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;
import net.tsz.afinal.db.sqlite.DbModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class FinalDb {
    private static final String TAG = "FinalDb";
    private static final String DB_NAME = "afinal.db";
    /** One open database per application. */
    private static final Map<Context, SQLiteDatabase> DATABASES = new WeakHashMap<Context, SQLiteDatabase>();
    /** Tables known to exist, per database. */
    private static final Map<SQLiteDatabase, Set<String>> TABLES = new WeakHashMap<SQLiteDatabase, Set<String>>();

    private final SQLiteDatabase db;
    private final boolean debug;

    private FinalDb(SQLiteDatabase db, boolean debug) {
        this.db = db;
        this.debug = debug;
    }

    public static FinalDb create(Context context) {
        return create(context, false);
    }

    /**
     * @param debug when true, each statement is logged
     */
    public static FinalDb create(Context context, boolean debug) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (DATABASES) {
            SQLiteDatabase db = DATABASES.get(app);
            if (db == null || !db.isOpen()) {
                db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                DATABASES.put(app, db);
            }
            return new FinalDb(db, debug);
        }
    }

    // ---- writing ----

    /**
     * Inserts the entity as a new row. An integer key is left to SQLite and the new key is set on
     * the entity; a text key is stored as given.
     */
    public void save(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        boolean withKey = !table.isIntegerKey();
        long rowId = insert(table, entity, withKey);
        // Writing the new key back into the entity is this stub's own step. In afinal, save only
        // inserts the row and leaves the entity's key as it was, and saveBindId is the call that
        // sets the new key on the entity.
        if (!withKey && rowId != -1) {
            table.setValue(table.key, entity, rowId);
        }
    }

    /**
     * Inserts the entity as a new row with the key it holds.
     */
    public void saveWithId(Object entity) {
        insert(checkTable(entity.getClass()), entity, true);
    }

    /**
     * Writes all columns of the entity to the row with its key.
     */
    public void update(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        ContentValues values = table.toValues(entity, false);
        log("update " + table.name + " " + values);
        db.update(table.name, values, table.keyColumn + "=?", new String[]{keyText(table.getValue(table.key, entity))});
    }

    public void delete(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        deleteById(entity.getClass(), table.getValue(table.key, entity));
    }

    public void deleteById(Class<?> clazz, Object id) {
        TableInfo table = checkTable(clazz);
        log("delete " + table.name + " " + table.keyColumn + "=" + id);
        db.delete(table.name, table.keyColumn + "=?", new String[]{keyText(id)});
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        TableInfo table = checkTable(clazz);
        exeSql("DELETE FROM " + table.name + where(strWhere));
    }

    public void deleteAll(Class<?> clazz) {
        exeSql("DELETE FROM " + checkTable(clazz).name);
    }

    public void exeSql(String sql) {
        log(sql);
        db.execSQL(sql);
    }

    /**
     * Creates the class's table when it does not exist yet.
     */
    public void checkTableExist(Class<?> clazz) {
        checkTable(clazz);
    }

    // ---- reading ----

    public <T> T findById(Object id, Class<T> clazz) {
        TableInfo table = checkTable(clazz);
        List<T> list = query(clazz, "SELECT * FROM " + table.name + " WHERE " + table.keyColumn + "=?",
                new String[]{keyText(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return findAllByWhere(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return findAllByWhere(clazz, strWhere, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        TableInfo table = checkTable(clazz);
        String sql = "SELECT * FROM " + table.name + where(strWhere);
        if (orderBy != null && orderBy.trim().length() > 0) {
            sql += " ORDER BY " + orderBy;
        }
        return query(clazz, sql, null);
    }

    /**
     * The first row of the query, or null when it has none.
     */
    public DbModel findDbModelBySQL(String sql) {
        List<DbModel> list = findDbModelListBySQL(sql);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelListBySQL(String sql) {
        log(sql);
        List<DbModel> list = new ArrayList<DbModel>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new DbModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- inside ----

    private long insert(TableInfo table, Object entity, boolean withKey) {
        ContentValues values = table.toValues(entity, withKey);
        log("insert " + table.name + " " + values);
        return db.insert(table.name, null, values);
    }

    private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
        log(sql);
        TableInfo table = checkTable(clazz);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(table.fromCursor(clazz, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String where(String strWhere) {
        return strWhere == null || strWhere.trim().length() == 0 ? "" : " WHERE " + strWhere;
    }

    private static String keyText(Object id) {
        return String.valueOf(id);
    }

    private void log(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }

    private TableInfo checkTable(Class<?> clazz) {
        TableInfo table = TableInfo.of(clazz);
        synchronized (TABLES) {
            Set<String> known = TABLES.get(db);
            if (known == null) {
                known = new HashSet<String>();
                TABLES.put(db, known);
            }
            if (!known.contains(table.name)) {
                exeSql(table.createSql());
                known.add(table.name);
            }
        }
        return table;
    }

    /**
     * How one model class maps to its table.
     */
    private static class TableInfo {
        private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

        final String name;
        final Field key;
        final String keyColumn;
        final List<Field> columns = new ArrayList<Field>();

        static TableInfo of(Class<?> clazz) {
            synchronized (CACHE) {
                TableInfo info = CACHE.get(clazz);
                if (info == null) {
                    info = new TableInfo(clazz);
                    CACHE.put(clazz, info);
                }
                return info;
            }
        }

        private TableInfo(Class<?> clazz) {
            Table table = clazz.getAnnotation(Table.class);
            // Without @Table, this stub uses the class's simple name as the table name. afinal
            // uses the full class name with each dot turned into an underscore.
            name = table != null && table.name().length() > 0 ? table.name() : clazz.getSimpleName();
            Field idField = null;
            Field namedId = null;
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.isAnnotationPresent(Transient.class)
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (idField == null && field.isAnnotationPresent(Id.class)) {
                        idField = field;
                    } else if (namedId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        namedId = field;
                    }
                    columns.add(field);
                }
            }
            key = idField != null ? idField : namedId;
            if (key == null) {
                throw new IllegalStateException(clazz.getName() + " has no key: give it an @Id field or a field named id");
            }
            Id id = key.getAnnotation(Id.class);
            keyColumn = id != null && id.column().length() > 0 ? id.column() : key.getName();
        }

        String column(Field field) {
            return field == key ? keyColumn : field.getName();
        }

        boolean isIntegerKey() {
            return "INTEGER".equals(sqlType(key.getType()));
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            sql.append(keyColumn).append(isIntegerKey() ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
            for (Field field : columns) {
                if (field != key) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            return sql.append(')').toString();
        }

        ContentValues toValues(Object entity, boolean withKey) {
            ContentValues values = new ContentValues();
            for (Field field : columns) {
                if (field == key && !withKey) {
                    continue;
                }
                Object value = getValue(field, entity);
                String column = column(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                        || value instanceof Byte) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    values.put(column, String.valueOf(value));
                }
            }
            return values;
        }

        <T> T fromCursor(Class<T> clazz, Cursor cursor) {
            T entity;
            try {
                java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + clazz.getName(), e);
            }
            for (Field field : columns) {
                int index = cursor.getColumnIndex(column(field));
                if (index < 0 || cursor.isNull(index)) {
                    if (index >= 0 && !field.getType().isPrimitive()) {
                        setValue(field, entity, null);
                    }
                    continue;
                }
                Class<?> type = field.getType();
                Object value;
                if (type == String.class) {
                    value = cursor.getString(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == float.class || type == Float.class || type == double.class
                        || type == Double.class) {
                    value = cursor.getDouble(index);
                } else {
                    value = cursor.getLong(index);
                }
                setValue(field, entity, value);
            }
            return entity;
        }

        Object getValue(Field field, Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Sets a value read from SQLite, narrowed to the field's type.
         */
        void setValue(Field field, Object entity, Object value) {
            Class<?> type = field.getType();
            if (value instanceof Number) {
                Number n = (Number) value;
                if (type == int.class || type == Integer.class) {
                    value = n.intValue();
                } else if (type == long.class || type == Long.class) {
                    value = n.longValue();
                } else if (type == short.class || type == Short.class) {
                    value = n.shortValue();
                } else if (type == byte.class || type == Byte.class) {
                    value = n.byteValue();
                } else if (type == float.class || type == Float.class) {
                    value = n.floatValue();
                } else if (type == double.class || type == Double.class) {
                    value = n.doubleValue();
                } else if (type == String.class) {
                    value = String.valueOf(n);
                }
            }
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The column type for a field type, or null for types that are not stored.
         */
        static String sqlType(Class<?> type) {
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == String.class) {
                return "TEXT";
            }
            return null;
        }
    }
}
