package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;

import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;

/**
 * Confirm on the duplicate warning saves the card anyway, updates its deck and closes the screen,
 * just as when there is no duplicate.
 */
class CreateCardFromDict$5 implements DialogInterface.OnClickListener {
  final CreateCardFromDict activity;
final Card card;

  CreateCardFromDict$5(CreateCardFromDict activity, Card card) {
    this.card = card;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    MyContext.getInstance().getDatabase().saveCard(card);
    MyContext.getInstance().getDatabase().saveDeck(card.deck);

    activity.finish();
  }
}
