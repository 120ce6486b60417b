/*
 * Tests the one-time import of the legacy flashcards.db3. legacyDatabase writes a file with the
 * old schema and one sample deck. start() opens MyDecksActivity, which imports behind a progress
 * dialog, and returns the screen it started next. One test checks a successful import and the
 * renaming of the old file. The other leaves out the LearnCard table and checks that the import is
 * rolled back.
 */
package pl.melrimex.flashcards.app.database;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.activity.ExportDeckTest;
import pl.melrimex.flashcards.app.activity.MyDecksActivity;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    /** The legacy flashcards.db3 with the tables and columns the migration reads. */
    static File legacyDatabase(boolean withLearnCards) {
        Context context = RuntimeEnvironment.getApplication();
        // The file is put at the app's own database path, where the launcher looks for it; the
        // directory may not exist yet in a fresh test.
        File file = context.getDatabasePath("flashcards.db3");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Deck (Id INTEGER PRIMARY KEY, Title TEXT, Autor TEXT, Language TEXT, Modified INTEGER, Created INTEGER, PublicationDate INTEGER, Version INTEGER)");
        db.execSQL("CREATE TABLE Card (Id INTEGER PRIMARY KEY, Deck INTEGER, Front TEXT, Front2 TEXT, Front3 TEXT, Back TEXT, Back2 TEXT, Back3 TEXT)");
        db.execSQL("CREATE TABLE Learn (Id INTEGER PRIMARY KEY, Deck INTEGER, Start INTEGER)");
        if (withLearnCards)
            db.execSQL("CREATE TABLE LearnCard (Id INTEGER PRIMARY KEY, Learn INTEGER, Card INTEGER, Level INTEGER, Repeat INTEGER, LastUsed INTEGER, NextRepe INTEGER)");
        db.execSQL("INSERT INTO Deck VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{7, "Zwierzęta", "Ala", "en-GB", 1, 1400000000000L, 1400000001000L, 3});
        // Card 11 has two front lines and one back line. Card 12 has one front line and backs
        // "cat", "kitty" and "", so null and empty columns can be checked to drop out.
        db.execSQL("INSERT INTO Card VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{11, 7, "pies", "psina", null, "dog", null, null});
        db.execSQL("INSERT INTO Card VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{12, 7, "kot", null, null, "cat", "kitty", ""});
        db.execSQL("INSERT INTO Learn VALUES (?, ?, ?)", new Object[]{5, 7, 1400000002000L});
        if (withLearnCards)
            db.execSQL("INSERT INTO LearnCard VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{21, 5, 12, 2, 4, 1400000003000L, 1400000004000L});
        db.close();
        return file;
    }

    /** Starts the launcher, waits until its migration dialog has closed and returns the screen it started, if any. */
    static Intent start() throws InterruptedException {
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        // The latest dialog after setup is taken to be the import's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Up to 500 rounds of 20 ms, about 10 s: sleeping gives the background import time, and
        // idling runs what it posts, including closing the dialog.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        // Null when the launcher started nothing, as in the failed import.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void legacyDatabaseIsCopiedAndRenamedOnFirstStart() throws Exception {
        File legacy = legacyDatabase(true);
        Intent next = start();
        // After a successful import the launcher starts itself again.
        assertEquals(MyDecksActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(legacy.exists());
        // The old file is kept as backupV1.db3 in the same directory.
        assertTrue(new File(legacy.getParent(), "backupV1.db3").exists());

        Deck deck = new Select().from(Deck.class).executeSingle();
        assertEquals(7L, (long) deck.getId());
        // Ids are kept, the front language becomes pl-PL, and the old Language goes to the back.
        // The uid joins a fixed prefix, the Created millis and the title with ";".
        assertEquals("Zwierzęta/pl-PL/en-GB/111111;1400000000000;Zwierzęta", deck.title + "/" + deck.languageFront + "/" + deck.languageBack + "/" + deck.uid);
        StringBuilder cards = new StringBuilder();
        for (Card card : deck.getCards()) cards.append(card.getId()).append(card.front).append('=').append(card.back).append(' ');
        // Each side's columns become "<sound/>" lines joined with "|", with null and empty columns
        // left out.
        assertEquals("11<sound/>pies|<sound/>psina=<sound/>dog 12<sound/>kot=<sound/>cat|<sound/>kitty ", cards.toString());
        LearnCard learnCard = new Select().from(LearnCard.class).executeSingle();
        assertEquals(12L, (long) learnCard.card.getId());
        assertEquals(deck.getId(), learnCard.learn.deck.getId());
        assertEquals(2, learnCard.level);
        // The old Level and Repeat columns become level and repetitionWrong.
        assertEquals(4, learnCard.repetitionWrong);

        // A second launcher is built from the restart intent, and its deck list shows the imported
        // deck with both cards.
        ListView decks = ExportDeckTest.decks(Robolectric.buildActivity(MyDecksActivity.class, next).setup().get());
        assertEquals("Zwierzęta", ((TextView) decks.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        assertTrue(((TextView) decks.getChildAt(0).findViewById(R.id.text2)).getText().toString().endsWith("(2 cards)"));
    }

    @Test
    public void brokenLegacyDatabaseIsRolledBackAndKept() throws Exception {
        // A deck made before the import must come through the rollback untouched.
        Deck own = MyContext.getInstance().getDatabase().createDeck("Own", 1, "pl", "en", "", false);
        File legacy = legacyDatabase(false);
        assertNull(start());
        assertTrue(legacy.exists());
        // After the rollback only the earlier deck exists and no card was imported, so the failed
        // import left nothing behind.
        assertEquals(1, new Select().from(Deck.class).count());
        assertEquals(own.getId(), new Select().from(Deck.class).executeSingle().getId());
        assertEquals(0, new Select().from(Card.class).count());
    }
}
