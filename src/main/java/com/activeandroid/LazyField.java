/*
 * Holds a field value that is read from the database on first access. process() records the table,
 * row id and column, and get() then selects that row by Id and deserializes the column through
 * FieldSerializer. set() stores a value directly and marks it loaded, so a field built with a
 * value does not query until mLoaded is cleared again. mLoaded, mValue and mNull are shared state
 * between set(), load() and get().
 */
package com.activeandroid;

import android.database.Cursor;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.serializer.FieldSerializer;

public class LazyField<T> {
    private boolean mLoaded = false;
    private Class<?> mFieldType;
    private Class<? extends Model> mTable;
    private T mValue = null;
    private long mId;
    private boolean mNull;
    private String mColumnName;

    public LazyField(Class<?> type) {
        mFieldType = type;
    }

    public LazyField(Class<?> type, T value) {
        set(value);
        mFieldType = type;
    }

    /**
     * Queries at most once, because mLoaded is set before the lookup. An empty lookup is never
     * retried, and get() then returns the previous value, null by default. A failed one is tried
     * again by the next get().
     */
    private void load() {
        try {
            if (!mLoaded) {
                mLoaded = true;

                // The query uses the table and id stored by process(), so process() must run
                // before the first get() on a field built without a value.
                From query = new Select().from(mTable).limit(1).where("Id=?", mId);
                Cursor cursor = Cache.openDatabase().rawQuery(
                        query.toSql(),
                        query.getArguments()
                );

                try {
                    if (cursor.moveToFirst()) {
                        // "Id" is passed as the reference column, which FieldSerializer uses when
                        // the field type is itself a Model.
                        final int index = cursor.getColumnIndex(mColumnName);
                        set(
                                FieldSerializer.deserialize(
                                    mFieldType,
                                    index,
                                    "Id",
                                    cursor
                                )
                        );
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            mLoaded = false;
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public T get() {
        load();
        return mValue;
    }

    public Class<?> getFieldType() {
        return mFieldType;
    }

    public boolean isNull() {
        return mNull;
    }

    public void process(Class<? extends Model> table, long id, boolean isNull, String columnName) {
        mTable = table;
        mColumnName = columnName;
        mId = id;
        mNull = isNull;
    }

    public void set(Object value) {
        // mNull tracks the value just set, so set(null) makes isNull() true and lets get() return
        // null without a query.
        mNull = value == null;
        mLoaded = true;
        mValue = (T) value;
    }
}
