/*
 * Runs a new dictionary search when the user presses Done, Next or Search on the search field's
 * keyboard.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joanzapata.android.QuickAdapter;

class DictionaryEditorActionListener implements TextView.OnEditorActionListener
{
    final DictionaryDialog dialog;
    final QuickAdapter adapter;
    final ProgressBar progressBar;
    final GlosbeDictionary dictionary;

    DictionaryEditorActionListener(DictionaryDialog dialog, QuickAdapter adapter, ProgressBar progressBar, GlosbeDictionary dictionary) {
        this.dialog = dialog;
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.dictionary = dictionary;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Any other action returns false, so the editor keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Hides the keyboard, then searches the field's current text. toString never yields
            // null, so an empty field still triggers a lookup.
            dialog.hideKeyboard(v);
            dialog.search(v.getText().toString(), adapter, progressBar, dictionary);
            handled = true;
        }

        return handled;
    }
}
