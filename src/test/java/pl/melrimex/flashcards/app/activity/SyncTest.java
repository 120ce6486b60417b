/*
 * Runs real synchronization from the decks screen's drawer against the ServerRule server,
 * switching between two installs of one account with rule.install. sync picks plain or full sync
 * in the dialog and waits for its closing toast, while addCard, study and row set up and read
 * local rows. The first test edits each install in turn and checks that directories, decks, cards,
 * deletions, renames and learning levels reach the other. The second checks that a refused login
 * leaves no sync state behind.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.ServerRule;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.flashcards.app.database.models.Sync;
import pl.melrimex.flashcards.app.database.models.User;
import pl.melrimex.utils.Md5Generator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.ServerRule.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Picks sync (0) or full sync (1) in the drawer's sync dialog and waits for the toast. */
    private static MyDecksActivity sync(int option, String done) throws Exception {
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        home.drawer.setSelection(R.string.navi_sync, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        // Toasts are cleared before confirming, so a matching toast left by an earlier sync cannot
        // end the wait at once.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        return home;
    }

    private static Card addCard(Deck deck, String front) {
        Card card = new Card();
        card.deck = deck;
        card.front = front;
        card.back = front + "!";
        MyContext.getInstance().getDatabase().saveCard(card);
        MyContext.getInstance().getDatabase().saveDeck(deck);
        return card;
    }

    private static void study(Card card, int level, long when) {
        LearnCard learnCard = new Select().from(LearnCard.class).where("card=?", card.getId()).executeSingle();
        // A card never studied has no LearnCard row yet, so one is made against the deck's Learn.
        if (learnCard == null) learnCard = new LearnCard(MyContext.getInstance().getDatabase().getOrCreateLearn(card.deck), card);
        learnCard.level = level;
        learnCard.lastUsed = new Date(when);
        learnCard.save();
    }

    private static <T extends Model> T row(Class<T> type, String where, Object arg) {
        return new Select().from(type).where(where, arg).executeSingle();
    }

    @Test
    public void twoInstallsOfOneAccountConverge() throws Exception {
        rule.install("A"); // this install
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        home.drawer.setSelection(R.string.navi_sync, true);
        // With no signed-in user, choosing sync only shows please_signin and opens no dialog.
        assertEquals(home.getString(R.string.please_signin), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        AccountTest.signUp("ann", "secret1", "secret1");

        Database database = MyContext.getInstance().getDatabase();
        database.createDirectory("Languages", null);
        database.createDirectory("Zoo", row(Directory.class, "name=?", "Languages"));
        Deck animals = database.createDeck("Animals", 0, "pl-PL", "en", "", false);
        animals.directory = row(Directory.class, "name=?", "Zoo");
        database.saveDeck(animals);
        // Only kot is studied, at level 3, so its LearnCard is the one whose level must travel.
        study(addCard(animals, "kot"), 3, 1754000000000L);
        addCard(animals, "pies");
        addCard(database.createDeck("Birds", 0, "de", "en", "", false), "Meise");
        AccountTest.logIn("ann", "secret1");
        // A full sync on A ends by starting MyDecksActivity again.
        Intent reopened = shadowOf(sync(1, "full synchronization completed")).getNextStartedActivity();
        assertEquals(MyDecksActivity.class.getName(), reopened.getComponent().getClassName());

        rule.install("B"); // a second install of the same account
        AccountTest.logIn("ann", "secret1");
        sync(1, "full synchronization completed");
        Deck animalsB = row(Deck.class, "title=?", "Animals");
        // B receives the nested directories Languages and Zoo, both decks with their cards, and
        // kot's level 3.
        assertEquals("Zoo", animalsB.directory.name);
        assertEquals("Languages", animalsB.directory.parent.name);
        assertEquals(2, animalsB.getCardCount());
        assertEquals(1, row(Deck.class, "title=?", "Birds").getCardCount());
        Card kot = row(Card.class, "front=?", "kot");
        assertEquals(3, row(LearnCard.class, "card=?", kot.getId()).level);
        // Fetched again because the earlier reference was taken before switching to install B.
        database = MyContext.getInstance().getDatabase();
        database.deleteDeck(row(Deck.class, "title=?", "Birds"));
        database.renameDirectory(row(Directory.class, "name=?", "Zoo"), "Farm");
        database.deleteCard(row(Card.class, "front=?", "pies"));
        addCard(animalsB, "krowa");
        // B's changes are: Birds deleted, Zoo renamed Farm, pies deleted, krowa added, and kot
        // studied at level 1 with a later timestamp than A's level 3.
        study(kot, 1, 1754100000000L);
        sync(1, "full synchronization completed");

        rule.install("A");
        Deck animalsA = row(Deck.class, "title=?", "Animals");
        animalsA.description = "pets";
        MyContext.getInstance().getDatabase().saveDeck(animalsA);
        // A plain sync on A brings the deletions, the rename and the new card with its back. kot's
        // level is checked only after the full sync that follows.
        sync(0, "synchronization completed");
        assertNull(row(Deck.class, "title=?", "Birds"));
        assertEquals("Farm", row(Deck.class, "title=?", "Animals").directory.name);
        assertNull(row(Card.class, "front=?", "pies"));
        assertEquals("krowa!", row(Card.class, "front=?", "krowa").back);
        sync(1, "full synchronization completed");
        kot = row(Card.class, "front=?", "kot");
        assertEquals(1, row(LearnCard.class, "card=?", kot.getId()).level);

        rule.install("B");
        sync(0, "synchronization completed");
        // A's description edit, sent with its plain sync, reaches B through another plain sync.
        assertEquals("pets", row(Deck.class, "title=?", "Animals").description);
    }

    @Test
    public void refusedSyncShowsTheServersMessage() throws Exception {
        // The server knows ann with secret1, while the local User holds the hash of a different
        // password, so the server refuses.
        rule.account("ann", "secret1");
        User stale = new User();
        stale.login = "ann";
        stale.password = Md5Generator.md5("changed");
        stale.save();
        MyContext.getInstance().getDatabase().createDeck("Animals", 0, "pl-PL", "en", "", false);
        // The plain sync's toast puts "synchronization failed:" before the server's message; the
        // full sync's toast shows the message alone.
        sync(0, "synchronization failed: Wrong name or password");
        sync(1, "Wrong name or password");
        assertNull(new Select().from(Sync.class).executeSingle());
        // After both refusals there is no Sync row, and the deck's syncId is still 0.
        assertEquals(0, row(Deck.class, "title=?", "Animals").syncId);
    }
}
