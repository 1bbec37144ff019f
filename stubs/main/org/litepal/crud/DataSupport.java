/*
 * Stand-in for LitePal 1.x's DataSupport (LitePal is served by no registry here), written from the
 * app's calls: a small object store on Android's SQLite. Each model class gets a table named after
 * it, made on first use, with an "id" primary key and a column per non-static, non-transient field
 * of type String, int, long, float, double, boolean or java.util.Date (kept as milliseconds). A
 * field named id gets the row id. save() inserts a new object and updates the row of one already
 * saved or found. Values are always bound as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSupport {

    /**
     * Fields of other types, boxed ones like Integer included, are neither stored nor read;
     * LitePal also maps short, char and the boxed types.
     */
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class,
            long.class, float.class, double.class, boolean.class, Date.class);
    private static SQLiteDatabase sDb;
    private static final Set<Class<?>> sTables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> sFields = new HashMap<>();

    /** The row id once saved or found; 0 for an object never saved. */
    long baseObjId;

    public boolean save() {
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : fields(getClass())) {
                if (field.getName().equals("id")) {
                    idField = field;
                } else {
                    put(values, field.getName(), field.get(this));
                }
            }
            if (baseObjId > 0) values.put("id", baseObjId);
            // Replace keeps the row id of a saved object, and brings back its row if it was deleted.
            long id = db().insertWithOnConflict(table(getClass()), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (id == -1) return false;
            baseObjId = id;
            if (idField != null) idField.set(this, idField.getType() == int.class ? (Object) (int) id : id);
            return true;
        } catch (IllegalAccessException e) {
            // LitePal's save catches failures and returns false; here a reflection failure throws.
            throw new IllegalStateException(e);
        }
    }

    /** LitePal's save without associations; this store has none, so it is save(). */
    public boolean saveFast() {
        return save();
    }

    /** conditions: the SQL condition with ?s first, then one argument for each ?. */
    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        if (conditions.length > 0) {
            query.mWhere = conditions[0];
            query.mArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return query;
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new ClusterQuery().findFirst(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return new ClusterQuery().findLast(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ClusterQuery query = where(conditions);
        return db().delete(table(modelClass), query.mWhere, query.mArgs);
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return db().update(table(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
    }

    static SQLiteDatabase db() {
        return Connector.getDatabase();
    }

    /** The table of a model class, made when this database first meets the class. */
    static synchronized String table(Class<?> modelClass) {
        SQLiteDatabase db = db();
        if (db != sDb) {
            sDb = db;
            sTables.clear();
        }
        String table = modelClass.getSimpleName();
        if (sTables.add(modelClass)) {
            // An existing table is never altered: a field added later gets no column, and query
            // then throws; LitePal adds columns when the version in litepal.xml rises.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                if (field.getName().equals("id")) continue;
                Class<?> type = field.getType();
                sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT"
                        : type == float.class || type == double.class ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return table;
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order,
                             String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db().query(table(modelClass), null, where, args, null, null, order, limit);
        try {
            List<Field> fields = fields(modelClass);
            int[] columns = new int[fields.size()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = cursor.getColumnIndexOrThrow(fields.get(i).getName());
            }
            int idColumn = cursor.getColumnIndexOrThrow("id");
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (int i = 0; i < columns.length; i++) {
                    Field field = fields.get(i);
                    field.set(model, value(cursor, columns[i], field.getType()));
                }
                ((DataSupport) model).baseObjId = cursor.getLong(idColumn);
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /** A cursor value as the given type; SQL NULL gives null for String and Date, else 0. */
    static Object value(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == Date.class) return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
        if (type == int.class) return cursor.getInt(index);
        if (type == long.class) return cursor.getLong(index);
        if (type == float.class) return cursor.getFloat(index);
        if (type == double.class) return cursor.getDouble(index);
        return cursor.getInt(index) != 0;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    /** The stored fields of a model class and its superclasses up to DataSupport, found once a class. */
    private static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> fields = sFields.get(modelClass);
        if (fields != null) return fields;
        fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || !TYPES.contains(field.getType())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        sFields.put(modelClass, fields);
        return fields;
    }
}
