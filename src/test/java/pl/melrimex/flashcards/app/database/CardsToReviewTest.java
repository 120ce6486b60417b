/*
 * Tests Database.getCardsToReview, which picks learn cards from decks shown in the widget with the
 * most wrong answers first, at most 50. When fewer than twenty are found, it tops the list up with
 * other cards. Cards and their learn cards are written straight through the shared database.
 */
package pl.melrimex.flashcards.app.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardsToReviewTest {
    private final Database database = MyContext.getInstance().getDatabase();

    /** Adds a card to the deck; with level >= 0 also its learn card, wrong answers and due day offset. */
    private Card card(Deck deck, String front, int level, int wrong, int dueInDays) {
        Card card = new Card();
        card.deck = deck;
        card.front = front;
        card.back = "back";
        database.saveCard(card);
        // A negative level leaves the card without a learn card, so it stays new.
        if (level >= 0) {
            LearnCard learnCard = new LearnCard(database.getOrCreateLearn(deck), card);
            learnCard.level = level;
            learnCard.repetitionWrong = wrong;
            // The product is computed as a long, so day offsets cannot overflow int; 0 makes the
            // card due now.
            learnCard.nextRepetition = new Date(System.currentTimeMillis() + dueInDays * 86400000L);
            learnCard.save();
        }
        return card;
    }

    private static Set<String> fronts(List<Card> cards) {
        Set<String> fronts = new HashSet<>();
        for (Card card : cards)
            fronts.add(card.front);
        return fronts;
    }

    @Test
    public void reviewTakesFiftyMostWrongCardsOfWidgetDecks() {
        Deck shown = database.createDeck("Shown", 1, "en", "pl", "", false);
        Deck hidden = database.createDeck("Hidden", 1, "en", "pl", "", false);
        for (int i = 0; i < 50; i++)
            card(shown, "wrong" + i, 1, 1, 0);
        for (int i = 0; i < 5; i++)
            card(shown, "right" + i, 1, 0, 0);
        for (int i = 0; i < 5; i++)
            card(hidden, "hidden" + i, 1, 9, 0);
        // The hidden deck's cards have 9 wrong answers, the most of all, so any of them in the
        // result would mean the widget filter was ignored.
        database.setDeckWidget(hidden, false);

        List<Card> cards = database.getCardsToReview();
        // The shown deck offers 55 learn cards and 50 are taken. All of them are the "wrong" ones
        // with one miss, ahead of the five "right" ones with none.
        assertEquals(50, cards.size());
        Set<String> fronts = fronts(cards);
        assertEquals(50, fronts.size());
        for (String front : fronts)
            assertTrue(front, front.startsWith("wrong"));
    }

    @Test
    public void fewerThanTwentyAreToppedUpWithAnyCards() {
        Deck shown = database.createDeck("Shown", 1, "en", "pl", "", false);
        Deck hidden = database.createDeck("Hidden", 1, "en", "pl", "", false);
        card(shown, "learned", 1, 0, 0);
        card(shown, "new", -1, 0, 0);
        card(hidden, "hidden", 1, 0, 0);
        database.setDeckWidget(hidden, false);

        List<Card> cards = database.getCardsToReview();
        // Four cards come back but only three fronts, so the top-up can repeat a card. It also
        // draws from the hidden deck and from cards without a learn card.
        assertEquals(4, cards.size());
        assertEquals(new HashSet<>(java.util.Arrays.asList("learned", "new", "hidden")), fronts(cards));
    }
}
