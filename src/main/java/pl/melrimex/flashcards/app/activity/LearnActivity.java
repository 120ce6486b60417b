package pl.melrimex.flashcards.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.DateFormatHelper;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.core.Mode;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.core.SoundTagHandler;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.ReviewCards;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.dialogs.CardPropertiesDialog;
import pl.melrimex.flashcards.app.learning.LearnAlgorithm;
import pl.melrimex.flashcards.app.learning.RepeatTime;
import pl.melrimex.flashcards.app.learning.ResponseLevel;
import pl.melrimex.utils.tts.TextSpeechEngine;

/**
 * Study screen over the learn algorithm, or over ReviewCards in review mode, honouring the learn's
 * modes. Opened with LEARN_ID, or with CARD_ID only (widget, lock screen) to show that card first.
 */
public class LearnActivity extends NavigationDrawerActivity implements View.OnClickListener {

    private static final int MENU_PROPERTIES = 1;
    private static final int MENU_MASTERED = 2;

    private LearnAlgorithm learnAlgorithm;
    private ReviewCards reviewCards;
    private TextSpeechEngine ttsEngine;
    private Learn learn;
    private List<Card> deckCards;
    private LearnCardPresentation current;
    private boolean writeMode;
    private boolean pronunciationMode;
    private boolean onlyFront;
    private boolean hints;
    private boolean answerShown;
    private boolean answerIsFront;
    private String answer;
    private int hangmanShown;

    private TextView progressText;
    private TextView messageText;
    private TextView frontText;
    private TextView backText;
    private TextView hangmanText;
    private TextView scrabbleText;
    private TextView resultText;
    private ImageView frontImage;
    private ImageView backImage;
    private ViewGroup choices;
    private ViewGroup answerButtons;
    private EditText answerInput;
    private Button actionButton;
    private Button previousButton;
    private Button wrongButton;
    private Button goodButton;
    private Button easyButton;

    /**
     * Like TestActivity's check: any line of the side, trimmed and ignoring case.
     */
    private static boolean containsAnswer(Spanned[] spans, String str) {
        str = str.trim();
        if (spans != null)
            for (Spanned s : spans)
                if (s != null && s.toString().trim().equalsIgnoreCase(str))
                    return true;
        return false;
    }

    /**
     * Joins the lines, copying each line's spans so a sound span covers only its own line.
     */
    private static void setSide(TextView text, ImageView image, Spanned[] spans, Bitmap bitmap) {
        SpannableStringBuilder b = new SpannableStringBuilder();
        if (spans != null)
            for (Spanned s : spans) {
                if (b.length() > 0)
                    b.append('\n');
                int start = b.length();
                b.append(s.toString());
                for (Object o : s.getSpans(0, s.length(), Object.class))
                    b.setSpan(o, start + s.getSpanStart(o), start + s.getSpanEnd(o), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        text.setText(b);
        image.setImageBitmap(bitmap);
        image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }

    private Button addButton(ViewGroup parent, String caption) {
        Button button = new Button(this);
        button.setText(caption);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    private String caption(int res, int days) {
        String when = days == 65535 ? getString(R.string.learn_mastered) : getResources().getQuantityString(R.plurals.days, days, days);
        return getString(res) + "\n" + when;
    }

    private void speakFront() {
        for (Spanned s : current.frontSpans)
            ttsEngine.speak(s.toString().trim(), current.frontLocale);
    }

    private void updateHangman() {
        StringBuilder b = new StringBuilder();
        int letters = 0;
        for (char c : answer.toCharArray())
            b.append(Character.isLetterOrDigit(c) && letters++ >= hangmanShown ? '_' : c).append(' ');
        hangmanText.setText(b.toString().trim());
    }

    /**
     * Reverse swaps every card's sides; only front undoes the swap of the reversed copies.
     */
    private void orient(LearnCardPresentation p) {
        boolean swap = onlyFront ? p.learnCard.revers : learn.revers;
        answerIsFront = p.learnCard.revers != swap;
        if (swap) {
            LearnCardPresentationBuilder.swapSides(p);
        }
    }

    final void loadNextCard(boolean forward) {
        if (reviewCards != null)
            current = forward ? reviewCards.nextPresentation() : reviewCards.previousPresentation();
        else
            current = learnAlgorithm.nextCard();
        if (current == null) {
            Toast.makeText(this, R.string.learn_nothing_left, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        orient(current);
        answerShown = false;

        if (reviewCards != null) {
            progressText.setText(String.format("%d/%d", reviewCards.getPosition() + 1, reviewCards.getCount()));
        } else {
            progressText.setText(getString(R.string.learn_progress, learnAlgorithm.getShownCount(), learnAlgorithm.getDueCount()));
        }
        messageText.setVisibility(reviewCards == null && learnAlgorithm.isFallback() ? View.VISIBLE : View.GONE);
        if (reviewCards == null && learnAlgorithm.isFallback()) {
            Date next = learnAlgorithm.getNextRepetitionDate();
            messageText.setText(next == null ? getString(R.string.learn_nothing_due) : getString(R.string.learn_next_review, DateFormatHelper.formatDaysSince(this, next)));
        }

        if (pronunciationMode) {
            setSide(frontText, frontImage, null, null);
            frontText.setText(R.string.learn_listen);
            speakFront();
        } else {
            setSide(frontText, frontImage, current.frontSpans, current.frontBitmap);
        }
        setSide(backText, backImage, null, null);
        resultText.setVisibility(View.GONE);
        answerInput.setText("");
        answerInput.setVisibility(writeMode ? View.VISIBLE : View.GONE);
        answerButtons.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(writeMode ? R.string.learn_check : R.string.learn_show_answer);

        // Hints before the answer: the first line of the answer side, as TestActivity checks it.
        answer = current.backSpans != null && current.backSpans.length > 0 ? current.backSpans[0].toString().trim() : "";
        boolean showHints = hints && answer.length() > 0;
        choices.removeAllViews();
        choices.setVisibility(View.VISIBLE);
        if (showHints && Mode.hasMultipleChoice(learn.modes)) {
            List<String> options = new ArrayList<>();
            options.add(answer);
            Collections.shuffle(deckCards);
            for (Card c : deckCards) {
                String[] lines = LearnCardPresentationBuilder.splitPlainText(answerIsFront ? c.front : c.back);
                if (options.size() < 4 && lines.length > 0 && lines[0].length() > 0 && !options.contains(lines[0]))
                    options.add(lines[0]);
            }
            Collections.shuffle(options);
            for (String option : options)
                addButton(choices, option).setTag(option);
        }
        hangmanShown = 0;
        hangmanText.setVisibility(showHints && Mode.hasHangman(learn.modes) ? View.VISIBLE : View.GONE);
        updateHangman();
        List<Character> letters = new ArrayList<>();
        for (char c : answer.toCharArray())
            if (!Character.isWhitespace(c))
                letters.add(c);
        Collections.shuffle(letters);
        scrabbleText.setText(TextUtils.join(" ", letters));
        scrabbleText.setVisibility(showHints && Mode.hasScrabble(learn.modes) ? View.VISIBLE : View.GONE);
    }

    /**
     * given is the typed or chosen answer, or null. In write mode its check is recorded as Good
     * or Wrong; otherwise the Wrong/Good/Easy buttons are offered.
     */
    final void showAnswer(String given) {
        answerShown = true;
        setSide(frontText, frontImage, current.frontSpans, current.frontBitmap);
        setSide(backText, backImage, current.backSpans, current.backBitmap);
        choices.setVisibility(View.GONE);
        hangmanText.setVisibility(View.GONE);
        scrabbleText.setVisibility(View.GONE);

        if (given != null) {
            boolean correct = containsAnswer(current.backSpans, given);
            resultText.setText(correct ? R.string.learn_correct : R.string.learn_wrong);
            resultText.setVisibility(View.VISIBLE);
            if (writeMode && reviewCards == null)
                learnAlgorithm.applyResponse(current, correct ? ResponseLevel.Good : ResponseLevel.Wrong);
        }
        if (reviewCards == null && !writeMode) {
            RepeatTime time = learnAlgorithm.calculateRepeatTime(current);
            wrongButton.setText(caption(R.string.learn_wrong, time.wrongDays));
            goodButton.setText(caption(R.string.learn_good, time.goodDays));
            easyButton.setText(caption(R.string.learn_easy, time.easyDays));
            actionButton.setVisibility(View.GONE);
            answerButtons.setVisibility(View.VISIBLE);
        } else {
            actionButton.setText(R.string.learn_next);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            if (answerShown)
                loadNextCard(true);
            else
                showAnswer(writeMode ? answerInput.getText().toString() : null);
        } else if (v == previousButton) {
            loadNextCard(false);
        } else if (v == wrongButton || v == goodButton || v == easyButton) {
            learnAlgorithm.applyResponse(current, v == wrongButton ? ResponseLevel.Wrong : v == goodButton ? ResponseLevel.Good : ResponseLevel.Easy);
            loadNextCard(true);
        } else if (v == hangmanText) {
            hangmanShown++;
            updateHangman();
        } else if (v == frontText) {
            if (pronunciationMode && !answerShown)
                speakFront();
        } else if (v.getTag() instanceof String && !answerShown) {
            answerInput.setText((String) v.getTag());
            showAnswer((String) v.getTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        initDrawer(R.string.learn);

        Database database = MyContext.getInstance().getDatabase();
        learnAlgorithm = MyContext.getInstance().getLearnAlgorithm();
        learn = ShareIntent.getLearn(getIntent());
        Card card = null;
        if (learn == null) {
            card = ShareIntent.getCard(getIntent());
            if (card != null) {
                learn = database.getOrCreateLearn(card.deck);
            }
        }
        if (learn == null) {
            finish();
            return;
        }
        setToolbarSubtitle(learn.deck.title);

        progressText = (TextView) findViewById(R.id.learn_progress);
        messageText = (TextView) findViewById(R.id.learn_message);
        frontText = (TextView) findViewById(R.id.learn_front);
        backText = (TextView) findViewById(R.id.learn_back);
        frontImage = (ImageView) findViewById(R.id.learn_front_image);
        backImage = (ImageView) findViewById(R.id.learn_back_image);
        choices = (ViewGroup) findViewById(R.id.learn_choices);
        hangmanText = (TextView) findViewById(R.id.learn_hangman);
        scrabbleText = (TextView) findViewById(R.id.learn_scrabble);
        answerInput = (EditText) findViewById(R.id.learn_answer_input);
        resultText = (TextView) findViewById(R.id.learn_result);
        answerButtons = (ViewGroup) findViewById(R.id.learn_answer_buttons);
        actionButton = (Button) findViewById(R.id.learn_action);
        previousButton = (Button) findViewById(R.id.learn_previous);
        wrongButton = (Button) findViewById(R.id.learn_wrong);
        goodButton = (Button) findViewById(R.id.learn_good);
        easyButton = (Button) findViewById(R.id.learn_easy);
        for (View v : new View[]{actionButton, previousButton, wrongButton, goodButton, easyButton, hangmanText, frontText})
            v.setOnClickListener(this);
        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!answerShown)
                    showAnswer(answerInput.getText().toString());
                return true;
            }
        });

        writeMode = Mode.hasWriteAnswer(learn.modes);
        pronunciationMode = Mode.hasOnlyPronunciation(learn.modes);
        onlyFront = learn.deck.autoRevers && Mode.hasOnlyFront(learn.modes);
        hints = !Mode.hasNoHint(learn.modes);
        deckCards = learn.deck.getCards();

        ttsEngine = new TextSpeechEngine(this);
        SoundTagHandler soundTagHandler = new SoundTagHandler(this, ttsEngine);
        learnAlgorithm.start(learn, soundTagHandler);
        if (Mode.hasReviewMode(learn.modes)) {
            reviewCards = new ReviewCards(learn, soundTagHandler, false);
            previousButton.setVisibility(View.VISIBLE);
        } else if (card != null) {
            learnAlgorithm.prioritizeCard(card);
        }
        loadNextCard(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_PROPERTIES, 0, R.string.card_properties);
        if (reviewCards == null)
            menu.add(0, MENU_MASTERED, 0, R.string.learn_mark_mastered);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (current != null && item.getItemId() == MENU_PROPERTIES) {
            new CardPropertiesDialog(this).show(current.learnCard);
            return true;
        }
        if (current != null && item.getItemId() == MENU_MASTERED) {
            learnAlgorithm.markMastered(current);
            loadNextCard(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ttsEngine != null)
            ttsEngine.stop();
    }
}
