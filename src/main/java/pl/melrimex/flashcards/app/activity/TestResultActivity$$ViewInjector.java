/*
 * Binds TestResultActivity's circular progress bar and its two count labels by layout id. It also
 * routes the OK and result-list buttons to onOk and onResultList. reset nulls only the three view
 * fields.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dinuscxj.progressbar.CircleProgressBar;

import pl.melrimex.flashcards.app.R;

public class TestResultActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final TestResultActivity target, Object source) {
        target.progressBar = (CircleProgressBar) finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
        target.numberOfCardsText = (TextView) finder.findRequiredView(source, R.id.number_of_cards, "field 'numberOfCardsText'");
        target.passedText = (TextView) finder.findRequiredView(source, R.id.passed, "field 'passedText'");
        // The debouncing listener ignores a click that arrives while an earlier one is still being
        // handled, so a quick double tap triggers the action once.
        finder.findRequiredView(source, R.id.ok, "method 'onOk'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onOk();
            }
        });
        finder.findRequiredView(source, R.id.list_result, "method 'onResultList'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onResultList();
            }
        });
    }

    /**
     * The click listeners stay attached to their buttons, and only the field references are
     * cleared.
     */
    public static void reset(TestResultActivity target) {
        target.progressBar = null;
        target.numberOfCardsText = null;
        target.passedText = null;
    }
}
