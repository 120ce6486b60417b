/*
 * Lists flashcards from one deck or from all decks, with text search and a per-row popup menu to
 * edit, move or delete a card. It fills in the hooks of CardListBaseActivity: getDecks adds a
 * synthetic "All" entry, loadItems queries cards for the selected deck, createAdapter builds the
 * searchable row adapter, and updateAdapter refills it. Row drawing and search share
 * presentationCache. Opening a row's menu stores that card in selectedPresentation, and
 * onMenuItemClick later acts on it.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.CardPresentation;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.utils.DipConverter;
import pl.melrimex.utils.FilterQuickAdapter;
import pl.melrimex.widget.ConfirmDialog;
import pl.melrimex.widget.PopupMenuWithIcon;

public class CardBrowserActivity extends CardListBaseActivity<Card> implements PopupMenu.OnMenuItemClickListener {

    /**
     * Keyed by card id and filled lazily by both convert and matchesFilter, so each card's
     * presentation is built once per load and shared by drawing and searching. Each load clears
     * it, so an edited card is shown anew.
     */
    HashMap<Long, CardPresentation> presentationCache = new HashMap<>();
    /**
     * Set by showCardMenu and read by onMenuItemClick; it keeps the last card whose menu was
     * opened.
     */
    private CardPresentation selectedPresentation;

    private void showMoveDialog(final CardPresentation presentation) {
        // names[i] is built from decks.get(i), so the index of the picked item maps straight back
        // to its deck.
        final List<Deck> decks = database.getDecks();
        String[] names = new String[decks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = decks.get(i).title;
        }
        new AlertDialog.Builder(this).setTitle(R.string.move_card)
                .setItems(names,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Deck newDeck = decks.get(which);
                                database.moveCard(presentation.card, newDeck);
                                // Reloading after the move refreshes the list, so a card moved out
                                // of the selected deck leaves the view.
                                reload();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    private void showCardMenu(final CardPresentation presentation, View anchor) {
        selectedPresentation = presentation;
        PopupMenuWithIcon popup = new PopupMenuWithIcon(this, anchor, R.attr.popupMenuStyle, 5);
        popup.setOnMenuItemClickListener(this);
        Menu menu = popup.getMenu();
        // The item ids 0, 1 and 2 are the cases onMenuItemClick switches on; changing one means
        // changing the other.
        menu.add(0, 0, 0, getString(R.string.edit_card));
        menu.add(0, 1, 0, getString(R.string.move));
        menu.add(0, 2, 0, getString(R.string.delete));

        popup.show();
    }

    private void confirmDelete(final CardPresentation presentation) {
        new ConfirmDialog(this, R.string.delete, R.string.cancel)
                .setMessage(String.format(getString(R.string.delete_card_confirm), firstText(presentation.frontSpans)))
                .setOnConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The card is deleted as soon as the user confirms, and reload then
                        // removes its row.
                        database.deleteCard(presentation.card);
                        reload();
                    }
                })
                .show();
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, Card card) {
        openCardEditor(card);
    }

    @Override
    protected void updateAdapter(QuickAdapter<Card> adapter, List<Card> data) {
        // A null result leaves the current rows in place, but the progress view still switches to
        // the content.
        if (data != null) {
            // The cache is cleared before replaceAll, so rows and searches rebuild presentations
            // from the newly loaded cards.
            presentationCache.clear();
            adapter.replaceAll(data);
            if (searchView != null) {
                CharSequence query = searchView.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    // Re-applying the current query keeps the list filtered after a reload, such
                    // as after a move or delete.
                    filterAdapter.applyFilter(query.toString());
                }
            }
        }

        progressActivity.showContent();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // edit
            case 0:
                if (selectedPresentation != null) {
                    openCardEditor(selectedPresentation.card);
                }
                return true;

            // move
            case 1:
                if (selectedPresentation != null) {
                    showMoveDialog(selectedPresentation);
                }
                return true;

            // delete
            case 2:
                if (selectedPresentation != null) {
                    confirmDelete(selectedPresentation);
                }
                return true;


        }

        // Returning false for any other id means this listener did not handle the click.
        return false;
    }

    @Override
    protected List<Deck> getDecks() {
        List<Deck> decks = super.getDecks();
        // The "All" entry is built in memory and is never saved; loadItems recognizes it by its
        // uid, "all".
        Deck deck = new Deck();
        deck.title = getString(R.string.all);
        deck.uid = "all";
        List<Deck> result = new ArrayList<>();
        result.add(deck);
        // "All" is always the first entry, ahead of the real decks.
        result.addAll(decks);
        return result;
    }

    @Override
    protected List<Card> loadItems() {
        // With no deck selected yet, every card is shown, as with "All".
        if (selectedDeck == null || selectedDeck.uid.equals("all")) {
            return database.getAllCards();
        } else {
            // Cards are filtered by the deck column against the selected deck's id and sorted by
            // front text, ignoring case.
            return new Select().from(Card.class)
                    .where(Cache.getTableName(Card.class) + ".deck=?", selectedDeck.getId())
                    .orderBy("front COLLATE NOCASE")
                    .execute();
        }
    }

    @Override
    protected QuickAdapter<Card> createAdapter() {
        filterAdapter = new FilterQuickAdapter<Card>(this, R.layout.list_item_card_browser) {
            @Override
            protected void convert(BaseAdapterHelper helper, Card card) {
                // Looks up the presentation, building and caching it on a miss, in the same way as
                // matchesFilter.
                CardPresentation presentation = presentationCache.get(card.getId());
                if (presentation == null) {
                    presentation = learnCardBuilder.buildPresentation(card);
                    presentationCache.put(card.getId(), presentation);
                }
                helper.setText(R.id.text1, firstText(presentation.frontSpans));
                helper.setText(R.id.text2, firstText(presentation.backSpans));
                helper.setText(R.id.text3, presentation.card.deck.title);
                // The camera icon appears when either side has a bitmap; otherwise the drawable is
                // cleared, because a recycled row may still show it from another card.
                if (card.bitmapBack.isNull() && card.bitmapFront.isNull()) {
                    ((TextView) helper.getView(R.id.text1)).setCompoundDrawables(null, null, null, null);
                } else {
                    Drawable icon = ContextCompat.getDrawable(CardBrowserActivity.this, R.drawable.ic_camera_alt_black_24dp);
                    // setCompoundDrawables draws nothing unless bounds are set, so the icon is
                    // sized here to 16dp square.
                    icon.setBounds(0, 0, DipConverter.dipToPx(CardBrowserActivity.this, 16), DipConverter.dipToPx(CardBrowserActivity.this, 16));
                    ((TextView) helper.getView(R.id.text1)).setCompoundDrawables(icon, null, null, null);
                }
                // The presentation is stored on the menu view, so the shared click listener reads
                // the card from the clicked view rather than from the row's position.
                helper.setTag(R.id.menu, presentation);
                helper.setOnClickListener(R.id.menu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCardMenu((CardPresentation) v.getTag(), v);
                    }
                });
            }

            @Override
            public boolean matchesFilter(Card card, String filter) {
                CardPresentation presentation = presentationCache.get(card.getId());
                if (presentation == null) {
                    presentation = learnCardBuilder.buildPresentation(card);
                    presentationCache.put(card.getId(), presentation);
                }
                // A card matches when any front or back span matches the query, through
                // matchesAny.
                return card != null &&
                        (matchesAny(presentation.frontSpans, filter)
                                || matchesAny(presentation.backSpans, filter));
            }
        };
        return filterAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDrawer(R.string.navi_card_list);
        // The title is hidden, leaving the toolbar space to the deck picker and search that the
        // base class provides.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDrawerSelection(R.string.navi_card_list);

    }

}
