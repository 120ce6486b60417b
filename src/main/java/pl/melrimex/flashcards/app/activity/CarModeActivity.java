/*
 * Hands-free review: cards from one Learn session are shown and read aloud one after another, with
 * no tapping needed. onCreate starts the learn algorithm and builds the ReviewCards queue and a
 * reader whose finish callback calls loadNextCard, so each finished reading pulls the next card.
 * onResume starts that loop, and onPause stops speech. The pause button's tag is the state shared
 * by onPlayPause and onResume.
 */
package pl.melrimex.flashcards.app.activity;

import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.QuestionAnswerTextToSpeech;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.ReviewCards;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.utils.tts.TextSpeechEngine;

public class CarModeActivity extends NavigationDrawerActivity {

    private ReviewCards reviewCards;
    private QuestionAnswerTextToSpeech textToSpeech;
    // Views are set by CarModeActivity$$ViewInjector.
    public TextView statusBarInfo;
    public Button pause;
    public List<TextView> fronts;
    public List<TextView> backs;
    /**
     * Holds the card being shown and read; it is null before the first load and after
     * nextPresentation runs out.
     */
    private LearnCardPresentation currentPresentation;

    /**
     * Fills up to five views from the spans and hides the rest. For example, two spans and five
     * views show views 0 and 1 and hide and clear views 2 to 4; a null array hides all five. Spans
     * beyond the fifth are not shown.
     */
    private void setTextViews(List<TextView> textViews, Spanned[] values) {
        for (int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(i);

            if (values != null && values.length > i && !TextUtils.isEmpty(values[i])) {
                textView.setText(values[i]);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
                textView.setText("");
            }
        }
    }

    private void showPresentation() {
        if (currentPresentation != null) {
            setTextViews(fronts, currentPresentation.frontSpans);
            setTextViews(backs, currentPresentation.backSpans);
        }
    }

    /**
     * Runs from onResume and after every finished reading, so cards keep advancing until nextPresentation
     * returns null. After that, the last card stays shown and nothing is read. Errors become an
     * "Errors"/"nextError" event instead of escaping the speech callback.
     */
    final void loadNextCard() {
        try {
            currentPresentation = reviewCards.nextPresentation();
            if (currentPresentation != null) {
                updateProgressText();
                showPresentation();
                textToSpeech.read(currentPresentation);
            }
        } catch (Exception e) {
            Application.getInstance().sendEvent("Errors", "nextError", e.getMessage());
        }
    }

    private void updateProgressText() {
        int plannedReviews = reviewCards.getCount();
        // getPosition is zero-based, so position 0 of 10 planned reviews shows "1/10".
        int reviewIndex = reviewCards.getPosition() + 1;
        statusBarInfo.setText(String.format("%d/%d", reviewIndex, plannedReviews));
    }

    public void onSkip() {
        // The current card is dropped from the queue before moving on, so it is not read again in
        // this session.
        reviewCards.removePresentation(currentPresentation);
        loadNextCard();
    }

    public void onPlayPause() {
        // The button's tag is 1 while reading is paused.
        Object tag = pause.getTag();
        // A null tag, before the first press, counts the same as 0 (playing).
        if (tag == null || ((Integer) tag) == 0) {
            pause.setTag(1);
            pause.setText(R.string.start);
            textToSpeech.stop();
        } else {
            pause.setTag(0);
            pause.setText(R.string.pause);
            // After resuming, the current card is read again from the start rather than from where
            // speech stopped.
            textToSpeech.resume();
            textToSpeech.read(currentPresentation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_mode);
        ButterKnife.inject(this);
        initDrawer(R.string.flashcards);

        Learn learn = ShareIntent.getLearn(getIntent());
        // The learn algorithm must be started for this Learn before ReviewCards is built from it
        // below.
        MyContext.getInstance().getLearnAlgorithm().start(learn, null);
        TextSpeechEngine textSpeech = new TextSpeechEngine(CarModeActivity.this);

        setToolbarSubtitle(learn.deck.title);

        reviewCards = new ReviewCards(learn, null, false);

        // Keeping the screen on stops the display from sleeping during a long run of cards read
        // with no touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This callback drives the loop: each finished reading loads and reads the next card,
        // until the queue is empty.
        textToSpeech = new QuestionAnswerTextToSpeech(textSpeech, new QuestionAnswerTextToSpeech.Callback() {
            @Override
            public void onReadingFinished() {
                loadNextCard();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Speech stops whenever the activity leaves the foreground; onResume decides whether to
        // continue.
        if (textToSpeech != null)
            textToSpeech.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so it starts the first card. Returning from a pause
        // loads the next card rather than reading the interrupted one again, unless the user paused
        // the reading (tag 1).
        Object tag = pause.getTag();
        if (tag == null || ((Integer) tag) == 0)
            loadNextCard();
    }

}
