// Stand-in for the SwipeNumberPicker library (com.vi.swipenumberpicker): an int in min..max shown as text, changed by a horizontal swipe.
package com.vi.swipenumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SwipeNumberPicker extends TextView {
    private int minValue = 0, maxValue = 100, value;
    private OnValueChangeListener listener;
    private boolean swiping;
    private float downX;
    private int downValue;

    public SwipeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setText(String.valueOf(value));
    }

    public void setMinValue(int min) {
        minValue = min;
        setValue(value, false);
    }

    public void setMaxValue(int max) {
        maxValue = max;
        setValue(value, false);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        return value;
    }

    /** Clamps to min..max; with notify the listener is asked first and may refuse the change. */
    public void setValue(int newValue, boolean notify) {
        newValue = Math.min(maxValue, Math.max(minValue, newValue));
        if (newValue == value) return;
        if (notify && listener != null && !listener.onValueChange(this, value, newValue)) return;
        value = newValue;
        setText(String.valueOf(value));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the argument, and a tap never opens a dialog; in the library, true lets a
     * click open a dialog for typing the value.
     */
    public void setShowNumberPickerDialog(boolean show) {
    }

    // A drag of one step (24dp) left or right changes the value by one; a tap stays a click.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downValue = value;
                swiping = false;
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!swiping && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    swiping = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    setValue(downValue + (int) (dx / (24 * getResources().getDisplayMetrics().density)), true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) return true;
                break;
        }
        return super.onTouchEvent(event);
    }
}
