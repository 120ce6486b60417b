/*
 * Runs a test over a deck's cards in writing mode (mode 0), where the answer is typed and
 * confirmed with the keyboard's Done action, or in pronunciation mode (mode 1), where the question
 * is spoken and the answer is captured by speech recognition. onCreate prepares the learning
 * record, shuffles its cards and caps the test at options.count. showNextCard walks cardIndex
 * through the cards, and checkAnswer records each attempt into result. In pronunciation mode the
 * speech callbacks drive the loop: speaking a question starts listening, the recognizer's answer
 * returns through onActivityResult, and finishing any other utterance moves on. After the last
 * card, the accumulated result opens the result screen.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.core.SoundTagHandler;
import pl.melrimex.flashcards.app.core.TestOptions;
import pl.melrimex.flashcards.app.core.TestResult;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.models.CacheLearn;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.flashcards.app.learning.SimpleMemoDatabase;
import pl.melrimex.utils.SpeechRecognition;
import pl.melrimex.utils.tts.TextSpeechEngine;

public class TestActivity extends NavigationDrawerActivity {

    public TextView questionText;

    public TextView goodAnswerText;

    public EditText answerInput;

    public View progressView;

    /**
     * Used to delay the move to the next card after a wrong written answer, and to post
     * showNextCard from the speech engine's completion callback.
     */
    Handler handler = new Handler();

    private List<LearnCard> cards;
    private Learn learn;
    /**
     * cardCount is how many cards this test asks, never more than options.count. cardIndex is the
     * position of the next card to show, so after showing the card at position k it equals k + 1.
     */
    private int cardCount, cardIndex;
    TestOptions options;
    private SpeechRecognition speechRecognition;
    private TextSpeechEngine ttsEngine;
    private LearnCardPresentationBuilder presentationBuilder;
    private SimpleMemoDatabase memoDatabase;
    private LearnCardPresentation currentCard;
    /**
     * Collects one item per graded attempt along with the totals, and is handed to the result
     * screen at the end.
     */
    private TestResult result = new TestResult();
    // Set while a wrong written answer waits to move on, so Done is not graded again meanwhile.
    private boolean advancing;

    /**
     * Returns the first span's text, or an empty string when the array is null or empty.
     */
    private static String firstText(Spanned[] spanned) {
        return (spanned != null && spanned.length >= 1) ? spanned[0].toString() : "";
    }

    /**
     * Requires currentCard to have been set by showNextCard. Every call appends exactly one item
     * to the report, whatever the outcome.
     */
    private void checkAnswer(String answer) {
        // Only the first back text is shown and reported as the expected answer, while the match
        // below accepts any back text. For example, backs "car" and "auto" accept "Auto" but
        // report "car".
        final String goodAnswer = firstText(currentCard.backSpans).trim();
        answer = answer.trim();
        final TestResult.Item item = new TestResult.Item(firstText(currentCard.frontSpans), goodAnswer, answer);

        result.items.add(item);
        if (containsAnswer(currentCard.backSpans, answer)) {
            result.passed++;
            item.correct = true;
            showNextCard();
        } else {
            goodAnswerText.setText(goodAnswer);
            item.correct = false;
            // Writing mode keeps the correct answer on screen for 2000 ms before advancing.
            // Pronunciation mode instead speaks it under the "answer" id, and the
            // utterance-complete callback then advances.
            if (options.mode == 0) { // writing
                advancing = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextCard();
                    }
                }, 2000);
            } else {
                ttsEngine.speak(goodAnswer, currentCard.backLocale, "answer");
            }
        }
    }

    /**
     * The comparison trims both sides and ignores case, so " Dog " matches "dog". Null spans are
     * skipped, and a null array never matches.
     */
    private boolean containsAnswer(Spanned[] answers, String answer) {
        answer = answer.trim();
        if (answers != null) {
            for (Spanned s : answers) {
                if (s != null && s.toString().trim().equalsIgnoreCase(answer)) {
                    return true;
                }
            }
        }
        return false;
    }

    final void listenForAnswer() {
        // Listens in the back side's locale, and the recognizer's answer is handled in
        // onActivityResult under SpeechRecognition.REQUEST_CODE.
        speechRecognition.startListening(getString(R.string.say_prompt), currentCard.backLocale);
    }

    final void showNextCard() {
        // Clearing advancing lets Done grade again. The input and the shown correct answer are
        // emptied before the next question appears.
        advancing = false;
        goodAnswerText.setText("");
        answerInput.setText("");
        // For example, a count of 10 with 4 cards gives cardCount 4. Calls show positions 0 to 3,
        // and the fifth call finishes the test.
        if (cardIndex < cardCount) {
            currentCard = presentationBuilder.buildLearnPresentation(cards.get(cardIndex));
            cardIndex++;
            String question = firstText(currentCard.frontSpans);
            questionText.setText(question);
            // The question is spoken under the "question" id, and completing that utterance starts
            // listening for the answer.
            if (options.mode == 1) {
                ttsEngine.speak(question, currentCard.frontLocale, "question");
            }
        } else {
            finishTest();
        }
    }

    private void finishTest() {
        openTestResult(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the speech recognition started for an answer
        if (requestCode == SpeechRecognition.REQUEST_CODE) {
            // A cancelled or failed recognition is graded as an empty answer, so the card still
            // gets one report item.
            if (resultCode != RESULT_OK) {
                checkAnswer("");
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            ArrayList<String> results = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The recognizer returns several alternatives. The first one matching any back text is
            // graded, so a correct lower-ranked alternative wins. If none matches, the top
            // alternative is graded.
            if (results != null && results.size() > 0) {
                for (String answer : results) {
                    if (containsAnswer(currentCard.backSpans, answer)) {
                        checkAnswer(answer);
                        // Returning here keeps super from being called a second time below.
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                }
                checkAnswer(results.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.inject(this);

        final Deck deck = ShareIntent.getDeck(getIntent());

        learn = MyContext.getInstance().getDatabase().getOrCreateLearn(deck);
        options = (TestOptions) ShareIntent.getSerializable(getIntent());
        // Writing mode shows the text input, while pronunciation mode creates the recognizer and
        // hides the input. Both modes report the requested count in an analytics event.
        if (options.mode == 0) { // writing
            initDrawer(R.string.start_writing);
            answerInput.setVisibility(View.VISIBLE);
            Application.getInstance().sendEvent("Test", "Writing", String.valueOf(options.count));
        } else {
            initDrawer(R.string.start_pronunciation);
            speechRecognition = new SpeechRecognition(this);
            answerInput.setVisibility(View.GONE);
            Application.getInstance().sendEvent("Test", "Pronunciation", String.valueOf(options.count));
        }
        setToolbarSubtitle(deck.title);
        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!advancing) checkAnswer(answerInput.getText().toString());
                    // Done is reported as handled even while it is being ignored during the
                    // delayed advance.
                    handled = true;
                }
                return handled;
            }
        });
        // initialize memo database
        memoDatabase = new SimpleMemoDatabase();
        // The memo database is set up from this learning record, and the record's cached entries
        // are cleared, before the card list is read below.
        memoDatabase.setLearn(learn);
        memoDatabase.prepareCards();
        CacheLearn.clearActualForLearn(learn);

        cards = learn.getLearnCards();
        // The shuffled order makes each test differ, and the test asks the first cardCount cards
        // of that order.
        Collections.shuffle(cards);
        ttsEngine = new TextSpeechEngine(this, new TextSpeechEngine.Callback() {
            @Override
            public void onEngineReady() {
                if (options.mode == 1) { // 1 - pronunciation
                    showNextCard();
                }
            }

            @Override
            public void onUtteranceComplete(String utteranceId) {
                try {
                    // Hides the progress view once speech has played, and any failure here is only
                    // logged so the flow continues.
                    progressView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A finished question starts listening. Any other utterance, such as the spoken
                // correct answer, moves on to the next card.
                if (utteranceId != null && utteranceId.equals("question")) {
                    listenForAnswer();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNextCard();
                        }
                    });
                }
            }
        });
        SoundTagHandler soundTagHandler = new SoundTagHandler(this, ttsEngine);
        presentationBuilder = new LearnCardPresentationBuilder(soundTagHandler);
        cardIndex = 0;
        // For example, options.count 20 with 12 stored cards gives 12 questions.
        cardCount = Math.min(options.count, cards.size());
        // Pronunciation mode shows its first card from the engine's onEngineReady callback
        // instead.
        if (options.mode == 0) { // writing
            showNextCard();
        }
        result.total = cardCount;
        result.passed = 0;
        // The learning record's id lets the result screens reload it for the deck title and for
        // navigation.
        result.learnId = learn.getId();
    }

    @Override
    protected void onDestroy() {
        // The speech engine is shut down together with the activity.
        ttsEngine.shutdown();
        super.onDestroy();
    }

}
