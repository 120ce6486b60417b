/*
 * Checks the shared-decks browser against the server that ServerRule runs for each test. Decks are
 * first uploaded through share, then the screen opened from the drawer lists, sorts, filters by
 * language pair, searches and downloads them into the local database. Loading happens in the
 * background, so each step waits with waitFor on activity fields such as listShown before it
 * asserts. The second test stops the server to reach the error view, then starts a new server on
 * the same port and reloads through Try again.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.ServerRule;
import pl.melrimex.flashcards.app.client.JsonDeck;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import server.ReplacementServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.ServerRule.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedDeckActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Shares a deck as another device would. */
    private void share(String uid, String title, String author, String front, String back, long date, int cards, String image)
            throws Exception {
        // Builds the upload JSON by hand. Card i gets syncId i + 1, front title + i and back "b" +
        // i; only the first card carries bitmapFront, and only when an image is given. The server
        // must answer exactly "OK".
        StringBuilder json = new StringBuilder("{\"uid\":\"" + uid + "\",\"title\":\"" + title + "\",\"author\":\"" + author
                + "\",\"languageFront\":\"" + front + "\",\"languageBack\":\"" + back + "\",\"created\":" + date
                + ",\"publicationDate\":" + date + ",\"version\":1,\"type\":0,\"cards\":[");
        for (int i = 0; i < cards; i++)
            json.append(i == 0 ? "" : ",").append("{\"syncId\":").append(i + 1).append(",\"front\":\"").append(title)
                    .append(i).append("\",\"back\":\"b").append(i).append('"')
                    .append(i == 0 && image != null ? ",\"bitmapFront\":\"" + image + "\"" : "").append('}');
        assertEquals("OK", rule.request("/3/upload.php", json.append("]}").toString()));
    }

    static SharedDeckActivity openFromDrawer() {
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        home.drawer.setSelection(R.string.navi_get_shared_decks, true);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SharedDeckActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SharedDeckActivity.class, intent).setup().get();
    }

    /** Taps a language, then one of its pairs in the tree; returns the filtered list with its rows laid out. */
    static ListView showPair(SharedDeckActivity activity, String language, String pair, int count) throws Exception {
        // The language tree is the first child of progressContainer. A pair's row is labelled
        // "<pair> - <language>".
        View tree = activity.progressContainer.getChildAt(0);
        clickText(tree, language);
        clickText(tree, pair + " - " + language);
        // Waits until the filtered count matches and listShown is false. populateItems then lays
        // out the rows so callers can read them with getChildAt.
        waitFor(() -> !activity.listShown && activity.listView.getAdapter().getCount() == count);
        shadowOf(activity.listView).populateItems();
        return activity.listView;
    }

    private static String titles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(((JsonDeck) list.getAdapter().getItem(i)).title).append(' ');
        return s.toString().trim();
    }

    @Test
    public void listsSortsFiltersAndDownloads() throws Exception {
        // A 40 by 30 picture becomes a JPEG, Base64-encoded without line breaks, for the first
        // card's front; its width is checked after the download.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        String image = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        share("dev1;1;Animals", "Animals", "ann", "pl-PL", "en", 1754000000000L, 2, null);
        // This reuses the first upload's uid, so the list holds one Animals deck. It is the later
        // one: by ann>bob, with three cards and the image, shown as version 2.
        share("dev1;1;Animals", "Animals", "ann>bob", "pl-PL", "en", 1754100000000L, 3, image);
        share("dev2;1;Birds", "Birds", "cid", "de", "en", 1753000000000L, 1, null);
        share("dev3;1;Cars", "Cars", "dan", "pl-PL", "de", 1754200000000L, 4, null);

        SharedDeckActivity activity = openFromDrawer();
        ListView list = activity.listView;
        waitFor(() -> activity.listShown);
        // The first order follows the publication timestamps, earliest first.
        assertEquals("Birds Animals Cars", titles(list));
        // sort_cards_up orders by card count, most first (Cars 4, Animals 3, Birds 1), and stores
        // sorting mode 2.
        shadowOf(activity).clickMenuItem(R.id.sort_cards_up);
        waitFor(() -> "Cars Animals Birds".equals(titles(list)) && activity.listShown);
        assertEquals(2, MyContext.getInstance().getConfiguration().getShareDeckSorting());

        // Of the pl-PL decks, only Animals has English on the other side; Cars pairs it with
        // German.
        showPair(activity, "Polish (Poland)", "English", 1);
        assertEquals("Animals", titles(list));
        View row = list.getChildAt(0);
        assertEquals("ann>bob " + activity.getString(R.string.version) + ": 2", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        assertNotNull(((TextView) row.findViewById(R.id.text1)).getCompoundDrawables()[0]);
        row.findViewById(R.id.download).performClick();
        list.performItemClick(row, 0, 0); // a tap while it downloads: not fetched twice
        // The download has finished once the row's button shows doneIcon. The stored deck then has
        // three cards, the sharer's author and version 2, and is neither modified nor own.
        waitFor(() -> shadowOf(((ImageView) row.findViewById(R.id.download)).getDrawable()).getCreatedFromResId() == activity.doneIcon);
        Deck deck = new Select().from(Deck.class).where("uid=?", "dev1;1;Animals").executeSingle();
        assertEquals("3 ann>bob 2 false false", deck.getCardCount() + " " + deck.author + " " + deck.version + " " + deck.modified + " " + deck.own);
        Card first = new Select().from(Card.class).where("front=?", "Animals0").executeSingle();
        // The first card's front bitmap comes back 40 pixels wide, like the uploaded picture.
        assertEquals(40, first.bitmapFront.get().getWidth());

        list.performItemClick(row, 0, 0); // already held: not downloaded again
        settle();
        // One deck and three cards show that neither the tap during the download nor this one
        // stored a second copy.
        assertEquals(1, new Select().from(Deck.class).count());
        assertEquals(3, new Select().from(Card.class).count());
    }

    @Test
    public void unreachableServerShowsErrorAndTryAgainReloads() throws Exception {
        // The port is kept so the replacement server answers at the address the app already uses.
        int port = rule.server.getPort();
        rule.server.stop();
        SharedDeckActivity activity = openFromDrawer();
        String tryAgain = activity.getString(R.string.try_again);
        // Both the Try again text and the connection error must be visible, not merely present in
        // the tree.
        waitFor(() -> find(activity.progressActivity, TextView.class, tryAgain) != null
                && find(activity.progressActivity, TextView.class, tryAgain).isShown());
        assertTrue(find(activity.progressActivity, TextView.class, activity.getString(R.string.connection_error)).isShown());

        rule.server = new ReplacementServer(port, new File("stubs/server"));
        share("dev1;1;Animals", "Animals", "ann", "pl-PL", "en", 1754000000000L, 7, null);
        share("dev2;1;Birds", "Birds", "cid", "de", "en", 1753000000000L, 1, null);
        clickText(activity.progressActivity, tryAgain);
        waitFor(() -> activity.listShown);
        assertFalse(find(activity.progressActivity, TextView.class, tryAgain).isShown());
        // After Try again the list is shown, the button is hidden, and both new uploads are
        // listed, earliest first.
        assertEquals("Birds Animals", titles(activity.listView));

        SearchView search = (SearchView) MenuItemCompat.getActionView(activity.toolbar.getMenu().findItem(R.id.action_search));
        // The capitalised query "CID" still finds Birds through its author "cid", so matching
        // ignores case.
        search.setQuery("CID", true);
        waitFor(() -> "Birds".equals(titles(activity.listView)));
    }
}
