// Stand-in for ActiveAndroid (a fork of it): starts a SELECT query.
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

public final class Select {
    private final String mColumns;
    private boolean mDistinct;

    /** Selects every column of the queried table (or its alias). */
    public Select() {
        mColumns = null;
    }

    public Select(String... columns) {
        mColumns = TextUtils.join(", ", columns);
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    String toSql(String tableOrAlias) {
        // With no columns this gives table.* rather than ActiveAndroid's *, so a joined table's
        // columns are left out.
        return "SELECT " + (mDistinct ? "DISTINCT " : "") + (mColumns != null ? mColumns : tableOrAlias + ".*");
    }
}
