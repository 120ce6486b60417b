// Stand-in for the BadgeView library (com.jauker.widget.BadgeView): a small text badge over the top-right corner of a target view.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private boolean hideOnNull;

    public BadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(9 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) (18 * density), Gravity.TOP | Gravity.RIGHT));
    }

    /** Puts the badge next to target in target's parent, a FrameLayout. */
    public void setTargetView(View target) {
        ((ViewGroup) target.getParent()).addView(this);
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        setText(getText());
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Hides only on empty text here, whereas the library's hideOnNull also hides a count of
        // "0".
        setVisibility(hideOnNull && TextUtils.isEmpty(text) ? GONE : VISIBLE);
        super.setText(text, type);
    }
}
