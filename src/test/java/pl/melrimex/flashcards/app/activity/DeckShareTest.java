/*
 * End-to-end tests of deck sharing against the test server that ServerRule runs. A deck with cards
 * is opened straight through a ShareIntent, the share button is tapped and the author is typed
 * into the dialog. The tests then check the saved deck and the server's deck list, and download
 * the shared deck again from a second install. A second test stops the server to check that a
 * failed upload leaves the deck untouched and the button available. It also uses a socket that
 * never answers to show that the client reports an upload while that upload is still waiting.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.ServerRule;
import pl.melrimex.flashcards.app.client.JsonDeck;
import pl.melrimex.flashcards.app.client.RestClient;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.*;
import static pl.melrimex.flashcards.app.ServerRule.find;
import static pl.melrimex.flashcards.app.ServerRule.waitFor;

@RunWith(RobolectricTestRunner.class)
public class DeckShareTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private static Deck deckWithCards(String title, int count) {
        Database database = MyContext.getInstance().getDatabase();
        // Every deck here is type 0 with Polish (Poland) front and English back, which is the
        // language pair the browse screen is filtered by later.
        Deck deck = database.createDeck(title, 0, "pl-PL", "en", "", false);
        for (int i = 0; i < count; i++) {
            Card card = new Card();
            card.deck = deck;
            // Fronts such as "Animals0" are unique for each card and deck.
            card.front = title + i;
            card.back = "b" + i;
            database.saveCard(card);
        }
        return deck;
    }

    private static DeckActivity open(Deck deck) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        // The deck is put into the intent directly, bypassing the home screen.
        ShareIntent.putDeck(intent, deck);
        return Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
    }

    private static AlertDialog tapShare(DeckActivity activity) {
        ShadowLooper.idleMainLooper(); // the button's debounce resets on the main looper
        activity.shareDeck.performClick();
        // If the tap shows no new dialog, this returns the previous one; the assertSame below uses
        // that to prove no author prompt appeared.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(AlertDialog dialog, String author) {
        // The first EditText found in the dialog's view tree is taken to be the author field.
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(author);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static JsonDeck[] listed() throws Exception {
        return MyContext.getInstance().getRestClient().listDecks();
    }

    @Test
    public void sharesDeckAskingTheAuthorOnce() throws Exception {
        Deck animals = deckWithCards("Animals", 7);
        String uid = animals.uid;
        DeckActivity activity = open(animals);
        assertTrue(activity.shareDeck.isShown());
        // An empty author is rejected with a toast, and nothing reaches the server, so the list
        // stays empty.
        answer(tapShare(activity), "");
        assertEquals(activity.getString(R.string.author_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listed().length);

        answer(tapShare(activity), "ann");
        // The upload runs off the main thread; the button disappears once it succeeds, so the test
        // polls for that.
        waitFor(() -> !activity.shareDeck.isShown());
        Deck saved = Model.load(Deck.class, animals.getId());
        // A successful share clears the modified flag, sets a publication date and stores the
        // author, while the uid stays the same.
        assertFalse(saved.modified);
        assertNotNull(saved.publicationDate);
        assertEquals("ann", saved.author);
        assertEquals(uid, saved.uid);
        JsonDeck shared = listed()[0];
        // One joined string checks the server's copy: same uid, the typed author and all 7 cards.
        assertEquals(uid + " ann 7", shared.uid + " " + shared.author + " " + shared.cardCount);

        Deck birds = deckWithCards("Birds", 8); // a deck whose chain has another author
        birds.author = "bob";
        MyContext.getInstance().getDatabase().saveDeck(birds);
        String birdsUid = birds.uid;
        DeckActivity second = open(birds);
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name typed earlier is reused, so no author dialog is shown this time.
        assertSame(before, tapShare(second));
        waitFor(() -> !second.shareDeck.isShown());
        Deck saved2 = Model.load(Deck.class, birds.getId());
        // For a deck that already had an author, the saved uid and author change, and the server
        // lists the same pair.
        assertEquals(birdsUid + "; bob>ann", saved2.uid + " " + saved2.author);
        assertEquals(birdsUid + "; bob>ann", listed()[1].uid + " " + listed()[1].author);

        rule.install("B"); // another install lists the shared deck and downloads it
        SharedDeckActivity browse = SharedDeckActivityTest.openFromDrawer();
        waitFor(() -> browse.listShown);
        ListView list = SharedDeckActivityTest.showPair(browse, "Polish (Poland)", "English", 2);
        // The server's row order is not fixed, so the row is picked by the deck title.
        int row = ((JsonDeck) list.getItemAtPosition(0)).title.equals("Animals") ? 0 : 1;
        list.getChildAt(row).findViewById(R.id.download).performClick();
        // The download is asynchronous; 7 is the card count of the shared deck.
        waitFor(() -> new Select().from(Card.class).count() == 7);
        Deck downloaded = new Select().from(Deck.class).where("uid=?", uid).executeSingle();
        assertEquals("ann", downloaded.author);
        // The downloaded copy keeps its uid and author and is marked as not own.
        assertFalse(downloaded.own);
    }

    @Test
    public void failedUploadCanBeTriedAgainAndARunningOneIsReported() throws Exception {
        Deck birds = deckWithCards("Birds", 7);
        birds.author = "bob";
        MyContext.getInstance().getDatabase().saveDeck(birds);
        // With a last user name stored, tapping share uploads at once without asking.
        MyContext.getInstance().getConfiguration().setLastUserName("ann");
        rule.server.stop();
        DeckActivity activity = open(birds);
        tapShare(activity);
        waitFor(() -> activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.shareDeck.isShown());
        // The failed upload leaves the deck's uid and author as they were, so the share can be
        // tried again.
        assertEquals(birds.uid + " bob", activity.learn.deck.uid + " " + activity.learn.deck.author);

        // Port 0 asks the system for any free port; this socket accepts the connection but never
        // answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("flashcards.deckshare.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // The client is created only after the property points at the silent socket.
            RestClient client = new RestClient();
            new Thread(() -> {
                try {
                    client.uploadDeck(new JsonDeck(birds));
                } catch (IOException ignored) {
                }
            }).start();
            try (Socket upload = silent.accept()) {
                // accept returns once the upload has connected, and the socket sends no reply, so
                // the upload is still waiting and isUploading must report true.
                assertTrue(client.isUploading()); // asked while the upload waits for its answer
            }
        }
    }
}
