/*
 * Keeps the complete list in allItems and gives QuickAdapter only the shown subset. replaceAll
 * resets both lists. applyFilter rebuilds the subset from allItems with matchesFilter and keeps
 * the original order.
 */
package pl.melrimex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * QuickAdapter that keeps the full item list and shows only the items matching a filter text.
 * replaceAll sets the full list and shows all of it; applyFilter("") shows all again.
 */
public abstract class FilterQuickAdapter<T> extends QuickAdapter<T> {
    private final List<T> allItems = new ArrayList<>();

    public FilterQuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public abstract boolean matchesFilter(T item, String filter);

    /**
     * A null list is taken as empty.
     */
    @Override
    public void replaceAll(List<T> items) {
        allItems.clear();
        if (items != null) allItems.addAll(items);
        super.replaceAll(allItems);
    }

    /**
     * Runs on the UI thread, like convert, so matchesFilter may share caches with it.
     */
    public void applyFilter(String text) {
        List<T> matches = new ArrayList<>();
        for (T item : allItems) {
            // Empty or null text skips matchesFilter, so every item is shown.
            if (TextUtils.isEmpty(text) || matchesFilter(item, text)) matches.add(item);
        }
        super.replaceAll(matches);
    }
}
