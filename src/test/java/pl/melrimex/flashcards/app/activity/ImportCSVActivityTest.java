/*
 * Tests the CSV import screen end to end. Decks are created straight in the database, the screen
 * is opened from the home screen's drawer, and a deck is chosen in its spinner. Import then
 * launches a content picker, which is answered with a file Uri; the merge dialog is answered where
 * one is shown, and the helpers poll until the import's result dialog appears. The tests cover
 * skipping the header and rows already present, the deck fixed at the start of an import,
 * separator and charset detection, rejection of an overlong row, and import from a local web
 * server.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.CardBuilder;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportCSVActivityTest {

    /**
     * frontBack holds pairs of front and back; each may contain several lines separated by '|',
     * each added as its own text line, so "dom|house" gives a front of two lines. An odd count
     * throws at frontBack[i + 1].
     */
    static Deck deck(int type, String title, String... frontBack) {
        Deck deck = MyContext.getInstance().getDatabase().createDeck(title, type, "pl", "en", "", false);
        for (int i = 0; i < frontBack.length; i += 2) {
            CardBuilder builder = new CardBuilder(deck);
            // split takes a regular expression, so the pipe must be escaped; a bare "|" would
            // match the empty string and split between every character.
            for (String line : frontBack[i].split("\\|")) builder.addFrontText(line);
            for (String line : frontBack[i + 1].split("\\|")) builder.addBackText(line);
            MyContext.getInstance().getDatabase().saveCard(builder.build());
        }
        return deck;
    }

    static List<String> cards(Deck deck) {
        List<String> list = new ArrayList<>();
        // Cards are rendered as front=back so a whole deck compares as one list string; the
        // expected values show multi-line texts read back joined by '|'.
        for (Card card : deck.getCards()) list.add(card.front + "=" + card.back);
        return list;
    }

    /** Opens the screen from the launcher's drawer and selects the deck in the spinner. */
    static ImportCSVActivity open(String deckTitle) {
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        // The drawer item starts the import screen, and that started intent is then used to build
        // the activity.
        home.handleDrawerItem(R.string.navi_import_csv);
        ImportCSVActivity activity = Robolectric.buildActivity(ImportCSVActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Spinner decks = (Spinner) activity.findViewById(R.id.decks);
        // setSelection runs for every match, so the last deck with that title wins; a title
        // matching no item leaves the spinner's default selection.
        for (int i = 0; i < decks.getCount(); i++)
            if (((Deck) decks.getItemAtPosition(i)).title.equals(deckTitle)) decks.setSelection(i);
        // Idling lets the spinner's selection callback run before the caller clicks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks import and answers the document picker with the file. */
    static void pick(Activity activity, File file) {
        activity.findViewById(R.id.import_button).performClick();
        // The next activity started for a result must be a GET_CONTENT picker; receiveResult
        // delivers RESULT_OK with the file's Uri as if the picker had returned it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static File file(String text, String charset) throws Exception {
        // createTempFile gives each call a new name in the app's cache directory, so one test can
        // create several files.
        File file = File.createTempFile("deck", ".csv", RuntimeEnvironment.getApplication().getCacheDir());
        // The text is encoded in the given charset, which lets a test feed UTF-16 bytes with a
        // byte order mark.
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return file;
    }

    /** Waits for the dialog shown after the given one and returns its message. */
    static String nextMessage(Dialog before) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about ten seconds), idling the main looper so the
        // background import's posts are handled; it stops as soon as a different dialog is the
        // latest.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the wait ran out without a new dialog or the new dialog is not showing.
        assertTrue(dialog != before && dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void answerMerge(int option) {
        AlertDialog merge = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the option in the merge dialog's list and confirms; with option 1, as in the
        // first test, rows already in the deck are skipped.
        merge.getListView().performItemClick(null, option, option);
        merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void importsOnlyNewRowsAfterHeaderIntoChosenDeck() throws Exception {
        Deck deck = deck(1, "Animals", "pies", "dog");
        ImportCSVActivity activity = open("Animals");
        // The header row is skipped, pies;dog is already in the deck, and the three-column row
        // becomes front "dom|house" with back "home", so 2 cards are added.
        File file = file("front;back\npies;dog\nkot;cat\ndom;house;home\n", "UTF-8");
        pick(activity, file);
        Dialog merge = ShadowDialog.getLatestDialog();
        answerMerge(1);
        assertEquals("2 cards imported into \"Animals\".", nextMessage(merge));
        assertEquals("[pies=dog, kot=cat, dom|house=home]", cards(deck).toString());
        // the same file again: every row is in the deck now
        pick(activity, file);
        merge = ShadowDialog.getLatestDialog();
        answerMerge(1);
        assertEquals("0 cards imported into \"Animals\".", nextMessage(merge));
        assertEquals(3, cards(deck).size());
    }

    @Test
    public void anotherDeckChosenWhileImportingLeavesTheImportInItsDeck() throws Exception {
        Deck animals = deck(1, "Animals");
        Deck other = deck(1, "Other");
        ImportCSVActivity activity = open("Animals");
        File pipe = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slow.csv");
        // mkfifo makes a named pipe, so reading it blocks until data is written and the import
        // stays running while the spinner changes; exit code 0 means the pipe exists.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // The deck is empty and no merge choice is made here, so the first dialog after this one
        // must be the import result.
        Dialog before = ShadowDialog.getLatestDialog();
        pick(activity, pipe); // the import waits for the file's data
        Spinner decks = (Spinner) activity.findViewById(R.id.decks);
        // Switches the spinner away from Animals while the import waits on the pipe.
        decks.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Writing to the pipe releases the blocked read; the result must still name Animals, the
        // deck chosen when the import began.
        Files.write(pipe.toPath(), "front;back\nkot;cat\n".getBytes("UTF-8"));
        assertEquals("1 card imported into \"Animals\".", nextMessage(before));
        assertEquals("[kot=cat]", cards(animals).toString());
        assertEquals(0, cards(other).size());
    }

    @Test
    public void unicodeTextFileIsReadWithTabSeparatorAndDetectedCharset() throws Exception {
        Deck deck = deck(1, "Polish");
        ImportCSVActivity activity = open("Polish");
        Dialog before = ShadowDialog.getLatestDialog();
        // the text holds a ';', yet the tabs outnumber the semicolons
        pick(activity, file("\uFEFFprzód\ttył\nżółw; żółwik\tturtle\nłódź\tboat\n", "UTF-16LE"));
        assertEquals("2 cards imported into \"Polish\".", nextMessage(before));
        assertEquals("[żółw; żółwik=turtle, łódź=boat]", cards(deck).toString());
    }

    @Test
    public void noDeckChosenOrOverlongRowImportsNothing() throws Exception {
        Deck deck = deck(1, "Animals", "pies", "dog");
        ImportCSVActivity activity = open("");
        activity.findViewById(R.id.import_button).performClick();
        // With no deck selected, import shows this message and starts no picker.
        assertEquals("Select a deck first", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity = open("Animals");
        // One 13-column row rejects the whole file: even the valid kot;cat row is not saved, and
        // the deck keeps only pies=dog.
        pick(activity, file("front;back\nkot;cat\n1;2;3;4;5;6;7;8;9;10;11;12;13\n", "UTF-8"));
        Dialog merge = ShadowDialog.getLatestDialog();
        answerMerge(0);
        assertEquals("Wrong number of columns: 1;2;3;4;5;6;7;8;9;10;11;12;13", nextMessage(merge));
        assertEquals("[pies=dog]", cards(deck).toString());
    }

    @Test
    public void importsFileFromCsvHost() throws Exception {
        // The server serves the stubs/server directory; it is stopped in finally so it shuts down
        // even when an assertion fails.
        ReplacementServer server = new ReplacementServer(0, new File("stubs/server"));
        server.applySettings();
        try {
            Deck deck = deck(1, "Animals");
            ImportCSVActivity activity = open("Animals");
            activity.findViewById(R.id.import_web_button).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.uri)).setText("animals.csv");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // No merge dialog is answered on this path; the result dialog follows the URL dialog
            // directly.
            assertEquals("3 cards imported into \"Animals\".", nextMessage(ask));
            assertEquals("[pies=dog, kot=cat, dom|house=home]", cards(deck).toString());
        } finally {
            server.stop();
        }
    }
}
