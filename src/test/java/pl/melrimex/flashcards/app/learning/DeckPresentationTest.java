/*
 * Tests the counts that LearnAlgorithm.getDeckPresentation gives for a learn and how CacheLearn
 * keeps them. learn() builds a deck and writes learn cards with chosen levels and due days, and
 * counts() prints the five numbers in a fixed order. A false second argument is shown to read the
 * stored counts until they are marked stale.
 */
package pl.melrimex.flashcards.app.learning;

import com.activeandroid.query.Select;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.LearnDeckPresentation;
import pl.melrimex.flashcards.app.database.models.CacheLearn;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeckPresentationTest {

    private final Database database = MyContext.getInstance().getDatabase();
    private final LearnAlgorithm algorithm = MyContext.getInstance().getLearnAlgorithm();

    /** A deck of `cards` cards whose learn holds one learn card per {level, days from today} pair. */
    private Learn learn(int cards, int[]... learnCards) {
        Deck deck = database.createDeck("Birds", 1, "en", "pl", "", false);
        // Every learn card points at the last card made, since the counts depend only on level and
        // due date, not on which card it is.
        Card card = null;
        for (int i = 0; i < cards; i++) {
            card = new Card();
            card.deck = deck;
            card.front = "f" + i;
            card.back = "b" + i;
            database.saveCard(card);
        }
        Learn learn = database.getOrCreateLearn(deck);
        for (int[] levelAndDays : learnCards) {
            LearnCard learnCard = new LearnCard(learn, card);
            learnCard.level = levelAndDays[0];
            // The due date is the given number of days from now, so 0 means today.
            learnCard.nextRepetition = DateTime.now().plusDays(levelAndDays[1]).toDate();
            learnCard.save();
        }
        return learn;
    }

    private static String counts(LearnDeckPresentation p) {
        return p.total + " " + p.newCount + " " + p.duringCount + " " + p.masteredCount + " " + p.repeatTodayCount;
    }

    @Test
    public void countsCardsByLevelAndDueDate() {
        // Four of the five learn cards are above level 0, so new is 6 minus 4, which is 2. During
        // counts the three cards at levels 1 and 2, and mastered counts the one at level 3.
        Learn learn = learn(6, new int[]{0, 0}, new int[]{1, 0}, new int[]{1, 3}, new int[]{2, 5}, new int[]{3, 0});
        // total, new, during (levels 1 and 2), mastered, review today (due by tonight, or answered wrong)
        assertEquals("6 2 3 1 2", counts(algorithm.getDeckPresentation(learn, true)));

        // reversed copies can outnumber the deck's cards: new is clamped at 0
        learn = learn(2, new int[]{1, 1}, new int[]{1, 1}, new int[]{3, 0}, new int[]{3, 0});
        // New would be 2 minus 4, which is -2, so it is clamped to 0. Review today is 0 even
        // though both level-3 cards are due today, so mastered cards stay out of it.
        assertEquals("2 0 2 2 0", counts(algorithm.getDeckPresentation(learn, true)));
    }

    @Test
    public void cacheServesCountsUntilMarkedStale() {
        // Three cards and one level-1 learn card due today give 3 total, 2 new, 1 during, 0
        // mastered and 1 due today.
        Learn learn = learn(3, new int[]{1, 0});
        assertEquals("3 2 1 0 1", counts(algorithm.getDeckPresentation(learn, true)));
        // The first call stored exactly these counts in a CacheLearn row for this learn.
        CacheLearn cache = new Select().from(CacheLearn.class).where("learn=?", learn.getId()).executeSingle();
        assertEquals("3 2 1 0 1", cache.cardCount + " " + cache.newCount + " " + cache.duringCount + " "
                + cache.masteredCount + " " + cache.reviewTodayCount);

        LearnCard mastered = new LearnCard(learn, learn.deck.getCards().get(0));
        mastered.level = 3;
        mastered.save();
        // A level-3 card is added, but the false call still returns the stored counts.
        assertEquals("3 2 1 0 1", counts(algorithm.getDeckPresentation(learn, false)));
        CacheLearn.clearActualForLearn(learn);
        // After clearActualForLearn the counts are taken again: 3 minus 2 gives 1 new, and 1 is
        // mastered.
        assertEquals("3 1 1 1 1", counts(algorithm.getDeckPresentation(learn, false)));
        assertEquals("3 1 1 1 1", counts(algorithm.getDeckPresentation(learn, true)));
        // Taking the counts again updates the learn's one cache row and adds no second row.
        assertEquals(1, new Select().from(CacheLearn.class).count());
    }
}
