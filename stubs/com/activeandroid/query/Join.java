// Stand-in for ActiveAndroid (a fork of it): a JOIN clause of a query.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Join {
    private final From mFrom;
    private final String mSql;
    private String mAlias;
    private String mOn;

    Join(From from, Class<? extends Model> table, String kind) {
        mFrom = from;
        mSql = " " + kind + " " + Cache.getTableName(table);
    }

    public Join as(String alias) {
        mAlias = alias;
        return this;
    }

    public From on(String on) {
        mOn = on;
        return mFrom;
    }

    String toSql() {
        return mSql + (mAlias != null ? " AS " + mAlias : "") + (mOn != null ? " ON " + mOn : "");
    }
}
