/*
 * Dictionary lookup dialog for picking words to add as flashcard fronts and backs. show builds the
 * view and runs a first search. Later searches come from the edit field's action key or the swap
 * button, and each result replaces both the list and the shared words field. On OK, appendSelected
 * collects the checked words and hands them to the callback.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.melrimex.flashcards.app.R;

public class DictionaryDialog
{
    Context context;
    /**
     * Holds the latest results, set by DictionarySearchCallback, and is null after a failed
     * lookup. The rows show these same Word objects, so checkbox changes land here.
     */
    List<GlosbeDictionary.Word> words;

    private AppendFlashcardsCallback callback;

    public DictionaryDialog(Context context, AppendFlashcardsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    final void appendSelected() {
        List<String> cardsFront = new ArrayList<String>();
        List<String> cardsBack = new ArrayList<String>();

        // With no results the callback still runs, with two empty lists.
        if (words == null) {
            callback.onAppend(cardsFront, cardsBack);
            return;
        }

        // A word checked on both sides goes into both lists, in result order. For example, words a
        // (front), b (back) and c (both) give fronts [a, c] and backs [b, c].
        for (GlosbeDictionary.Word word : words) {
            if (word.inFront) {
                cardsFront.add(word.text);
            }
            if (word.inBack) {
                cardsBack.add(word.text);
            }
        }

        callback.onAppend(cardsFront, cardsBack);
    }

    final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    final void search(String phrase, QuickAdapter<GlosbeDictionary.Word> adapter, ProgressBar progressBar, GlosbeDictionary glosbeDictionary) {
        // Old rows are cleared first, so the list stays empty while the lookup runs.
        adapter.clear();
        // A null phrase, as when show gets null text, only hides the spinner. An empty string
        // still goes to the lookup.
        if (phrase == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            glosbeDictionary.lookup(phrase, new DictionarySearchCallback(this, progressBar, adapter, phrase));
        }
    }

    public void show(String text, Locale from, Locale dest) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Lookups use the three-letter ISO language codes of the two locales.
        final GlosbeDictionary glosbeDictionary = new GlosbeDictionary(from.getISO3Language(), dest.getISO3Language());

        View view = inflater.inflate(R.layout.dictionary_dialog, null, false);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        final EditText searchText = (EditText) view.findViewById(R.id.search);
        final TextView lang1 = (TextView) view.findViewById(R.id.lang1);
        final TextView lang2 = (TextView) view.findViewById(R.id.lang2);

        // These tags hold the Locales that DictionarySwapListener swaps.
        lang1.setTag(from);
        lang2.setTag(dest);
        lang1.setText(from.getDisplayLanguage());
        lang2.setText(dest.getDisplayLanguage());

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        searchText.setText(text);

        final DictionaryAdapter adapter = new DictionaryAdapter(this, context, R.layout.list_item_dictionary);
        listView.setAdapter(adapter);

        view.findViewById(R.id.swap).setOnClickListener(new DictionarySwapListener(this, lang1, lang2, glosbeDictionary, searchText, adapter, progressBar));
        search(text, adapter, progressBar, glosbeDictionary);
        searchText.setOnEditorActionListener(new DictionaryEditorActionListener(this, adapter, progressBar, glosbeDictionary));

        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.ok, new DictionaryOkListener(this))
                .setNeutralButton(R.string.cancel, new DictionaryCancelListener(this))
                .show();
    }

    public interface AppendFlashcardsCallback
    {
        public void onAppend(List<String> cardsFront, List<String> cardsBack);
    }
}
