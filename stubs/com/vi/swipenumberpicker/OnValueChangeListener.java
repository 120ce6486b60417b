// Stand-in for the SwipeNumberPicker library's value-change listener (com.vi.swipenumberpicker).
package com.vi.swipenumberpicker;

public interface OnValueChangeListener {
    /** Returns false to refuse the change. */
    boolean onValueChange(SwipeNumberPicker view, int oldValue, int newValue);
}
