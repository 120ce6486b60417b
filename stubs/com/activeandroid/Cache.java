// Stand-in for ActiveAndroid (a fork of it): the open database, table mapping, serializers and loaded rows.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.BitmapSerializer;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.ReflectionUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Configured by the manifest's application meta-data: AA_DB_NAME (database file) and AA_MODELS
 * (comma-separated model class names, one table each).
 */
public final class Cache {
    private static SQLiteOpenHelper sHelper;
    private static SQLiteDatabase sDatabase;
    private static final List<Class<?>> sModels = new ArrayList<>();
    private static final Map<Class<?>, List<Field>> sColumns = new HashMap<>();
    /**
     * Rows are held by weak references here, so a row nobody references can drop out of the cache,
     * whereas ActiveAndroid keeps loaded rows in an LRU cache of strong references.
     */
    private static final Map<String, WeakReference<Model>> sEntities = new HashMap<>();
    private static final Map<Class<?>, TypeSerializer> sParsers = new HashMap<>();

    static {
        // Only Bitmap and Date serializers are registered here; ActiveAndroid's built-in Calendar,
        // java.sql.Date and File serializers are absent, so such fields are stored as INTEGER by
        // sqlType.
        addParser(new BitmapSerializer());
        addParser(new TypeSerializer() {
            public Class<?> getDeserializedType() { return Date.class; }
            public Class<?> getSerializedType() { return Long.class; }
            public Object serialize(Object data) { return data == null ? null : ((Date) data).getTime(); }
            public Object deserialize(Object data) { return data == null ? null : new Date((Long) data); }
        });
    }

    private static void addParser(TypeSerializer parser) {
        sParsers.put(parser.getDeserializedType(), parser);
    }

    /**
     * Only manifest meta-data is read here: a missing AA_MODELS throws rather than the APK being
     * scanned for models, and a missing AA_DB_NAME passes a null name, which SQLiteOpenHelper
     * treats as an in-memory database, rather than ActiveAndroid's default Application.db.
     */
    public static synchronized void initialize(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            sModels.clear();
            for (String name : meta.getString("AA_MODELS").split(",")) {
                sModels.add(Class.forName(name.trim()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("AA_DB_NAME and AA_MODELS meta-data are required", e);
        }
        // The version is fixed at 1, AA_DB_VERSION is ignored and no migration scripts ever run;
        // tables are created on every open instead.
        sHelper = new SQLiteOpenHelper(context, meta.getString("AA_DB_NAME"), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                db.execSQL("PRAGMA foreign_keys=ON");
                for (Class<?> type : sModels) {
                    db.execSQL(createTableSql(type));
                }
            }
        };
        sDatabase = null;
        sEntities.clear();
    }

    /** Reopens after a close (backup/restore), forgetting the rows loaded from the old file. */
    public static synchronized SQLiteDatabase openDatabase() {
        if (sDatabase == null || !sDatabase.isOpen()) {
            sEntities.clear();
            sDatabase = sHelper.getWritableDatabase();
        }
        return sDatabase;
    }

    public static String getTableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    public static TypeSerializer getParserForType(Class<?> type) {
        return sParsers.get(type);
    }

    public static synchronized Model getEntity(Class<? extends Model> type, long id) {
        WeakReference<Model> ref = sEntities.get(type.getName() + "@" + id);
        return ref != null ? ref.get() : null;
    }

    static synchronized void addEntity(Model entity) {
        sEntities.put(entity.getClass().getName() + "@" + entity.getId(), new WeakReference<>(entity));
    }

    static synchronized void removeEntity(Model entity) {
        sEntities.remove(entity.getClass().getName() + "@" + entity.getId());
    }

    /** Forgets every loaded row of the type, after a query deleted rows of it. */
    public static synchronized void removeEntities(Class<?> type) {
        for (Iterator<String> it = sEntities.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith(type.getName() + "@")) {
                it.remove();
            }
        }
    }

    /** One instance per row: a row already loaded is refreshed in place. */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> loadEntities(Class<? extends Model> type, Cursor cursor) {
        List<T> result = new ArrayList<>();
        try {
            int idIndex = cursor.getColumnIndex("Id");
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                Model entity = getEntity(type, id);
                if (entity == null) {
                    entity = type.getDeclaredConstructor().newInstance();
                    entity.setId(id);
                    addEntity(entity);
                }
                entity.loadFromCursor(cursor);
                result.add((T) entity);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    static synchronized List<Field> getColumns(Class<?> type) {
        List<Field> fields = sColumns.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sColumns.put(type, fields);
        }
        return fields;
    }

    static Class<?> getLazyType(Field field) {
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }

    private static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getColumns(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = ReflectionUtils.isLazy(field.getType()) ? getLazyType(field) : field.getType();
            sql.append(", ").append(column.name()).append(' ').append(sqlType(fieldType));
            // Only CASCADE columns get a REFERENCES clause here; ActiveAndroid gives every model
            // column one, with its onDelete and onUpdate actions.
            if (ReflectionUtils.isModel(fieldType) && column.onDelete() == Column.ForeignKeyAction.CASCADE) {
                sql.append(" REFERENCES ").append(getTableName(fieldType)).append("(Id) ON DELETE CASCADE");
            }
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        TypeSerializer parser = getParserForType(type);
        if (parser != null) {
            type = parser.getSerializedType();
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == byte[].class || type == Byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }
}
