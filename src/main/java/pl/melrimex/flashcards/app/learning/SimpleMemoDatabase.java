/*
 * Stores and queries the learn cards of one Learn through ActiveAndroid. It builds them from the
 * deck on first use, keeps them in step with the deck afterwards, counts them by level and selects
 * the cards a session shows. The queries treat level 0 as new, 3 as mastered, 2 as due whatever
 * its date, and other levels as in progress. setLearn must come before the other instance methods,
 * since several of them read this.learn without checking it.
 */
package pl.melrimex.flashcards.app.learning;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;

import pl.melrimex.flashcards.app.core.Mode;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

public class SimpleMemoDatabase {
    private boolean fallbackUsed;
    private Date nextRepetitionDate;

    private Learn learn;

    /**
     * Gives the last millisecond of the local day, so cards scheduled up to it are due today.
     */
    public static Date endOfToday() {
        return DateTime.now().withTime(23, 59, 59, 999).toDate();
    }

    /**
     * Saves one forward learn card per deck card, in shuffled order, in one transaction. With
     * autoRevers on, after every six forward cards it saves reversed copies of those six, and it
     * copies the remainder at the end. For 14 cards the order is forward 1-6, reversed 1-6,
     * forward 7-12, reversed 7-12, forward 13-14, reversed 13-14.
     */
    private static void createLearnCards(Learn learn) {
        ActiveAndroid.beginTransaction();
        try {
            List<Card> list = learn.deck.getCards();
            Collections.shuffle(list, new Random(DateTime.now().toDate().getTime()));

            LearnCard c;
            int batchSize = 0;
            int i = 0;
            while (i < list.size()) {
                Card t = list.get(i);
                c = new LearnCard(learn, t);
                c.save();
                ++i;
                ++batchSize;
                // after every batch of more than five cards add their reversed copies
                if (batchSize > 5 && learn.deck.autoRevers) {
                    for (int x = 0; x < batchSize; x++) {
                        t = list.get(i - batchSize + x);
                        c = new LearnCard(learn, t);
                        c.revers = true;
                        c.save();
                    }
                    batchSize = 0;
                }
            }
            if (learn.deck.autoRevers) {
                for (int x = 0; x < batchSize; x++) {
                    Card t = list.get(i - batchSize + x);
                    c = new LearnCard(learn, t);
                    c.revers = true;
                    c.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Runs whether or not the loop finished; without setTransactionSuccessful the writes
            // are rolled back.
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Drops reversed cards when autoRevers is off, and creates them for the whole deck when it is
     * on and none exist. It then adds learn cards for deck cards with no learn card row, batching
     * reversed copies by six as createLearnCards does, but in query order with no shuffle.
     */
    private static void syncLearnCards(Learn learn) {
        ActiveAndroid.beginTransaction();
        if (!learn.deck.autoRevers) {
            new Delete().from(LearnCard.class).where("revers=1").and("learn=?", learn.getId()).execute();
        } else {
            boolean hasReversCards = new Select().from(LearnCard.class).where("revers=1").and("learn=?", learn.getId()).exists();
            if (!hasReversCards)
                createReversCards(learn);
        }
        try {
            // cards of the deck that have no learn card yet
            List<Card> list = new Select().from(Card.class).as("c").where("c.deck=?", learn.deck.getId()).and("lc.learn is null").leftJoin(LearnCard.class).as("lc").on("lc.card=c.Id").execute();

            LearnCard c;
            int batchSize = 0;
            int i = 0;
            while (i < list.size()) {
                Card t = list.get(i);
                c = new LearnCard(learn, t);
                c.save();
                ++i;
                ++batchSize;
                if (batchSize > 5 && learn.deck.autoRevers) {
                    for (int x = 0; x < batchSize; x++) {
                        t = list.get(i - batchSize + x);
                        c = new LearnCard(learn, t);
                        c.revers = true;
                        c.save();
                    }
                    batchSize = 0;
                }
            }
            if (learn.deck.autoRevers) {
                for (int x = 0; x < batchSize; x++) {
                    Card t = list.get(i - batchSize + x);
                    c = new LearnCard(learn, t);
                    c.revers = true;
                    c.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Saves one reversed learn card per deck card, in deck order, in groups of six plus the
     * remainder; i only advances so each batch can be read back by index.
     */
    private static void createReversCards(Learn learn) {
        List<Card> list = learn.deck.getCards();

        LearnCard c;
        int batchSize = 0;
        int i = 0;
        while (i < list.size()) {
            Card t;
            ++i;
            ++batchSize;
            if (batchSize > 5 && learn.deck.autoRevers) {
                for (int x = 0; x < batchSize; x++) {
                    t = list.get(i - batchSize + x);
                    c = new LearnCard(learn, t);
                    c.revers = true;
                    c.save();
                }
                batchSize = 0;
            }
        }
        if (learn.deck.autoRevers) {
            for (int x = 0; x < batchSize; x++) {
                Card t = list.get(i - batchSize + x);
                c = new LearnCard(learn, t);
                c.revers = true;
                c.save();
            }
        }
    }

    /**
     * Picks up to 15 new (level 0) cards whose revers is at most maxRevers (0 for forward cards
     * only). Above 15, it starts at a random offset in 0..total-2. For 20 cards an offset of 18
     * returns only 2.
     */
    private static From buildLearnQuery(long learnId, int maxRevers) {
        Random r = new Random();
        // Counts first, because only a pool above 15 gets a random offset.
        int total = new Select().from(LearnCard.class).where("learn = ?", learnId).and("level = ?", 0).and("revers <= ?", maxRevers).count();

        From query;
        if (total > 15) {
            query = new Select()
                    .from(LearnCard.class)
                    .where("learn = ?", learnId)
                    .and("level = ?", 0)
                    .and("revers <= ?", maxRevers)
                    .limit(15)
                    .offset(r.nextInt(total - 1));
        } else {
            query = new Select()
                    .from(LearnCard.class)
                    .where("learn = ?", learnId)
                    .and("level = ?", 0)
                    .and("revers <= ?", maxRevers)
                    .limit(15);
        }
        return query;
    }

    public void setLearn(Learn learn) {
        this.learn = learn;
    }

    /**
     * Counts deck cards that are neither in progress nor mastered, clamped so total 10, during 8
     * and mastered 4 gives 0, not -2.
     */
    public int countNew() {
        int result = this.countTotal() - this.countDuring() - this.countMastered();
        return result <= 0 ? 0 : result;
    }

    /**
     * Reads the deck's own count rather than learn card rows, so the learn needs a deck.
     */
    public int countTotal() {
        return this.learn.deck.getCardCount();
    }

    public int countDuring() {
        return this.learn != null
                ? new Select().from(LearnCard.class)
                .where("learn = ?", this.learn.getId())
                .and("level != ?", 3)
                .and("level != ?", 0)
                .count()
                : 0;
    }

    public int countMastered() {
        return this.learn != null ? new Select().from(LearnCard.class).where("learn = ?", this.learn.getId()).and("level = ?", 3).count() : 0;
    }

    public int countReviewToday() {
        if (this.learn != null) {
            Date date = SimpleMemoDatabase.endOfToday();
            // Uses the same filter as fetchRepeatCards; Locale.US keeps the milliseconds in plain
            // ASCII digits.
            return new Select().from(LearnCard.class).where("learn = ?", this.learn.getId()).and("level != ?", 0).and("level != ?", 3).and(String.format(Locale.US, "(nextRepetition <= %d OR level == %d)", date.getTime(), 2)).count();
        }
        return 0;
    }

    /**
     * A learn with no learn cards gets a full build, and any other learn is synced.
     */
    public void prepareCards() {
        if (this.learn.getLearnCardCount() == 0) {
            createLearnCards(this.learn);
        } else {
            syncLearnCards(this.learn);
        }
    }

    /**
     * Returns up to 15 new cards. With none left it returns up to 100 unmastered cards scheduled
     * after today, soonest first, and as a last resort up to 100 unmastered cards of any date.
     * fallbackUsed is true whenever the new-card query came back empty.
     */
    public List<LearnCard> fetchDailyCards() {
        List<LearnCard> list = null;
        this.fallbackUsed = false;

        // With autoRevers and hasOnlyFront, only forward cards are offered as new.
        if (this.learn.deck.autoRevers && Mode.hasOnlyFront(this.learn.modes)) {
            list = buildLearnQuery(this.learn.getId(), 0).execute();
        }
        // The wider query runs only when list is still null; an empty forward-only result goes on
        // to the fallback.
        if (list == null) {
            list = buildLearnQuery(this.learn.getId(), 1).execute();
        }

        // no new cards left: take the cards scheduled soonest
        if (list == null || list.size() == 0) {
            this.fallbackUsed = true;
            Date date = SimpleMemoDatabase.endOfToday();
            list = new Select()
                    .from(LearnCard.class)
                    .where("learn = ?", this.learn.getId())
                    .and("level != ?", 3)
                    .and("nextRepetition > ?", date.getTime())
                    .orderBy("nextRepetition")
                    .limit(100)
                    .execute();

            // Keeps the earliest upcoming date for getNextRepetitionDate, or null when nothing is
            // scheduled after today.
            nextRepetitionDate = list != null && list.size() >= 1 ? list.get(0).nextRepetition : null;

            if (list == null || list.size() == 0) {
                list = new Select().from(LearnCard.class).where("learn = ?", this.learn.getId()).and("level != ?", 3).orderBy("nextRepetition").limit(100).execute();
            }
        }

        return list;
    }

    /**
     * Returns in-progress cards due by the end of today plus every level 2 card whatever its date,
     * leaving out new and mastered ones; it also clears fallbackUsed.
     */
    public List<LearnCard> fetchRepeatCards() {
        this.fallbackUsed = false;
        Date date = SimpleMemoDatabase.endOfToday();
        return new Select()
                .distinct()
                .from(LearnCard.class)
                .where("learn = ?", this.learn.getId())
                .and("level != ?", 0)
                .and("level != ?", 3)
                .and(String.format(Locale.US, "(nextRepetition <= %d OR level == %d)", date.getTime(), 2))
                .execute();
    }

    public boolean isFallbackUsed() {
        return this.fallbackUsed;
    }

    public Date getNextRepetitionDate() {
        return nextRepetitionDate;
    }
}
