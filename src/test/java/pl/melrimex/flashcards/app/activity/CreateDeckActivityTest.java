/*
 * Robolectric tests that reach the deck-creation screen the way a user does. Each test launches
 * the home screen, clicks its new-deck menu item and builds the activity from the captured intent.
 * One test fills every field and checks three results against the entered values: the saved Deck
 * row, the last-used languages kept in the shared configuration, and the intent that opens the new
 * deck. The other test checks that each validation error leaves the deck table unchanged and keeps
 * the screen open.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateDeckActivityTest {

    /** Opens the screen with the "new deck" item of the home screen's menu. */
    private static CreateDeckActivity openFromHome() {
        // The intent comes from the home screen's real menu handler rather than being built by
        // hand, so the class-name check fails early if that item opens another screen.
        MyDecksActivity home = MyDecksActivityTest.launch();
        shadowOf(home).clickMenuItem(R.id.action_new_deck);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateDeckActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views and the options menu exist before
        // the test uses them.
        return Robolectric.buildActivity(CreateDeckActivity.class, intent).setup().get();
    }

    private static void set(CreateDeckActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsDeckAndOpensIt() {
        CreateDeckActivity activity = openFromHome();
        // On a fresh start the back-language field already holds "en", which pins the default the
        // screen fills in.
        assertEquals("en", ((EditText) activity.findViewById(R.id.back_lang)).getText().toString());
        set(activity, R.id.deck_name, "Birds");
        set(activity, R.id.front_lang, "pl-PL");
        set(activity, R.id.back_lang, "de");
        set(activity, R.id.deck_description, "Garden birds");
        ((CheckBox) activity.findViewById(R.id.auto_revers)).setChecked(true);
        // Clicking the create item saves with the current field values; everything after this
        // reads the result back.
        shadowOf(activity).clickMenuItem(R.id.action_create);

        // The new row is found by title because the test never learns its id; executeSingle gives
        // null when nothing matches, and the next line would then throw.
        Deck deck = new Select().from(Deck.class).where("title=?", "Birds").executeSingle();
        assertEquals(0, deck.type);
        assertEquals("pl-PL", deck.languageFront);
        assertEquals("de", deck.languageBack);
        assertEquals("Garden birds", deck.description);
        assertTrue(deck.autoRevers);
        assertTrue(deck.modified);
        // Both entered languages are also stored as the last-created pair in the configuration
        // held by MyContext.
        assertEquals("pl-PL", MyContext.getInstance().getConfiguration().getLastFrontLangCreated());
        assertEquals("de", MyContext.getInstance().getConfiguration().getLastBackLangCreated());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeckActivity.class.getName(), next.getComponent().getClassName());
        // Comparing ids shows the intent carries the row just saved, not another deck with the
        // same title.
        assertEquals(deck.getId(), ShareIntent.getDeck(next).getId());
        // After handing off to the deck screen, the creation screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyTitleOrInvalidLanguageStopsSave() {
        CreateDeckActivity activity = openFromHome();
        // The count taken before any click is the baseline that the failed saves must not change.
        int before = new Select().from(Deck.class).count();
        // With every field left as opened, the click stops at the empty title and sets that error
        // on the name field.
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals(activity.getString(R.string.deck_name_cannot_be_empty),
                ((EditText) activity.findViewById(R.id.deck_name)).getError().toString());

        set(activity, R.id.deck_name, "Birds");
        set(activity, R.id.front_lang, "123");
        // With a title present, the title check passes and "123" fails the language check, so the
        // error moves to the front-language field.
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals(activity.getString(R.string.invalid_language),
                ((EditText) activity.findViewById(R.id.front_lang)).getError().toString());

        assertEquals(before, new Select().from(Deck.class).count());
        assertNull(new Select().from(Deck.class).where("title=?", "Birds").executeSingle());
        // A failed save keeps the screen open for correction.
        assertFalse(activity.isFinishing());
    }
}
