/*
 * Checks how CardBuilder turns EditText lines into a card's stored sides: each line is trimmed and
 * NFC-composed, empty lines are dropped, and the rest are joined with "|". On a type-0 deck each
 * kept line also gets a "<sound/>" prefix.
 */
package pl.melrimex.flashcards.app.core;

import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;

/** How a card's lines are stored (CardBuilder). */
@RunWith(RobolectricTestRunner.class)
public class CardTextTest {

    /**
     * The lines are added in order, as on the card screens, so they are joined in that order.
     */
    private static LinearLayout lines(String... texts) {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        for (String text : texts) {
            EditText line = new EditText(RuntimeEnvironment.getApplication());
            line.setText(text);
            layout.addView(line);
        }
        return layout;
    }

    /**
     * An unsaved deck with only its type set is enough for CardBuilder.
     */
    private static Deck deck(int type) {
        Deck deck = new Deck();
        deck.type = type;
        return deck;
    }

    @Test
    public void builderJoinsLinesAndTagsLanguageDecks() {
        // Lines are trimmed and composed (NFC); empty ones are left out.
        Card card = new CardBuilder(deck(0)).addFrontFields(lines(" dog ", "", "cafe\u0301")).addBackText("pies").addBackText("").build();
        assertEquals("<sound/>dog|<sound/>caf\u00e9", card.front);
        assertEquals("<sound/>pies", card.back);

        // A type-1 deck adds no prefix, and a side whose only line is empty is stored as "".
        card = new CardBuilder(deck(1)).addFrontFields(lines("dog", "hound")).addBackFields(lines("")).build();
        assertEquals("dog|hound", card.front);
        assertEquals("", card.back);
    }
}
