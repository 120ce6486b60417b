/*
 * Lists the cards of the deck picked in the inherited spinner and lets the user edit, delete, move
 * or reset a card's learning progress. loadItems turns each of selectedDeck's cards into a
 * CardPresentation. createAdapter draws each one with its first front and back text, a camera icon
 * when either side has a bitmap, and delete and menu buttons. The menu button stores its card in
 * menuCard before the popup opens, and onMenuItemClick reads it back to choose between the move
 * dialog and the progress reset. Deleting or moving goes through database and then calls reload,
 * so the list is built again from the deck.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.CardPresentation;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.utils.DipConverter;
import pl.melrimex.utils.FilterQuickAdapter;
import pl.melrimex.widget.ConfirmDialog;
import pl.melrimex.widget.PopupMenuWithIcon;

public class CardListActivity extends CardListBaseActivity<CardPresentation> implements PopupMenu.OnMenuItemClickListener {

    /**
     * Card whose popup menu was opened last; showPopupMenu sets it and onMenuItemClick reads it,
     * because the menu click carries only the item id.
     */
    private CardPresentation menuCard;

    private void showMoveDialog(final CardPresentation presentation) {
        final List<Deck> list = database.getDecks();
        // titles is filled in the same order as list, so the index the dialog reports in onClick
        // picks the matching deck; for example, tapping the third title moves the card to
        // list.get(2).
        final String[] titles = new String[list.size()];
        for (int i = 0; i < titles.length; ++i) {
            titles[i] = list.get(i).title;
        }
        new AlertDialog.Builder(this).setTitle(R.string.move_card).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Deck deck = list.get(i);
                database.moveCard(presentation.card, deck);
                // reload reads selectedDeck's cards again, so the list shows the deck as it is
                // after the move.
                reload();
                dialog.dismiss();
            }
        }).show();
    }

    private void showPopupMenu(CardPresentation item, View view) {
        menuCard = item;
        PopupMenuWithIcon popupMenu = new PopupMenuWithIcon(this, view, R.attr.popupMenuStyle, 5);
        popupMenu.setOnMenuItemClickListener(this);
        Menu menu = popupMenu.getMenu();
        // The item ids 0 and 1 given here are the cases onMenuItemClick switches on; changing one
        // means changing the other.
        menu.add(0, 0, 0, getString(R.string.move));
        menu.add(0, 1, 0, getString(R.string.reset_progress));
        popupMenu.show();
    }

    private void showDeleteDialog(final CardPresentation presentation) {
        final ConfirmDialog dlg = new ConfirmDialog(this, R.string.delete, R.string.cancel);
        // The message names the card by its first front text, or by a single space when it has
        // none.
        dlg.setMessage(String.format(getString(R.string.delete_card_confirm), firstText(presentation.frontSpans)));
        dlg.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                database.deleteCard(presentation.card);
                reload();
            }
        });
        dlg.show();
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapter, View view, int position, CardPresentation item) {
        openCardEditor(item.card);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both known ids report the click as handled even when menuCard is null; any other id
        // returns false.
        boolean result = false;
        switch (item.getItemId()) {
            case 0:
                if (menuCard != null) {
                    showMoveDialog(menuCard);
                }
                result = true;
                break;
            case 1:
                if (menuCard != null) {
                    // Progress lives in the LearnCard row whose card column holds this card's id;
                    // when no such row exists, the reset does nothing.
                    LearnCard learnCard = new Select().from(LearnCard.class).where("card=?", menuCard.card.getId()).executeSingle();
                    if (learnCard != null) {
                        learnCard.resetProgress();
                    }
                }
                result = true;
                break;
        }
        return result;
    }

    @Override
    protected List<CardPresentation> loadItems() {
        // A null card list from the deck gives a null result rather than an empty one, and it is
        // passed on as is.
        List<Card> cards = selectedDeck.getCards();
        List<CardPresentation> result = new ArrayList<>();
        if (cards != null) {
            for (Card card : cards) {
                result.add(learnCardBuilder.buildPresentation(card));
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    protected QuickAdapter<CardPresentation> createAdapter() {
        filterAdapter = new FilterQuickAdapter<CardPresentation>(this, R.layout.list_item_simple_card) {
            @Override
            protected void convert(BaseAdapterHelper helper, CardPresentation item) {
                // Each row's buttons carry the item as a tag, and their listeners read it back
                // from the clicked view, so a reused row acts on the card it shows now.
                helper.setTag(R.id.remove, item);
                helper.setTag(R.id.menu, item);
                helper.setText(R.id.text1, firstText(item.frontSpans));
                helper.setText(R.id.text2, firstText(item.backSpans));
                // Either side having a bitmap puts a camera icon to the left of the front text;
                // otherwise the drawables are cleared so a reused row does not keep an old icon.
                if ((item.backBitmap != null) || (item.frontBitmap != null)) {
                    Drawable icon = ContextCompat.getDrawable(CardListActivity.this, R.drawable.ic_camera_alt_black_24dp);
                    // setCompoundDrawables draws a drawable only at the bounds already set on it,
                    // so the icon is given a 16 dp square first.
                    icon.setBounds(0, 0, DipConverter.dipToPx(CardListActivity.this, 16), DipConverter.dipToPx(CardListActivity.this, 16));
                    ((TextView) helper.getView(R.id.text1)).setCompoundDrawables(icon, null, null, null);
                } else {
                    ((TextView) helper.getView(R.id.text1)).setCompoundDrawables(null, null, null, null);
                }
                helper.setOnClickListener(R.id.remove, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardPresentation card = (CardPresentation) v.getTag();
                        showDeleteDialog(card);
                    }
                });

                helper.setOnClickListener(R.id.menu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardPresentation card = (CardPresentation) v.getTag();
                        showPopupMenu(card, v);
                    }
                });

            }

            @Override
            public boolean matchesFilter(CardPresentation item, String filter) {
                boolean result = false;
                try {
                    // An item passes when any of its front or back texts has a word that starts
                    // with the filter, as containsWord decides; a null item never passes.
                    if (item != null && (matchesAny(item.frontSpans, filter) || matchesAny(item.backSpans, filter))) {
                        result = true;
                    }
                } catch (Exception ex) {
                    // Any exception while matching is logged, and the item is treated as not
                    // matching.
                    Log.e("F", ex.getMessage());
                }
                return result;
            }
        };
        return filterAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDrawer(R.string.flashcards);
        // super.onCreate has already set the layout, bound the views and filled the deck spinner
        // before the drawer is set up here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
