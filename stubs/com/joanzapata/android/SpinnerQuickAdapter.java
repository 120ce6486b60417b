// Stand-in for base-adapter-helper's SpinnerQuickAdapter (com.joanzapata.android), absent from the served 1.1.11: a QuickAdapter for spinners.
package com.joanzapata.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The closed spinner shows selectedLayoutResId filled by convertSelected; drop-down rows use itemLayoutResId filled by convert. */
public abstract class SpinnerQuickAdapter<T> extends QuickAdapter<T> {
    private final int selectedLayoutResId;

    public SpinnerQuickAdapter(Context context, int selectedLayoutResId, int itemLayoutResId, List<T> data) {
        super(context, itemLayoutResId, data);
        this.selectedLayoutResId = selectedLayoutResId;
    }

    public abstract void convertSelected(View view, T item);

    /** A Spinner takes a single view type (the base adds one for its progress row). */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(selectedLayoutResId, parent, false);
        convertSelected(view, getItem(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
