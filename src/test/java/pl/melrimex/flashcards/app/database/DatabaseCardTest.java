/*
 * Tests the Database card rules for spotting duplicates and for moving a card with its pictures to
 * another deck, on the shared database.
 */
package pl.melrimex.flashcards.app.database;

import android.graphics.Bitmap;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The card rules of Database that adding and managing cards rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseCardTest {

    private final Database database = MyContext.getInstance().getDatabase();

    /**
     * Builds an unsaved card, so findDuplicateCard can be asked about it without storing it.
     */
    private static Card card(Deck deck, String front, String back) {
        Card card = new Card();
        card.deck = deck;
        card.front = front;
        card.back = back;
        return card;
    }

    @Test
    public void duplicateIsAWholeLineOfEitherSide() {
        Deck deck = database.createDeck("Animals", 0, "en", "pl", "", false);
        Card old = card(deck, "<sound/>cat|<sound/>kitty", "<sound/>kot");
        database.saveCard(old);

        // "<sound/>Kitty" matches the stored second front line "<sound/>kitty", so case is ignored
        // and any stored line counts. The next check matches back "kot|kocur" to "<sound/>kot", so
        // the sound tag is ignored too.
        assertEquals(old.getId(), database.findDuplicateCard(card(deck, "<sound/>Kitty", "x")).getId());
        assertEquals(old.getId(), database.findDuplicateCard(card(deck, "x", "kot|kocur")).getId());
        // Only the first line of each side is looked for, and part of a line is no match.
        assertNull(database.findDuplicateCard(card(deck, "ca|cat", "ko")));
        // Empty sides never match a card.
        assertNull(database.findDuplicateCard(card(deck, "", "")));
    }

    @Test
    public void moveCardTakesTextAndPicture() {
        Deck from = database.createDeck("Animals", 1, "en", "pl", "", false);
        Deck to = database.createDeck("Pets", 1, "en", "pl", "", false);
        // The target deck is saved as unmodified, so the last check proves that moveCard marks it
        // modified.
        to.modified = false;
        to.save();
        Card card = card(from, "dog", "pies");
        // Only the front gets a picture, so the move can be checked to keep the two sides apart.
        card.bitmapFront.set(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        database.saveCard(card);

        // The card is passed as loaded from the database, not as the in-memory object saved above.
        database.moveCard(Model.load(Card.class, card.getId()), to);
        // The old id no longer loads, so the move creates a new row in the target deck instead of
        // re-pointing the old one.
        assertNull(Model.load(Card.class, card.getId()));
        assertEquals(0, new Select().from(Card.class).where("deck=?", from.getId()).count());
        Card moved = new Select().from(Card.class).where("deck=?", to.getId()).executeSingle();
        assertEquals("dog", moved.front);
        assertEquals("pies", moved.back);
        assertFalse(moved.bitmapFront.isNull());
        assertTrue(moved.bitmapBack.isNull());
        assertTrue(Model.load(Deck.class, to.getId()).modified);
    }
}
