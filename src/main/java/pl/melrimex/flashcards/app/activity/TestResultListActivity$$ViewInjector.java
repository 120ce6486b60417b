/*
 * Binds TestResultListActivity's list view by its layout id and nulls it again on reset.
 */
package pl.melrimex.flashcards.app.activity;

import android.widget.ListView;

import butterknife.ButterKnife;

import pl.melrimex.flashcards.app.R;

public class TestResultListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final TestResultListActivity target, Object source) {
        target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    }

    public static void reset(TestResultListActivity target) {
        target.listView = null;
    }
}
