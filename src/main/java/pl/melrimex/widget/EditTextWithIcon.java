/*
 * An EditText with a drawable on its right end. Touches that land within the icon's width of the
 * right edge are consumed and, on release, reported to the icon click listener. Touches anywhere
 * else fall through to normal editing.
 */
package pl.melrimex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextWithIcon extends EditText implements View.OnFocusChangeListener, View.OnTouchListener {
    private Drawable icon;
    private OnClickListener iconClickListener;

    public EditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself through super as the touch listener.
        super.setOnTouchListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Re-applies the current icon as the right compound drawable on every focus change.
        setCompoundDrawables(null, null, icon, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable; returning false leaves the event
        // to EditText.
        if (icon == null || getCompoundDrawables()[2] == null) return false;

        final float x = event.getX();
        // The hit zone uses the intrinsic width, not the bounds from setIcon. For example, width
        // 400, right padding 10 and intrinsic width 48 accept x > 342.
        boolean tappedX = x > (getWidth() - getPaddingRight() - icon.getIntrinsicWidth());
        if (!tappedX) return false;

        if (event.getAction() == MotionEvent.ACTION_UP && iconClickListener != null)
            iconClickListener.onClick(this);

        // DOWN and MOVE are consumed too, so a tap on the icon does not move the cursor or start a
        // selection.
        return true;
    }


    public void setIcon(int res) {
        icon = getResources().getDrawable(res);
        // The icon is a square 1.4 times the text size, e.g. 20 px text gives 28 px.
        int size = (int) (getTextSize() * 1.4f);
        icon.setBounds(0, 0, size, size);

        setCompoundDrawables(null, null, icon, null);
    }


    public void setOnIconClickListener(OnClickListener l) {
        this.iconClickListener = l;
    }

}
