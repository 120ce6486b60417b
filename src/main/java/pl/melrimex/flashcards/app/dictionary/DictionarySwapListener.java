/*
 * Swaps the source and target languages of the dictionary dialog and repeats the search for the
 * current text in the new direction.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joanzapata.android.QuickAdapter;

import java.util.Locale;

class DictionarySwapListener implements View.OnClickListener
{
    final DictionaryDialog dialog;
    final TextView lang1;
    final TextView lang2;
    final GlosbeDictionary dictionary;
    final EditText searchText;
    final QuickAdapter adapter;
    final ProgressBar progressBar;

    DictionarySwapListener(DictionaryDialog dialog, TextView lang1, TextView lang2, GlosbeDictionary dictionary, EditText searchText, QuickAdapter adapter, ProgressBar progressBar) {
        this.dialog = dialog;
        this.lang1 = lang1;
        this.lang2 = lang2;
        this.dictionary = dictionary;
        this.searchText = searchText;
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View v) {
        Object tag1 = lang1.getTag();
        // The Locale tags decide the direction. The labels and the dictionary codes are rebuilt
        // from them after the swap.
        lang1.setTag(lang2.getTag());
        lang2.setTag(tag1);

        lang1.setText(((Locale) lang1.getTag()).getDisplayLanguage());
        lang2.setText(((Locale) lang2.getTag()).getDisplayLanguage());

        // This changes the shared GlosbeDictionary, so later searches from the edit field also use
        // the new direction.
        dictionary.setLanguages(((Locale) lang1.getTag()).getISO3Language(), ((Locale) lang2.getTag()).getISO3Language());
        dialog.search(searchText.getText().toString(), adapter, progressBar, dictionary);
    }
}
