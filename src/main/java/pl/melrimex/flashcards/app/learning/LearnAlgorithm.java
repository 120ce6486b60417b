/*
 * Declares a learning session: start it for a Learn, take cards with nextCard, record answers with
 * applyResponse or markMastered, preview intervals with calculateRepeatTime, and read deck counts
 * and session state. SimpleMemoAlgorithm implements it and needs start before nextCard.
 */
package pl.melrimex.flashcards.app.learning;

import java.util.Date;

import pl.melrimex.flashcards.app.core.CardPresentationBuilderPlugin;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.LearnDeckPresentation;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Learn;

public interface LearnAlgorithm {

    void start(Learn learn, CardPresentationBuilderPlugin presentationPlugin);

    LearnCardPresentation nextCard();

    LearnCardPresentation getCurrentCard();

    LearnDeckPresentation getDeckPresentation(Learn learn, boolean refreshCache);

    RepeatTime calculateRepeatTime(LearnCardPresentation current);

    void applyResponse(LearnCardPresentation current, ResponseLevel response);

    void markMastered(LearnCardPresentation current);

    void prioritizeCard(Card card);

    int getShownCount();

    int getDueCount();

    boolean isFallback();

    Date getNextRepetitionDate();
}
