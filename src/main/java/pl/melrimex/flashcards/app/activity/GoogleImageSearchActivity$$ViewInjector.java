/*
 * Binds the image search activity's views and its back action. inject looks up the web view, the
 * search field and the two progress bars by id and stores them in the target's fields, then hooks
 * the back view to back(). reset sets those four fields back to null.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.melrimex.flashcards.app.R;

public class GoogleImageSearchActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails when the id is absent from source, and the quoted text names
   * the field or method in that error.
   */
  public static void inject(ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.GoogleImageSearchActivity target, Object source) {
    target.webView = (android.webkit.WebView) finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.searchEdit = (pl.melrimex.widget.EditTextEx) finder.findRequiredView(source, R.id.search, "field 'searchEdit'");
    target.progressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.bitmapProgressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.progressBitmap, "field 'bitmapProgressBar'");
    View view;
    // The back view calls back(); the debouncing listener drops rapid repeat taps.
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.back();
        }
      });
  }

  public static void reset(pl.melrimex.flashcards.app.activity.GoogleImageSearchActivity target) {
    target.webView = null;
    target.searchEdit = null;
    target.progressBar = null;
    target.bitmapProgressBar = null;
  }
}
