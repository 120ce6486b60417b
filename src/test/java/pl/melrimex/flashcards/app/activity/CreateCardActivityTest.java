package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateCardActivityTest {

    private static Deck deck(int type) {
        return MyContext.getInstance().getDatabase().createDeck("Animals", type, "en", "pl", "", false);
    }

    private static int cardCount(Deck deck) {
        return new Select().from(Card.class).where("deck=?", deck.getId()).count();
    }

    /** Opens the screen from the deck screen's add_card menu item. */
    private static CreateCardActivity openFromDeckMenu(Deck deck) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(intent, deck);
        DeckActivity deckActivity = Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
        shadowOf(deckActivity).clickMenuItem(R.id.add_card);
        Intent next = shadowOf(deckActivity).getNextStartedActivity();
        assertEquals(CreateCardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CreateCardActivity.class, next).setup().get();
    }

    private static EditText line(CreateCardActivity activity, int container, int index) {
        return (EditText) ((LinearLayout) activity.findViewById(container)).getChildAt(index);
    }

    @Test
    public void addsCardToDeck() {
        Deck deck = deck(0);
        CreateCardActivity activity = openFromDeckMenu(deck);
        line(activity, R.id.front_container, 0).setText(" dog ");
        activity.findViewById(R.id.action_add_line).performClick();
        line(activity, R.id.front_container, 1).setText("hound");
        line(activity, R.id.back_container, 0).setText("pies");
        shadowOf(activity).clickMenuItem(R.id.action_create);

        Card card = new Select().from(Card.class).where("deck=?", deck.getId()).executeSingle();
        assertEquals("<sound/>dog|<sound/>hound", card.front);
        assertEquals("<sound/>pies", card.back);
        assertTrue(Model.load(Deck.class, deck.getId()).modified);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void duplicateAsksFirst() {
        Deck deck = deck(1);
        Card old = new Card();
        old.deck = deck;
        old.front = "cat";
        old.back = "kot";
        MyContext.getInstance().getDatabase().saveCard(old);
        CreateCardActivity activity = openFromDeckMenu(deck);
        line(activity, R.id.front_container, 0).setText("cat");
        line(activity, R.id.back_container, 0).setText("kocur");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals(1, cardCount(deck));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cardCount(deck));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptySideStopsSave() {
        Deck deck = deck(1);
        CreateCardActivity activity = openFromDeckMenu(deck);
        line(activity, R.id.front_container, 0).setText("dog");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals(activity.getString(R.string.cannot_be_empty), line(activity, R.id.back_container, 0).getError().toString());
        assertEquals(0, cardCount(deck));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editsCardInItsRow() {
        Database database = MyContext.getInstance().getDatabase();
        Deck deck = deck(1);
        Card card = new Card();
        card.deck = deck;
        card.front = "dog|hound";
        card.back = "pies";
        database.saveCard(card);

        // What a tap on the card's row does (CardListActivity.onListItemClick -> openCardEditor).
        Intent deckIntent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(deckIntent, deck);
        DeckActivity deckActivity = Robolectric.buildActivity(DeckActivity.class, deckIntent).setup().get();
        deckActivity.openCardEditor(Model.load(Card.class, card.getId()));
        Intent next = shadowOf(deckActivity).getNextStartedActivity();
        assertEquals(CreateCardActivity.class.getName(), next.getComponent().getClassName());
        CreateCardActivity activity = Robolectric.buildActivity(CreateCardActivity.class, next).setup().get();

        assertEquals("hound", line(activity, R.id.front_container, 1).getText().toString());
        line(activity, R.id.back_container, 0).setText("piesek");
        shadowOf(activity).clickMenuItem(R.id.action_create);

        assertEquals(1, cardCount(deck));
        Card saved = new Select().from(Card.class).where("Id=?", card.getId()).executeSingle();
        assertEquals("dog|hound", saved.front);
        assertEquals("piesek", saved.back);
        assertTrue(activity.isFinishing());
    }
}
