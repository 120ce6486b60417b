/*
 * Tests the home screen that lists folders, then decks, and lets the user browse, create, rename,
 * move and delete them. Helpers build Directory and Deck rows with learning data, start the screen
 * through the launcher intent, and poll until the background load makes the list visible. Rows,
 * popup menus and dialogs are driven through Robolectric shadows. Row counts across six tables
 * show what a delete removes and what it keeps.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.CacheLearn;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDecksActivityTest {

    public static Directory folder(String name, Directory parent) {
        MyContext.getInstance().getDatabase().createDirectory(name, parent);
        // The folder is read back by name, so folder names must be unique within a test.
        return new Select().from(Directory.class).where("name=?", name).executeSingle();
    }

    /** A deck of `cards` cards; the first `learning` are being learnt and due today, the next `mastered` mastered. */
    static Deck deck(String title, Directory directory, int cards, int learning, int mastered) {
        Database database = MyContext.getInstance().getDatabase();
        // Type 0 with languages "en" and "pl", which the list shows as "English - Polish".
        Deck deck = database.createDeck(title, 0, "en", "pl", "", false);
        deck.directory = directory;
        database.saveDeck(deck);
        Learn learn = database.getOrCreateLearn(deck);
        for (int i = 0; i < cards; i++) {
            Card card = new Card();
            card.deck = deck;
            // Fronts are built from the title, so they stay distinct across decks with distinct
            // titles.
            card.front = title + i;
            card.back = "back" + i;
            database.saveCard(card);
            // Cards past learning + mastered get no LearnCard and count as new: deck("Birds",
            // null, 4, 1, 2) gives card 0 at level 1, cards 1 and 2 at level 3, and card 3 new.
            if (i < learning + mastered) {
                LearnCard learnCard = new LearnCard(learn, card);
                learnCard.level = i < learning ? 1 : 3;
                // Every LearnCard, mastered ones included, is dated now, so it is due today.
                learnCard.nextRepetition = DateTime.now().toDate();
                learnCard.save();
            }
        }
        return deck;
    }

    /** Starts the screen the way the launcher does and waits for its list. */
    static MyDecksActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to this activity, proving it is the launcher entry.
        assertEquals(MyDecksActivity.class.getName(), launch.getComponent().getClassName());
        return loaded(Robolectric.buildActivity(MyDecksActivity.class, launch).setup().get());
    }

    /** Waits until the background load has filled the list. */
    static MyDecksActivity loaded(MyDecksActivity activity) {
        ShadowLooper.idleMainLooper();
        // Up to 250 waits of 20 ms, about five seconds; the list turning visible marks the end of
        // the load, and the assertion below fails on timeout.
        for (int i = 0; i < 250 && activity.listView.getVisibility() != View.VISIBLE; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown as an assertion error because the helper declares no
                // checked exceptions.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        return activity;
    }

    /** The row on screen, so popups have an attached anchor. */
    static View row(MyDecksActivity activity, int position) {
        // Idling lets the list lay out its children; getChildAt counts visible children, which
        // equals the adapter position for these short lists.
        ShadowLooper.idleMainLooper();
        return activity.listView.getChildAt(position);
    }

    static ListView findList(View view) {
        // Depth-first search that returns the first ListView in the tree, or null when there is
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The item ids of the popup menu on screen. */
    static List<Integer> popupIds() {
        // The popup window's content holds a ListView whose adapter items are the menu's
        // MenuItems.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) list.getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    /** Taps the item of the popup menu on screen. */
    static void popupClick(int itemId) {
        // Fails when the item is absent from the menu shown.
        int position = popupIds().indexOf(itemId);
        assertTrue(position >= 0);
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, position, 0);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        // Idling runs whatever the button's handler posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static void nameDialog(MyDecksActivity activity, String name) {
        ((EditText) dialog().findViewById(R.id.folder_name)).setText(name);
        answer(DialogInterface.BUTTON_POSITIVE);
        loaded(activity);
    }

    private static void folderMenu(MyDecksActivity activity, int position, int itemId) {
        row(activity, position).findViewById(R.id.folder_menu).performClick();
        popupClick(itemId);
    }

    static void deckMenu(MyDecksActivity activity, int position, int itemId) {
        row(activity, position).findViewById(R.id.action_menu).performClick();
        popupClick(itemId);
    }

    /** Row counts of Directory, Deck, Card, Learn, LearnCard and CacheLearn. */
    public static String rows() {
        StringBuilder sb = new StringBuilder();
        for (Class<?> type : new Class<?>[]{Directory.class, Deck.class, Card.class, Learn.class, LearnCard.class, CacheLearn.class}) {
            // One count per table in the fixed order above, joined by spaces, for example "2 3 6 3
            // 5 1".
            sb.append(new Select().from(type.asSubclass(Model.class)).count()).append(' ');
        }
        return sb.toString().trim();
    }

    /** The row as stored now. */
    @SuppressWarnings("unchecked")
    static <T extends Model> T fresh(T model) {
        return (T) Model.load(model.getClass(), model.getId());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void tap(MyDecksActivity activity, int position) {
        ListView list = activity.listView;
        // Passes the row view, its position and the adapter's item id like a real tap, then waits
        // for the reload a folder tap triggers.
        list.performItemClick(row(activity, position), position, list.getAdapter().getItemId(position));
        loaded(activity);
    }

    private static String crumbs(MyDecksActivity activity) {
        StringBuilder sb = new StringBuilder();
        ViewGroup bar = activity.tabsContainer;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Breadcrumb button texts joined by spaces; the first is "/" for the root.
            sb.append(((Button) bar.getChildAt(i)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void listsFoldersThenDecksAndBrowsesFolders() {
        Directory c = folder("C", null);
        Directory a = folder("A", null);
        folder("B", a);
        Directory x = folder("X", null);
        x.parent = folder("Y", x); // a loop, detached to the root on start
        x.save();
        c.parent = x; // a chain into that loop, kept in X
        c.save();
        deck("Birds", null, 4, 1, 2);
        deck("Fish", a, 1, 0, 0);

        MyDecksActivity activity = launch();
        ListView list = activity.listView;
        // The root shows A and X (C now sits inside X) and then Birds: folders before decks,
        // folders in name order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("A", text(row(activity, 0), R.id.folder_name));
        assertEquals("X", text(row(activity, 1), R.id.folder_name));
        View deckRow = row(activity, 2);
        assertEquals("Birds", text(deckRow, R.id.text1));
        assertEquals("English - Polish (4 cards)", text(deckRow, R.id.text2));
        // text3 shows 1 because only the level-1 card counts, even though the mastered cards are
        // also dated today.
        assertEquals("1", text(deckRow, R.id.text3));
        // Each pair is a progress bar id and its expected progress out of a max of 4, taken from
        // the Birds layout above.
        for (int[] bar : new int[][]{{R.id.new_deck, 1}, {R.id.during, 1}, {R.id.mastered, 2}}) {
            ProgressBar view = (ProgressBar) deckRow.findViewById(bar[0]);
            assertEquals(bar[1] + "/4", view.getProgress() + "/" + view.getMax());
        }
        // The breadcrumb bar is hidden at the root.
        assertEquals(View.GONE, activity.tabs.getVisibility());

        tap(activity, 0);
        assertEquals("B", text(row(activity, 0), R.id.folder_name));
        assertEquals("Fish", text(row(activity, 1), R.id.text1));
        assertEquals("/ A", crumbs(activity));
        tap(activity, 0);
        assertEquals("/ A B", crumbs(activity));
        // B is empty, so the list has no rows.
        assertEquals(0, list.getAdapter().getCount());

        activity.onBackPressed();
        loaded(activity);
        assertEquals("/ A", crumbs(activity));
        // The "/" crumb jumps straight back to the root.
        activity.tabsContainer.getChildAt(0).performClick();
        loaded(activity);
        assertEquals(View.GONE, activity.tabs.getVisibility());
        assertEquals("A", text(row(activity, 0), R.id.folder_name));
        activity.onBackPressed();
        // Back at the root leaves the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createsFolderInCurrentFolder() {
        MyDecksActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        nameDialog(activity, "");
        // An empty name creates no folder.
        assertEquals(0, new Select().from(Directory.class).count());

        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        nameDialog(activity, "Verbs");
        Directory verbs = new Select().from(Directory.class).where("name=?", "Verbs").executeSingle();
        assertNull(verbs.parent);
        assertEquals("Verbs", text(row(activity, 0), R.id.folder_name));

        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        nameDialog(activity, "Irregular");
        Directory irregular = new Select().from(Directory.class).where("name=?", "Irregular").executeSingle();
        // A new folder goes into the folder being browsed, here Verbs.
        assertEquals(verbs.getId(), irregular.parent.getId());
        assertEquals("Irregular", text(row(activity, 0), R.id.folder_name));
    }

    @Test
    public void renamesFolder() {
        Directory a = folder("A", null);
        MyDecksActivity activity = launch();
        folderMenu(activity, 0, R.id.folder_rename);
        nameDialog(activity, "");
        // An empty name leaves the folder's name unchanged.
        assertEquals("A", fresh(a).name);

        folderMenu(activity, 0, R.id.folder_rename);
        nameDialog(activity, "Animals");
        assertEquals("Animals", fresh(a).name);
        assertEquals("Animals", text(row(activity, 0), R.id.folder_name));
    }

    @Test
    public void deletesFolderWithItsDecksAndSubfolders() {
        Directory a = folder("A", null);
        Directory b = folder("B", a);
        deck("Fish", a, 2, 1, 1);
        deck("Eel", b, 1, 1, 0);
        deck("Birds", null, 3, 1, 1);
        MyDecksActivity activity = launch();

        folderMenu(activity, 0, R.id.folder_delete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Cancel keeps everything: 2 folders, 3 decks, 2+1+3 cards, 3 learns, 2+1+2 learn cards
        // and 1 cached row.
        assertEquals("2 3 6 3 5 1", rows());

        folderMenu(activity, 0, R.id.folder_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        loaded(activity);
        // Deleting A also removes B, Fish and Eel with their 3 cards, 2 learns and 3 learn cards;
        // the CacheLearn row stays.
        assertEquals("0 1 3 1 2 1", rows());
        assertEquals(1, activity.listView.getAdapter().getCount());
        assertEquals("Birds", text(row(activity, 0), R.id.text1));
    }

    @Test
    public void movesDeckAndFolderButNotIntoItsOwnSubtree() {
        Directory a = folder("A", null);
        Directory b = folder("B", a);
        Directory c = folder("C", null);
        Deck birds = deck("Birds", null, 1, 0, 0);
        MyDecksActivity activity = launch();

        folderMenu(activity, 0, R.id.folder_move);
        AlertDialog tree = dialog();
        ListView list = findList(tree.getWindow().getDecorView());
        // The tree lists the root "/" and then folders with children under their parents: A, B, C.
        assertEquals(4, list.getAdapter().getCount()); // "/", A, B, C
        assertEquals(b, list.getAdapter().getItem(2));
        // Position 1 is A itself and position 2 its child B; both are refused, so the dialog stays
        // open and A keeps its parent.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        assertTrue(tree.isShowing());
        assertNull(fresh(a).parent);
        list.performItemClick(null, 3, 0);
        assertFalse(tree.isShowing());
        loaded(activity);
        assertEquals(c.getId(), fresh(a).parent.getId());
        // A now sits inside C, so the root shows C and then Birds.
        assertEquals("C", text(row(activity, 0), R.id.folder_name));

        deckMenu(activity, 1, R.id.move);
        list = findList(dialog().getWindow().getDecorView());
        // After the move the tree reads "/", C, A, B, so position 3 is B.
        list.performItemClick(null, 3, 0); // "/", C, A, B
        loaded(activity);
        assertEquals(b.getId(), fresh(birds).directory.getId());
        // Birds left the root, which now lists only C.
        assertEquals(1, activity.listView.getAdapter().getCount());
    }

    @Test
    public void deletesDeckWithItsCardsAndLearnData() {
        deck("Birds", null, 3, 1, 1);
        deck("Fish", null, 2, 1, 0);
        MyDecksActivity activity = launch();

        deckMenu(activity, 0, R.id.delete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Cancel keeps 2 decks, 3+2 cards, 2 learns, 2+1 learn cards and 2 cached rows.
        assertEquals("0 2 5 2 3 2", rows());

        deckMenu(activity, 0, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        loaded(activity);
        // Deleting Birds removes its 3 cards, its learn, its 2 learn cards and one CacheLearn row.
        assertEquals("0 1 2 1 1 1", rows());
        assertEquals("Fish", text(row(activity, 0), R.id.text1));
    }
}
