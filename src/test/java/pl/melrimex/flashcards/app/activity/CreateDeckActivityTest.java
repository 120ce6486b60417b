package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Opens the screen with the drawer's "create deck" item of a drawer screen. */
    private static CreateDeckActivity openFromDrawer() {
        Deck home = MyContext.getInstance().getDatabase().createDeck("Animals", 1, "en", "pl", "", false);
        Intent deckIntent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(deckIntent, home);
        DeckActivity deckScreen = Robolectric.buildActivity(DeckActivity.class, deckIntent).setup().get();
        deckScreen.handleDrawerItem(R.string.navi_create_deck);
        Intent intent = shadowOf(deckScreen).getNextStartedActivity();
        assertEquals(CreateDeckActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreateDeckActivity.class, intent).setup().get();
    }

    private static void set(CreateDeckActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsDeckAndOpensIt() {
        CreateDeckActivity activity = openFromDrawer();
        assertEquals("en", ((EditText) activity.findViewById(R.id.back_lang)).getText().toString());
        set(activity, R.id.deck_name, "Birds");
        set(activity, R.id.front_lang, "pl-PL");
        set(activity, R.id.back_lang, "de");
        set(activity, R.id.deck_description, "Garden birds");
        ((CheckBox) activity.findViewById(R.id.auto_revers)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_create);

        Deck deck = new Select().from(Deck.class).where("title=?", "Birds").executeSingle();
        assertEquals(0, deck.type);
        assertEquals("pl-PL", deck.languageFront);
        assertEquals("de", deck.languageBack);
        assertEquals("Garden birds", deck.description);
        assertTrue(deck.autoRevers);
        assertTrue(deck.modified);
        assertEquals("pl-PL", MyContext.getInstance().getConfiguration().getLastFrontLangCreated());
        assertEquals("de", MyContext.getInstance().getConfiguration().getLastBackLangCreated());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(deck.getId(), ShareIntent.getDeck(next).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyTitleOrInvalidLanguageStopsSave() {
        CreateDeckActivity activity = openFromDrawer();
        int before = new Select().from(Deck.class).count();
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals(activity.getString(R.string.deck_name_cannot_be_empty),
                ((EditText) activity.findViewById(R.id.deck_name)).getError().toString());

        set(activity, R.id.deck_name, "Birds");
        set(activity, R.id.front_lang, "123");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals(activity.getString(R.string.invalid_language),
                ((EditText) activity.findViewById(R.id.front_lang)).getError().toString());

        assertEquals(before, new Select().from(Deck.class).count());
        assertNull(new Select().from(Deck.class).where("title=?", "Birds").executeSingle());
        assertFalse(activity.isFinishing());
    }
}
