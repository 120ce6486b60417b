/*
 * Base for clickable spans that look like plain text. Subclasses implement onClick and may read
 * the attached object.
 */
package pl.melrimex.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span drawn without the link underline. It can carry one object for its click handler.
 */
public abstract class ClickableSpanWithoutUnderline extends ClickableSpan {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass applies the link colour and the underline; only the underline is turned
        // off afterwards, so the colour stays.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
