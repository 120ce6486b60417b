/*
 * EditText subclass that keeps an ordered list of validators and, once listeners are set, draws
 * compound icons that act as buttons. Setting a listener updates the icons. Touches inside an
 * icon's padding strip are taken over by onTouchEvent, while the keyboard's search action is sent
 * through onEditorAction to the same search listener.
 */
package pl.melrimex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText with validators, and with optional search (left) and speech (right) icons. The search
 * listener also fires on the keyboard's search action.
 */
public class EditTextEx extends EditText {

    public interface OnSearchClickListener {
        void onSearchClick(String query);
    }

    public interface OnClickListener {
        void onClick(EditText view);
    }

    /**
     * Checked in the order they were added; a validator added twice is kept and runs twice.
     */
    private final List<ValidatorTextView> validators = new ArrayList<>();
    private OnSearchClickListener searchClickListener;
    private OnClickListener speechClickListener;

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addValidator(ValidatorTextView validator) {
        validators.add(validator);
    }

    /**
     * Runs the validators in order. The first one that fails puts its text up as the error.
     */
    public boolean validate() {
        for (ValidatorTextView validator : validators) {
            if (!validator.validate(this)) {
                // Only the first failure is shown; later validators are not run.
                setError(validator.getText());
                return false;
            }
        }
        // A pass clears any error left by an earlier failed run.
        setError(null);
        return true;
    }

    public void reset() {
        setError(null);
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        searchClickListener = listener;
        // Makes the keyboard offer a search action, which onEditorAction passes to the listener.
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setIcons();
    }

    public void setOnSpeechClick(OnClickListener listener) {
        speechClickListener = listener;
        setIcons();
    }

    private void setIcons() {
        // Both sides are rebuilt each time, so setting one listener keeps the other's icon.
        setCompoundDrawables(searchClickListener != null ? icon(R.drawable.ic_search_black_24dp) : null, null,
                speechClickListener != null ? icon(android.R.drawable.ic_btn_speak_now) : null, null);
    }

    private Drawable icon(int res) {
        Drawable d = getResources().getDrawable(res);
        // Sized to the text like EditTextWithIcon's icon.
        int size = (int) (getTextSize() * 1.4f);
        // setCompoundDrawables needs explicit bounds; for 16 px text the icon is (int) 22.4 = 22
        // px square.
        d.setBounds(0, 0, size, size);
        return d;
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_SEARCH && searchClickListener != null) {
            searchClickListener.onSearchClick(getText().toString());
        } else {
            super.onEditorAction(actionCode);
        }
    }

    /**
     * A touch on the left icon searches and one on the right icon starts speech; both fire on
     * ACTION_UP. Other touches edit as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] icons = getCompoundDrawables();
        float x = event.getX();
        // getCompoundPaddingLeft covers the padding, the left icon and its drawable padding, so
        // the hit area is that whole strip.
        boolean onSearch = icons[0] != null && x < getCompoundPaddingLeft();
        boolean onSpeech = icons[2] != null && x > getWidth() - getCompoundPaddingRight();
        if (!onSearch && !onSpeech) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (onSearch) {
                searchClickListener.onSearchClick(getText().toString());
            } else {
                speechClickListener.onClick(this);
            }
        }
        // Touches on an icon are consumed from ACTION_DOWN on, so the ACTION_UP arrives here and
        // never moves the cursor.
        return true;
    }
}
