/*
 * Exercises the settings screen's Export and Import preferences end to end: a deck is seeded, a
 * backup is exported to external storage, the database is changed, and the backup is then
 * imported. The test then checks that the database and a new decks screen match the exported
 * state. The helpers find settings rows by key and dialog views by text, and decks() flattens the
 * database into one string so each state compares in a single assertion. Export must run first,
 * because the import chooser is expected to offer exactly the file the export toast named.
 */
package pl.melrimex.flashcards.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /** Clicks the preference's row in the settings list. */
    static void clickPreference(SettingsActivity settings, String key) {
        // Every row is cast to Preference and every row whose key matches is clicked; a key with
        // no row clicks nothing, so the caller's next step fails instead.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) list.performItemClick(null, i, i);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text, returning
     * null when none matches, so a missing label shows up as a NullPointerException at the
     * caller's performClick.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static String decks() {
        StringBuilder titles = new StringBuilder();
        // Title and card count are appended with no separator in the database's deck order, so
        // Animals with two cards then Later with one gives "Animals2Later1".
        for (Deck deck : MyContext.getInstance().getDatabase().getDecks()) titles.append(deck.title).append(deck.getCards().size());
        return titles.toString();
    }

    @Test
    public void backupFileRestoresWholeDatabaseAfterConfirmation() throws Exception {
        ImportCSVActivityTest.deck(1, "Animals", "pies", "dog", "kot", "cat");
        // Both storage permissions are granted because the backup is written to and read back from
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        home.handleDrawerItem(R.string.navi_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        clickPreference(settings, "Export");
        Dialog chooser = ShadowDialog.getLatestDialog();
        findText(chooser.getWindow().getDecorView(), "Select").performClick();
        // The toast reads "Exported to: " followed by the path, so cutting that prefix leaves the
        // backup file's path.
        File backup = new File(ShadowToast.getTextOfLatestToast().substring("Exported to: ".length()));
        assertEquals(Environment.getExternalStorageDirectory(), backup.getParentFile());
        assertTrue(backup.getName().endsWith(".flashcard"));

        // A deck added after the export must be gone once the backup is restored, and the stray
        // text file checks that the chooser offers nothing but backups besides folders.
        ImportCSVActivityTest.deck(1, "Later", "a", "b");
        new File(backup.getParentFile(), "notes.txt").createNewFile();
        clickPreference(settings, "Import");
        chooser = ShadowDialog.getLatestDialog();
        ListView files = ExportDeckTest.findList(chooser.getWindow().getDecorView());
        // only the backup is offered next to the folders
        for (int i = 0; i < files.getCount(); i++)
            if (!((File) files.getItemAtPosition(i)).isDirectory()) {
                assertEquals(backup, files.getItemAtPosition(i));
                files.performItemClick(null, i, i);
            }
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the confirmation is open both decks are still stored, so nothing is replaced until
        // the positive button is pressed.
        assertEquals("Animals2Later1", decks());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the import run to its "Import finished" toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Import finished", ShadowToast.getTextOfLatestToast());
        assertEquals("Animals2", decks());

        // the decks screen shows the restored data
        ListView decks = ExportDeckTest.decks(Robolectric.buildActivity(MyDecksActivity.class).setup().get());
        // A freshly built decks screen reads the restored database and lists a single row titled
        // Animals.
        assertEquals(1, decks.getCount());
        assertEquals("Animals", ((TextView) decks.getChildAt(0).findViewById(R.id.text1)).getText().toString());
    }
}
