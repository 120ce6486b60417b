/*
 * A TextView that hands the text fragment under a tap to a listener. setTextAndSplit shows the
 * text and records sorted character offsets where a bold or italic style changes or where ';',
 * '(', ')' or U+2192 occurs. The touch listener set in the constructor treats a press as a tap
 * only if it moves no more than 15 dp and lasts under 1000 ms. It then maps the release point to a
 * character offset, and getSentenceAt cuts out the text between the surrounding separators.
 * separators is filled only by setTextAndSplit, so that method must run before a tap reaches a
 * listener.
 */
package pl.melrimex.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DictDescriptionView extends TextView {

    /**
     * Press state recorded on ACTION_DOWN and read by the later MOVE and UP events of the same
     * gesture.
     */
    long touchTime;
    float touchX, touchY;
    boolean tapPending;
    /**
     * Ascending offsets, possibly with duplicates, rebuilt on each setTextAndSplit call.
     */
    private List<Integer> separators;
    OnSentenceTouchListener sentenceListener;

    public interface OnSentenceTouchListener {

        boolean onSentenceTouch(DictDescriptionView view, String sentence);
    }

    public DictDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        touchTime = System.currentTimeMillis();
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY();
                        tapPending = true;
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        if (tapPending) {
                            float dist = distance(touchX, touchY, motionEvent.getX(), motionEvent.getY());
                            // The distance is in dp, so the threshold is the same on every screen
                            // density; once exceeded, the gesture cannot become a tap again.
                            if (dist > 15.0f) tapPending = false;
                        }
                        break;
                    case (MotionEvent.ACTION_UP):
                        long millisecondsDown = System.currentTimeMillis() - touchTime;
                        if (millisecondsDown < 1000 && tapPending) {
                            TextView widget = (TextView) v;
                            // Subtracting padding and adding scroll turns view coordinates into
                            // the Layout's coordinate space before the lookup.
                            int x = (int) motionEvent.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                            int y = (int) motionEvent.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                            Layout layout = widget.getLayout();
                            int line = layout.getLineForVertical(y);
                            int offset = layout.getOffsetForHorizontal(line, x);

                            if (sentenceListener != null) {
                                String sentence = getSentenceAt(offset);
                                sentenceListener.onSentenceTouch(DictDescriptionView.this, sentence);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Returning true consumes every event, so the view keeps getting MOVE and UP, and
                // TextView's own touch handling never runs.
                return true;
            }
        });
    }


    private float toDp(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Pixel distance divided by density, e.g. a 30 px move at density 2 gives 15 dp, which does
     * not yet cancel the tap.
     */
    final float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);

        return toDp(dist);
    }


    // Returns the text fragment between the separators surrounding the given offset,
    // without a leading or trailing non-alphanumeric character.
    private String getSentenceAt(int index) {
        String sentence = getText().toString();
        int len = sentence.length();
        int until = len;
        int from = 0;

        // An offset at or past the end keeps the whole text as the fragment.
        if (index < until) {
            from = 0;
            // The start becomes the last separator strictly below index, and the end becomes the
            // first one above it. For separators [5, 12, 20] and index 12, the start stays 5 and
            // the end is 20, because a separator equal to index is neither.
            for (Integer separator : separators) {
                if (separator > index) {
                    until = separator;
                    break;
                }
                from = separator < index ? separator : from;
            }
            sentence = sentence.substring(from, until);
        }

        len = sentence.length();
        // substring(from, ...) keeps the separator character itself, such as '(', so one leading
        // non-alphanumeric character is dropped; single-character results are left alone.
        if (len > 1) {
            char first = sentence.charAt(0);
            if (!Character.isLetterOrDigit(first)) {
                sentence = sentence.substring(1, sentence.length());
                len--;
            }
        }

        if (len > 1) {
            char last = sentence.charAt(sentence.length() - 1);
            if (!Character.isLetterOrDigit(last))
                sentence = sentence.substring(0, sentence.length() - 1);
        }

        // Whitespace left next to the removed punctuation is stripped last.
        return sentence.trim();
    }

    private void computeSeparators(Spannable spn) {
        separators = new ArrayList<>();

        String text = spn.toString();

        StyleSpan[] styleSpans = spn.getSpans(0, text.length(), StyleSpan.class);
        StyleSpan prev = null;

        // Only a span whose style differs from the last recorded one adds its start and end. A run
        // of same-style spans therefore adds just its first span's bounds.
        for (StyleSpan styleSpan : styleSpans) {
            if (prev == null || prev.getStyle() != styleSpan.getStyle()) {
                separators.add(spn.getSpanStart(styleSpan));
                separators.add(spn.getSpanEnd(styleSpan));
                prev = styleSpan;
            }
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == ';' || c == '(' || c == ')' || c == '\u2192')
                separators.add(i);
        }
        // Span bounds and punctuation offsets are collected in separate passes, so sorting is
        // needed for getSentenceAt's single forward scan.
        Collections.sort(separators);
    }


    public void setOnTouchSentenceListener(OnSentenceTouchListener sentenceListener) {
        this.sentenceListener = sentenceListener;
    }


    /**
     * The cast throws ClassCastException for text that is not Spannable, after setText has already
     * run.
     */
    public void setTextAndSplit(CharSequence text) {
        setText(text);
        computeSeparators((Spannable) text);
    }
}
