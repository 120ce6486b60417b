/*
 * Base for activities that list the items of one deck chosen in a spinner, with search filtering
 * and a loading view. onCreate takes the database, binds the views, reads a starting deck from the
 * intent and fills the spinner; picking a deck stores it in selectedDeck and calls reload. Around
 * each load, beforeLoad shows the loading state, and updateAdapter fills the list, applies any
 * search text again and shows the content. The search view, set up with the options menu, passes
 * its text to filterAdapter, which a subclass must create; matchesAny and containsWord give
 * subclasses word-start matching on spanned texts.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.SpinnerQuickAdapter;
import com.vlonjatg.progressactivity.ProgressActivity;

import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.utils.FilterQuickAdapter;
import pl.melrimex.utils.StringEx;

public abstract class CardListBaseActivity<T> extends ListActivity<T> {

    /**
     * Returns the first text as a plain string, or a single space when the array is null or empty,
     * so callers always get some text to show.
     */
    protected static String firstText(Spanned[] items) {
        String result;
        if ((items == null) || (items.length < 1)) {
            result = " ";
        } else {
            result = items[0].toString();
        }
        return result;
    }

    // The query matches only where it starts a word; every occurrence is tried.
    private static boolean containsWord(String word, String query) {
        // For the word "ice cream", the query "cream" is found at 4, after a space, and matches;
        // the query "ream" is found at 5, after 'c', so the search goes on from 6, finds nothing
        // and returns false. An empty word never matches.
        boolean result = false;
        if (!TextUtils.isEmpty(word)) {
            int i = StringEx.indexOf(word, query, 0);
            while (i != -1 && !result) {
                if (i == 0) {
                    result = true;
                } else {
                    char c = word.charAt(i - 1);
                    if (!Character.isLetterOrDigit(c)) {
                        result = true;
                    }
                }
                // Searching again from i + 1, rather than from past the whole query, also tries
                // occurrences that overlap the last one.
                i = StringEx.indexOf(word, query, i + 1);
            }
        }
        return result;
    }

    protected static boolean matchesAny(Spanned[] words, String query) {
        boolean result = false;
        // Stops at the first text that matches; a null array matches nothing.
        if (words != null) {
            for (Spanned word : words) {
                if (containsWord(word.toString(), query)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Public because the view injector assigns both fields directly; they stay null until
     * ButterKnife.inject runs in onCreate.
     */
    public ProgressActivity progressActivity;
    public Spinner deckSpinner;
    /**
     * Deck whose items are listed; it comes from the intent, from the first deck or from the
     * spinner's selection.
     */
    protected Deck selectedDeck;
    protected Database database;
    protected LearnCardPresentationBuilder learnCardBuilder;
    protected SpinnerQuickAdapter<Deck> deckAdapter;
    /**
     * Left for the subclass to set, in createAdapter here; it must be set before a search or a
     * load reaches it.
     */
    protected FilterQuickAdapter<T> filterAdapter;
    protected SearchView searchView;

    @Override
    protected void updateAdapter(QuickAdapter<T> adapter, List<T> result) {
        super.updateAdapter(adapter, result);
        // searchView is null until the options menu is created; after that, a non-empty query is
        // applied again so fresh items stay filtered.
        if (searchView != null) {
            CharSequence query = searchView.getQuery();
            if (!TextUtils.isEmpty(query)) {
                filterAdapter.applyFilter(query.toString());
            }
        }
        progressActivity.showContent();
    }

    protected List<Deck> getDecks() {
        return MyContext.getInstance().getDatabase().getDecks();
    }

    @Override
    protected void beforeLoad() {
        progressActivity.showLoading();
    }

    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = MyContext.getInstance().getDatabase();
        learnCardBuilder = new LearnCardPresentationBuilder(null);
        setContentView(R.layout.activity_list_cards);
        // Runs after setContentView, because the views are looked up in the layout that call
        // inflated.
        ButterKnife.inject(this);
        initViews();

        // Null when the intent names no deck.
        selectedDeck = ShareIntent.getDeck(getIntent());

        List<Deck> list = getDecks();

        deckAdapter = new SpinnerQuickAdapter<Deck>(this, R.layout.dropdown_selected_item, R.layout.spinner_item, list) {
            @Override
            public void convertSelected(View view, Deck item) {
                TextView labelText = (TextView) view.findViewById(R.id.text1);
                TextView titleText = (TextView) view.findViewById(R.id.text2);
                labelText.setText(R.string.deck_name);
                titleText.setText(item.title);
            }

            @Override
            protected void convert(BaseAdapterHelper helper, Deck item) {
                helper.setText(android.R.id.text1, item.title);
            }
        };

        deckSpinner.setAdapter(deckAdapter);
        deckSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDeck = deckAdapter.getItem(position);
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // With no decks, no selection is made and selectedDeck keeps the intent's value, which may
        // be null.
        if ((list != null) && (list.size() > 0)) {
            if (selectedDeck == null) {
                deckSpinner.setSelection(0);
                selectedDeck = list.get(0);
            } else {
                for (int i = 0; i < list.size(); ++i) {
                    // Decks are matched by title, not by object, and this loop has no break, so
                    // when titles repeat the last match is the one selected.
                    if (list.get(i).title.equals(selectedDeck.title)) {
                        deckSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.card_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                hideKeyboard();
                filterAdapter.applyFilter(query);
                // Returning false leaves SearchView's own handling of the submit in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A one-character query leaves the current filter as it is; an empty query, or one
                // of two or more characters, is passed on.
                if (newText.length() != 1) {
                    filterAdapter.applyFilter(newText);
                }
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search passes empty text to the filter.
                filterAdapter.applyFilter("");
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Decks are fetched again and put into deckAdapter, so the index fits the spinner. The
        // first deck whose title matches is selected.
        List<Deck> list = getDecks();
        deckAdapter.replaceAll(list);
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).title.equals(selectedDeck.title)) {
                deckSpinner.setSelection(i);
                break;
            }
        }
    }
}
