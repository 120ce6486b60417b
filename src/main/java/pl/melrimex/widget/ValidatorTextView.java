/*
 * A base for field validators that pairs a message string with a check on an EditText. isValid
 * only reports whether the message is non-null, while subclasses decide in validate whether the
 * field content passes.
 */
package pl.melrimex.widget;

import android.widget.EditText;

public abstract class ValidatorTextView {
    protected String text;

    public ValidatorTextView(String text) {
        this.text = text;
    }


    public boolean isValid() {
        return text != null;
    }


    public abstract boolean validate(EditText view);


    public String getText() {
        return text;
    }
}
