/*
 * Robolectric tests of the deck-properties screen, opened from the popup menu on a deck row of the
 * home screen. The table helper flattens the read-only property table into "label=value;" pairs,
 * so one assertion covers it. The first test steps through the checks on a type-0 deck: empty
 * name, then a bad back language, then a full save. The second test checks that a type-1 deck
 * shows an author row, keeps its back-language field disabled and saves only the front language.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.activity.MyDecksActivityTest.*;

@RunWith(RobolectricTestRunner.class)
public class DeckPropertiesActivityTest {

    /** Opens the screen from the deck row's popup on the home screen. */
    private static DeckPropertiesActivity open(int position) {
        MyDecksActivity home = launch();
        deckMenu(home, position, R.id.properties);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The class-name check makes sure the popup item opened this screen before the test builds
        // it from the intent.
        assertEquals(DeckPropertiesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeckPropertiesActivity.class, intent).setup().get();
    }

    private static EditText field(DeckPropertiesActivity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        // The field is returned so the test can later read the error set on it.
        field.setText(text);
        return field;
    }

    private static String table(DeckPropertiesActivity activity) {
        StringBuilder sb = new StringBuilder();
        TableLayout table = (TableLayout) activity.findViewById(R.id.properties);
        for (int i = 0; i < table.getChildCount(); i++) {
            // Every child of the table is taken as a TableRow whose first two children are the
            // label and the value; any other row shape would fail the cast.
            TableRow row = (TableRow) table.getChildAt(i);
            sb.append(((TextView) row.getChildAt(0)).getText()).append('=').append(((TextView) row.getChildAt(1)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void editsLanguageDeckAfterChecks() {
        Deck birds = deck("Birds", null, 3, 0, 0);
        DeckPropertiesActivity activity = open(0);
        // The timestamp is formatted here with the same pattern as the table, using the device's
        // default locale and time zone.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(birds.created);
        // A deck without an author has no Author row, so Languages directly follows Cards.
        assertEquals("Cards=3 cards;Languages=English - Polish;Created=" + created + ";Version=1;", table(activity));

        field(activity, R.id.deck_name, "");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        // The empty name is caught first and the error is put on the activity's deckName field.
        assertEquals(activity.getString(R.string.deck_name_cannot_be_empty), activity.deckName.getError().toString());
        field(activity, R.id.deck_name, "Garden birds");
        EditText back = field(activity, R.id.back_lang, "zz1");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        // "zz1" fails only the language check, since the name is valid by now.
        assertEquals(activity.getString(R.string.invalid_language), back.getError().toString());
        // The rejected save left the stored title unchanged and the screen open.
        assertEquals("Birds", fresh(birds).title);
        assertFalse(activity.isFinishing());

        field(activity, R.id.back_lang, "de-DE");
        field(activity, R.id.deck_description, "In the garden");
        ((CheckBox) activity.findViewById(R.id.auto_revers)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_create);
        // The deck is reloaded after the valid save, so the values below come from the database,
        // not from the object the screen edited.
        Deck saved = fresh(birds);
        assertEquals("Garden birds", saved.title);
        assertEquals("de-DE", saved.languageBack);
        assertEquals("In the garden", saved.description);
        assertTrue(saved.autoRevers);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherDeckTypeKeepsBackLanguage() {
        // The deck is created as type 1; giving it an author adds an Author row right after Cards.
        Deck deck = MyContext.getInstance().getDatabase().createDeck("Capitals", 1, "en", "pl", "", false);
        deck.author = "Ann";
        deck.save();
        DeckPropertiesActivity activity = open(0);
        assertTrue(table(activity).startsWith("Cards=0 cards;Author=Ann;"));
        // For this deck type the back language cannot be edited.
        assertFalse(activity.findViewById(R.id.back_lang).isEnabled());
        // "1" fails the language check on the front field.
        EditText front = field(activity, R.id.front_lang, "1");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals(activity.getString(R.string.invalid_language), front.getError().toString());

        field(activity, R.id.front_lang, "fr");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals("fr", fresh(deck).languageFront);
        // Saving changes the front language only; the disabled back language keeps its stored
        // "pl".
        assertEquals("pl", fresh(deck).languageBack);
    }
}
