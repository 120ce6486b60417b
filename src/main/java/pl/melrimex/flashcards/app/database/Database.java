/*
 * Central data access for the app, built on ActiveAndroid models and queries. It creates and saves
 * decks, directories and cards, and keeps a deck's sync id, modification time and modified flag
 * current when its content changes. It also answers the counting and lookup queries used for
 * learning. Learning state for a deck is one Learn row with many LearnCard rows, plus a CacheLearn
 * row whose actual flag is cleared when that state is reset. Changing a deck's widget setting
 * resets the widget and lock-screen queues. Backup and restore copy the raw database file under
 * the same lock as the review query.
 */
package pl.melrimex.flashcards.app.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.FileEx;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.Configuration;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.CacheLearn;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.flashcards.app.learning.SimpleMemoDatabase;
import pl.melrimex.flashcards.app.notification.LockScreenService;
import pl.melrimex.flashcards.app.widget.WidgetProvider;
import pl.melrimex.utils.UidGenerator;

public class Database
{
    /**
     * Algorithm name stamped on each Learn that getOrCreateLearn creates.
     */
    private final String algorithm = "simpleMemo";

    /**
     * Monitor shared by getCardsToReview, backupDatabase and restoreDatabase, so within one
     * instance a file copy never overlaps the review query.
     */
    private Object lock = new Object();

    private UidGenerator uidGenerator;


    public Database(Context context)
    {
        uidGenerator = new UidGenerator(context);
    }

    public Deck createDeck(String title, int type, String languageFront, String languageBack, String description, boolean reversible)
    {
        Configuration configuration = MyContext.getInstance().getConfiguration();

        Deck deck = new Deck();
        // The uid is the generated value, a semicolon, then the title, so a title of "Verbs" gives
        // the generated value followed by ";Verbs"; getDeckByUid looks decks up by this exact
        // string.
        deck.uid = uidGenerator.generate() + ";" + title;
        deck.title = title;
        deck.author = configuration.getLastUserName();
        deck.password = configuration.getPassword();
        deck.description = description;
        // New decks start flagged modified, at version 1 and marked own, with the user name and
        // password copied from the configuration.
        deck.modified = true;
        deck.languageBack = languageBack;
        deck.languageFront = languageFront;
        deck.type = type;
        deck.version = 1;
        deck.own = true;
        deck.created = DateTime.now().toDate();
        deck.autoRevers = reversible;
        deck.save();

        return deck;
    }

    public List<Directory> getDirectories()
    {
        return new Select().from(Directory.class).execute();
    }

    public List<Directory> getSubdirectories(Directory parent)
    {
        List<Directory> items;
        // A null parent selects top-level directories through "is NULL", because "parent=?" can
        // never match a NULL column in SQL.
        if (parent == null)
        {
            items = new Select().from(Directory.class).where("parent is NULL").execute();
        }
        else
        {
            items = new Select().from(Directory.class).where("parent=?", parent.getId()).execute();
        }

        return items;
    }

    public List<Deck> getDecksInDirectory(Directory directory)
    {
        List<Deck> decks;
        // Same null handling as getSubdirectories: null selects decks that sit in no directory.
        if (directory == null)
        {
            decks = new Select().from(Deck.class).where("directory is NULL").execute();
        }
        else
        {
            decks = new Select().from(Deck.class).where("directory=?", directory.getId()).execute();
        }

        return decks;
    }

    public void createDirectory(String name, Directory parent)
    {
        Directory item = new Directory();
        item.parent = parent;
        item.name = name;
        item.save();

        Application.getInstance().sendEvent("Folder","create", "");
    }

    public void saveCard(Card card)
    {
        // The deck is saved only when its flag flips, so saving many cards in a row stamps the
        // deck's sync id and lastMod once rather than once per card.
        if (card.deck.modified == false)
        {
            card.deck.modified = true;
            saveDeck(card.deck);
        }

        card.updateSyncId();
        card.save();
    }

    public void deleteCard(Card card)
    {
        card.delete();
    }

    public Learn getLearnForCard(Card card)
    {
        // Returns null when the deck has no Learn yet; getOrCreateLearn is the variant that
        // creates one.
        return new Select().from(Learn.class).where("deck=?", card.deck.getId()).executeSingle();
    }

    /**
     * Counts non-level-3 cards whose nextRepetition lies within the calendar day of date, from
     * 00:00:00.000 to 23:59:59.999 local time.
     */
    public int countDueOn(Date date)
    {
        // Both bounds use the default time zone and are compared as epoch milliseconds; for a date
        // at 14:30 the range still runs from that day's midnight to 23:59:59.999, so the time of
        // day passed in has no effect.
        Date endOfDay = new DateTime(date.getTime()).withTime(23, 59, 59, 999).toDate();
        Date startOfDay = new DateTime(date.getTime()).withTime(0, 0, 0, 0).toDate();

        return new Select().from(LearnCard.class).where("level != ? and nextRepetition >= ? and nextRepetition <= ?", 3, startOfDay.getTime(), endOfDay.getTime()).count();
    }

    /**
     * Finds an existing card whose front contains the new card's first front word, or whose back
     * contains its first back word, as a whole word ignoring case. LIKE with wildcards only
     * narrows the candidates, because it also matches substrings: for "cat" it returns both
     * "concatenate" and "Cat food", and only the second passes the word check. Returns the first
     * match, or null when both first words are empty, nothing matches or any exception occurs.
     */
    public Card findDuplicateCard(Card newCard)
    {
        Cursor c = null;
        try
        {
            String [] frontWords = LearnCardPresentationBuilder.splitPlainText(newCard.front);
            String [] backWords = LearnCardPresentationBuilder.splitPlainText(newCard.back);

            // Only the first word of each side takes part in the search.
            String firstWordFront = frontWords[0];
            String firstWordBack = backWords[0];

            // search words are passed as arguments, not built into the SQL text
            String sql;
            String [] args;
            if (TextUtils.isEmpty(firstWordFront) == false && TextUtils.isEmpty(firstWordBack) == false)
            {
                sql = "select front,back,Id from Card where front like ? or back like ?";
                args = new String[] { "%" + firstWordFront + "%", "%" + firstWordBack + "%" };
            }
            else if (TextUtils.isEmpty(firstWordFront) == false)
            {
                sql = "select front,back,Id from Card where front like ?";
                args = new String[] { "%" + firstWordFront + "%" };
            }
            else if (TextUtils.isEmpty(firstWordBack) == false)
            {
                sql = "select front,back,Id from Card where back like ?";
                args = new String[] { "%" + firstWordBack + "%" };
            }
            else
            {
                return null;
            }

            c = ActiveAndroid.getDatabase().rawQuery(sql, args);
            if (c.moveToFirst())
            {
                do
                {
                    String existCardFront = c.getString(0);
                    String existCardBack = c.getString(1);

                    String [] frontWordsFromExistCard = LearnCardPresentationBuilder.splitPlainText(existCardFront);
                    String [] backWordsFromExistCard = LearnCardPresentationBuilder.splitPlainText(existCardBack);

                    // Front words are checked only against the new front word, and back words only
                    // against the new back word.
                    for (String str : frontWordsFromExistCard)
                    {
                        if (firstWordFront.equalsIgnoreCase(str))
                        {
                            // The id is read before the cursor is closed, and the card is then
                            // loaded as a model by that id.
                            long cardId = c.getLong(2);

                            if (c.isClosed() == false)
                            {
                                c.close();
                            }

                            return Card.load(Card.class, cardId);
                        }
                    }

                    for (String str : backWordsFromExistCard)
                    {
                        if (firstWordBack.equalsIgnoreCase(str))
                        {
                            long cardId = c.getLong(2);

                            if (c.isClosed() == false)
                            {
                                c.close();
                            }

                            return Card.load(Card.class, cardId);
                        }
                    }
                }
                while (c.moveToNext());
            }

            if (c.isClosed() == false)
            {
                c.close();
            }

            return null;
        }
        catch (Exception e)
        {
            // Any exception is printed, the cursor is closed if it was opened, and the method
            // falls through to return null.
            e.printStackTrace();

            if (c != null)
            {
                if (c.isClosed() == false)
                {
                    c.close();
                }
            }
        }

        return null;
    }

    public void deleteDeck(Deck deck)
    {
        deck.delete();
    }

    public void setDeckWidget(Deck deck, Boolean show)
    {
        // The encoding is inverted: 0 means shown and 1 means hidden, which isWidgetEnabled and
        // the "widget is not 1" join in getCardsToReview both rely on.
        deck.widget = show ? 0 : 1;
        deck.save();

        // Both queues are cleared so they are rebuilt with the new visibility of this deck's
        // cards.
        WidgetProvider.resetCardQueue();
        LockScreenService.resetQueue();
    }

    public Boolean isWidgetEnabled(Deck deck)
    {
        return deck.widget == 0;
    }

    /**
     * Deletes depth-first: the directory's decks, then each subdirectory through recursion, then
     * the directory row itself. Passing null removes the top-level decks and recurses into every
     * top-level directory, which empties the whole tree without deleting any row for the root.
     */
    public void deleteDirectory(Directory directory)
    {
        if (directory == null)
        {
            new Delete().from(Deck.class).where("directory is null").execute();
        }
        else
        {
            new Delete().from(Deck.class).where("directory=?", directory.getId()).execute();
        }

        List<Directory> subfolders = getSubdirectories(directory);
        for (Directory folder : subfolders)
        {
            deleteDirectory(folder);
        }

        if (directory != null)
        {
            directory.delete();
        }
    }

    public void renameDirectory(Directory directory, String newName)
    {
        directory.name = newName;
        directory.updateSyncId();
        directory.save();
    }

    public List<Card> getAllCards()
    {
        // COLLATE NOCASE sorts by front text ignoring ASCII case, so "apple" comes before
        // "Banana".
        return new Select().from(Card.class).orderBy("front COLLATE NOCASE").execute();
    }

    public int countCardsDue()
    {
        // Counts cards that are past level 0, not at level 3, and due by the end of today, plus
        // every level 2 card whatever its date. A level 1 card due tomorrow is not counted, but a
        // level 2 card due next week is. The cutoff is formatted into the SQL text as a number
        // rather than bound as an argument.
        Date date = SimpleMemoDatabase.endOfToday();

        return new Select().from(LearnCard.class)
                .where("level != ?", 0)
                .and("level != ?", 3)
                .and(String.format("(nextRepetition <= %d OR level == %d)", date.getTime(), 2))
                .count();
    }

    public List<Card> getCardsToReview()
    {
        synchronized (lock)
        {
            // Takes up to 50 learn cards from decks that are not hidden, hardest first: most wrong
            // answers, then fewest good answers, then fewest easy answers.
            List<LearnCard> listLearnCards = new Select("lc.*").from(LearnCard.class).as("lc")
                    .join(Learn.class).as("l").on("lc.learn=l.id")
                    .join(Deck.class).as("d").on("l.deck=d.id and d.widget is not 1")
                    .orderBy("repetitionWrong DESC,repetitionGood,repetitionEasy")
                    .limit(50)
                    .execute();

            List<Card> listCards = new ArrayList<Card>();
            for (LearnCard lc : listLearnCards)
            {
                listCards.add(lc.card);
            }

            // With fewer than 20 learned cards, up to 50 rows from the whole Card table are
            // appended, from any deck and in no set order.
            if (listCards.size() < 20)
            {
                List<Card> moreCards = new Select().from(Card.class).limit(50).execute();
                listCards.addAll(moreCards);
            }

            // Shuffling hides the hardest-first order from the caller.
            Collections.shuffle(listCards);

            return listCards;
        }
    }

    public void resetLearn(Learn learn)
    {
        // Deleting every LearnCard of the learn restarts it, and the cache is then marked stale so
        // it is not used as current.
        new Delete().from(LearnCard.class).where("learn=?", learn.getId()).execute();

        invalidateLearnCache(learn);
    }

    /**
     * Does nothing when the learn has no cache row.
     */
    private void invalidateLearnCache(Learn learn)
    {
        CacheLearn cacheLearn = new Select().from(CacheLearn.class).where("learn=?", learn.getId()).executeSingle();
        if (cacheLearn != null)
        {
            cacheLearn.actual = false;
            cacheLearn.save();
        }
    }

    public void moveCard(Card card, Deck deckTo)
    {
        // The card is moved by saving a copy into the target deck and deleting the original. The
        // deck the copy still carries is saved first, so that deck's sync id and lastMod change;
        // saveCard then marks deckTo modified if needed.
        Card newCard = card.copy();
        saveDeck(newCard.deck);

        newCard.deck = deckTo;
        saveCard(newCard);

        card.delete();
    }

    public String backupDatabase(File path) throws IOException
    {
        synchronized (lock)
        {
            // The path is read before closing, and the connection is closed before the file is
            // copied.
            String databasePath = ActiveAndroid.getDatabase().getPath();

            ActiveAndroid.getDatabase().close();

            // The name is the local time to the minute in the form year_month_day_hour_minute, so
            // two backups in the same minute to the same folder get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
            String dest = path.getAbsolutePath() + "/" + sdf.format(new DateTime().toDate()) + ".flashcard";

            FileEx.copy(databasePath, dest);

            return dest;
        }
    }

    public void restoreDatabase(File backupDatabase) throws IOException
    {
        synchronized (lock)
        {
            // The live file is overwritten after its connection is closed; nothing in this method
            // reopens it.
            String dest = ActiveAndroid.getDatabase().getPath();
            ActiveAndroid.getDatabase().close();

            FileEx.copy(backupDatabase.getAbsolutePath(), dest);
        }
    }

    /**
     * Every deck change here ends in this method, which refreshes the sync id and lastMod before
     * saving.
     */
    public void saveDeck(Deck deck)
    {
        deck.updateSyncId();
        deck.lastMod = DateTime.now().toDate();
        deck.save();
    }

    public void saveDirectory(Directory directory)
    {
        directory.updateSyncId();
        directory.save();
    }

    public List<Deck> getDecks()
    {
        return new Select().from(Deck.class).execute();
    }

    public Card getCardAt(Deck deck, int position)
    {
        // No ordering is given, so position indexes rows in the database's default order; a
        // position past the end gives null.
        return new Select().from(Card.class).where("deck = ?", deck.getId()).offset(position).executeSingle();
    }

    /**
     * Returns the deck's Learn, creating and saving one with the simpleMemo algorithm on first
     * use.
     */
    public Learn getOrCreateLearn(Deck deck)
    {
        Learn learn = new Select().from(Learn.class).where("deck = ?", deck.getId()).executeSingle();
        if (learn == null)
        {
            learn = new Learn();
            learn.deck = deck;
            learn.algorithm = algorithm;
            learn.save();
        }

        return learn;
    }

    public void resetDeck(Deck deck)
    {
        // Finds the deck's cache through its Learn in one join. The learn cards themselves are
        // kept, and the deck is saved afterwards even when no cache row exists.
        CacheLearn cacheLearn = new Select().from(CacheLearn.class).as("c").join(Learn.class).as("l").on("c.learn=l.id").where("l.deck=?", deck.getId()).executeSingle();
        if (cacheLearn != null)
        {
            cacheLearn.actual = false;
            cacheLearn.save();
        }

        saveDeck(deck);
    }

    public Deck getDeckByUid(String deckId)
    {
        // Exact match on the uid built in createDeck; returns null when no deck has it.
        return new Select().from(Deck.class).where("uid = ?", deckId).executeSingle();
    }
}
