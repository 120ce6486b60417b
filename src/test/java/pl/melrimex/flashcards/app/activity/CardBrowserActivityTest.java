/*
 * Opens the all-cards browser from a deck screen's drawer and works through it: listing every card
 * with its deck, search, filtering by deck, editing through the row popup, moving a card to
 * another deck and deleting one. Stored rows are checked directly with ActiveAndroid queries. The
 * browser is paused while the editor runs and resumed afterwards, so its reload on return is
 * exercised.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** All cards, opened from the drawer's card-list entry. */
@RunWith(RobolectricTestRunner.class)
public class CardBrowserActivityTest {

    /**
     * getChildAt indexes laid-out child views, so callers first wait for the expected row count
     * through Ui.rows.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void browseEditMoveAndDelete() throws Exception {
        Deck animals = Ui.deck("Animals", 1, "en", "pl");
        Deck food = Ui.deck("Food", 1, "en", "pl");
        Ui.card(animals, "dog", "pies");
        Ui.card(animals, "cat", "kot");
        Ui.card(food, "apple", "jabłko");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(intent, animals);
        DeckActivity deckActivity = Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
        deckActivity.handleDrawerItem(R.string.navi_card_list);
        ActivityController<CardBrowserActivity> controller = Robolectric.buildActivity(CardBrowserActivity.class,
                shadowOf(deckActivity).getNextStartedActivity()).setup();
        CardBrowserActivity activity = controller.get();

        // "All" comes first and lists every card by front, with its deck.
        ListView list = Ui.rows((ListView) activity.findViewById(R.id.listView), 3);
        assertEquals("apple", text(list, 0, R.id.text1));
        assertEquals("Food", text(list, 0, R.id.text3));
        // "ko" matches only the back "kot", so the search also looks at backs and leaves just the
        // cat row.
        activity.searchView.setQuery("ko", false);
        assertEquals("cat", text(Ui.rows(list, 1), 0, R.id.text1));
        activity.searchView.setQuery("", false);

        Spinner decks = (Spinner) activity.findViewById(R.id.decks);
        // Position 1 is the entry after "All", which here lists Animals' two cards.
        decks.setSelection(1);
        Ui.rows(list, 2).getChildAt(1).findViewById(R.id.menu).performClick();
        // The first popup item starts the card editor for the tapped row.
        Ui.pickPopupItem(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateCardActivity.class.getName(), edit.getComponent().getClassName());
        controller.pause();
        CreateCardActivity editor = Robolectric.buildActivity(CreateCardActivity.class, edit).setup().get();
        Ui.line(editor, R.id.front_container, 0).setText("puppy");
        shadowOf(editor).clickMenuItem(R.id.action_create);
        // Back in the list, the same deck shows the edited card.
        controller.resume();
        // The edited front appears only once the list refills after resume, so it is waited for
        // rather than asserted at once; the deck filter chosen before editing survives the round
        // trip.
        Ui.waitUntil(() -> text(Ui.rows(list, 2), 1, R.id.text1).equals("puppy"));
        assertEquals("puppy", text(list, 1, R.id.text1));
        assertEquals(1, decks.getSelectedItemPosition());

        list.getChildAt(1).findViewById(R.id.menu).performClick();
        Ui.pickPopupItem(1);
        // Popup item 1 moves the card, and chooser item 1 sends it to Food, as the query below
        // confirms; Animals then shows one row.
        Ui.pickItem(1);
        Ui.rows(list, 1);
        assertEquals("Food", new Select().from(Card.class).where("front=?", "puppy").<Card>executeSingle().deck.title);

        list.getChildAt(0).findViewById(R.id.menu).performClick();
        Ui.pickPopupItem(2);
        // The third popup item deletes only after the confirmation is accepted, leaving Animals
        // with no cards.
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        Ui.rows(list, 0);
        assertEquals(0, new Select().from(Card.class).where("deck=?", animals.getId()).count());
    }
}
