/*
 * A TextView that fires ClickableSpan taps itself. On DOWN or UP it maps the touch point to a
 * character offset. If a clickable span covers that offset, it consumes the event and, on UP,
 * calls the first such span's onClick. Other touches and non-Spanned text go to TextView's default
 * handling.
 */
package pl.melrimex.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkifiedTextView extends TextView {

    public LinkifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            Spanned spn = (Spanned) text;

            int action = event.getAction();
            // MOVE and other actions skip span lookup and go straight to the superclass.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Padding is removed and scroll added so the point is in Layout coordinates.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range returns the spans covering that offset; if several overlap,
                // only link[0] is clicked.
                ClickableSpan[] link = spn.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            link[0].onClick(this);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            break;
                    }
                    // Consuming DOWN keeps the gesture with this view, so the matching UP arrives
                    // and can trigger onClick.
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            }
        }

        return super.onTouchEvent(event);
    }
}
