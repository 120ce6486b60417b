/*
 * Drives CreateCardActivity through its save path: a new card from the deck menu, a duplicate that
 * needs confirmation, an empty side that blocks saving, and editing an existing card opened from a
 * deck screen. Each test fills the front and back line editors, presses the create menu item, then
 * checks the stored Card rows and whether the activity finished.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a card from the deck menu, and editing one. */
@RunWith(RobolectricTestRunner.class)
public class CreateCardActivityTest {

    private static int cardCount(Deck deck) {
        return new Select().from(Card.class).where("deck=?", deck.getId()).count();
    }

    @Test
    public void addsCardToDeck() {
        Deck deck = Ui.deck("Animals", 0, "en", "pl");
        // The flag is cleared and saved first so the assertions below prove that adding a card
        // sets it again and stamps lastMod.
        deck.modified = false;
        deck.save();
        CreateCardActivity activity = Ui.openCreateCard(deck);
        Ui.line(activity, R.id.front_container, 0).setText(" dog ");
        activity.findViewById(R.id.action_add_line).performClick();
        Ui.line(activity, R.id.front_container, 1).setText("hound");
        Ui.line(activity, R.id.back_container, 0).setText("pies");
        shadowOf(activity).clickMenuItem(R.id.action_create);

        Card card = new Select().from(Card.class).where("deck=?", deck.getId()).executeSingle();
        // Lines are trimmed, tagged with <sound/> and joined by "|", so " dog " and "hound" become
        // "<sound/>dog|<sound/>hound"; decks built with 1 rather than 0 as the second argument
        // save plain text in the other tests.
        assertEquals("<sound/>dog|<sound/>hound", card.front);
        assertEquals("<sound/>pies", card.back);
        Deck saved = Model.load(Deck.class, deck.getId());
        assertTrue(saved.modified);
        assertNotNull(saved.lastMod);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void duplicateAsksFirst() {
        Deck deck = Ui.deck("Animals", 1, "en", "pl");
        Ui.card(deck, "cat", "kot");
        CreateCardActivity activity = Ui.openCreateCard(deck);
        Ui.line(activity, R.id.front_container, 0).setText("cat");
        Ui.line(activity, R.id.back_container, 0).setText("kocur");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        // A front already in the deck stops the save until the dialog is answered; accepting
        // stores the duplicate as a second card.
        assertEquals(1, cardCount(deck));

        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, cardCount(deck));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptySideStopsSave() {
        Deck deck = Ui.deck("Animals", 1, "en", "pl");
        CreateCardActivity activity = Ui.openCreateCard(deck);
        Ui.line(activity, R.id.front_container, 0).setText("dog");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        // With no back line filled, the first back line shows the cannot_be_empty error, nothing
        // is stored and the screen stays open.
        assertEquals(activity.getString(R.string.cannot_be_empty), Ui.line(activity, R.id.back_container, 0).getError().toString());
        assertEquals(0, cardCount(deck));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editsCardInItsRow() {
        Deck deck = Ui.deck("Animals", 1, "en", "pl");
        Card card = Ui.card(deck, "dog|hound", "pies");

        // What a tap on the card's row does (CardListActivity.onListItemClick -> openCardEditor).
        Intent deckIntent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(deckIntent, deck);
        DeckActivity deckActivity = Robolectric.buildActivity(DeckActivity.class, deckIntent).setup().get();
        // A freshly loaded Card is passed so the editor starts from stored values.
        deckActivity.openCardEditor(Model.load(Card.class, card.getId()));
        Intent next = shadowOf(deckActivity).getNextStartedActivity();
        assertEquals(CreateCardActivity.class.getName(), next.getComponent().getClassName());
        CreateCardActivity activity = Robolectric.buildActivity(CreateCardActivity.class, next).setup().get();

        // The stored front "dog|hound" is split back into lines, "hound" being the second.
        assertEquals("hound", Ui.line(activity, R.id.front_container, 1).getText().toString());
        Ui.line(activity, R.id.back_container, 0).setText("piesek");
        shadowOf(activity).clickMenuItem(R.id.action_create);

        // Saving an edit updates the same row: the count stays at one, the front is unchanged and
        // only the back takes the new text.
        assertEquals(1, cardCount(deck));
        Card saved = new Select().from(Card.class).where("Id=?", card.getId()).executeSingle();
        assertEquals("dog|hound", saved.front);
        assertEquals("piesek", saved.back);
        assertTrue(activity.isFinishing());
    }
}
