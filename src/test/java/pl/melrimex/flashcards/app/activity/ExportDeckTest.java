/*
 * A round-trip test of deck export: exporting a deck from the home screen's row popup must give a
 * CSV file that imports into another deck as the same cards. The helpers find the first ListView
 * in a view tree, poll until the home list has rows, and click a popup item by its menu id.
 * Creating decks, importing and comparing cards use the helpers from ImportCSVActivityTest.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportDeckTest {

    static ListView findList(View view) {
        // Depth-first search that returns the first ListView met, or null when the tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The launcher's list once its rows are loaded. */
    public static ListView decks(MyDecksActivity home) throws InterruptedException {
        ListView decks = (ListView) home.findViewById(R.id.listView);
        // Rows load asynchronously, so this polls up to 500 times at 20 ms each (about 10 s),
        // running the main looper each time. The list is returned even if it is still empty.
        for (int i = 0; i < 500 && decks.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return decks;
    }

    /** Opens the deck's popup menu on the launcher screen and clicks the item. */
    static MyDecksActivity clickDeckMenu(int itemId) throws InterruptedException {
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        // The popup is opened from the first row, so the deck to export must be the only one or
        // come first.
        decks(home).getChildAt(0).findViewById(R.id.action_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is the most recently added window, so its list is searched in the last view
        // that the window manager holds.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        ListView popup = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < popup.getAdapter().getCount(); i++)
            if (((MenuItemImpl) popup.getAdapter().getItem(i)).getItemId() == itemId)
                popup.performItemClick(null, i, i);
        return home;
    }

    @Test
    public void exportedFileImportsBackIntoEqualDeck() throws Exception {
        // The card texts include "|", quotes, a semicolon, a backslash and an empty back, so the
        // export and import must keep these characters intact.
        Deck deck = ImportCSVActivityTest.deck(0, "Animals", "pies|piesek", "dog", "kot", "cat|\"tom\"; kitty\\", "ryba", "");
        MyDecksActivity home = clickDeckMenu(R.id.export);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The exported file is the stream attached to the SEND intent inside the chooser.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // The target deck is created empty and with the same type, so any card found later must
        // have come from the import.
        Deck copy = ImportCSVActivityTest.deck(0, "Copy");
        ImportCSVActivity activity = ImportCSVActivityTest.open("Copy");
        Dialog before = ShadowDialog.getLatestDialog();
        ImportCSVActivityTest.pick(activity, file);
        // The six texts give three front/back pairs, hence "3 cards imported".
        assertEquals("3 cards imported into \"Copy\".", ImportCSVActivityTest.nextMessage(before));
        // The comparison covers every card's sides, so any change to the special characters in the
        // round trip fails here.
        assertEquals(ImportCSVActivityTest.cards(deck), ImportCSVActivityTest.cards(copy));
    }
}
