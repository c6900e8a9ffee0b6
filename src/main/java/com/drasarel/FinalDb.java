/*
 * Maps plain Java objects to SQLite rows by reflection. create gives one shared instance per
 * database file path. saveAll derives a table and column list from the first entity's class,
 * creates the table if needed and inserts every entity in one transaction. findAll and findFirst
 * run a Selector's SQL text and rebuild entities by matching result column names to fields without
 * regard to case. columns, sqlType and read share one type rule, so a field is stored and read
 * back only when sqlType knows its type.
 */
package com.drasarel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p class="detail">
 * 功能:SQLite实体存取。表名为实体的简单类名;非static、非transient的简单类型字段
 * (String,int,long,boolean,double,float及其包装类)各为一列,列名即字段名;其它字段不是列。
 * findAll没有结果(或没有表)时返回空列表。
 * </p>
 * FinalDb db = FinalDb.create(context, FinalKit.getDiskCacheDir("database"), "kgz.db");
 */
public class FinalDb {
    /**
     * Keyed by absolute file path; only touched inside the synchronized create.
     */
    private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

    private final SQLiteDatabase mDatabase;

    private FinalDb(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * 打开(或创建)dbDir下的dbName,同一路径共用一个实例
     */
    public static synchronized FinalDb create(Context context, String dbDir, String dbName) {
        File file = new File(dbDir, dbName);
        String key = file.getAbsolutePath();
        FinalDb db = INSTANCES.get(key);
        // A cached instance whose database has been closed is replaced by a freshly opened one
        // under the same key.
        if (db == null || !db.mDatabase.isOpen()) {
            // openOrCreateDatabase needs the parent directory to exist; mkdirs does nothing when
            // it is already there.
            file.getParentFile().mkdirs();
            db = new FinalDb(SQLiteDatabase.openOrCreateDatabase(file, null));
            INSTANCES.put(key, db);
        }
        return db;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        // Two Selectors are built here: the one passed first supplies the entity type and bind
        // args, and the second one's text is the SQL.
        return query(Selector.from(entityType), Selector.from(entityType).toString());
    }

    /**
     * 返回原始类型List,调用处可直接赋给List&lt;实体&gt;或强制转换
     */
    public List findAll(Selector selector) throws DbException {
        return query(selector, selector.toString());
    }

    /**
     * 第一条,没有时返回null
     */
    public <T> T findFirst(Selector selector) throws DbException {
        // Appends " LIMIT 1" to the Selector's SQL so at most one row is read. The cast to T is
        // unchecked, so a wrong target type shows up at the caller as a ClassCastException.
        List<T> list = query(selector, selector.toString() + " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            // The table name is the simple class name, the same name saveAll and query use.
            mDatabase.execSQL("DROP TABLE IF EXISTS " + entityType.getSimpleName());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * 保存全部(表不存在时先建表)
     */
    public void saveAll(List<?> entities) throws DbException {
        // A null or empty list returns without touching the database, so no table is created.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // The first element's class decides the table and its columns. An element of an unrelated
        // class makes field.get throw, which rolls the whole batch back and surfaces as
        // DbException.
        Class<?> type = entities.get(0).getClass();
        Map<String, Field> columns = columns(type);
        try {
            mDatabase.beginTransaction();
            try {
                // Each column is the field name plus its sqlType. For example, class Note { String
                // title; long time; } gives the columns title TEXT and time INTEGER.
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName()).append(" (");
                int i = 0;
                for (Field field : columns.values()) {
                    sql.append(i++ > 0 ? ", " : "").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
                mDatabase.execSQL(sql.append(')').toString());
                for (Object entity : entities) {
                    ContentValues values = new ContentValues();
                    for (Field field : columns.values()) {
                        Object value = field.get(entity);
                        // A null field becomes SQL NULL; query skips NULL columns, so on reading
                        // the field keeps its constructor default.
                        if (value == null) {
                            values.putNull(field.getName());
                        } else if (value instanceof Boolean) {
                            // Booleans are stored as 1 or 0, and read turns them back with getInt
                            // != 0.
                            values.put(field.getName(), (Boolean) value ? 1 : 0);
                        } else {
                            // Numbers go in as text. SQLite's INTEGER and REAL column affinity
                            // converts well-formed numeric text, so a long 42 is stored as the
                            // integer 42.
                            values.put(field.getName(), String.valueOf(value));
                        }
                    }
                    // insertOrThrow raises on a failed insert. That skips
                    // setTransactionSuccessful, so endTransaction rolls back every row of this
                    // call.
                    mDatabase.insertOrThrow(type.getSimpleName(), null, values);
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Selector selector, String sql) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> list = new ArrayList<T>();
        try {
            // Locking on the database object makes concurrent query calls on this instance run one
            // after another.
            synchronized (mDatabase) {
                // A missing table (nothing saved yet, or dropped) gives an empty list instead of
                // an SQL error.
                if (!tableExists(type.getSimpleName())) {
                    return list;
                }
                Map<String, Field> columns = columns(type);
                // Entities need a no-argument constructor; setAccessible lets it be private.
                // Without one, NoSuchMethodException is wrapped into a DbException that carries
                // the SQL.
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Cursor cursor = mDatabase.rawQuery(sql, selector.getBindArgs());
                try {
                    while (cursor.moveToNext()) {
                        Object entity = constructor.newInstance();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // Cursor column names are lowercased to match the lowercase keys from
                            // columns(), so "Title" and "title" both find the field title. Result
                            // columns with no matching field are ignored.
                            Field field = columns.get(cursor.getColumnName(i).toLowerCase(Locale.US));
                            if (field != null && !cursor.isNull(i)) {
                                field.set(entity, read(cursor, i, field.getType()));
                            }
                        }
                        // Unchecked cast; the list holds instances of the Selector's entity type.
                        list.add((T) entity);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            throw new DbException(sql, e);
        }
        return list;
    }

    private boolean tableExists(String table) {
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            // COUNT(*) always yields one row, and a count above zero means a table with exactly
            // that name exists.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 列:小写列名 -> 字段
     */
    private static Map<String, Field> columns(Class<?> type) {
        Map<String, Field> columns = new LinkedHashMap<String, Field>();
        // Walks from the class up to, but not including, Object, so inherited fields become
        // columns too.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || sqlType(field.getType()) == null) {
                    continue;
                }
                String key = field.getName().toLowerCase(Locale.US);
                // For each lowercase name, the first field found wins. A subclass field therefore
                // hides a superclass field whose name matches it, or differs only in case.
                if (!columns.containsKey(key)) {
                    field.setAccessible(true);
                    columns.put(key, field);
                }
            }
        }
        return columns;
    }

    /**
     * Returns null for every other type, and columns() uses that null to leave the field out.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * Only called with types that sqlType accepts, so any type not matched above is float or
     * Float.
     */
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getFloat(index);
    }
}
