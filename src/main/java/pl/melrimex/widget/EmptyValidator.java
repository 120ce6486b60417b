/*
 * A validator that passes only when the field holds at least one non-whitespace character, so "  "
 * fails.
 */
package pl.melrimex.widget;

import android.text.TextUtils;
import android.widget.EditText;

public class EmptyValidator extends ValidatorTextView {

    public EmptyValidator(String text) {
        super(text);
    }


    @Override
    public boolean validate(EditText view) {
        return TextUtils.getTrimmedLength(view.getText()) > 0;
    }
}
