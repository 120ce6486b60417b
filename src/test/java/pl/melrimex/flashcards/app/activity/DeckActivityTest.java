/*
 * Robolectric tests of the deck screen, opened by tapping a row on the home screen. Decks are
 * seeded with the static helpers from MyDecksActivityTest. The stats helper folds the title, the
 * labels and the three progress bars into one string, so one assertion checks the whole layout.
 * The tests cover the progress figures and the share button, the confirmed reset of learning
 * progress, and the modes popup on the tag view, whose choices are written to the deck's Learn
 * row.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.activity.MyDecksActivityTest.*;

@RunWith(RobolectricTestRunner.class)
public class DeckActivityTest {

    /** Taps the deck's row on the home screen and starts the screen it opens. */
    static DeckActivity openDeck(int position) {
        // Each call launches a fresh home screen, so a test can open several decks one after
        // another from the same seeded data.
        MyDecksActivity home = launch();
        tap(home, position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DeckActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
    }

    /** The screen's title and labels, then each bar as progress/max. */
    private static String stats(DeckActivity activity) {
        StringBuilder sb = new StringBuilder();
        // Text views are read first, in a fixed order, so the expected strings below follow this
        // order.
        for (int id : new int[]{R.id.deck_name, R.id.label_repeatToday, R.id.label_new, R.id.label_during, R.id.label_mastered}) {
            sb.append(((TextView) activity.findViewById(id)).getText()).append(", ");
        }
        for (int id : new int[]{R.id.newWords, R.id.during, R.id.mastered}) {
            ProgressBar bar = (ProgressBar) activity.findViewById(id);
            // Each bar is written as progress/max; max is the deck's card count, so 4/7 means 4 of
            // 7 cards.
            sb.append(bar.getProgress()).append('/').append(bar.getMax()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void showsProgressAndOffersSharingOnlyAboveSixCards() {
        deck("Birds", null, 7, 2, 1);
        deck("Fish", null, 6, 1, 0);
        DeckActivity activity = openDeck(0);
        // Seeded with 7, 2 and 1, the deck shows 4 new cards (7 - 2 - 1), 2 learning and 1
        // mastered; the label also switches to the singular "card" for a count of 1.
        assertEquals("Birds, To review today: 2 cards, New: 4 cards, Learning: 2 cards, Mastered: 1 card, 4/7 2/7 1/7",
                stats(activity));
        // The 7-card deck gets the share button, while the 6-card deck below does not, so the
        // threshold lies between 6 and 7 cards.
        assertEquals(View.VISIBLE, activity.shareDeck.getVisibility());
        assertEquals(activity.getString(R.string.share_new_deck), activity.shareDeck.getText().toString());

        activity = openDeck(1);
        assertEquals("Fish, To review today: 1 card, New: 5 cards, Learning: 1 card, Mastered: 0 cards, 5/6 1/6 0/6",
                stats(activity));
        // GONE rather than INVISIBLE, so the button takes no space in the layout.
        assertEquals(View.GONE, activity.shareDeck.getVisibility());
    }

    @Test
    public void resetsProgressAfterConfirmation() {
        deck("Birds", null, 5, 2, 2);
        deck("Fish", null, 2, 1, 1);
        DeckActivity activity = openDeck(0);
        shadowOf(activity).clickMenuItem(R.id.reset_progress);
        // Declining the dialog must leave all LearnCard rows in place: 2 + 2 for the first deck
        // and 1 + 1 for the second give 6.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(6, new Select().from(LearnCard.class).count());

        shadowOf(activity).clickMenuItem(R.id.reset_progress);
        answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, only the second deck's 2 rows remain, so the reset removes only the
        // opened deck's progress.
        assertEquals(2, new Select().from(LearnCard.class).count());
        // The screen refreshes at once: all 5 cards count as new again and both other bars drop to
        // 0.
        assertEquals("Birds, To review today: 0 cards, New: 5 cards, Learning: 0 cards, Mastered: 0 cards, 5/5 0/5 0/5",
                stats(activity));
    }

    /** Opens the modes popup by tapping the tags and returns the offered item ids. */
    private static List<Integer> modes(DeckActivity activity) {
        // Pending main-looper tasks are run first, so work queued by earlier clicks has finished
        // before the tag view is tapped.
        ShadowLooper.idleMainLooper();
        activity.tagView.performClick();
        return popupIds();
    }

    private static void toggle(DeckActivity activity, int flag) {
        modes(activity);
        popupClick(flag);
    }

    private static String tags(DeckActivity activity) {
        // The tag text separates words with non-breaking spaces; removing them lets it be compared
        // with plain strings.
        return activity.tagView.getText().toString().replace("\u00a0", "");
    }

    @Test
    public void modesPopupOffersDeckItemsAndSavesFlags() {
        deck("Birds", null, 1, 0, 0); // type 0, en - pl
        Deck fish = MyContext.getInstance().getDatabase().createDeck("Fish", 1, "en", "de", "", true);

        DeckActivity activity = openDeck(0);
        // The offered flags and their order for a type-0 deck; the type-1 deck below drops 1 and
        // 32 and adds 256.
        assertEquals("[64, 512, 1024, 1, 2, 4, 16, 8, 32, 128]", modes(activity).toString());
        popupClick(2);
        // Choosing 2 once directly and once more through toggle leaves the tags showing
        // "Standard".
        toggle(activity, 2);
        assertEquals("Standard", tags(activity));
        toggle(activity, 64);
        assertEquals("Review", tags(activity));

        activity = openDeck(1);
        assertEquals("Standard", tags(activity));
        // The second deck starts with the "Standard" tags before anything is chosen.
        assertEquals("[64, 512, 1024, 2, 256, 4, 16, 8, 128]", modes(activity).toString());
        popupClick(256);
        assertEquals("Front only", tags(activity));
        toggle(activity, 2);
        toggle(activity, 4);
        toggle(activity, 128);
        assertEquals("Reversed No hints", tags(activity));
        Learn learn = new Select().from(Learn.class).where("deck=?", fish.getId()).executeSingle();
        // After choosing 256, 2, 4 and 128, only 4 and 128 remain in the stored mask, while revers
        // is also set on the Learn row.
        assertEquals(4 | 128, learn.modes);
        assertTrue(learn.revers);
        toggle(activity, 256);
        // Choosing 256 again clears revers on the in-memory Learn and brings "Front only" back
        // into the tags.
        assertFalse(activity.learn.revers);
        assertEquals("Front only No hints", tags(activity));
    }
}
