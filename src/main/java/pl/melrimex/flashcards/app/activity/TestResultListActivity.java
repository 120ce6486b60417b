/*
 * Lists each graded attempt of a finished test with its question, expected answer and given
 * answer. Correct rows get a done icon and a green answer, and wrong rows get a clear icon and a
 * red answer. The TestResult comes from the launching intent, and its learnId reloads the learning
 * record only to show the deck title.
 */
package pl.melrimex.flashcards.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.core.TestResult;
import pl.melrimex.flashcards.app.database.models.Learn;

public class TestResultListActivity extends NavigationDrawerActivity {

    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.inject(this);
        initDrawer(R.string.results);

        TestResult result = (TestResult) ShareIntent.getSerializable(getIntent());
        Learn learn = Learn.load(Learn.class, result.learnId);
        setToolbarSubtitle(learn.deck.title);
        // Rows follow result.items, which holds the attempts in the order they were graded.
        QuickAdapter<TestResult.Item> adapter = new QuickAdapter<TestResult.Item>(this, R.layout.list_item_test_result, result.items) {
            @Override
            protected void convert(BaseAdapterHelper helper, TestResult.Item item) {
                // Only the question is trimmed here, because the test trims the expected and given
                // answers before storing them.
                helper.setText(R.id.text1, item.question.trim());
                helper.setText(R.id.text2, item.goodAnswer);
                helper.setText(R.id.text3, item.answer);
                if (item.correct) {
                    helper.setImageResource(R.id.image, R.drawable.ic_done_black_24dp);
                    // An opaque medium green marks a correct answer, while wrong answers use plain
                    // red.
                    helper.setTextColor(R.id.text3, Color.argb(255, 52, 146, 52));
                } else {
                    helper.setImageResource(R.id.image, R.drawable.ic_clear_black_24dp);
                    helper.setTextColor(R.id.text3, Color.RED);
                }
            }
        };
        listView.setAdapter(adapter);
    }

}
