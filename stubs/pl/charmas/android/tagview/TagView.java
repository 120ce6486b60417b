// Stand-in for the android-tagview library (pl.charmas.android.tagview.TagView): shows tags as coloured labels in one text.
package pl.charmas.android.tagview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

public class TagView extends TextView {

    public static class Tag {
        final String label;
        final int color;

        public Tag(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Each tag's label in white on its colour, the labels joined by separator. */
    public void setTags(List<Tag> tags, String separator) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Tag tag : tags) {
            if (text.length() > 0) text.append(separator);
            int start = text.length();
            text.append('\u00a0').append(tag.label).append('\u00a0');
            text.setSpan(new BackgroundColorSpan(tag.color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.WHITE), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
