/*
 * Opens one deck's card list from the deck screen's edit_cards menu item and works through search,
 * delete with confirmation, moving a card to another deck and resetting a card's learning level.
 * Results are checked both in the list, after waiting for the expected row count with Ui.rows, and
 * directly in the database through cardCount and Model.load. The last step deletes the shown deck
 * while the screen is paused, to check that the deck spinner refreshes on resume.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** One deck's cards, opened from the deck screen's edit_cards menu item. */
@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Counts the deck's stored cards straight from the database, independent of what the list
     * shows.
     */
    private static int cardCount(Deck deck) {
        return new Select().from(Card.class).where("deck=?", deck.getId()).count();
    }

    @Test
    public void searchDeleteMoveAndResetCards() throws Exception {
        Deck animals = Ui.deck("Animals", 1, "en", "pl");
        Deck other = Ui.deck("Other", 1, "en", "pl");
        Ui.card(animals, "tomcat, a male cat", "kot");
        Ui.card(animals, "dog|hound", "pies");
        Card studied = Ui.card(animals, "hot-dog", "parówka");
        // The studied card gets a learning record at level 3 so the reset below has something to
        // bring back to 0.
        LearnCard learnCard = new LearnCard(MyContext.getInstance().getDatabase().getOrCreateLearn(animals), studied);
        learnCard.level = 3;
        learnCard.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(intent, animals);
        DeckActivity deckActivity = Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
        shadowOf(deckActivity).clickMenuItem(R.id.edit_cards);
        ActivityController<CardListActivity> controller = Robolectric.buildActivity(CardListActivity.class, shadowOf(deckActivity).getNextStartedActivity()).setup();
        CardListActivity activity = controller.get();
        ListView list = Ui.rows((ListView) activity.findViewById(R.id.listView), 3);
        // The row for "dog|hound" shows only "dog" as its front.
        assertEquals("dog", text(list, 1, R.id.text1));
        assertEquals("pies", text(list, 1, R.id.text2));

        // Matching ignores case: "DO" keeps "dog|hound" and "hot-dog", with hot-dog in the second
        // row.
        activity.searchView.setQuery("DO", false);
        assertEquals("hot-dog", text(Ui.rows(list, 2), 1, R.id.text1));
        // One letter leaves the filter as it is; a word's inside does not match.
        activity.searchView.setQuery("o", false);
        // After "o" the two rows of the "DO" filter stay, and "og", found only inside "dog",
        // empties the list.
        Ui.rows(list, 2);
        activity.searchView.setQuery("og", false);
        Ui.rows(list, 0);
        activity.searchView.setQuery("cat", false);
        // "cat" matches the last word of "tomcat, a male cat", so that card shows where "og"
        // matched nothing.
        assertEquals("tomcat, a male cat", text(Ui.rows(list, 1), 0, R.id.text1));
        activity.searchView.setQuery("", false);

        Ui.rows(list, 3).getChildAt(0).findViewById(R.id.remove).performClick();
        // The negative answer keeps all three cards; the positive one below deletes the first row
        // and leaves dog on top.
        Ui.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, cardCount(animals));
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("dog", text(Ui.rows(list, 2), 0, R.id.text1));

        list.getChildAt(0).findViewById(R.id.menu).performClick();
        Ui.pickPopupItem(0);
        // The first popup item moves the card, and chooser item 1 puts it in Other, leaving
        // Animals with one card.
        Ui.pickItem(1);
        assertEquals("hot-dog", text(Ui.rows(list, 1), 0, R.id.text1));
        assertEquals(1, cardCount(animals));
        assertEquals(1, new Select().from(Card.class).where("deck=? and front=?", other.getId(), "dog|hound").count());

        list.getChildAt(0).findViewById(R.id.menu).performClick();
        // The second popup item resets hot-dog's learning record from 3 to 0.
        Ui.pickPopupItem(1);
        assertEquals(0, Model.load(LearnCard.class, learnCard.getId()).level);

        // another screen deletes a deck: back here, the spinner holds the decks left
        Spinner decks = (Spinner) activity.findViewById(R.id.decks);
        decks.setSelection(1);
        controller.pause();
        MyContext.getInstance().getDatabase().deleteDeck(animals);
        controller.resume();
        // With Animals gone, the resumed spinner selects Other.
        assertEquals("Other", ((Deck) decks.getSelectedItem()).title);
    }
}
