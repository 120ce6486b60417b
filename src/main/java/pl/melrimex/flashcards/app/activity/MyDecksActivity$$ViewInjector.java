/*
 * Binds the three views MyDecksActivity needs from its layout. inject looks up each id through the
 * Finder, passing the field name for the failure message, and casts the view into the target's
 * field. reset sets the same three fields back to null, so the activity keeps no view references
 * afterward.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.ButterKnife.Finder;

import com.vlonjatg.progressactivity.ProgressActivity;

import pl.melrimex.flashcards.app.R;

public class MyDecksActivity$$ViewInjector {
  public static void inject(Finder finder, final pl.melrimex.flashcards.app.activity.MyDecksActivity target, Object source) {
    View progressActivity = finder.findRequiredView(source, R.id.progressActivity, "field 'progressActivity'");
    target.progressActivity = (ProgressActivity) progressActivity;
    View tabs = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (HorizontalScrollView) tabs;
    View tabs_container = finder.findRequiredView(source, R.id.tabs_container, "field 'tabsContainer'");
    target.tabsContainer = (LinearLayout) tabs_container;
  }

  public static void reset(pl.melrimex.flashcards.app.activity.MyDecksActivity target) {
    target.progressActivity = null;
    target.tabs = null;
    target.tabsContainer = null;
  }
}
