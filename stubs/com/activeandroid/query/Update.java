// Stand-in for ActiveAndroid (a fork of it): an UPDATE query.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mTable;
    private String mSet;
    private String mWhere;
    private Object[] mArgs = new Object[0];

    public Update(Class<? extends Model> table) {
        mTable = table;
    }

    /**
     * Takes no arguments and returns Update, unlike ActiveAndroid's set(String, Object...), which
     * returns a Set.
     */
    public Update set(String set) {
        mSet = set;
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        mArgs = args;
        return this;
    }

    public void execute() {
        Cache.openDatabase().execSQL("UPDATE " + Cache.getTableName(mTable) + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : ""), mArgs);
    }
}
