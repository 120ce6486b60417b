/*
 * Fetches shared decks from the REST client, either the full list or the results for a submitted
 * search query. Each deck uid is kept once, at its highest version, and the decks are sorted by
 * the ordering code stored in Configuration. From the same data it builds a two-level tree of
 * language names. Tapping a second-level node filters the deck list to that language pair and
 * swaps the list into the container; back, home and the toolbar navigation swap the tree back.
 * Tapping a row or its download button saves the deck and its cards in one database transaction
 * run through a Task. The shared downloading set stops a uid from being fetched twice, and each
 * row toggles between its button and a progress view.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.activeandroid.ActiveAndroid;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.vlonjatg.progressactivity.ProgressActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.client.JsonDeck;
import pl.melrimex.flashcards.app.client.RestClient;
import pl.melrimex.flashcards.app.core.Configuration;
import pl.melrimex.flashcards.app.core.DeckTypeManager;
import pl.melrimex.flashcards.app.core.JsonDeckAdapter;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ThemeHelper;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.utils.DipConverter;
import pl.melrimex.utils.task.Task;

public class SharedDeckActivity extends ListActivity<JsonDeck> {

    /**
     * Switches the screen between its loading, error and content states.
     */
    @InjectView(R.id.progressActivity)
    public ProgressActivity progressActivity;

    /**
     * Holds exactly one child at a time: either the language tree view or the deck list view.
     */
    @InjectView(R.id.progressContainer)
    public ViewGroup progressContainer;

    private Configuration settings;

    /**
     * Assigned in onCreate from MyContext, before initViews runs.
     */
    RestClient restClient;
    Database database;
    DeckTypeManager deckTypeManager;
    /**
     * Drawable resource ids picked in onCreate to suit a light or dark theme; convert and
     * onSuccess use them for the row's download button.
     */
    int downloadIcon;
    int doneIcon;
    /**
     * Null or empty means loadItems lists every deck; any other value makes it search with this
     * text instead.
     */
    String searchQuery;

    /**
     * Rebuilt on every successful load and null until the first one; showLanguageTree finishes the
     * activity while it is still null.
     */
    private View languageTreeView;

    /**
     * True while the language tree is displayed and false while the deck list is. onBackPressed
     * and the toolbar navigation listener branch on it.
     */
    boolean listShown;

    // Guards the database writes of deck downloads
    Object syncLock = new Object();
    // uids of the decks being downloaded, so a deck is not fetched twice at once
    HashSet<String> downloading = new HashSet<>();

    /**
     * Ordering codes that Configuration persists, each paired with a menu item. Because they are
     * final and set from constants, they count as compile-time constants, which the switch case
     * labels require.
     */
    private final int sortDateUp = 0;
    private final int sortDateDown = 1;
    private final int sortCardsUp = 2;
    private final int sortCardsDown = 3;
    private final int sortPopularityUp = 4;
    private final int sortPopularityDown = 5;
    private final int sortLanguageUp = 6;
    private final int sortLanguageDown = 7;
    private final int sortAuthorUp = 8;
    private final int sortAuthorDown = 9;

    /**
     * Checks the menu item for the stored code. An unknown code checks sort_date_down, which
     * matches the ascending-date default in sortDecks.
     */
    private void updateSortMenu(Menu menu) {
        switch (settings.getShareDeckSorting()) {
            case sortDateUp:
                menu.findItem(R.id.sort_date_up).setChecked(true);
                break;
            case sortDateDown:
                menu.findItem(R.id.sort_date_down).setChecked(true);
                break;
            case sortCardsUp:
                menu.findItem(R.id.sort_cards_up).setChecked(true);
                break;
            case sortCardsDown:
                menu.findItem(R.id.sort_cards_down).setChecked(true);
                break;
            case sortPopularityUp:
                menu.findItem(R.id.sort_popularity_up).setChecked(true);
                break;
            case sortPopularityDown:
                menu.findItem(R.id.sort_popularity_down).setChecked(true);
                break;
            case sortLanguageUp:
                menu.findItem(R.id.sort_language_up).setChecked(true);
                break;
            case sortLanguageDown:
                menu.findItem(R.id.sort_language_down).setChecked(true);
                break;
            case sortAuthorUp:
                menu.findItem(R.id.sort_autor_up).setChecked(true);
                break;
            case sortAuthorDown:
                menu.findItem(R.id.sort_autor_down).setChecked(true);
                break;
            default:
                menu.findItem(R.id.sort_date_down).setChecked(true);
                break;
        }
    }

    /**
     * Builds a filter string such as "German-English" from the clicked node and its parent, then
     * hands it to the adapter's matches.
     */
    private void filterByLanguagePair(String front, String back) {
        final String input = front + '-' + back;
        ((JsonDeckAdapter)adapter).getFilter().filter(input);
        showDeckList();
    }

    /**
     * Sorts the list in place with the comparator for the stored code. The "Up" variants compare
     * rhs with lhs, so they put the largest value first. For example, under sortCardsUp, decks
     * with 10 and 25 cards give compare = 25 - 10 = 15, so the 25-card deck comes first. A null
     * element compares equal to anything.
     */
    private void sortDecks(ArrayList decks) {
        switch (settings.getShareDeckSorting()) {
            case sortDateUp:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        if (lhs != null && rhs != null) {
                            return rhs.publicationDate.compareTo(lhs.publicationDate);
                        }
                        return 0;
                    }
                });
                break;
            case sortDateDown:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        if (lhs != null && rhs != null) {
                            return lhs.publicationDate.compareTo(rhs.publicationDate);
                        }
                        return 0;
                    }
                });
                break;
            case sortCardsUp:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = rhs.cardCount - lhs.cardCount;
                        }
                        return compare;
                    }
                });
                break;
            case sortCardsDown:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = lhs.cardCount - rhs.cardCount;
                        }
                        return compare;
                    }
                });
                break;
            case sortPopularityUp:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = rhs.downloadCount - lhs.downloadCount;
                        }
                        return compare;
                    }
                });
                break;
            case sortPopularityDown:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = lhs.downloadCount - rhs.downloadCount;
                        }
                        return compare;
                    }
                });
                break;
            case sortLanguageUp:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = rhs.languageFront.compareTo(lhs.languageFront);
                        }
                        return compare;
                    }
                });
                break;
            case sortLanguageDown:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = lhs.languageFront.compareTo(rhs.languageFront);
                        }
                        return compare;
                    }
                });
                break;
            case sortAuthorUp:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = rhs.author.compareTo(lhs.author);
                        }
                        return compare;
                    }
                });
                break;
            case sortAuthorDown:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = lhs.author.compareTo(rhs.author);
                        }
                        return compare;
                    }
                });
                break;
            // An unknown code sorts by ascending publication date, the same ordering as
            // sortDateDown.
            default:
                Collections.sort(decks, new Comparator<JsonDeck>() {
                    @Override
                    public int compare(JsonDeck lhs, JsonDeck rhs) {
                        int compare = 0;
                        if (lhs != null && rhs != null) {
                            compare = lhs.publicationDate.compareTo(rhs.publicationDate);
                        }
                        return compare;
                    }
                });
                break;
        }
    }

    /**
     * Top-level nodes are sorted by name, and their children follow HashSet iteration order.
     * Because updateAdapter records every pair in both directions, each language appears at the
     * top level with all of its partners beneath it. For example, decks English/German and
     * French/German give the top nodes English, French and German, and German has the children
     * English and French.
     */
    private void buildLanguageTree(Hashtable<String, HashSet<String>> languageMap) {
        TreeNode root = TreeNode.root();

        ArrayList<String> topLanguages = new ArrayList<>(languageMap.keySet());
        Collections.sort(topLanguages, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs != null && rhs != null) {
                    return lhs.compareTo(rhs);
                }
                return 0;
            }
        });

        // Every key was created holding one partner, so each top-level node gets at least one
        // child and is never a leaf.
        for (String topLang : topLanguages) {
            TreeNode languageNode = new TreeNode(new TreeItem(topLang, "")).setViewHolder(
                    new NodeHolder(this));
            HashSet<String> subLanguages = languageMap.get(topLang);
            for (String subLang : subLanguages) {
                languageNode.addChild(
                        new TreeNode(new TreeItem(subLang, ""))
                                .setViewHolder(new NodeHolder(this)));
            }
            root.addChild(languageNode);
        }

        AndroidTreeView treeView = new AndroidTreeView(this, root);
        treeView.setDefaultAnimation(true);
        // The clicked item and the item read through getParent() form the language pair. matches() accepts
        // either order, so which name is passed first does not change the filter. Nodes whose getParent()
        // is null do nothing.
        treeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                if (node.getParent() != null) {
                    TreeItem item = (TreeItem) value;
                    TreeItem parent = (TreeItem) node.getParent().getValue();
                    if (item != null && parent != null) {
                        filterByLanguagePair(item.name, parent.name);
                    }
                }
            }
        });
        // Replaces the previous tree, so the tree shown next reflects only the latest load.
        languageTreeView = treeView.getView();
    }

    /**
     * Records back as a partner of front. Repeated pairs collapse in the HashSet, so each partner
     * appears once per language.
     */
    private void addLanguagePair(Hashtable<String, HashSet<String>> languageMap, String front, String back) {
        if (!languageMap.containsKey(front)) {
            HashSet<String> set = new HashSet<>();
            set.add(back);
            languageMap.put(front, set);
        } else {
            languageMap.get(front).add(back);
        }
    }

    /**
     * A null list is treated as a connection failure and shows an error with a retry that calls
     * reload. On success, the list is replaced and the view goes back to the tree, so a reload
     * triggered by sorting or searching also returns to the tree.
     */
    @Override
    protected void updateAdapter(final QuickAdapter<JsonDeck> adapter, List<JsonDeck> items) {
        if (items == null) {
            progressActivity.showError(
                    ContextCompat.getDrawable(this, R.drawable.ic_portable_wifi_off_black_48dp),
                    getString(R.string.connection_error),
                    getString(R.string.connection_error_msg),
                    getString(R.string.try_again),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reload();
                        }
                    });
        } else {
            // Keyed by display names from getNameForCode, the same names matches compares against,
            // so a pair picked in the tree lines up with the deck fields.
            Hashtable<String, HashSet<String>> languageMap = new Hashtable<>();

            HashSet<String> languages = new HashSet<>();
            HashMap<String, JsonDeck> decks = new HashMap<>();
            for (JsonDeck deck : items) {
                String front = deckTypeManager.getNameForCode(deck.languageFront);
                String back = deckTypeManager.getNameForCode(deck.languageBack);

                addLanguagePair(languageMap, front, back);
                addLanguagePair(languageMap, back, front);

                languages.add(languagePairTitle(deck.languageFront, deck.languageBack));

                // Keep only the newest version of each deck
                if (decks.containsKey(deck.uid)) {
                    JsonDeck oldDeck = decks.get(deck.uid);
                    if (oldDeck.version < deck.version) {
                        decks.put(deck.uid, deck);
                    }
                } else {
                    decks.put(deck.uid, deck);
                }
            }

            // HashMap values come out in no defined order, so the sort that follows fixes the
            // display order.
            ArrayList<JsonDeck> decksToDisplay = new ArrayList<>(decks.values());

            sortDecks(decksToDisplay);
            adapter.replaceAll(decksToDisplay);

            buildLanguageTree(languageMap);
            showLanguageTree();
        }
    }

    /**
     * Exceptions thrown by the client calls propagate out of this method.
     */
    @Override
    protected List<JsonDeck> loadItems() throws Exception {
        return TextUtils.isEmpty(searchQuery)
                ? Arrays.asList(restClient.listDecks())
                : Arrays.asList(restClient.searchDecks(searchQuery));
    }

    @Override
    protected QuickAdapter<JsonDeck> createAdapter() {
        // In each row, the download button's tag holds the row helper and text1's tag holds the
        // deck. The click listener and isShown read both of these back.
        return new JsonDeckAdapter(this) {

            @Override
            protected void convert(BaseAdapterHelper helper, JsonDeck item) {
                // A recycled row shows the progress of its own deck.
                helper.setVisible(R.id.download, !downloading.contains(item.uid));
                helper.setVisible(R.id.download_progress, downloading.contains(item.uid));
                helper.setTag(R.id.download, helper);
                // A deck already stored under its uid gets the done icon, and a tap on it does
                // nothing.
                helper.setImageResource(R.id.download, database.getDeckByUid(item.uid) == null ? downloadIcon : doneIcon);
                helper.setOnClickListener(R.id.download, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseAdapterHelper itemHelper = (BaseAdapterHelper) v.getTag();
                        JsonDeck deck = (JsonDeck) itemHelper.getView(R.id.text1).getTag();
                        if (database.getDeckByUid(deck.uid) == null) {
                            downloadDeck(deck, itemHelper);
                        }
                    }
                });
                helper.setTag(R.id.text1, item);
                // Decks with images get a 16dp camera icon beside the title. Otherwise the icon is
                // cleared, so a recycled row does not keep one from its previous deck.
                if (item.images > 0) {
                    Drawable icon = ContextCompat.getDrawable(SharedDeckActivity.this, R.drawable.ic_camera_alt_black_24dp);
                    icon.setBounds(0, 0, DipConverter.dipToPx(SharedDeckActivity.this, 16), DipConverter.dipToPx(SharedDeckActivity.this, 16));
                    ((TextView) helper.getView(R.id.text1)).setCompoundDrawables(icon, null, null, null);
                } else {
                    ((TextView) helper.getView(R.id.text1)).setCompoundDrawables(null, null, null, null);
                }
                helper.setText(R.id.text1, item.title);
                // The version is shown only above 1, for example "Author Version: 2".
                if (item.version > 1) {
                    helper.setText(R.id.text2, item.author + ' ' + getString(R.string.version) + ": " + String.valueOf(item.version));
                } else {
                    helper.setText(R.id.text2, item.author);
                }
                helper.setText(R.id.text3, languagePairTitle(item.languageFront, item.languageBack));

                // The plural form is chosen from cardCount, so 1 and 5 can take different wording.
                helper.setText(R.id.text4, getResources().getQuantityString(R.plurals.cards, item.cardCount, item.cardCount));
            }

            // The filter has the form "<language>-<language>" and matches either side order
            @Override
            public boolean matches(JsonDeck deck, String filter) {
                // An empty filter, or one that does not split into exactly two parts, lets every
                // deck through, which clears the language filter.
                if (!TextUtils.isEmpty(filter)) {
                    String[] items = filter.split("-");
                    if (items.length == 2) {
                        String deckFront = deckTypeManager.getNameForCode(deck.languageFront);
                        String deckBack = deckTypeManager.getNameForCode(deck.languageBack);
                        return (items[0].equals(deckFront) && items[1].equals(deckBack))
                                || (items[0].equals(deckBack) && items[1].equals(deckFront));
                    }
                }

                return true;
            }
        };
    }

    private void downloadDeck(final JsonDeck deck, final BaseAdapterHelper helper) {
        // HashSet.add returns false when the uid is already present, so a second tap during a
        // download is ignored.
        if (!downloading.add(deck.uid)) return;
        helper.setVisible(R.id.download, false);
        helper.setVisible(R.id.download_progress, true);
        new Task<>(new Task.Future<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The cards are fetched before the lock is taken, so the network wait does
                        // not hold up other downloads' database writes.
                        final Card[] cards = restClient.downloadCards(deck.id);

                        // The deck is saved first so each card can reference it. It is saved again
                        // with modified cleared after the cards are written, so the stored deck
                        // ends with modified false whatever the earlier saves set.
                        final Deck localDeck = deck.toDeck(SharedDeckActivity.this);
                        synchronized (syncLock) {
                            try {
                                // If any save throws, setTransactionSuccessful is skipped and
                                // endTransaction rolls back. This prevents a deck from being left
                                // with only some of its cards.
                                ActiveAndroid.beginTransaction();
                                database.saveDeck(localDeck);
                                for (Card card : cards) {
                                    card.deck = localDeck;
                                    database.saveCard(card);
                                }
                                localDeck.modified = false;
                                database.saveDeck(localDeck);

                                ActiveAndroid.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Rethrowing after printing the trace lets the Task report the
                                // failure through onError.
                                throw e;
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                        }

                        return null;
                    }

                    // Reached for any failure, such as downloadCards, toDeck or a write throwing.
                    // It re-enables the button without changing its icon.
                    @Override
                    public void onError(Exception e) {
                        // The uid is removed before the visibility check, so a later tap can retry
                        // even when this row now shows another deck.
                        downloading.remove(deck.uid);
                        if (!isShown(deck, helper)) return;
                        helper.setVisible(R.id.download, true);
                        helper.setVisible(R.id.download_progress, false);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        downloading.remove(deck.uid);
                        // A recycled row now belongs to another deck, so its views are left alone.
                        // The next convert for this deck shows the done icon because it is now in
                        // the database.
                        if (!isShown(deck, helper)) return;
                        helper.setVisible(R.id.download, true);
                        helper.setVisible(R.id.download_progress, false);
                        helper.setImageResource(R.id.download, doneIcon);
                    }
                }
        ).execute();
    }

    // Whether the row, which the list may have recycled, still shows the deck.
    private static boolean isShown(JsonDeck deck, BaseAdapterHelper helper) {
        // Reads the deck that convert last stored in text1's tag.
        return deck.uid.equals(((JsonDeck) helper.getView(R.id.text1).getTag()).uid);
    }

    /**
     * Maps both language codes to names and joins them with " - ", giving for example "English -
     * German".
     */
    String languagePairTitle(String front, String back) {
        return deckTypeManager.getNameForCode(front) + " - " + deckTypeManager.getNameForCode(back);
    }

    /**
     * Does nothing when no view has focus.
     */
    void hideKeyboard() {
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void beforeLoad() {
        progressActivity.showLoading();
    }

    /**
     * Swaps the deck list into the container and enables the up arrow. From now on, back, home and
     * navigation return to the tree.
     */
    private void showDeckList() {
        progressContainer.removeAllViews();
        progressContainer.addView(listView);
        progressActivity.showContent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listShown = false;
    }

    /**
     * Before any successful load there is no tree, so this closes the activity instead.
     */
    void showLanguageTree() {
        if (languageTreeView == null) {
            finish();
        } else {
            progressContainer.removeAllViews();
            progressContainer.addView(languageTreeView);
            progressActivity.showContent();
            listShown = true;
        }
    }

    @Override
    public void onBackPressed() {
        // From the tree, back behaves normally. From the deck list, it returns to the tree.
        if (listShown) {
            super.onBackPressed();
        } else {
            showLanguageTree();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_deck);
        // Must follow setContentView so the injected views can be found in the inflated layout.
        ButterKnife.inject(this);

        settings = new Configuration(this);

        // Both icons depend on the same theme check, so the download and done drawables always
        // come from the same light or dark set.
        downloadIcon = ThemeHelper.isLightTheme()
                ? R.drawable.ic_get_app_black_24dp
                : R.drawable.ic_get_app_white_24dp;
        doneIcon = ThemeHelper.isLightTheme()
                ? R.drawable.ic_done_black_24dp
                : R.drawable.ic_done_white_24dp;

        database = MyContext.getInstance().getDatabase();
        deckTypeManager = MyContext.getInstance().getDeckTypeManager();
        restClient = MyContext.getInstance().getRestClient();

        initDrawer(R.string.navi_get_shared_decks);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the tree this calls drawer.openDrawer(); from the deck list it returns to the tree.
                if (listShown) {
                    drawer.openDrawer();
                } else {
                    showLanguageTree();
                }
            }
        });

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_deck, menu);

        // The search action's view is cast to the support SearchView so listeners can be attached.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting stores the query and reloads, so loadItems switches from listDecks to
            // searchDecks.
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                hideKeyboard();
                reload();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String input) {
                if (TextUtils.isEmpty(input)) {
                    searchQuery = null;
                    reload();
                }
                return false;
            }
        });

        // Closing the search clears the query, so the reload lists all decks again.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchQuery = null;
                reload();
                return false;
            }
        });

        // Runs after inflation so the stored ordering is already checked when the menu first
        // appears.
        updateSortMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort item stores its code and reloads. The new order is applied when updateAdapter
        // calls sortDecks, and the view returns to the tree.
        switch (item.getItemId()) {
            // The home arrow, enabled in showDeckList, leads back to the tree.
            case android.R.id.home:
                showLanguageTree();
                break;
            case R.id.sort_date_up:
                item.setChecked(true);
                settings.setShareDeckSorting(sortDateUp);
                reload();
                break;
            case R.id.sort_date_down:
                item.setChecked(true);
                settings.setShareDeckSorting(sortDateDown);
                reload();
                break;
            case R.id.sort_cards_up:
                item.setChecked(true);
                settings.setShareDeckSorting(sortCardsUp);
                reload();
                break;
            case R.id.sort_cards_down:
                item.setChecked(true);
                settings.setShareDeckSorting(sortCardsDown);
                reload();
                break;
            case R.id.sort_popularity_up:
                item.setChecked(true);
                settings.setShareDeckSorting(sortPopularityUp);
                reload();
                break;
            case R.id.sort_popularity_down:
                item.setChecked(true);
                settings.setShareDeckSorting(sortPopularityDown);
                reload();
                break;
            case R.id.sort_language_up:
                item.setChecked(true);
                settings.setShareDeckSorting(sortLanguageUp);
                reload();
                break;
            case R.id.sort_language_down:
                item.setChecked(true);
                settings.setShareDeckSorting(sortLanguageDown);
                reload();
                break;
            case R.id.sort_autor_up:
                item.setChecked(true);
                settings.setShareDeckSorting(sortAuthorUp);
                reload();
                break;
            case R.id.sort_autor_down:
                item.setChecked(true);
                settings.setShareDeckSorting(sortAuthorDown);
                reload();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the row helper from the view's tag. Decks already stored under their uid are ignored.
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, JsonDeck item) {
        if (database.getDeckByUid(item.uid) == null) {
            downloadDeck(item, (BaseAdapterHelper) view.getTag());
        }
    }

    /**
     * Value held by each tree node. As built in this activity, subtitle is always empty.
     */
    public static class TreeItem {
        public String name;
        public String subtitle;

        public TreeItem(String name, String subtitle) {
            this.name = name;
            this.subtitle = subtitle;
        }
    }

    /**
     * Renders a tree node. Second-level nodes show "child - parent", for example "German -
     * English", and leaves get a dot icon.
     */
    public class NodeHolder extends TreeNode.BaseNodeViewHolder<TreeItem> {
        /**
         * Set in createNodeView and used later by toggle, so toggle relies on the node view having
         * been created first.
         */
        private ImageView icon;

        public NodeHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, TreeItem treeItem) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.tree_item_lang_first, null, false);

            icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);

            TreeItem parent = null;
            // When getLevel() returns 2, the title also shows the name read through getParent().
            if (node.getLevel() == 2) {
                parent = (TreeItem) node.getParent().getValue();
            }

            if (parent == null) {
                title.setText(treeItem.name);
            } else {
                title.setText(treeItem.name + " - " + parent.name);
            }

            if (node.isLeaf()) {
                icon.setImageResource(R.drawable.simple_dot);
            }

            if (node.getLevel() == 2) {
                // Nodes where getLevel() returns 2 get 48dp left and 4dp right icon padding, converted to
                // pixels so spacing scales with density.
                int paddingLeft = DipConverter.dipToPx(context, 48f);
                int paddingRight = DipConverter.dipToPx(context, 4f);
                icon.setPadding(paddingLeft, 0, paddingRight, 0);
            }

            return view;
        }

        @Override
        public void toggle(boolean active) {
            // Only nodes with children swap between the down arrow when expanded and the right
            // arrow when collapsed. Leaves keep their dot.
            if (!mNode.isLeaf()) {
                icon.setImageResource(active
                        ? R.drawable.ic_keyboard_arrow_down_black_24dp
                        : R.drawable.ic_keyboard_arrow_right_black);
            }
        }
    }

}
