package pl.melrimex.flashcards.app.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.SpinnerQuickAdapter;

import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.models.Deck;

/**
 * Deck spinner adapter. One view shows the deck_name label with the title above it, and the other
 * rows show only the title.
 */
class CreateCardFromDict$1 extends SpinnerQuickAdapter<Deck> {
  final CreateCardFromDict activity;

  CreateCardFromDict$1(CreateCardFromDict activity, Context context, int selectedLayoutResId, int itemLayoutResId, List decks) {
    super(context, selectedLayoutResId, itemLayoutResId, decks);
    this.activity = activity;
  }

  @Override public void convertSelected(View view, Deck deck) {
    ((TextView) view.findViewById(R.id.text1)).setText(R.string.deck_name);
    ((TextView) view.findViewById(R.id.text2)).setText(deck.title);
  }

  @Override protected void convert(BaseAdapterHelper helper, Deck item) {
    helper.setText(android.R.id.text1, item.title);
  }
}
