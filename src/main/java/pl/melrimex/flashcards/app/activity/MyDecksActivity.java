/*
 * Shows the user's decks as a folder tree. Each load lists the subfolders of currentFolder
 * followed by its decks, and the adapter draws both kinds in one row layout, showing a different
 * section for each. Tapping a folder changes currentFolder and reloads, and tapping a deck opens
 * it. A long press or the row's menu button opens a popup, and onMenuItemClick handles its choice
 * using the selectedDeck or selectedFolder recorded when that popup opened. A breadcrumb bar above
 * the list is rebuilt from currentFolder's parent chain on every load, and Back walks up that
 * chain before leaving the activity.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.vlonjatg.progressactivity.ProgressActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codechimp.apprater.AppRater;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.DeckTypeManager;
import pl.melrimex.flashcards.app.core.ExportDeck;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.DatabaseMigration;
import pl.melrimex.flashcards.app.database.DirectoryPresentation;
import pl.melrimex.flashcards.app.database.LearnDeckPresentation;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.dialogs.FoldersTreeDialog;
import pl.melrimex.flashcards.app.learning.LearnAlgorithm;
import pl.melrimex.flashcards.app.notification.AlarmManagerHelper;
import pl.melrimex.utils.DipConverter;
import pl.melrimex.widget.ConfirmDialog;

public class MyDecksActivity extends ListActivity implements PopupMenu.OnMenuItemClickListener {

    DeckTypeManager deckTypeManager;
    /**
     * Each popup sets one of selectedDeck and selectedFolder and clears the other, so
     * onMenuItemClick sees only the item the menu was opened for.
     */
    LearnDeckPresentation selectedDeck;
    DirectoryPresentation selectedFolder;
    Database database;

    ProgressActivity progressActivity;

    HorizontalScrollView tabs;
    LinearLayout tabsContainer;
    /**
     * Folder whose contents are listed; null means the top level, is passed as is to the database
     * queries in loadItems, and hides the breadcrumb bar.
     */
    Directory currentFolder;

    private LearnAlgorithm learnAlgorithm;

    /**
     * Records the folder for onMenuItemClick and clears the deck selection, so the handler sees
     * only this folder; the popup is anchored to the tapped view.
     */
    private void showFolderMenu(View view, DirectoryPresentation presentation) {
        selectedFolder = presentation;
        selectedDeck = null;
        PopupMenu menu = new PopupMenu(this, view, Gravity.RIGHT);
        menu.setOnMenuItemClickListener(this);
        menu.inflate(R.menu.folder_menu);
        menu.show();
    }

    /**
     * Same as the folder popup but for a deck; the widget item's check mark is read from the
     * database before showing, so it matches the stored setting that onMenuItemClick later flips.
     */
    private void showDeckMenu(View view, LearnDeckPresentation presentation) {
        selectedDeck = presentation;
        selectedFolder = null;
        PopupMenu menu = new PopupMenu(this, view, Gravity.RIGHT);
        menu.setOnMenuItemClickListener(this);
        menu.inflate(R.menu.deck_options);
        menu.getMenu().findItem(R.id.widget).setChecked(database.isWidgetEnabled(presentation.learn.deck));
        menu.show();
    }

    /**
     * Asks for a name and creates the folder inside currentFolder, which is null at the top level.
     * An empty name is ignored without any message, and the dialog closes anyway; focus is cleared
     * after show so the field does not start focused.
     */
    private void showCreateFolderDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_create_folder, null);
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.create_folder)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText folderName = (EditText) view.findViewById(R.id.folder_name);
                        if (!TextUtils.isEmpty(folderName.getText().toString())) {
                            MyContext.getInstance().getDatabase().createDirectory(folderName.getText().toString(), currentFolder);
                            reload();
                        }
                    }
                })
                .show();
        view.findViewById(R.id.folder_name).clearFocus();
    }

    /**
     * Reuses the create-folder layout to rename selectedFolder, which the folder popup set before
     * this dialog opened; an empty name leaves the folder unchanged.
     */
    private void showRenameFolderDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_create_folder, null);
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.rename)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText folderName = (EditText) view.findViewById(R.id.folder_name);
                        if (!TextUtils.isEmpty(folderName.getText().toString())) {
                            database.renameDirectory(selectedFolder.directory, folderName.getText().toString());
                            reload();
                        }
                    }
                })
                .show();
        view.findViewById(R.id.folder_name).clearFocus();
    }

    /**
     * Folders and decks both arrive as LearnDeckPresentation, because loadItems stores
     * DirectoryPresentation in the same list, so this cast holds for either kind.
     */
    @Override
    protected void onListItemClick(AdapterView l, View v, int position, Object object) {
        handleItemClick(l, v, position, (LearnDeckPresentation) object);
    }

    /**
     * Long-press path: the runtime type of the row item picks the folder popup or the deck popup.
     */
    protected void showItemMenu(AdapterView<?> l, View v, int position, LearnDeckPresentation object) {
        if (object instanceof DirectoryPresentation) {
            showFolderMenu(v, (DirectoryPresentation) object);
        } else {
            showDeckMenu(v, object);
        }
    }


    /**
     * Runs after each load: fills the list, replaces the loading view shown by beforeLoad, and
     * rebuilds the breadcrumb bar from scratch.
     */
    @Override
    protected void updateAdapter(QuickAdapter adapter, List items) {
        adapter.replaceAll(items);
        progressActivity.showContent();

        if (currentFolder != null) {
            tabsContainer.removeAllViews();
            // Breadcrumb buttons, collected from the current folder up to the root
            List<Button> buttons = new ArrayList<>();
            // This local copy shadows the field, so walking up the parents leaves the real
            // currentFolder untouched; the click listener below therefore writes the field through
            // MyDecksActivity.this.
            Directory currentFolder = this.currentFolder;
            while (currentFolder != null) {
                Button button = new Button(this);
                button.setText(currentFolder.name);
                button.setTag(currentFolder);
                buttons.add(button);
                currentFolder = currentFolder.parent;
            }
            // Root button with a null tag; clicking it sets currentFolder to null and returns to
            // the top level.
            Button button = new Button(this);
            button.setText("/");
            button.setTag(null);
            buttons.add(button);

            // One 20dp arrow drawable is shared by every button; its bounds are set explicitly
            // because setCompoundDrawables uses the bounds as given.
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_keyboard_arrow_right_black_24dp);
            int dip = DipConverter.dipToPx(this, 20);
            drawable.setBounds(0, 0, dip, dip);
            // Reversing puts the root first: for folder C inside B inside A, the list C, B, A, /
            // becomes /, A, B, C.
            Collections.reverse(buttons);
            for (Button button1 : buttons) {
                button1.setBackgroundResource(android.R.color.transparent);
                button1.setCompoundDrawables(null, null, drawable, null);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the folder this button stands for, so the same listener
                        // code serves every breadcrumb.
                        MyDecksActivity.this.currentFolder = (Directory) v.getTag();
                        reload();
                    }
                });
                tabsContainer.addView(button1);
            }

            tabs.setVisibility(View.VISIBLE);
            tabs.invalidate();
        } else {
            tabs.setVisibility(View.GONE);
        }
    }

    /**
     * Acts on the popup choice using the selection stored when the popup opened. Returns false
     * when nothing is selected or the id is not one of these cases, so the caller treats the click
     * as unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        if (selectedDeck != null || selectedFolder != null) {
            switch (item.getItemId()) {
                case R.id.properties: {
                    openDeckProperties(selectedDeck.learn.deck);
                    break;
                }
                case R.id.widget: {
                    // The check mark is flipped first and its new state is then stored, so the
                    // menu and the database agree.
                    item.setChecked(!item.isChecked());
                    database.setDeckWidget(selectedDeck.learn.deck, item.isChecked());
                    break;
                }
                case R.id.add_card: {
                    openCreateCard(selectedDeck.learn.deck);
                    break;
                }
                case R.id.edit_cards: {
                    openCardList(selectedDeck.learn.deck);
                    break;
                }
                case R.id.statistic: {
                    openStatistic(selectedDeck.learn.deck);
                    break;
                }
                case R.id.move: {
                    FoldersTreeDialog foldersTreeDialog = new FoldersTreeDialog(this, selectedDeck.learn.deck);
                    foldersTreeDialog.show();
                    break;
                }
                case R.id.export: {
                    ExportDeck exportDeck = new ExportDeck();
                    exportDeck.export(this, selectedDeck.learn.deck);
                    break;
                }
                case R.id.reset_progress: {
                    new ConfirmDialog(this, R.string.reset, R.string.cancel)
                            .setMessage(String.format(getString(R.string.reset_progress_confirm), selectedDeck.learn.deck.title))
                            .setOnConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // selectedDeck is read when the user confirms, not when the
                                    // dialog opens; the reload refreshes the counts shown for the
                                    // deck.
                                    database.resetLearn(selectedDeck.learn);
                                    reload();
                                }
                            })
                            .show();
                    break;
                }
                case R.id.delete: {

                    new ConfirmDialog(this, R.string.delete, R.string.cancel)
                            .setMessage(String.format(getString(R.string.delete_deck_confirm), selectedDeck.learn.deck.title))
                            .setOnConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reloading removes the deleted deck's row from the list.
                                    database.deleteDeck(selectedDeck.learn.deck);
                                    reload();
                                }
                            })
                            .show();
                    break;
                }

                case R.id.folder_rename: {
                    showRenameFolderDialog();
                    break;
                }

                case R.id.folder_move: {
                    // Same folder picker as the deck move, given the folder instead of a deck.
                    FoldersTreeDialog foldersTreeDialog = new FoldersTreeDialog(this, selectedFolder.directory);
                    foldersTreeDialog.show();
                    break;
                }

                case R.id.folder_delete: {

                    new ConfirmDialog(this, R.string.delete, R.string.cancel)
                            .setMessage(String.format(getString(R.string.delete_folder_confirm), selectedFolder.directory.name))
                            .setOnConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirmation message names the folder through the format
                                    // string; after deletion the list is reloaded to drop its row.
                                    database.deleteDirectory(selectedFolder.directory);
                                    reload();
                                }
                            })
                            .show();
                    break;
                }
                // Unknown ids fall through as unhandled.
                default:
                    handled = false;
            }
        } else handled = false;

        return handled;
    }

    @Override
    protected void onListItemLongClick(AdapterView l, View v, int position, Object object) {
        showItemMenu(l, v, position, (LearnDeckPresentation) object);
    }

    /**
     * A folder tap descends into it by changing currentFolder and reloading; a deck tap opens the
     * deck, reading the item back from the adapter at the tapped position.
     */
    protected void handleItemClick(AdapterView<?> l, View v, int position, LearnDeckPresentation object) {
        if (object instanceof DirectoryPresentation) {
            currentFolder = ((DirectoryPresentation) object).directory;
            reload();
        } else {
            LearnDeckPresentation deckPresentation = (LearnDeckPresentation) l.getAdapter().getItem(position);
            openDeck(deckPresentation.learn.deck);
        }
    }

    /**
     * Folders come first, then decks. For each deck, getOrCreateLearn supplies its Learn record,
     * and learnAlgorithm turns that into the counts the row displays.
     */
    @Override
    protected List<LearnDeckPresentation> loadItems() {
        List<LearnDeckPresentation> list = new ArrayList<>();

        for (Directory directory : database.getSubdirectories(currentFolder)) {
            list.add(new DirectoryPresentation(directory));
        }
        for (Deck deck : database.getDecksInDirectory(currentFolder)) {
            Learn learn = database.getOrCreateLearn(deck);
            LearnDeckPresentation presentation = learnAlgorithm.getDeckPresentation(learn, true);
            list.add(presentation);
        }

        return list;
    }

    @Override
    protected QuickAdapter<LearnDeckPresentation> createAdapter() {
        // Folder and deck rows share list_item_decks, and each bind shows one section and hides
        // the other, because a recycled row may have shown the other kind before.
        return new QuickAdapter<LearnDeckPresentation>(this, R.layout.list_item_decks) {
            @Override
            protected void convert(BaseAdapterHelper helper, LearnDeckPresentation object) {
                if (object instanceof DirectoryPresentation) {
                    DirectoryPresentation directoryPresentation = (DirectoryPresentation) object;
                    helper.setVisible(R.id.item, false);
                    helper.setVisible(R.id.folder, true);
                    helper.setText(R.id.folder_name, directoryPresentation.directory.name);
                    // The row object is kept in the menu button's tag, so the listener opens the
                    // popup for whichever item the recycled row currently shows.
                    helper.setTag(R.id.folder_menu, object);
                    helper.setOnClickListener(R.id.folder_menu, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFolderMenu(v, (DirectoryPresentation) v.getTag());
                        }
                    });
                } else {
                    helper.setVisible(R.id.item, true);
                    helper.setVisible(R.id.folder, false);
                    helper.setTag(R.id.action_menu, object);
                    // Three bars show new, in-progress and mastered cards, each measured against
                    // the deck's total.
                    helper.setProgress(R.id.new_deck, object.newCount, object.total);
                    helper.setProgress(R.id.during, object.duringCount, object.total);
                    helper.setProgress(R.id.mastered, object.masteredCount, object.total);
                    helper.setText(R.id.text1, object.learn.deck.title);
                    helper.setOnClickListener(R.id.action_menu, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeckMenu(v, (LearnDeckPresentation) v.getTag());
                        }

                    });
                    // Second line: front and back language names joined by a dash, then the card
                    // count in its plural form, so a total of 1 picks the singular wording.
                    helper.setText(R.id.text2, deckTypeManager.getNameForCode(object.learn.deck.languageFront) + " - " + deckTypeManager.getNameForCode(object.learn.deck.languageBack)
                            + " (" + getResources().getQuantityString(R.plurals.cards, object.total, object.total) + ")");
                    helper.setText(R.id.text3, String.valueOf(object.repeatTodayCount));
                }
            }
        };
    }

    /**
     * Pairs with updateAdapter, which swaps the loading view back to the content.
     */
    @Override
    protected void beforeLoad() {
        progressActivity.showLoading();
    }

    /**
     * Back moves up one folder while inside a folder, and only leaves the activity at the top
     * level, where currentFolder is null.
     */
    @Override
    public void onBackPressed() {
        if (currentFolder != null) {
            currentFolder = currentFolder.parent;
            reload();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared database, learning algorithm and deck type manager are fetched first, since
        // loadItems and the adapter rely on them.
        database = MyContext.getInstance().getDatabase();
        learnAlgorithm = MyContext.getInstance().getLearnAlgorithm();
        deckTypeManager = MyContext.getInstance().getDeckTypeManager();

        setContentView(R.layout.activity_my_decks);

        // Fills progressActivity, tabs and tabsContainer through the generated injector; these
        // fields stay null until this call runs.
        ButterKnife.inject(this);

        initDrawer(R.string.navi_my_decks);
        initViews();

        (new DatabaseMigration()).migrateIfNeeded(this);
        AppRater.app_launched(this);

        if (MyContext.getInstance().getConfiguration().isNotification()) {
            AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper();
            // Runs on every launch while notifications are enabled: the daily alarm is cancelled
            // and then scheduled again.
            alarmManagerHelper.cancelDaily(this);
            alarmManagerHelper.scheduleDaily(this);
        }

        // Detach folders whose parent chain leads back to themselves; a chain that enters another
        // loop stops at its first repeated folder
        for (Directory directory : database.getDirectories()) {
            Directory parent = directory.parent;
            Set<Long> seen = new HashSet<>();
            // The seen set stops the walk when an id repeats, so a loop that does not include this
            // folder cannot spin forever. Example: with A under B and B under A, the walk from A
            // visits B, then A, matches, and saves A with no parent.
            while (parent != null && seen.add(parent.getId())) {
                // getId returns a boxed Long here, so equals compares the values rather than the
                // objects.
                if (parent.getId().equals(directory.getId())) {
                    directory.parent = null;
                    directory.save();
                }
                parent = parent.parent;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_decks, menu);
        return true;
    }

    /**
     * Handles the two create actions here and passes any other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_new_deck) {
            openCreateDeck();
        } else if (id == R.id.action_new_folder) {
            showCreateFolderDialog();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reselects this screen's drawer entry each time the activity returns to the front.
        setDrawerSelection(R.string.navi_my_decks);
    }

}
