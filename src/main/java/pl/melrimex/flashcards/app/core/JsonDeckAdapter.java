/*
 * List adapter of shared decks that keeps its own copy of every deck, so narrowing the shown rows
 * never loses the rest. The filter runs matches() over that copy and publishes the result through
 * the superclass replaceAll. Subclasses supply the row binding and matches().
 */
package pl.melrimex.flashcards.app.core;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.client.JsonDeck;

/**
 * Rows of shared decks. replaceAll keeps the full list; the filter shows the decks that
 * matches() accepts for its text.
 */
public abstract class JsonDeckAdapter extends QuickAdapter<JsonDeck> implements Filterable {
    private List<JsonDeck> allDecks = new ArrayList<>();

    public JsonDeckAdapter(Context context) {
        super(context, R.layout.list_item_shared_deck);
    }

    public abstract boolean matches(JsonDeck deck, String filter);

    @Override
    public void replaceAll(List<JsonDeck> decks) {
        // Copied, so later changes to the caller's list do not change what the filter scans.
        allDecks = new ArrayList<>(decks);
        super.replaceAll(decks);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint, as when the filter is cleared, reaches matches() as an empty
                // string. Whether that keeps every deck is decided by matches().
                String filter = constraint == null ? "" : constraint.toString();
                List<JsonDeck> found = new ArrayList<>();
                // performFiltering runs on the filter's worker thread, and publishResults then
                // runs on the UI thread.
                for (JsonDeck deck : allDecks) {
                    if (matches(deck, filter))
                        found.add(deck);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Calls QuickAdapter's replaceAll directly, because this class's override would
                // overwrite allDecks with the filtered subset.
                JsonDeckAdapter.super.replaceAll((List<JsonDeck>) results.values);
            }
        };
    }
}
