package pl.melrimex.flashcards.app.database;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.CacheLearn;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static pl.melrimex.flashcards.app.activity.MyDecksActivityTest.folder;
import static pl.melrimex.flashcards.app.activity.MyDecksActivityTest.rows;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Database database = MyContext.getInstance().getDatabase();

    /** A deck with one card, learnt once, and its cached counts. */
    private Deck deck(String title, Directory directory) {
        Deck deck = database.createDeck(title, 1, "en", "pl", "", false);
        deck.directory = directory;
        database.saveDeck(deck);
        Card card = new Card();
        card.deck = deck;
        card.front = title;
        card.back = title;
        database.saveCard(card);
        Learn learn = database.getOrCreateLearn(deck);
        new LearnCard(learn, card).save();
        MyContext.getInstance().getLearnAlgorithm().getDeckPresentation(learn, true);
        return deck;
    }

    @Test
    public void treeListsOneLevelAndDeleteTakesTheWholeSubtree() {
        Directory a = folder("A", null);
        Directory b = folder("B", a);
        Directory c = folder("C", b);
        folder("D", a);
        deck("InA", a);
        deck("InB", b);
        deck("InC", c);
        deck("Root", null);
        assertEquals(1, database.getSubdirectories(null).size());
        assertEquals(2, database.getSubdirectories(a).size());
        assertEquals("InB", database.getDecksInDirectory(b).get(0).title);
        assertEquals("Root", database.getDecksInDirectory(null).get(0).title);

        database.deleteDirectory(b);
        assertEquals("D", database.getSubdirectories(a).get(0).name);
        assertEquals("2 2 2 2 2 2", rows());
    }

    @Test
    public void oneLearnPerDeck() {
        Deck birds = database.createDeck("Birds", 1, "en", "pl", "", false);
        Deck fish = database.createDeck("Fish", 1, "en", "pl", "", false);
        Learn learn = database.getOrCreateLearn(birds);
        assertEquals(learn.getId(), database.getOrCreateLearn(birds).getId());
        assertNotEquals(learn.getId(), database.getOrCreateLearn(fish).getId());
        database.deleteDeck(birds);
        assertEquals(1, new Select().from(Learn.class).count());
    }

    @Test
    public void resetLearnClearsOnlyThatLearn() {
        Learn birds = database.getOrCreateLearn(deck("Birds", null));
        Learn fish = database.getOrCreateLearn(deck("Fish", null));
        database.resetLearn(birds);
        assertEquals(0, new Select().from(LearnCard.class).where("learn=?", birds.getId()).count());
        assertEquals(1, new Select().from(LearnCard.class).where("learn=?", fish.getId()).count());
        assertFalse(new Select().from(CacheLearn.class).where("learn=?", birds.getId()).<CacheLearn>executeSingle().actual);
        assertTrue(new Select().from(CacheLearn.class).where("learn=?", fish.getId()).<CacheLearn>executeSingle().actual);
    }
}
