package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {

    private static Card[] createDeck(int count) {
        Database database = MyContext.getInstance().getDatabase();
        Deck deck = database.createDeck("Animals", 1, "en", "pl", "", false);
        Card[] cards = new Card[count];
        for (int i = 0; i < count; i++) {
            cards[i] = new Card();
            cards[i].deck = deck;
            cards[i].front = "front" + i;
            cards[i].back = "back" + i;
            database.saveCard(cards[i]);
        }
        return cards;
    }

    @Test
    public void goodAnswerSchedulesNextRepetition() {
        Card card = createDeck(1)[0];
        Intent deckIntent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(deckIntent, card.deck);
        DeckActivity deckActivity = Robolectric.buildActivity(DeckActivity.class, deckIntent).setup().get();
        deckActivity.startLearn(null);
        Intent learnIntent = shadowOf(deckActivity).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), learnIntent.getComponent().getClassName());

        LearnActivity activity = Robolectric.buildActivity(LearnActivity.class, learnIntent).setup().get();
        assertEquals("front0", ((TextView) activity.findViewById(R.id.learn_front)).getText().toString());
        activity.findViewById(R.id.learn_action).performClick();
        assertEquals("back0", ((TextView) activity.findViewById(R.id.learn_back)).getText().toString());
        activity.findViewById(R.id.learn_good).performClick();

        LearnCard learnCard = new Select().from(LearnCard.class).where("card=?", card.getId()).executeSingle();
        assertNotNull(learnCard.nextRepetition);
        assertEquals(1, learnCard.level);
        assertEquals(3, Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), new DateTime(learnCard.nextRepetition).withTimeAtStartOfDay()).getDays());
    }

    @Test
    public void cardIdShowsThatCardFirst() {
        Card[] cards = createDeck(6);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        ShareIntent.putCard(intent, Model.load(Card.class, cards[4].getId()));
        LearnActivity activity = Robolectric.buildActivity(LearnActivity.class, intent).setup().get();
        assertEquals("front4", ((TextView) activity.findViewById(R.id.learn_front)).getText().toString());
        assertTrue(!activity.isFinishing());
    }
}
