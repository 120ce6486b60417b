/*
 * Robolectric tests of the quiz flow, from the deck screen's start_test button through the
 * selecting screen and TestActivity to the result and result-list screens. Each screen is built by
 * StudyDecks.next from the intent the previous one started, so a step only works once the earlier
 * screen has started the next. Writing mode grades typed text. Pronunciation mode speaks the
 * question through TextToSpeech and grades the speech recognizer's result. The database behind
 * MyContext is shared by every screen in a test.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.activity.StudyDecks.next;
import static pl.melrimex.flashcards.app.activity.StudyDecks.text;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /** The test's selecting screen, opened from the deck screen's start_test button. */
    private static TestSelectingActivity openSelecting(int cards) {
        // Card i gets front "qi" and a two-line back "ai|alti", so either line can count as the
        // right answer.
        Deck deck = MyContext.getInstance().getDatabase().createDeck("Quiz", 1, "en", "pl", "", false);
        for (int i = 0; i < cards; i++)
            StudyDecks.addCard(deck, "q" + i, "a" + i + "|alt" + i);
        DeckActivity deckActivity = StudyDecks.deckScreen(deck, 0);
        deckActivity.findViewById(R.id.start_test).performClick();
        return next(deckActivity, TestSelectingActivity.class);
    }

    /**
     * The count dialog is the latest one shown; its positive button commits the text, and idling
     * the main looper lets posted work finish before testCount is read.
     */
    private static void typeCount(TestSelectingActivity activity, String text) {
        activity.testCount.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The question order is not fixed, so the right answer is derived from the shown front, for
     * example "q2" gives "a2".
     */
    private static String answerTo(String question) {
        return "a" + question.substring(1);
    }

    @Test
    public void writingTestAndResults() {
        TestSelectingActivity selecting = openSelecting(3);
        // With no count typed, the test covers every card in the deck, here 3.
        assertEquals(3, selecting.testCount.getValue());
        typeCount(selecting, "2");
        selecting.findViewById(R.id.start_writing).performClick();
        TestActivity test = next(selecting, TestActivity.class);

        String q1 = text(test, R.id.question);
        // For q1 = "q1" this types " ALT1 ": the check passes, so typed text is trimmed, case is
        // ignored, and the second back line is accepted.
        test.answerInput.setText(" ALT" + q1.substring(1) + " ");
        test.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String q2 = text(test, R.id.question);
        test.answerInput.setText("wrong");
        test.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        test.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE); // again while the answer shows: not graded twice
        // After a wrong answer, only the first back line is shown as the right answer.
        assertEquals(answerTo(q2), text(test, R.id.good_answer));
        // Two seconds of main-looper time let the delayed move from the last answer to the results
        // screen run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        TestResultActivity result = next(test, TestResultActivity.class);
        // Two cards were tested and one answer was right.
        assertEquals("2", text(result, R.id.number_of_cards));
        assertEquals("1", text(result, R.id.passed));
        result.findViewById(R.id.list_result).performClick();
        TestResultListActivity list = next(result, TestResultListActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.listView);
        assertEquals(2, listView.getAdapter().getCount());
        // Row 1 holds the second question; its columns are the question, the right answer and what
        // was typed.
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals(Arrays.asList(q2, answerTo(q2), "wrong"), Arrays.asList(text(row, R.id.text1), text(row, R.id.text2), text(row, R.id.text3)));
    }

    @Test
    public void typedCountNotANumberOrTooBig() {
        TestSelectingActivity selecting = openSelecting(5);
        // Text that is not a number leaves the count at 1.
        typeCount(selecting, "x");
        assertEquals(1, selecting.testCount.getValue());
        // A count above the deck size is cut to the 5 cards the deck has.
        typeCount(selecting, "40");
        assertEquals(5, selecting.testCount.getValue());
    }

    @Test
    public void pronunciationGradesTheRecognizerResult() {
        TestSelectingActivity selecting = openSelecting(2);
        selecting.findViewById(R.id.start_pronunciation).performClick();
        TestActivity test = next(selecting, TestActivity.class);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test screen waits for TextToSpeech to report success before it speaks, so that
        // report is sent by hand.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();

        // the question is spoken, then the recognizer listens; any of its alternatives may match
        String q1 = text(test, R.id.question);
        assertEquals(q1, tts.getLastSpokenText());
        ShadowActivity shadow = shadowOf(test);
        Intent listen = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // The recognizer's first guess "no" is wrong and the second is right, and the answer still
        // passes.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("no", answerTo(q1))));
        shadow.receiveResult(listen, Activity.RESULT_OK, heard);
        shadowOf(Looper.getMainLooper()).idle();

        // a cancelled recognition is a wrong, empty answer; the right one is spoken, then the test ends
        String q2 = text(test, R.id.question);
        listen = shadow.getNextStartedActivityForResult().intent;
        // A cancelled recognition comes back with no data intent at all.
        shadow.receiveResult(listen, Activity.RESULT_CANCELED, null);
        assertEquals(answerTo(q2), tts.getLastSpokenText());
        shadowOf(Looper.getMainLooper()).idle();

        TestResultActivity result = next(test, TestResultActivity.class);
        assertEquals("1", text(result, R.id.passed));
        assertEquals("2", text(result, R.id.number_of_cards));
    }
}
