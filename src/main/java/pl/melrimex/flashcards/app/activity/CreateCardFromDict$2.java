package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.AdapterView;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.DeckTypeManager;
import pl.melrimex.flashcards.app.core.MyContext;

/**
 * A selection sets selectedDeck, remembers its title for the next onResume, and relabels both
 * separators with the deck's language names.
 */
class CreateCardFromDict$2 implements AdapterView.OnItemSelectedListener {
  final CreateCardFromDict activity;
final DeckTypeManager manager;

  CreateCardFromDict$2(CreateCardFromDict activity, DeckTypeManager manager) {
    this.manager = manager;
    this.activity = activity;
  }

  @Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
    activity.selectedDeck = activity.deckAdapter.getItem(position);

    // The deck is stored by title, so a renamed deck makes onResume fall back to the first deck.
    MyContext.getInstance().getConfiguration().setLastDeckName(activity.selectedDeck.title);

    activity.mFrontSeparator.setText(String.format("%s (%s)", activity.getString(R.string.front), manager.getNameForCode(activity.selectedDeck.languageFront)));
    activity.mBackSeparator.setText(String.format("%s (%s)", activity.getString(R.string.back), manager.getNameForCode(activity.selectedDeck.languageBack)));
  }

  /**
   * Nothing to do here; the previous selectedDeck stays in use.
   */
  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  }
}
