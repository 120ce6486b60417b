/*
 * Converts an older database file, flashcards.db3, into the ActiveAndroid tables. migrateIfNeeded
 * acts only when that file exists. startMigration shows a spinner that cannot be cancelled and
 * runs performMigration inside a Task, opening the deck list if it succeeds. performMigration
 * empties the four target tables and copies rows table by table, keeping the old Id values so that
 * deck, learn and card references stay valid. On success it renames the old file to backupV1.db3.
 * Each copy step reads all rows through a cursor and inserts them directly through ActiveAndroid's
 * SQLiteDatabase, bypassing the model classes.
 */
package pl.melrimex.flashcards.app.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import java.io.File;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.activity.MyDecksActivity;
import pl.melrimex.flashcards.app.core.CardBuilder;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.utils.task.Task;

public class DatabaseMigration
{
    /**
     * Name of the old database in the app's database folder; whether this file exists decides
     * whether a migration runs.
     */
    private final String databaseFileName = "flashcards.db3";

    /**
     * Old column names map to new ones: Autor becomes author and Language becomes languageBack,
     * while languageFront is always pl-PL.
     */
    private void migrateDecks(SQLiteDatabase sourceDatabase)
    {
        Cursor cursor = sourceDatabase.rawQuery("select * from Deck", new String[0]);
        if (cursor.moveToFirst())
        {
            do
            {
                long id = cursor.getLong(cursor.getColumnIndex("Id"));
                String title = cursor.getString(cursor.getColumnIndex("Title"));
                String author = cursor.getString(cursor.getColumnIndex("Autor"));
                String language = cursor.getString(cursor.getColumnIndex("Language"));
                int modified = cursor.getInt(cursor.getColumnIndex("Modified"));
                long created = cursor.getLong(cursor.getColumnIndex("Created"));
                long dateAdded = cursor.getLong(cursor.getColumnIndex("PublicationDate"));
                int version = cursor.getInt(cursor.getColumnIndex("Version"));

                ContentValues cv = new ContentValues();
                // Keeping the old Id lets migrated Card and Learn rows point at this deck without
                // any change.
                cv.put("Id", id);
                cv.put("title", title);
                cv.put("author", author);
                // Every migrated deck gets this same fixed password string.
                cv.put("password", "DECK_PASSWORD_PLACEHOLDER");
                cv.put("languageFront", "pl-PL");
                cv.put("languageBack", language);
                cv.put("type", 0);
                // Migrated decks start unmodified, unlike those from createDeck, and are marked
                // own.
                cv.put("modified", 0);
                cv.put("created", created);
                cv.put("publicationDate", dateAdded);
                cv.put("version", version);
                // The uid has createDeck's semicolon-separated shape, with a fixed prefix and the
                // creation time in the middle: created 1000 and title "Verbs" give
                // "111111;1000;Verbs".
                cv.put("uid", "111111;" + String.valueOf(created) + ";" + title);
                cv.put("own", 1);

                ActiveAndroid.getDatabase().insert("Deck", null, cv);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
    }

    private void startMigration(final Context context)
    {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.database_migration);
        dialog.show();

        Task<Void> task = new Task<>(new Task.Future<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // performMigration catches its own exceptions; the activity starts only after a
                // migration that succeeded.
                if (performMigration(context))
                {
                    Intent i = new Intent(context, MyDecksActivity.class);
                    context.startActivity(i);
                }

                return null;
            }

            // Either outcome dismisses the spinner; a false result from performMigration arrives
            // as success, with no activity started.
            @Override
            public void onError(Exception e)
            {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Void result)
            {
                dialog.dismiss();
            }
        });

        task.execute();
    }

    private void migrateCards(SQLiteDatabase sourceDatabase)
    {
        // Throwaway deck of type 0 that exists only so CardBuilder can format the text; it is
        // never saved, and the real deck id comes from the old Deck column.
        Deck defaultDeck = new Deck();
        defaultDeck.type = 0;

        Cursor cursor = sourceDatabase.rawQuery("select * from Card", new String[0]);
        if (cursor.moveToFirst())
        {
            do
            {
                Long id = cursor.getLong(cursor.getColumnIndex("Id"));
                Long deckId = cursor.getLong(cursor.getColumnIndex("Deck"));
                String front1 = cursor.getString(cursor.getColumnIndex("Front"));
                String front2 = cursor.getString(cursor.getColumnIndex("Front2"));
                String front3 = cursor.getString(cursor.getColumnIndex("Front3"));
                String back1 = cursor.getString(cursor.getColumnIndex("Back"));
                String back2 = cursor.getString(cursor.getColumnIndex("Back2"));
                String back3 = cursor.getString(cursor.getColumnIndex("Back3"));

                // Up to three front and three back text columns are merged into the single front
                // and back columns in the form CardBuilder produces.
                Card card = new CardBuilder(defaultDeck).addFrontText(front1).addFrontText(front2).addFrontText(front3).addBackText(back1).addBackText(back2).addBackText(back3).build();

                ContentValues cv = new ContentValues();
                cv.put("Id", id);
                cv.put("deck", deckId);
                cv.put("front", card.front);
                cv.put("back", card.back);

                ActiveAndroid.getDatabase().insert("Card", null, cv);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * All four tables are cleared and refilled in one transaction, in dependency order: decks,
     * cards, learns, learn cards. Returns whether the migration succeeded.
     */
    private boolean performMigration(Context context)
    {
        File databasePath = context.getDatabasePath(databaseFileName);

        // Opened read-only, so the old file is not changed before it is renamed.
        SQLiteDatabase sourceDatabase = SQLiteDatabase.openDatabase(databasePath.getPath(), null, SQLiteDatabase.OPEN_READONLY);

        try
        {
            // The deletes and inserts share one transaction: if any step throws, endTransaction in
            // finally runs without setTransactionSuccessful, everything rolls back and the earlier
            // contents remain.
            ActiveAndroid.beginTransaction();
            new Delete().from(Deck.class).execute();
            new Delete().from(Card.class).execute();
            new Delete().from(Learn.class).execute();
            new Delete().from(LearnCard.class).execute();

            migrateDecks(sourceDatabase);
            migrateCards(sourceDatabase);
            migrateLearns(sourceDatabase);
            migrateLearnCards(sourceDatabase);
            ActiveAndroid.setTransactionSuccessful();

            sourceDatabase.close();

            {
                // Renaming the source makes migrateIfNeeded return early on later calls, while the
                // old data stays on disk.
                File backupDatabaseV1 = new File(databasePath.getParent(), "backupV1.db3");
                databasePath.renameTo(backupDatabaseV1);
            }
            return true;
        }
        catch (Exception e)
        {
            // On failure the source keeps its old name, so the next call to migrateIfNeeded
            // attempts the migration again.
            sourceDatabase.close();
        }
        finally
        {
            ActiveAndroid.endTransaction();
        }
        return false;
    }

    private void migrateLearns(SQLiteDatabase sourceDatabase)
    {
        Cursor cursor = sourceDatabase.rawQuery("select * from Learn", new String[0]);
        if (cursor.moveToFirst())
        {
            do
            {
                long id = cursor.getLong(cursor.getColumnIndex("Id"));
                long deckId = cursor.getLong(cursor.getColumnIndex("Deck"));
                long start = cursor.getLong(cursor.getColumnIndex("Start"));

                ContentValues cv = new ContentValues();
                cv.put("Id", id);
                cv.put("deck", deckId);
                cv.put("start", start);
                // Migrated learns start with revers set to 0.
                cv.put("revers", 0);

                ActiveAndroid.getDatabase().insert("Learn", null, cv);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
    }

    private void migrateLearnCards(SQLiteDatabase sourceDatabase)
    {
        Cursor cursor = sourceDatabase.rawQuery("select * from LearnCard", new String[0]);
        if (cursor.moveToFirst())
        {
            do
            {
                long id = cursor.getLong(cursor.getColumnIndex("Id"));
                long learnId = cursor.getLong(cursor.getColumnIndex("Learn"));
                long cardId = cursor.getLong(cursor.getColumnIndex("Card"));
                int level = cursor.getInt(cursor.getColumnIndex("Level"));
                int rep = cursor.getInt(cursor.getColumnIndex("Repeat"));
                long lastUsed = cursor.getLong(cursor.getColumnIndex("LastUsed"));
                // The old NextRepe time goes into nextRepetition, the column that the due-count
                // queries filter on.
                long nextRepetition = cursor.getLong(cursor.getColumnIndex("NextRepe"));

                ContentValues cv = new ContentValues();
                cv.put("Id", id);
                cv.put("learn", learnId);
                cv.put("card", cardId);
                cv.put("level", level);
                // The old Repeat count becomes the wrong-answer count; the good and easy counts
                // are not written.
                cv.put("repetitionWrong", rep);
                cv.put("lastUsed", lastUsed);
                cv.put("nextRepetition", nextRepetition);

                ActiveAndroid.getDatabase().insert("LearnCard", null, cv);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Returns at once when no old file exists, so calling it when nothing needs migrating does
     * nothing.
     */
    public void migrateIfNeeded(Context context)
    {
        File databasePath = context.getDatabasePath(databaseFileName);
        if (databasePath.exists() == false)
        {
            return;
        }

        startMigration(context);
    }
}
