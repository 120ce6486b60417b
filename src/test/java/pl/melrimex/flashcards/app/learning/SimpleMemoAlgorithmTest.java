/*
 * Tests SimpleMemoAlgorithm. start(learn, null) prepares learn cards for a deck's cards, reversed
 * copies included. nextCard serves due cards first, then new ones, then the soonest scheduled as a
 * fallback. applyResponse sets a card's level and next date. answer() calls applyResponse and
 * reloads the card, so checks see what was saved. days() compares calendar days, so the time of
 * day a test runs does not matter.
 */
package pl.melrimex.flashcards.app.learning;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.melrimex.flashcards.app.activity.StudyDecks;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimpleMemoAlgorithmTest {

    private final SimpleMemoAlgorithm algorithm = new SimpleMemoAlgorithm();

    private static Learn learn(int count, boolean reversible) {
        return MyContext.getInstance().getDatabase().getOrCreateLearn(StudyDecks.deck(count, reversible));
    }

    private static int days(Date date) {
        // Both ends are moved to the start of their day, so for example a date tomorrow at any
        // hour gives 1.
        return Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), new DateTime(date).withTimeAtStartOfDay()).getDays();
    }

    private static Date daysFromNow(int days) {
        return DateTime.now().plusDays(days).toDate();
    }

    private static LearnCard fresh(Learn learn) {
        // An unanswered learn card (level 0, never used). It exists only after start() has
        // prepared the learn, and executeSingle returns just one of them.
        return new Select().from(LearnCard.class).where("learn=?", learn.getId()).and("level=?", 0).and("lastUsed is null").executeSingle();
    }

    /** A card answered lastDays ago and due dueDays from today. */
    private static LearnCard card(Learn learn, int level, int lastDays, int dueDays) {
        LearnCard card = fresh(learn);
        card.level = level;
        card.lastUsed = daysFromNow(lastDays);
        card.nextRepetition = daysFromNow(dueDays);
        card.save();
        return card;
    }

    private LearnCard answer(LearnCard card, ResponseLevel response) {
        LearnCardPresentation p = new LearnCardPresentation();
        p.learnCard = card;
        algorithm.applyResponse(p, response);
        // A fresh load returns the saved values rather than the object the algorithm changed.
        return LearnCard.load(LearnCard.class, card.getId());
    }

    private static int countRevers(Learn learn, boolean revers) {
        return new Select().from(LearnCard.class).where("learn=?", learn.getId()).and("revers=?", revers ? 1 : 0).count();
    }

    @Test
    public void goodAndEasyIntervals() {
        Learn learn = learn(6, false);
        algorithm.start(learn, null);

        LearnCard good = answer(fresh(learn), ResponseLevel.Good);
        // The first Good on a new card schedules it 3 days out and raises it to level 1.
        assertEquals(3, days(good.nextRepetition));
        assertEquals(1, good.level);
        assertEquals(3, days(answer(good, ResponseLevel.Good).nextRepetition)); // same day: kept

        // later Good: ceil((4 + 1) * 1.5) = 8 days
        assertEquals(8, days(answer(card(learn, 1, -4, 0), ResponseLevel.Good).nextRepetition));

        LearnCard easy = answer(fresh(learn), ResponseLevel.Easy);
        // The first Easy on a new card jumps 100 days ahead.
        assertEquals(100, days(easy.nextRepetition));
        assertEquals(3, easy.level); // 40 days or more: mastered

        // later Easy: (2 + 1) * 2.5 -> 8 days, below 40, so the streak counts
        LearnCard streak = card(learn, 1, -2, 0);
        // Two Easy answers in a row are already recorded for this card.
        streak.selectedEasy = 2;
        streak = answer(streak, ResponseLevel.Easy);
        // 7.5 days are rounded up to 8.
        assertEquals(8, days(streak.nextRepetition));
        assertEquals(1, streak.level);
        // These changes are not saved, but the same object goes to applyResponse, so the algorithm
        // reads them as set here.
        streak.lastUsed = daysFromNow(-2);
        streak.nextRepetition = new Date();
        assertEquals(3, answer(streak, ResponseLevel.Easy).level); // fourth Easy in a row

        LearnCard mastered = card(learn, 3, -1, 5);
        // A mastered card keeps its date, 5 days out, after Wrong.
        assertEquals(5, days(answer(mastered, ResponseLevel.Wrong).nextRepetition)); // ignored
    }

    @Test
    public void wrongComesBackLaterInTheSession() {
        Learn learn = learn(15, false);
        algorithm.start(learn, null);
        // The first card served in this session.
        LearnCardPresentation first = algorithm.nextCard();
        algorithm.applyResponse(first, ResponseLevel.Wrong);
        LearnCard wrong = answer(first.learnCard, ResponseLevel.Good); // after Wrong, Good keeps the Wrong date
        assertEquals(1, days(wrong.nextRepetition));
        assertEquals(1, wrong.level);

        List<Long> order = new ArrayList<>();
        // Fourteen more cards come from the 15-card deck. The card answered Wrong must come back
        // among them after at least four others.
        for (int i = 0; i < 14; i++)
            order.add(algorithm.nextCard().learnCard.getId());
        int back = order.indexOf(first.learnCard.getId());
        assertTrue("came back at " + back, back >= 4 && back <= 13);
    }

    @Test
    public void dueThenNewThenFallback() {
        Learn learn = learn(4, false);
        // The first start creates the learn cards that card() then edits; the second start picks
        // up those edits.
        algorithm.start(learn, null);
        // Due yesterday, so it is served before any new card.
        LearnCard due = card(learn, 1, -3, -1);
        // Due in two days, which is the soonest date once the new cards are answered Good and
        // moved 3 days out.
        card(learn, 1, -1, 2);

        algorithm.start(learn, null);
        assertEquals(due.getId(), algorithm.nextCard().learnCard.getId());
        // The two cards still unanswered come next as new cards, before any fallback.
        for (int i = 0; i < 2; i++) {
            LearnCardPresentation p = algorithm.nextCard();
            assertEquals(0, p.learnCard.level);
            algorithm.applyResponse(p, ResponseLevel.Good);
        }
        assertFalse(algorithm.isFallback());

        // nothing new and nothing due: the cards scheduled soonest, and the first one's date
        assertTrue(algorithm.nextCard().learnCard.nextRepetition.after(new Date()));
        assertTrue(algorithm.isFallback());
        // The soonest scheduled card is the one due in two days, so the next repetition date is
        // two days from today.
        assertEquals(2, days(algorithm.getNextRepetitionDate()));

        // A deck with no cards gives no card at all.
        algorithm.start(learn(0, false), null);
        assertNull(algorithm.nextCard());
    }

    @Test
    public void prepareCardsWithReversibleDecks() {
        Learn both = learn(7, true);
        algorithm.start(both, null);
        // A reversible deck gets one forward and one reversed learn card for each of its 7 cards.
        assertEquals(7, countRevers(both, false));
        assertEquals(7, countRevers(both, true));

        Learn plain = learn(3, false);
        algorithm.start(plain, null);
        // Starting twice adds nothing, and a plain deck gets no reversed copies.
        algorithm.start(plain, null);
        assertEquals(0, countRevers(plain, true));
        assertEquals(7, countRevers(both, true)); // another deck's reversed copies stay

        StudyDecks.addCard(both.deck, "new", "card");
        algorithm.start(both, null);
        // A card added later gets its reversed copy at the next start.
        assertEquals(8, countRevers(both, true));

        // Turning autoRevers on and saving the deck makes the next start create reversed copies of
        // the 3 cards.
        plain.deck.autoRevers = true;
        plain.deck.save();
        algorithm.start(plain, null);
        assertEquals(3, countRevers(plain, true));
        assertNotEquals(0, countRevers(both, true));

        // Front only on an auto-reversed deck: one forward card is still new, behind 20 reversed ones
        Learn front = learn(20, true);
        front.modes = 0x100;
        algorithm.start(front, null);
        // Every forward card but one is set to level 3, so one new forward card is left among 20
        // new reversed ones.
        new Update(LearnCard.class).set("level=3").where("learn=? and revers=0 and Id<>?", front.getId(), fresh(front).getId()).execute();
        // Each of five fresh starts must serve that forward card, not a reversed one and not a
        // fallback.
        for (int i = 0; i < 5; i++) {
            algorithm.start(front, null);
            assertFalse(algorithm.nextCard().learnCard.revers);
            assertFalse(algorithm.isFallback());
        }
    }
}
