/*
 * Imports flashcards from a CSV source into the deck picked in a spinner. Both the file picker and
 * the web-address dialog end in importFrom, which imports at once into an empty deck or first asks
 * whether to add all rows or only new ones. startImport then runs the work as a Task and reports
 * how many cards were added. importStream reads the whole input, detects the CSV format and saves
 * each row as a card inside one database transaction, asking isUniqueCard whether to skip
 * duplicates. The fields selectedDeck, existingCards, mergeMode and importedCount carry state
 * between these steps.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.bytecode.opencsv.AutoDetectorCSV;
import au.com.bytecode.opencsv.CSV;
import au.com.bytecode.opencsv.CSVReadProc;

import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.dd.processbutton.iml.ActionProcessButton;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.SpinnerQuickAdapter;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.CardBuilder;
import pl.melrimex.flashcards.app.core.FileDownloader;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.utils.ByteArrayEx;
import pl.melrimex.utils.MessageBox;
import pl.melrimex.utils.task.Task;

public class ImportCSVActivity extends NavigationDrawerActivity {
    /**
     * Supplies the input stream for a URI, so one import path serves both files opened through the
     * content resolver and downloads fetched by FileDownloader.
     */
    interface FileProvider {
        InputStream openStream(final Uri uri) throws IOException;
    }
    public ActionProcessButton importButton;
    public ActionProcessButton importWebButton;
    public Spinner mDecks;
    SpinnerQuickAdapter<Deck> deckAdapter;


    /**
     * Deck shown in the spinner; at start, and whenever the blank first entry is chosen, it is the
     * placeholder Deck with an empty title, which both button handlers reject.
     */
    Deck selectedDeck;
    /**
     * Cards already in the target deck, loaded lazily by isUniqueCard; reset to null on each
     * import and each deck change so an old list is never compared.
     */
    List<Card> existingCards;

    /**
     * These values equal the item positions in the merge dialog, so the clicked index can be
     * stored directly as the mode.
     */
    private final int mergeAddOption = 0;
    private final int mergeOnlyNewOption = 1;
    /**
     * Choice made in the merge dialog; importFrom resets it to add before each dialog so an
     * earlier pick does not carry over.
     */
    int mergeMode;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // result of the file picker started in importButton()
            case 1:
                if (resultCode == RESULT_OK) {
                    final Uri uri = data.getData();
                    // Puts the button into its busy state before importFrom, so the merge dialog's
                    // cancel handler, which sets progress 0, has a state to undo.
                    importButton.setMode(ActionProcessButton.Mode.ENDLESS);
                    importButton.setProgress(1);

                    importFrom(uri, importButton, new FileProvider() {
                        @Override
                        public InputStream openStream(final Uri uri) throws FileNotFoundException {
                            return getContentResolver().openInputStream(uri);
                        }
                    });
                }
                break;
            default:
                break;
        }

    }

    /**
     * Rows saved by the current import; importStream resets it and the success message reads it.
     */
    int importedCount;

    /**
     * Sets the button busy, then runs the import as a Task: call opens the stream, imports it and
     * closes it even when the import throws; onError clears the progress and shows the exception
     * text; onSuccess clears it and reports the count.
     */
    private void startImport(final Uri uri, final int mergeMode, final ActionProcessButton button, final FileProvider provider) {
        button.setMode(ActionProcessButton.Mode.ENDLESS);
        button.setProgress(1);
        // Rows go into the deck chosen when the import starts, even if the spinner changes meanwhile.
        final Deck deck = selectedDeck;
        final Task<Void> task = new Task<Void>(new Task.Future<Void>() {
            @Override
            public Void call() throws Exception {
                Application.getInstance().sendEvent("Deck", "Import", uri.toString());

                InputStream stream = provider.openStream(uri);
                try {
                    importStream(stream, mergeMode, deck);
                } finally {
                    if (stream != null) stream.close();
                }
                return null;
            }

            @Override
            public void onError(final Exception exception) {
                button.setProgress(0);
                MessageBox.showMessage(ImportCSVActivity.this, exception.getMessage());
            }

            @Override
            public void onSuccess(final Void v) {
                onImportFinished(v);
            }

            public void onImportFinished(final Void v) {

                button.setProgress(0);
                // Chooses the plural form for the count, e.g. importedCount 3 selects the cards
                // plural for 3 and fills in 3.
                final String count = getResources().getQuantityString(R.plurals.cards, importedCount, importedCount);
                MessageBox.showMessage(ImportCSVActivity.this,
                        String.format(getString(R.string.csv_file_imported),
                                count,
                                deck.title));
            }
        });

        task.execute();


    }

    final void importFrom(final Uri uri, final ActionProcessButton button, final FileProvider provider) {

        try {
            // An empty deck cannot hold duplicates, so it is imported in add mode without asking.
            if (selectedDeck.getCardCount() == 0) {
                startImport(uri, mergeAddOption, button, provider);
            } else {
                final String[] mergeOptions =
                        new String[]{
                                getString(R.string.merge_add),
                                getString(R.string.merge_only_new)};
                mergeMode = mergeAddOption;
                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                // The dialog starts on the add option; OK starts the import with the chosen mode,
                // while cancelling only ends the busy state.
                alert.setTitle(String.format(getString(R.string.merge), selectedDeck.title))
                        .setSingleChoiceItems(mergeOptions, mergeAddOption, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                mergeMode = which;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                startImport(uri, mergeMode, button, provider);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                button.setProgress(0);
                            }
                        }).show();
            }
        } catch (Exception e) {
            // Any exception here, for instance when selectedDeck is null, is only printed and no
            // import starts.
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole stream into memory because the detector inspects the bytes to build the
     * reader; the rows are then read from a second in-memory stream over the same bytes.
     */
    private void importStream(final InputStream stream, final int mergeMode, final Deck deck) throws IOException {
        importedCount = 0;
        existingCards = null;

        final byte[] fileContent = ByteArrayEx.readAll(stream);
        final AutoDetectorCSV detector = new AutoDetectorCSV();
        final CSV csv = detector.createCSV(1, fileContent);
        final ByteArrayInputStream data = new ByteArrayInputStream(fileContent);
        try {
            // Every card and the deck are saved in one transaction: endTransaction in finally
            // rolls back unless setTransactionSuccessful was reached, so a bad row leaves the
            // database unchanged.
            ActiveAndroid.beginTransaction();
            csv.read(data, new CSVReadProc() {
                @Override
                public void procRow(int rowIndex, String... values) {
                    // Null rows are skipped without error.
                    if (values != null) {
                        int len = values.length;

                        // first half of the columns is the front, second half the back
                        if (len % 2 > 0) {
                            len++;
                        }
                        // Accepts 1 to 12 values after rounding: 0 values fail, and 13 become 14
                        // and fail. The exception aborts the whole file.
                        if (len < 2 || len > 12) {
                            Application.getInstance().sendEvent("Deck", "ImportErrorFormat", String.valueOf(len));
                            throw new RuntimeException(getString(R.string.wrong_length_csv_column) + ": " + TextUtils.join(";", values));
                        }
                        CardBuilder builder = new CardBuilder(deck);
                        // Worked example: 3 values make len 4 and half 2, so values 0 and 1 become
                        // front text, value 2 back text, and index 3 is skipped by the length
                        // check; a single value gives a card with a front only.
                        int half = len / 2;
                        for (int i = 0; i < half; i++) {
                            // Empty or null cells add no text; the others are trimmed first.
                            if (!TextUtils.isEmpty(values[i]))
                                builder.addFrontText(values[i].trim());
                        }
                        for (int i = half; i < len; i++) {
                            if (values.length > i && !TextUtils.isEmpty(values[i]))
                                builder.addBackText(values[i].trim());
                        }
                        Card card = builder.build();

                        // Only cards that pass the duplicate check are counted and saved.
                        if (isUniqueCard(card, mergeMode)) {
                            importedCount++;

                            MyContext.getInstance().getDatabase().saveCard(card);
                        }
                    }
                }
            });
            // The deck is saved after all its rows, still inside the transaction.
            MyContext.getInstance().getDatabase().saveDeck(deck);
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            Application.getInstance().sendEvent("Errors", "ImportCSV", e.toString());
            throw e;
        } finally {
            ActiveAndroid.endTransaction();

        }
    }

    /**
     * Returns true when both are null or both are equal, false when only one is null.
     */
    private static boolean equalsNullSafe(String first, String second) {
        if (first == null && second != null ||
                first != null && second == null) {
            return false;
        }
        if (first == null && second == null) {
            return true;
        }
        return first.equals(second);
    }

    /**
     * Mode 0 accepts every card. The deck's cards are loaded once per import.
     */
    private boolean isUniqueCard(final Card card, final int mergeMode) {
        // in "only new" mode a card whose front and back already exist in the deck is skipped
        if (mergeMode != mergeAddOption) {
            if (existingCards == null) {
                // Loaded from the card's deck on the first check of an import and reused for every
                // later row.
                existingCards = card.deck.getCards();
            }
            for (Card existingCard : existingCards) {
                // A card counts as a duplicate only when both front and back match one existing
                // card, null matching null.
                if (equalsNullSafe(existingCard.front, card.front) &&
                        equalsNullSafe(existingCard.back, card.back)) {
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressWarnings("unused")
    public void importButton() {
        Application.getInstance().sendEvent("Deck", "StartImport", "");
        // The blank placeholder entry has an empty title, so it counts as no deck selected.
        if (selectedDeck != null && !TextUtils.isEmpty(selectedDeck.title)) {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            // Any MIME type is offered; request code 1 is the case handled in onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            MessageBox.showMessage(this, getString(R.string.must_select_deck));
        }
    }

    @SuppressWarnings("unused")
    public void importWebButton() {
        Application.getInstance().sendEvent("Deck", "StartWebImport", "");
        if (selectedDeck != null && !TextUtils.isEmpty(selectedDeck.title)) {

            final View dialogView =
                    getLayoutInflater().inflate(R.layout.dialog_download_csv, null);

            new AlertDialog.Builder(this).setTitle(R.string.import_web_button)
                    .setView(dialogView)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(R.string.import_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            final String url = ((EditText) dialogView.findViewById(R.id.uri)).getText().toString();

                            // Empty input starts nothing, though the dialog still closes.
                            if (!TextUtils.isEmpty(url)) {
                                // The address is the entered text appended to the base from the
                                // flashcards.csv.url system property or its built-in default.
                                importFrom(Uri.parse(System.getProperty("flashcards.csv.url", "http://decks.example/csv/") + url), importWebButton, new FileProvider() {
                                    @Override
                                    public InputStream openStream(final Uri uri) throws IOException {
                                        FileDownloader downloader = new FileDownloader(ImportCSVActivity.this);
                                        return downloader.fetchStream(uri);
                                    }
                                });
                            }
                        }
                    }).show();


            dialogView.findViewById(R.id.uri).clearFocus();
        } else {
            MessageBox.showMessage(this, getString(R.string.must_select_deck));
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_csv);
        ButterKnife.inject(this);
        initDrawer(R.string.navi_import_csv);
        List<Deck> decks = MyContext.getInstance().getDatabase().getDecks();
        // A blank Deck at position 0 serves as the no-deck choice.
        decks.add(0, new Deck(""));
        deckAdapter = new SpinnerQuickAdapter<Deck>(this,
                android.R.layout.simple_spinner_item,
                android.R.layout.simple_spinner_dropdown_item, decks) {
            @Override
            public void convertSelected(final View view, final Deck item) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.title);
            }

            @Override
            protected void convert(final BaseAdapterHelper baseAdapterHelper, final Deck item) {
                baseAdapterHelper.setText(android.R.id.text1, item.title);
            }
        };


        // Starts on the blank entry, so an import needs an explicit deck choice.
        selectedDeck = (decks != null && decks.size() >= 1) ? decks.get(0) : null;
        existingCards = null;
        mDecks.setAdapter(deckAdapter);
        mDecks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectedDeck = deckAdapter.getItem(position);
                // Changing decks drops the cached card list so duplicate checks use the new deck.
                existingCards = null;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<Deck> decks = MyContext.getInstance().getDatabase().getDecks();
        decks.add(0, new Deck(""));
        // The blank entry is added first so the counts compare like for like; the adapter is
        // replaced only when the number of decks differs, so a list of the same size keeps its
        // current entries.
        if (deckAdapter.getCount() != decks.size()) {
            deckAdapter.replaceAll(decks);
        }
    }
}
