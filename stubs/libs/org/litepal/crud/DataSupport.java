// Stand-in for LitePal's DataSupport (org.litepal.crud): the base of the app's database models.
// A model's table is named after its class; its columns are "id" and its non-static, non-transient
// fields of simple types (made, and added when new, on first use). Values are SQL parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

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

    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    private static SQLiteDatabase columnsOf;

    private transient long baseObjId;

    /** conditions: a where clause with "?" marks, then one String per mark. */
    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        if (conditions.length > 0) {
            query.where = conditions[0];
            query.args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return query;
    }

    public static <T extends DataSupport> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(db(), table(modelClass));
    }

    /** Sets the given columns on every matching row (every row without conditions). */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        ClusterQuery query = where(conditions);
        return db().update(table(modelClass), values, query.where, query.args);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ClusterQuery query = where(conditions);
        return db().delete(table(modelClass), query.where, query.args);
    }

    public static int delete(Class<?> modelClass, long id) {
        return db().delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Inserts a new row, or rewrites this object's row when it is already saved. */
    public boolean save() {
        if (isSaved() && update(baseObjId) > 0) {
            return true;
        }
        long id = db().insert(table(getClass()), null, values());
        if (id == -1) {
            return false;
        }
        setId(this, id);
        return true;
    }

    /** Writes all of this object's fields to the row with this id. */
    public int update(long id) {
        // Every column is written, default values included, here and in the instance updateAll.
        // LitePal's update and updateAll leave fields at their default values (0, false, null)
        // unchanged unless setToDefault names them.
        return db().update(table(getClass()), values(), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Writes all of this object's fields to every matching row. */
    public int updateAll(String... conditions) {
        ClusterQuery query = where(conditions);
        return db().update(table(getClass()), values(), query.where, query.args);
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    static <T extends DataSupport> List<T> query(Class<T> modelClass, ClusterQuery query, String limit) {
        List<Field> fields = columns(modelClass);
        String[] names = new String[fields.size() + 1];
        names[0] = "id";
        for (int i = 0; i < fields.size(); i++) {
            names[i + 1] = quote(fields.get(i).getName());
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db().query(table(modelClass), names, query.where, query.args, null, null,
                query.order == null ? "id" : query.order, limit)) {
            while (cursor.moveToNext()) {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                T row = constructor.newInstance();
                setId(row, cursor.getLong(0));
                for (int i = 0; i < fields.size(); i++) {
                    read(cursor, i + 1, fields.get(i), row);
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + modelClass.getName(), e);
        }
        return rows;
    }

    private static SQLiteDatabase db() {
        return LitePal.getDatabase();
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String table(Class<?> modelClass) {
        columns(modelClass);
        return quote(modelClass.getSimpleName());
    }

    /** The model's column fields; its table is made, or given the missing columns, on first use. */
    private static synchronized List<Field> columns(Class<?> modelClass) {
        SQLiteDatabase db = db();
        if (columnsOf != db) {
            COLUMNS.clear();
            columnsOf = db;
        }
        List<Field> fields = COLUMNS.get(modelClass);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        for (Class<?> type = modelClass; type != DataSupport.class && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && sqlType(field.getType()) != null && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        String table = quote(modelClass.getSimpleName());
        // The table is made for whatever model class is used, with no list of mapped classes such
        // as LitePal reads from litepal.xml.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase());
            }
        }
        // Columns are only ever added here, so a removed or retyped field keeps its old column.
        // LitePal reshapes its tables to the models when the version in litepal.xml goes up.
        for (Field field : fields) {
            if (!existing.contains(field.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(field.getName()) + " " + sqlType(field.getType()));
            }
        }
        COLUMNS.put(modelClass, fields);
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class || type == byte.class || type == Byte.class
                || type == short.class || type == Short.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return null;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String key = quote(field.getName());
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(key, ((Date) value).getTime());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else {
                    values.put(key, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void read(Cursor cursor, int column, Field field, Object row) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(column)) {
            if (!type.isPrimitive()) {
                field.set(row, null);
            }
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(row, cursor.getLong(column) != 0);
        } else if (type == byte.class || type == Byte.class) {
            field.set(row, (byte) cursor.getLong(column));
        } else if (type == short.class || type == Short.class) {
            field.set(row, cursor.getShort(column));
        } else if (type == int.class || type == Integer.class) {
            field.set(row, cursor.getInt(column));
        } else if (type == long.class || type == Long.class) {
            field.set(row, cursor.getLong(column));
        } else if (type == float.class || type == Float.class) {
            field.set(row, cursor.getFloat(column));
        } else if (type == double.class || type == Double.class) {
            field.set(row, cursor.getDouble(column));
        } else if (type == Date.class) {
            field.set(row, new Date(cursor.getLong(column)));
        } else if (type == char.class || type == Character.class) {
            String text = cursor.getString(column);
            if (!text.isEmpty()) {
                field.set(row, text.charAt(0));
            }
        } else {
            field.set(row, cursor.getString(column));
        }
    }

    /** Marks the object saved as this row, and fills its own "id" field if it has one. */
    private static void setId(DataSupport model, long id) {
        model.baseObjId = id;
        for (Class<?> type = model.getClass(); type != DataSupport.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase("id") && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        if (field.getType() == int.class || field.getType() == Integer.class) {
                            field.set(model, (int) id);
                        } else if (field.getType() == long.class || field.getType() == Long.class) {
                            field.set(model, id);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }
}
