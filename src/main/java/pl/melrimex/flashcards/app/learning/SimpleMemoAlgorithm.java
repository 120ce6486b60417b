/*
 * Runs a spaced-repetition study session over the learn cards of one Learn, with
 * SimpleMemoDatabase doing all storage queries. start loads the interval settings, creates or
 * syncs the learn cards and asks CacheLearn to clear the cached counts. nextCard then serves cards
 * from an in-memory queue: first the cards due for review, then, once that runs out, a batch of
 * new cards or the fallback list. applyResponse updates a card's level, counters and next date and
 * saves it, and calculateRepeatTime previews its outcomes on unsaved copies. The queue, current
 * card and counters belong to the instance, and start resets them.
 */
package pl.melrimex.flashcards.app.learning;

import com.activeandroid.query.Select;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Days;

import pl.melrimex.flashcards.app.core.CardPresentationBuilderPlugin;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.LearnDeckPresentation;
import pl.melrimex.flashcards.app.database.models.CacheLearn;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

public class SimpleMemoAlgorithm implements LearnAlgorithm {

    /**
     * Holds the interval settings for each answer; the constructor fills in defaults and start
     * replaces them with the configured ones.
     */
    private AlgorithmValues values;
    private SimpleMemoDatabase database;
    private LearnCardPresentationBuilder presentationBuilder;

    /**
     * Holds the cards still to show; it is null until nextCard or prioritizeCard builds it, and
     * start sets it back to null so the next call refetches.
     */
    private Deque<LearnCard> queue;
    private Learn learn;
    /**
     * Counts the cards nextCard has returned since start, and a card counts again each time it
     * comes back.
     */
    private int shownCount = 0;
    private int dueCount = 0;
    private LearnCard currentCard;


    public SimpleMemoAlgorithm() {
        this.database = new SimpleMemoDatabase();
        this.values = new AlgorithmValues();
        this.values.masteryStreak = 4;

        // Wrong uses a fixed 1-day interval; Good and Easy start at 3 and 100 days and later scale
        // the previous interval by 1.5 and 2.5.
        this.values.wrongValues.mode = 0;
        this.values.wrongValues.intervalDays = 1;
        this.values.wrongValues.intervalFactor = 1;

        this.values.goodValues.mode = 1;
        this.values.goodValues.intervalDays = 3;
        this.values.goodValues.intervalFactor = 1.5f;

        this.values.easyValues.mode = 1;
        this.values.easyValues.intervalDays = 100;
        this.values.easyValues.intervalFactor = 2.5f;
    }

    private static Date computeNextRepetition(DateTime now, DateTime current, DateTime last, AlgorithmValues.Value val) {
        Date next;
        // In fixed mode a first answer gets intervalDays and later answers get intervalFactor cut
        // to whole days, so the default Wrong values give 1 day either way.
        if (val.mode == 0) {
            //STATIC
            if (last == null)
                next = now.plusDays(val.intervalDays).toDate();
            else
                next = now.plusDays((int) val.intervalFactor).toDate();
        } else {
            // scaled from the previous interval
            if (last == null)
                next = now.plusDays(val.intervalDays).toDate();
            else {
                // Both dates are cut to midnight, so the gap counts calendar days whatever the
                // time of day.
                DateTime s = last.withTime(0, 0, 0, 0);
                DateTime r = current.withTime(0, 0, 0, 0);
                // Worked numbers: if getDays() gives 3 and the factor is 1.5, ceil((3 + 1) * 1.5) = 6.
                // Math.abs keeps the argument non-negative.
                next = now.plusDays(Math.abs((int) Math.ceil((Days.daysBetween(s, r).getDays() + 1) * val.intervalFactor))).toDate();
            }
        }
        return next;
    }

    /**
     * Shuffles the given list in place with a time-seeded Random, so the order differs between
     * sessions.
     */
    private static Deque<LearnCard> shuffleQueue(List<LearnCard> cards) {
        Collections.shuffle(cards, new Random(now().getTime()));
        return new ArrayDeque<LearnCard>(cards);
    }

    /**
     * Puts a card answered Wrong back a few places ahead, so it comes up again this session. The
     * offset is 5 plus a random number below min(max(size, 1), 15), capped at the queue size, and
     * the index is one less, never below 0. With 3 cards the offset is 5..7, capped to 3, so the
     * index is 2, just before the last card; with 0 cards the index is 0; with 20 it is 4..18. The
     * queue must already exist.
     */
    private void insertCardRandomly(LearnCard cardToInsert) {
        Random r = new Random();
        int offset = r.nextInt(Math.min(Math.max(queue.size(), 1), 15)) + 5;
        int offsetWithElementsCount = Math.min(queue.size(), offset);
        int randomIndex = offsetWithElementsCount - 1;

        if (randomIndex < 0)
            randomIndex = 0;

        // ArrayDeque has no indexed insert, so the card is inserted into a list copy and the deque
        // is rebuilt from it.
        ArrayList<LearnCard> list = new ArrayList<LearnCard>(queue);
        list.add(randomIndex, cardToInsert);

        queue = new ArrayDeque<LearnCard>(list);
    }

    private static Date now() {
        return DateTime.now().toDate();
    }

    @Override
    public LearnCardPresentation getCurrentCard() {
        // Syncs the learn cards with the deck, then presents the card nextCard last returned, or
        // null after the session ran out.
        this.database.prepareCards();

        if (currentCard != null) {
            return presentationBuilder.buildLearnPresentation(currentCard);
        }

        return null;
    }

    @Override
    public LearnDeckPresentation getDeckPresentation(Learn learn, boolean refreshCache) {
        // The counting queries read the learn set here.
        database.setLearn(learn);
        final LearnDeckPresentation result = new LearnDeckPresentation();

        CacheLearn cache = new Select().from(CacheLearn.class).where("learn=?", learn.getId()).executeSingle();

        if (refreshCache || cache == null || !cache.actual) {
            result.learn = learn;
            result.total = database.countTotal();
            result.newCount = database.countNew();
            result.duringCount = database.countDuring();
            result.masteredCount = database.countMastered();
            result.repeatTodayCount = database.countReviewToday();

            if (cache == null) {
                cache = new CacheLearn();
                cache.learn = learn;
            }
            cache.cardCount = result.total;
            cache.newCount = result.newCount;
            cache.duringCount = result.duringCount;
            cache.masteredCount = result.masteredCount;
            cache.reviewTodayCount = result.repeatTodayCount;
            cache.actual = true;
            cache.save();
        } else {
            result.learn = learn;
            result.total = cache.cardCount;
            result.newCount = cache.newCount;
            result.duringCount = cache.duringCount;
            result.masteredCount = cache.masteredCount;
            result.repeatTodayCount = cache.reviewTodayCount;
        }
        return result;
    }

    @Override
    public RepeatTime calculateRepeatTime(LearnCardPresentation current) {
        RepeatTime result = new RepeatTime();

        if (current != null) {
            result.wrongDays = 0;

            final DateTime n = DateTime.now();
            DateTime last;
            LearnCardPresentation presentation = new LearnCardPresentation();

            // answers are simulated on unsaved copies of the card
            CloneLearnCard good = new CloneLearnCard(current.learnCard);
            presentation.learnCard = good;
            this.applyResponse(presentation, ResponseLevel.Good);
            last = new DateTime(good.nextRepetition);
            // Compares calendar dates, so a review set for tomorrow at any hour gives 1.
            result.goodDays = Math.abs(Days.daysBetween(n.withTime(0, 0, 0, 0), last.withTime(0, 0, 0, 0)).getDays());

            CloneLearnCard easy = new CloneLearnCard(current.learnCard);
            presentation.learnCard = easy;
            this.applyResponse(presentation, ResponseLevel.Easy);
            // Reports 65535 instead of a day count when the copy is at level 3 after the Easy
            // answer.
            if (easy.level == 3)
                result.easyDays = 65535;
            else {
                last = new DateTime(easy.nextRepetition);
                result.easyDays = Math.abs(Days.daysBetween(n.withTime(0, 0, 0, 0), last.withTime(0, 0, 0, 0)).getDays());
            }
        }
        return result;
    }

    @Override
    public void applyResponse(LearnCardPresentation cardPresentation, ResponseLevel response) {
        if (cardPresentation != null && cardPresentation.learnCard.level != 3) {
            DateTime n = DateTime.now();
            LearnCard card = cardPresentation.learnCard;

            DateTime last;
            // already answered today and scheduled for a later day
            boolean probablySameDayRepeat = card.lastUsed != null && card.nextRepetition != null && Days.daysBetween(new DateTime(card.lastUsed).withTime(0, 0, 0, 0), n.withTime(0, 0, 0, 0)).getDays() == 0 && Days.daysBetween(new DateTime(card.lastUsed).withTime(0, 0, 0, 0), new DateTime(card.nextRepetition).withTime(0, 0, 0, 0)).getDays() > 0;
            switch (response) {
                case Wrong:
                    // The previous scheduled date drives the scaling and falls back to now; a card
                    // never answered gets the plain intervalDays.
                    if (card.nextRepetition == null)
                        last = n;
                    else
                        last = new DateTime(card.nextRepetition);

                    if (card.lastUsed == null)
                        card.nextRepetition = computeNextRepetition(n, last, null, this.values.wrongValues);
                    else
                        card.nextRepetition = computeNextRepetition(n, last, new DateTime(card.lastUsed), this.values.wrongValues);
                    card.level = 2;
                    card.repetitionWrong += 1;
                    // Resetting selectedEasy restarts the Easy streak that leads to mastery.
                    card.selectedEasy = 0;
                    // Requeues the card for this session, so nextCard or prioritizeCard must have
                    // built the queue first.
                    this.insertCardRandomly(card);
                    break;
                case Good:
                    // A card answered Wrong keeps the date Wrong gave it, and Good only lifts it
                    // back to level 1.
                    if (card.level != 2) {
                        if (!probablySameDayRepeat) {
                            if (card.nextRepetition == null)
                                last = n;
                            else
                                last = new DateTime(card.nextRepetition);

                            if (card.lastUsed == null)
                                card.nextRepetition = computeNextRepetition(n, last, null, this.values.goodValues);
                            else
                                card.nextRepetition = computeNextRepetition(n, last, new DateTime(card.lastUsed), this.values.goodValues);
                        }
                    }
                    card.repetitionGood += 1;
                    card.selectedEasy = 0;
                    card.level = 1;
                    break;
                case Easy:
                    if (card.level != 2) {
                        if (!probablySameDayRepeat) {
                            if (card.nextRepetition == null)
                                last = n;
                            else
                                last = new DateTime(card.nextRepetition);

                            if (card.lastUsed == null)
                                card.nextRepetition = computeNextRepetition(n, last, null, this.values.easyValues);
                            else
                                card.nextRepetition = computeNextRepetition(n, last, new DateTime(card.lastUsed), this.values.easyValues);

                            // With masteryStreak 4, the fourth counted Easy with no Good or Wrong
                            // in between masters the card.
                            card.selectedEasy += 1;
                            if (card.selectedEasy >= this.values.masteryStreak)
                                card.level = 3;

                            // A long interval also masters the card: with the default values a
                            // first Easy gives 100 days, which is at least 40, so the card goes
                            // straight to level 3.
                            if (card.nextRepetition.getTime() >= n.plusDays(40).toDate().getTime())
                                card.level = 3;
                        }
                    }
                    // Any Easy that did not master the card leaves it at level 1, including one
                    // whose reschedule was skipped.
                    if (card.level != 3) {
                        card.level = 1;
                    }
                    card.repetitionEasy += 1;
                    break;
            }

            // lastUsed is written only after scheduling, because the steps above read its previous
            // value.
            card.lastUsed = n.toDate();
            if (card.firstUsed == null)
                card.firstUsed = n.toDate();
            card.save();
        }
    }

    @Override
    public void prioritizeCard(Card card) {
        if (card != null) {
            LearnCard prioritize = new Select().from(LearnCard.class).where("card=?", card.getId()).executeSingle();
            if (prioritize != null) {
                if (this.queue == null)
                    this.queue = shuffleQueue(this.database.fetchRepeatCards());

                this.queue.addFirst(prioritize);
            }
        }
    }

    @Override
    public void start(Learn learn, CardPresentationBuilderPlugin presentationPlugin) {
        // Replaces the constructor defaults with the configured values for this session.
        this.values = MyContext.getInstance().getConfiguration().loadAlgorithmValues();
        this.presentationBuilder = new LearnCardPresentationBuilder(presentationPlugin);
        this.shownCount = 0;
        this.dueCount = 0;

        this.learn = learn;
        // Dropping the queue makes the next nextCard fetch due cards for this learn.
        this.queue = null;

        if (this.learn.start == null) {
            this.learn.start = now();
            this.learn.save();
        }

        this.database.setLearn(learn);
        this.database.prepareCards();

        CacheLearn.clearActualForLearn(learn);
    }

    @Override
    public LearnCardPresentation nextCard() {
        LearnCard next = null;

        if (this.queue == null)
            this.queue = shuffleQueue(this.database.fetchRepeatCards());

        this.dueCount = 0;
        Date date = SimpleMemoDatabase.endOfToday();
        for (LearnCard c : queue) {
            // Counts as due every level 2 card and every card scheduled before the end of today; a
            // zero timestamp is not counted.
            if (c.level == 2 || (c.nextRepetition != null && c.nextRepetition.getTime() != 0 && c.nextRepetition.before(date))) {
                this.dueCount += 1;
            }
        }

        next = this.queue.pollFirst();

        if (next == null) {
            this.queue = shuffleQueue(this.database.fetchDailyCards());
            next = this.queue.pollFirst();

            if (next == null) {
                this.currentCard = null;
                return null;
            }
        }

        this.shownCount += 1;
        this.currentCard = next;

        if (next.learn == null)
            next.learn = this.learn;

        return presentationBuilder.buildLearnPresentation(next);
    }

    @Override
    public void markMastered(LearnCardPresentation element) {
        element.learnCard.level = 3;
        element.learnCard.lastUsed = now();
        element.learnCard.save();
    }

    @Override
    public int getShownCount() {
        return shownCount;
    }

    @Override
    public int getDueCount() {
        return this.dueCount;
    }

    @Override
    public boolean isFallback() {
        // Reflects the last fetchDailyCards or fetchRepeatCards call.
        return this.database.isFallbackUsed();
    }

    @Override
    public Date getNextRepetitionDate() {
        // Only the fallback path of fetchDailyCards sets this date.
        return this.database.getNextRepetitionDate();
    }
}
