/*
 * Robolectric tests that drive the memory and pair games the way a user reaches them: from a deck
 * screen, through the game chooser, into GameMemoryActivity built from the intent the chooser
 * started. Tiles are found in gameManager's card list by id and by which copy of that id, since
 * every card appears on two tiles. Each tap is followed by two seconds of main-looper time, so the
 * flip and the pause after it finish before the next tap. The tests check mismatches, matches,
 * ignored taps, flip and click counts, finishing, and that leaving an unfinished game stops the
 * clock.
 */
package pl.melrimex.flashcards.app.activity;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.game.memory.CardLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.activity.StudyDecks.next;
import static pl.melrimex.flashcards.app.activity.StudyDecks.text;

@RunWith(RobolectricTestRunner.class)
public class GameMemoryActivityTest {

    /** Opens the game from the deck screen's start_game and the given start button. */
    private static ActivityController<GameMemoryActivity> open(int cards, int button) {
        DeckActivity deckActivity = StudyDecks.deckScreen(StudyDecks.deck(cards, false), 0);
        deckActivity.findViewById(R.id.start_game).performClick();
        GameSelectActivity select = next(deckActivity, GameSelectActivity.class);
        select.findViewById(button).performClick();
        // setup() runs the create, start and resume steps on the intent the chooser fired, so the
        // game sees exactly what the chosen start button put into it.
        return Robolectric.buildActivity(GameMemoryActivity.class, shadowOf(select).getNextStartedActivity()).setup();
    }

    private static CardLayout tile(GameMemoryActivity activity, int id, int which) {
        for (Object o : activity.gameManager.getCards()) {
            CardLayout card = (CardLayout) o;
            // The post-decrement runs only when the id matches, because && short-circuits, so
            // which counts down over matching tiles alone; which 0 returns the first tile with
            // that id and which 1 the second.
            if (card.getId() == id && which-- == 0)
                return card;
        }
        // Reached when fewer than which+1 tiles carry the id, which fails the calling test.
        throw new AssertionError();
    }

    /** A tap on the tile, then time for the flip and the pause after it. */
    private static void tap(CardLayout card, boolean flat) {
        (flat ? card.back : card.face).performClick();
        // Advancing the main looper's clock runs the delayed posts for the flip and the unflip, so
        // the board is settled before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void memoryGameEndsWhenAllPairsMatch() {
        GameMemoryActivity activity = open(2, R.id.start_memory).get();
        List<?> cards = activity.gameManager.getCards();
        // Two cards give four tiles, one pair per card.
        assertEquals(4, cards.size());
        // Ids 0 and 1 differ, so this is a mismatch and neither tile stays matched.
        tap(tile(activity, 0, 0), false);
        tap(tile(activity, 1, 0), false);
        assertFalse(tile(activity, 0, 0).isMatched());
        for (int id = 0; id < 2; id++) {
            tap(tile(activity, id, 0), false);
            tap(tile(activity, id, 1), false);
            assertTrue(tile(activity, id, 1).isMatched());
        }
        // Two taps for the mismatch plus two taps for each of the two pairs gives 6 flips.
        assertEquals("6", text(activity, R.id.flips));
        assertTrue(activity.gameManager.getElapsedTime() > 0);
        assertTrue(text(activity, R.id.time).matches("0:\\d\\d"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pairGameMatchesOnlyPairs() {
        ActivityController<GameMemoryActivity> game = open(6, R.id.start_pair);
        GameMemoryActivity activity = game.get();
        // Six cards still give only 8 tiles.
        assertEquals(8, activity.gameManager.getCards().size()); // at most 4 pairs
        CardLayout a = tile(activity, 2, 0);
        tap(a, true);
        tap(a, true); // a face-up tile ignores taps
        // Only the first tap on a counts, because the second lands on a tile that is already face
        // up.
        assertEquals(1, activity.gameManager.getClickCount());
        tap(tile(activity, 3, 0), true);
        assertFalse(a.isMatched());
        tap(a, true);
        tap(tile(activity, 2, 1), true);
        assertTrue(a.isMatched() && tile(activity, 2, 1).isMatched());
        tap(a, true); // a matched tile too
        // The counted taps are a, tile 3, a again after the mismatch turned it back, and the
        // second tile 2; the taps on the face-up tile and on the matched tile add nothing.
        assertEquals(4, activity.gameManager.getClickCount());
        assertFalse(activity.gameManager.isFinished());
        game.pause().stop().destroy(); // left unfinished: the clock stops
        // hasMessages(0) looks for queued messages whose what value is 0; none may remain once the
        // activity is destroyed.
        assertFalse(activity.handler.hasMessages(0));
    }
}
