/*
 * Fills the target's progressActivity and deckSpinner fields with the views that have the ids
 * R.id.progressActivity and R.id.decks in source, failing through findRequiredView when one is
 * absent; reset sets both fields back to null.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife.Finder;

import com.vlonjatg.progressactivity.ProgressActivity;

import pl.melrimex.flashcards.app.R;

public class CardListBaseActivity$$ViewInjector {
    public static void inject(Finder finder, pl.melrimex.flashcards.app.activity.CardListBaseActivity target, Object source) {
        View view;
        // The string only names the field in the error raised when the view is missing.
        view = finder.findRequiredView(source, R.id.progressActivity, "field 'progressActivity'");
        target.progressActivity = (ProgressActivity) view;
        view = finder.findRequiredView(source, R.id.decks, "field 'deckSpinner'");
        target.deckSpinner = (Spinner) view;
    }

    public static void reset(pl.melrimex.flashcards.app.activity.CardListBaseActivity target) {
        target.progressActivity = null;
        target.deckSpinner = null;
    }
}
