/*
 * Checks car mode, which reads each card aloud through TextToSpeech, front then back, and moves on
 * by itself. The test drives the shadow engine by hand and counts utterances to follow the
 * progress. It covers the position counter, pausing, a pause and resume of the activity that keeps
 * the reading paused, and skipping a card out of the cycle.
 */
package pl.melrimex.flashcards.app.activity;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

import pl.melrimex.flashcards.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.activity.StudyDecks.deck;
import static pl.melrimex.flashcards.app.activity.StudyDecks.text;

@RunWith(RobolectricTestRunner.class)
public class CarModeActivityTest {

    private static List<String> speakUntil(ShadowTextToSpeech tts, int count) {
        // Runs main-looper tasks one at a time until at least count utterances exist, stopping
        // after 500 tasks so a stalled reader returns a shorter list and the caller's assertion
        // fails instead of hanging.
        for (int i = 0; i < 500 && tts.getSpokenTextList().size() < count; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        return tts.getSpokenTextList();
    }

    @Test
    public void readsCardsInTurnWithPauseAndSkip() {
        DeckActivity deckActivity = StudyDecks.deckScreen(deck(3, false), 512); // autoplay
        deckActivity.findViewById(R.id.start_learn).performClick();
        ActivityController<CarModeActivity> controller = Robolectric.buildActivity(CarModeActivity.class,
                shadowOf(deckActivity).getNextStartedActivity()).setup();
        CarModeActivity activity = controller.get();

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine never reports readiness by itself, so SUCCESS is delivered by hand
        // before anything can be spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String first = text(activity, R.id.card_front);
        // The front is spoken first, then the back, which in this fixture is the front with its
        // first letter replaced by "b".
        assertEquals(Arrays.asList(first, "b" + first.substring(1)), speakUntil(tts, 2));
        assertEquals("1/3", text(activity, R.id.status_bar_info));

        String second = speakUntil(tts, 3).get(2);
        assertEquals(second, text(activity, R.id.card_front));
        assertEquals("2/3", text(activity, R.id.status_bar_info));

        activity.findViewById(R.id.pause).performClick();
        assertTrue(tts.isStopped());
        assertEquals(activity.getString(R.string.start), text(activity, R.id.pause));
        shadowOf(Looper.getMainLooper()).idle();
        // Draining the looper after the pause leaves exactly four utterances, and the pause and
        // resume below adds none.
        assertEquals(4, tts.getSpokenTextList().size());
        controller.pause().resume(); // leaving and coming back keeps it paused
        assertEquals(4, tts.getSpokenTextList().size());
        assertEquals(second, text(activity, R.id.card_front));

        // skip drops the second card and goes on with the third, then the cycle starts again
        activity.findViewById(R.id.skip).performClick();
        String third = text(activity, R.id.card_front);
        assertTrue(!third.equals(first) && !third.equals(second));
        // After the skip the counter shows 2/2: the skipped card left the cycle, so the total fell
        // from three to two.
        assertEquals("2/2", text(activity, R.id.status_bar_info));
        // The seventh utterance is the first card's front again, starting the next round at 1/2.
        assertEquals(first, speakUntil(tts, 7).get(6));
        assertEquals("1/2", text(activity, R.id.status_bar_info));
    }
}
