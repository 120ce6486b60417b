/*
 * Binds ImportCSVActivity's views from a source: inject looks up the deck spinner and both import
 * buttons by id and stores them in the activity's fields. It then wires each button's click to the
 * activity method of the same name through a debouncing listener, and reset nulls the same three
 * fields.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dd.processbutton.iml.ActionProcessButton;

import pl.melrimex.flashcards.app.R;

public class ImportCSVActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.ImportCSVActivity target, Object source) {
    // The quoted description names the field and method in the error that findRequiredView raises
    // when the id is missing from the source.
    target.mDecks = (Spinner) finder.findRequiredView(source, R.id.decks, "field 'mDecks'");
    View view;
    view = finder.findRequiredView(source, R.id.import_button, "field 'importButton' and method 'importButton'");
    target.importButton = (ActionProcessButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.importButton();
        }
      });
    view = finder.findRequiredView(source, R.id.import_web_button, "field 'importWebButton' and method 'importWebButton'");
    target.importWebButton = (ActionProcessButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.importWebButton();
        }
      });
  }

  public static void reset(pl.melrimex.flashcards.app.activity.ImportCSVActivity target) {
    target.mDecks = null;
    target.importButton = null;
    target.importWebButton = null;
  }
}
