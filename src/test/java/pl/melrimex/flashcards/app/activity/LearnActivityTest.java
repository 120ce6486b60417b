/*
 * Tests the study screen, opened from a deck screen's start_learn button with a modes bit mask or
 * built directly from an intent carrying one card. The helpers read a card's LearnCard row through
 * a join on the card's front and turn its next repetition into whole calendar days from today. The
 * tests follow cards through Good and Easy answers into the nothing-due state, mark a card
 * mastered from the menu, and check the typed-answer and review modes and the card-first start.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.activity.StudyDecks.deck;
import static pl.melrimex.flashcards.app.activity.StudyDecks.text;

@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {

    /** Opens the study screen from the deck screen's start_learn button. */
    private static LearnActivity open(Deck deck, int modes) {
        DeckActivity deckActivity = StudyDecks.deckScreen(deck, modes);
        deckActivity.findViewById(R.id.start_learn).performClick();
        return StudyDecks.next(deckActivity, LearnActivity.class);
    }

    private static LearnCard learnCard(String front) {
        // Joins LearnCard to Card on the card id and filters by front; executeSingle returns one
        // row, so fronts must be unique within a test.
        return new Select().from(LearnCard.class).as("lc").join(Card.class).as("c").on("lc.card=c.Id").where("c.front=?", front).executeSingle();
    }

    private static int dueInDays(String front) {
        // Both ends are cut to the start of the day, so the result counts calendar days whatever
        // the time: now at 23:00 and a repetition tomorrow at 09:00 give 1.
        return Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), new DateTime(learnCard(front).nextRepetition).withTimeAtStartOfDay()).getDays();
    }

    @Test
    public void learnsUntilNothingIsLeft() {
        LearnActivity activity = open(deck(2, false), 0);
        String good = text(activity, R.id.learn_front);
        activity.findViewById(R.id.learn_action).performClick();
        // The back is expected to equal the front with its first character replaced by "b", which
        // is how these test decks are built.
        assertEquals("b" + good.substring(1), text(activity, R.id.learn_back));
        assertEquals("Good\n3 days", text(activity, R.id.learn_good));
        assertEquals("Easy\nMastered", text(activity, R.id.learn_easy));
        activity.findViewById(R.id.learn_good).performClick();

        String easy = text(activity, R.id.learn_front);
        activity.findViewById(R.id.learn_action).performClick();
        activity.findViewById(R.id.learn_easy).performClick();
        // After Good the card is at level 1 and due in 3 days; after Easy the other card is at
        // level 3, matching the button's "Mastered" label.
        assertEquals(3, dueInDays(good));
        assertEquals(1, learnCard(good).level);
        assertEquals(3, learnCard(easy).level);

        // nothing due: the card scheduled soonest, and when it is due
        assertEquals(good, text(activity, R.id.learn_front));
        assertEquals("Nothing is due now. Next review in 3 days.", text(activity, R.id.learn_message));
        shadowOf(activity).clickMenuItem(2); // mark as mastered
        // Marking the last learning card mastered leaves nothing to study, so a toast is shown and
        // the activity finishes.
        assertEquals(3, learnCard(good).level);
        assertEquals(activity.getString(R.string.learn_nothing_left), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modesChangeTheScreen() {
        Deck deck = deck(2, false);
        // Mode 0x400 shows the answer input; a typed answer is checked on learn_action.
        LearnActivity write = open(deck, 0x400);
        String front = text(write, R.id.learn_front);
        assertEquals(View.VISIBLE, write.findViewById(R.id.learn_answer_input).getVisibility());
        ((EditText) write.findViewById(R.id.learn_answer_input)).setText("b" + front.substring(1));
        write.findViewById(R.id.learn_action).performClick();
        assertEquals("Correct", text(write, R.id.learn_result));
        assertEquals(3, dueInDays(front));

        // Mode 0x40 steps through both cards: the first learn_action shows the back with no
        // grading buttons, the second moves to the next card, and learn_previous goes back.
        LearnActivity review = open(deck, 0x40);
        assertEquals("1/2", text(review, R.id.learn_progress));
        review.findViewById(R.id.learn_action).performClick();
        assertEquals(View.GONE, review.findViewById(R.id.learn_answer_buttons).getVisibility());
        review.findViewById(R.id.learn_action).performClick();
        assertEquals("2/2", text(review, R.id.learn_progress));
        review.findViewById(R.id.learn_previous).performClick();
        assertEquals("1/2", text(review, R.id.learn_progress));
    }

    @Test
    public void cardIdShowsThatCardFirst() {
        // The widget card is added to a deck of five, yet it must be the one shown first.
        Card card = StudyDecks.addCard(deck(5, false), "widget", "card");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // The card is reloaded by id before being put into the intent.
        ShareIntent.putCard(intent, Model.load(Card.class, card.getId()));
        LearnActivity activity = Robolectric.buildActivity(LearnActivity.class, intent).setup().get();
        assertEquals("widget", text(activity, R.id.learn_front));
        assertFalse(activity.isFinishing());
    }
}
