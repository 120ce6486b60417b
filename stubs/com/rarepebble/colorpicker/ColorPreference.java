// Stand-in for the colorpicker library's ColorPreference (com.rarepebble.colorpicker): an int colour preference picked with ARGB sliders.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPreference extends DialogPreference {
    private int color = Color.BLACK;
    private int picked;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getPositiveButtonText() == null) setPositiveButtonText(android.R.string.ok);
        if (getNegativeButtonText() == null) setNegativeButtonText(android.R.string.cancel);
    }

    // Accepts a colour value or reference, a decimal or 0x integer, or a "#RRGGBB"/"#AARRGGBB" string.
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        TypedValue value = a.peekValue(index);
        if (value == null) return null;
        if (value.type != TypedValue.TYPE_STRING) return a.getColor(index, color);
        String s = value.string.toString().trim();
        return s.startsWith("#") ? Color.parseColor(s) : (int) (long) Long.decode(s);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            color = getPersistedInt(color);
        } else if (defaultValue != null) {
            color = (Integer) defaultValue;
            persistInt(color);
        }
    }

    /** Shows the current colour as a swatch at the row's end. */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame == null) return;
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        frame.removeAllViews();
        frame.addView(swatch, new ViewGroup.LayoutParams(size, size));
        frame.setVisibility(View.VISIBLE);
    }

    /**
     * Only four ARGB sliders are built here, and attributes such as showAlpha are ignored; the
     * library's dialog uses its picker view, with hue, saturation-value and alpha controls and a
     * hex field.
     */
    @Override
    protected View onCreateDialogView() {
        picked = color;
        float density = getContext().getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), 0);
        final View preview = new View(getContext());
        preview.setBackgroundColor(picked);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        String[] labels = {"A", "R", "G", "B"};
        for (int i = 0; i < 4; i++) {
            final int shift = 24 - 8 * i;
            LinearLayout row = new LinearLayout(getContext());
            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            row.addView(label);
            SeekBar bar = new SeekBar(getContext());
            bar.setMax(255);
            bar.setProgress((picked >>> shift) & 0xFF);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    picked = (picked & ~(0xFF << shift)) | (progress << shift);
                    preview.setBackgroundColor(picked);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(row);
        }
        return root;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && callChangeListener(Integer.valueOf(picked))) {
            color = picked;
            persistInt(color);
            notifyChanged();
        }
    }
}
