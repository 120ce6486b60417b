// Stand-in for ActiveAndroid (a fork of it): a table row mapped to an object.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.activeandroid.serializer.FieldSerializer;
import com.activeandroid.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    void setId(long id) {
        mId = id;
    }

    /** Inserts a new row or updates this one; returns the row id. */
    public Long save() {
        // No content-change notification is sent here, whereas ActiveAndroid's save notifies
        // observers of the row's URI.
        final SQLiteDatabase db = Cache.openDatabase();
        final ContentValues values = new ContentValues();
        try {
            for (Field field : Cache.getColumns(getClass())) {
                FieldSerializer.serialize(field.getType(), field.getAnnotation(Column.class).name(), field.get(this), values);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        final String table = Cache.getTableName(getClass());
        if (mId == null) {
            mId = db.insert(table, null, values);
            Cache.addEntity(this);
        } else {
            db.update(table, values, "Id=?", new String[]{mId.toString()});
        }
        return mId;
    }

    /** Rows referencing this one with onDelete CASCADE go with it. */
    public void delete() {
        // Unlike ActiveAndroid, delete sends no content-change notification either.
        Cache.openDatabase().delete(Cache.getTableName(getClass()), "Id=?", new String[]{mId.toString()});
        Cache.removeEntity(this);
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id=?", id).executeSingle();
    }

    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(Cache.getTableName(type) + "." + foreignKey + "=?", getId()).execute();
    }

    protected int getCount(Class<? extends Model> type, String foreignKey) {
        return new Select().from(type).where(Cache.getTableName(type) + "." + foreignKey + "=?", getId()).count();
    }

    /** LazyField columns only learn where their value is; it is read on their first get(). */
    @SuppressWarnings("unchecked")
    void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        for (Field field : Cache.getColumns(getClass())) {
            final String name = field.getAnnotation(Column.class).name();
            final int index = cursor.getColumnIndex(name);
            if (index < 0) {
                continue;
            }
            final Class<?> type = field.getType();
            if (ReflectionUtils.isLazy(type)) {
                LazyField<?> lazy = (LazyField<?>) field.get(this);
                if (lazy == null) {
                    field.set(this, lazy = new LazyField<>(Cache.getLazyType(field)));
                }
                lazy.process(getClass(), mId, cursor.isNull(index), name);
            } else {
                final Object value = FieldSerializer.deserialize(type, index, "Id", cursor);
                if (value != null || !type.isPrimitive()) {
                    field.set(this, value);
                }
            }
        }
    }
}
