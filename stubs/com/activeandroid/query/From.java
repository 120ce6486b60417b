// Stand-in for ActiveAndroid (a fork of it): the FROM part of a SELECT or DELETE query, run on the database.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final Select mSelect;
    private final List<Join> mJoins = new ArrayList<>();
    private final List<Object> mArgs = new ArrayList<>();
    private String mAlias;
    private String mWhere;
    private String mOrderBy;
    private String mLimit;
    private String mOffset;

    /** A null select makes a DELETE query. */
    From(Class<? extends Model> type, Select select) {
        mType = type;
        mSelect = select;
    }

    public From as(String alias) {
        mAlias = alias;
        return this;
    }

    public Join join(Class<? extends Model> table) {
        return addJoin(table, "JOIN");
    }

    public Join leftJoin(Class<? extends Model> table) {
        return addJoin(table, "LEFT JOIN");
    }

    private Join addJoin(Class<? extends Model> table, String kind) {
        Join join = new Join(this, table, kind);
        mJoins.add(join);
        return join;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        mWhere = (mWhere == null ? "" : mWhere + " AND ") + "(" + clause + ")";
        for (Object arg : args) {
            mArgs.add(arg);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    public From offset(int offset) {
        mOffset = String.valueOf(offset);
        return this;
    }

    public String toSql() {
        final String table = Cache.getTableName(mType);
        final StringBuilder sql = new StringBuilder(mSelect != null ? mSelect.toSql(mAlias != null ? mAlias : table) : "DELETE")
                .append(" FROM ").append(table);
        if (mAlias != null) {
            sql.append(" AS ").append(mAlias);
        }
        for (Join join : mJoins) {
            sql.append(join.toSql());
        }
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null || mOffset != null) {
            sql.append(" LIMIT ").append(mLimit != null ? mLimit : "-1");
        }
        if (mOffset != null) {
            sql.append(" OFFSET ").append(mOffset);
        }
        return sql.toString();
    }

    public String[] getArguments() {
        final String[] args = new String[mArgs.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(mArgs.get(i));
        }
        return args;
    }

    /** Loaded models for a SELECT; null after a DELETE. */
    public <T extends Model> List<T> execute() {
        // A DELETE sends no content-change notification here, unlike ActiveAndroid.
        if (mSelect == null) {
            Cache.openDatabase().execSQL(toSql(), getArguments());
            Cache.removeEntities(mType);
            return null;
        }
        return Cache.loadEntities(mType, Cache.openDatabase().rawQuery(toSql(), getArguments()));
    }

    /**
     * The earlier limit is restored afterwards, whereas ActiveAndroid's executeSingle leaves the
     * query limited to 1.
     */
    public <T extends Model> T executeSingle() {
        final String limit = mLimit;
        mLimit = "1";
        final List<T> result = execute();
        mLimit = limit;
        return result.isEmpty() ? null : result.get(0);
    }

    public int count() {
        return (int) queryLong("SELECT COUNT(*) FROM (" + toSql() + ")");
    }

    public boolean exists() {
        return queryLong("SELECT EXISTS(" + toSql() + ")") != 0;
    }

    private long queryLong(String sql) {
        return android.database.DatabaseUtils.longForQuery(Cache.openDatabase(), sql, getArguments());
    }
}
