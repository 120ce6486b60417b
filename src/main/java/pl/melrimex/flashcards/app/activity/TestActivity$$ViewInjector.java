/*
 * Binds TestActivity's question label, correct-answer label, answer input and progress view by
 * their layout ids, and nulls those four fields again on reset.
 */
package pl.melrimex.flashcards.app.activity;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import pl.melrimex.flashcards.app.R;

public class TestActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final TestActivity target, Object source) {
        // Each lookup names the field it fills so that a layout missing the id fails with a
        // readable message. The layout must already be set when inject runs.
        target.questionText = (TextView) finder.findRequiredView(source, R.id.question, "field 'questionText'");
        target.goodAnswerText = (TextView) finder.findRequiredView(source, R.id.good_answer, "field 'goodAnswerText'");
        target.answerInput = (EditText) finder.findRequiredView(source, R.id.answer, "field 'answerInput'");
        target.progressView = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    }

    public static void reset(TestActivity target) {
        target.questionText = null;
        target.goodAnswerText = null;
        target.answerInput = null;
        target.progressView = null;
    }
}
