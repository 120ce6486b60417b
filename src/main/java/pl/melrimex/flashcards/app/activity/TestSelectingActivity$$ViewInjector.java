/*
 * Binds the views of TestSelectingActivity. It looks up the count picker and stores it in
 * testCount, and it wires the two start buttons to onWritingClick and onPronunciationClick. The
 * click listeners are debounced, so a burst of rapid taps calls the handler only once. reset
 * clears testCount once the views are released.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;

import butterknife.ButterKnife;

public class TestSelectingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.TestSelectingActivity target, Object source) {
    // findRequiredView fails if count_test is missing from the inflated layout, so that id has to
    // stay in the activity's layout.
    target.testCount = (com.vi.swipenumberpicker.SwipeNumberPicker) finder.findRequiredView(source, pl.melrimex.flashcards.app.R.id.count_test, "field 'testCount'");
    View view;
    view = finder.findRequiredView(source, pl.melrimex.flashcards.app.R.id.start_writing, "method 'onWritingClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onWritingClick();
        }
      });
    view = finder.findRequiredView(source, pl.melrimex.flashcards.app.R.id.start_pronunciation, "method 'onPronunciationClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPronunciationClick();
        }
      });
  }

  public static void reset(pl.melrimex.flashcards.app.activity.TestSelectingActivity target) {
    target.testCount = null;
  }
}
