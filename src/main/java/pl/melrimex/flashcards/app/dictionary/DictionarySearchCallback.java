/*
 * Receives the outcome of one dictionary lookup, hides the spinner, and stores the results both in
 * the list and in the dialog's words field.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.joanzapata.android.QuickAdapter;

import java.util.List;

import pl.melrimex.flashcards.app.R;

class DictionarySearchCallback implements GlosbeDictionary.Callback
{
    final DictionaryDialog dialog;
    final ProgressBar progressBar;
    final QuickAdapter adapter;
    /**
     * This is the phrase as requested. onResult may get a lowercased phrase after a retry.
     */
    final String phrase;

    DictionarySearchCallback(DictionaryDialog dialog, ProgressBar progressBar, QuickAdapter adapter, String phrase) {
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.adapter = adapter;
        this.phrase = phrase;
    }

    @Override
    public void onResult(String phrase, List<GlosbeDictionary.Word> words) {
        progressBar.setVisibility(View.GONE);
        dialog.words = words;
        adapter.replaceAll(words);
    }

    @Override
    public void onError(Throwable error) {
        progressBar.setVisibility(View.GONE);
        // Clearing words makes a later OK append two empty lists.
        dialog.words = null;
        // An empty phrase shows no toast, so an empty search fails quietly.
        if (!TextUtils.isEmpty(phrase)) {
            Toast.makeText(dialog.context, R.string.connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
