/*
 * Checks the study schedule in two ways: the calendar screen's badge for each day, and the
 * database's count of cards due on a day. Each test first calls learnCards, which builds a deck,
 * starts learning it and fills the static deck and learnCards fields. It then uses due to move
 * chosen cards to a given time and level before reading the result.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.samsistemas.calendarview.widget.DayView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private static Deck deck;
    private static List<LearnCard> learnCards;

    /**
     * Starts the learning algorithm on a new deck so that every card has a LearnCard row. The list
     * kept here is what due indexes into, so this must run before any call to due.
     */
    private static void learnCards(int count) {
        deck = StudyDecks.deck(count, false);
        Learn learn = MyContext.getInstance().getDatabase().getOrCreateLearn(deck);
        MyContext.getInstance().getLearnAlgorithm().start(learn, null);
        learnCards = learn.getLearnCards();
    }

    private static void due(int index, DateTime when, int level) {
        LearnCard card = learnCards.get(index);
        card.nextRepetition = when.toDate();
        card.level = level;
        card.save();
    }

    /**
     * Walks the view tree depth first. On reaching the DayView whose date falls on the same day as
     * day, it returns the BadgeView among that DayView's siblings; it returns null when nothing
     * matches.
     */
    private static View badge(View view, DateTime day) {
        if (view instanceof DayView && new DateTime(((DayView) view).getDate()).withTimeAtStartOfDay().equals(day.withTimeAtStartOfDay())) {
            ViewGroup parent = (ViewGroup) view.getParent();
            for (int i = 0; i < parent.getChildCount(); i++)
                if (parent.getChildAt(i) instanceof BadgeView)
                    return parent.getChildAt(i);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = badge(((ViewGroup) view).getChildAt(i), day);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void daysShowTheirDueCountAsBadge() {
        learnCards(3);
        // Days 10 and 11 of the current month are used; every month has both.
        DateTime month = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay();
        due(0, month.plusDays(9).withTime(12, 0, 0, 0), 1);
        due(1, month.plusDays(9).withTime(18, 0, 0, 0), 2);
        due(2, month.plusDays(10), 3); // mastered

        DeckActivity deckActivity = StudyDecks.deckScreen(deck, 0);
        deckActivity.handleDrawerItem(R.string.navi_schedule);
        ScheduleActivity activity = StudyDecks.next(deckActivity, ScheduleActivity.class);

        View root = activity.findViewById(R.id.calendar_view);
        // Two cards due on day 10 at different hours both count. The level-3 card on day 11 leaves
        // that day's badge hidden rather than showing a count.
        assertEquals("2", ((TextView) badge(root, month.plusDays(9))).getText().toString());
        assertEquals(View.GONE, badge(root, month.plusDays(10)).getVisibility());
    }

    @Test
    public void countDueOnTakesTheWholeDay() {
        learnCards(4);
        // Due times on both edges of the day count and those just outside it don't, giving 2. The
        // second query passes 23:00 of the next day and still finds only the card due at that
        // day's start, so the time of day in the argument is ignored.
        DateTime day = new DateTime(2030, 5, 10, 15, 0);
        due(0, day.withTimeAtStartOfDay(), 1);
        due(1, day.withTime(23, 59, 59, 999), 2);
        due(2, day.plusDays(1).withTimeAtStartOfDay(), 1);
        due(3, day.minusDays(1).withTime(23, 59, 59, 999), 1);
        Database database = MyContext.getInstance().getDatabase();
        assertEquals(2, database.countDueOn(day.toDate()));
        assertEquals(1, database.countDueOn(day.plusDays(1).withTime(23, 0, 0, 0).toDate()));
    }
}
