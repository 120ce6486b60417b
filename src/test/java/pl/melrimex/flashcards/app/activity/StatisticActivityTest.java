/*
 * Learns two of three cards through LearnAlgorithm, opens the statistics screen from the deck
 * screen's menu and checks its rows in order. row renders a position through the adapter and joins
 * its four texts with "/", so one string compares a whole row.
 */
package pl.melrimex.flashcards.app.activity;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.learning.LearnAlgorithm;
import pl.melrimex.flashcards.app.learning.ResponseLevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4})
            b.append(StudyDecks.text(row, id)).append('/');
        return b.toString();
    }

    @Test
    public void learnedCardsSortedByNextRepetition() throws InterruptedException {
        Deck deck = StudyDecks.deck(3, false);
        LearnAlgorithm algorithm = MyContext.getInstance().getLearnAlgorithm();
        algorithm.start(MyContext.getInstance().getDatabase().getOrCreateLearn(deck), null);
        // nextCard chooses the card, so which front got which answer is read from the
        // presentations rather than fixed.
        LearnCardPresentation easy = algorithm.nextCard();
        algorithm.applyResponse(easy, ResponseLevel.Easy);
        LearnCardPresentation good = algorithm.nextCard();
        // Wrong then Good on one card counts two repetitions and puts the next one a day away. The
        // single Easy answer puts it 100 days away.
        algorithm.applyResponse(good, ResponseLevel.Wrong);
        algorithm.applyResponse(good, ResponseLevel.Good);

        DeckActivity deckActivity = StudyDecks.deckScreen(deck, 0);
        shadowOf(deckActivity).clickMenuItem(R.id.statistic);
        StatisticActivity activity = StudyDecks.next(deckActivity, StatisticActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The list fills in the background. The loop idles the main looper every 20 ms, for about
        // 5 seconds at most, until three rows exist.
        for (int i = 0; i < 250 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new DateTime().toDate());
        String f = good.frontSpans[0].toString(), e = easy.frontSpans[0].toString();
        assertEquals(Arrays.asList(
                f + "/Repetitions: 2/Next repetition: " + format.format(new DateTime().plusDays(1).toDate()) + " (1 day)/Last repetition: " + today + " (0 days)/",
                e + "/Repetitions: 1/Next repetition: " + format.format(new DateTime().plusDays(100).toDate()) + " (100 days)/Last repetition: " + today + " (0 days)/",
                "f" + (3 - f.charAt(1) - e.charAt(1) + 2 * '0') + "/Repetitions: 0/Next repetition: /Last repetition: /"),
                Arrays.asList(row(list, 0), row(list, 1), row(list, 2)));
    }
}
