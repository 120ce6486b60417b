/*
 * Shared setup for the study tests. deck creates and stores a deck and its cards through the app's
 * Database, and deckScreen opens that deck's screen. next and text then follow the screens it
 * starts and read their labels.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Decks for the studying tests, and the screens started from the deck screen. */
public class StudyDecks {

    /** A deck of count cards, front "f<i>" and back "b<i>". */
    public static Deck deck(int count, boolean reversible) {
        Deck deck = MyContext.getInstance().getDatabase().createDeck("Deck", 1, "en", "pl", "", reversible);
        for (int i = 0; i < count; i++)
            addCard(deck, "f" + i, "b" + i);
        return deck;
    }

    public static Card addCard(Deck deck, String front, String back) {
        Card card = new Card();
        card.deck = deck;
        card.front = front;
        card.back = back;
        MyContext.getInstance().getDatabase().saveCard(card);
        return card;
    }

    /** The deck screen, its learn's modes set first. */
    static DeckActivity deckScreen(Deck deck, int modes) {
        Learn learn = MyContext.getInstance().getDatabase().getOrCreateLearn(deck);
        learn.modes = modes;
        learn.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(intent, deck);
        return Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
    }

    /** The screen that from started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The view must hold a TextView with this id; otherwise the cast or the null result fails the
     * test.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
