/*
 * Adds a hook for presenting one card side to Html.TagHandler.
 */
package pl.melrimex.flashcards.app.core;

import android.text.Html;

import pl.melrimex.flashcards.app.database.models.Card;

public interface CardPresentationBuilderPlugin extends Html.TagHandler {
    void presentCard(Card card, boolean frontSide);
}
