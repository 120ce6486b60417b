/*
 * Shows a finished test's score as a circle filled by passed out of total, next to the two counts,
 * and offers the per-card answer list. The TestResult arrives serialized in the launching intent.
 * Its learnId reloads the learning record, which gives the deck for the subtitle and for
 * navigation back.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dinuscxj.progressbar.CircleProgressBar;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.core.TestResult;
import pl.melrimex.flashcards.app.database.models.Learn;

public class TestResultActivity extends NavigationDrawerActivity {
    public CircleProgressBar progressBar;

    public TextView numberOfCardsText;

    public TextView passedText;

    private TestResult result;
    private Learn learn;

    public void onOk() {
        onBackPressed();
    }

    public void onResultList() {
        openTestResultList(result);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DeckActivity.class);
        ShareIntent.putDeck(intent, learn.deck);
        Intent upIntent = new Intent(this, MyDecksActivity.class);
        TaskStackBuilder.create(this)
                .addNextIntent(upIntent)
                .addNextIntent(intent)
                .startActivities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        ButterKnife.inject(this);
        initDrawer(R.string.results);
        result = (TestResult) ShareIntent.getSerializable(getIntent());
        learn = Learn.load(Learn.class, result.learnId);
        setToolbarSubtitle(learn.deck.title);
        // The total is set as the maximum before the passed count is applied, so 7 passed of 10
        // fills 70% of the circle.
        progressBar.setMax(result.total);
        progressBar.setProgress(result.passed);
        numberOfCardsText.setText(String.valueOf(result.total));
        passedText.setText(String.valueOf(result.passed));
    }
}
