/*
 * Shows a deck's editable settings and a read-only table of facts about it, and writes edits back
 * to the database. onCreate binds the views through ButterKnife before touching any field. It then
 * reads the deck from the launching intent, fills the inputs and appends one two-column row per
 * fact through addRow. onOptionsItemSelected checks the language codes and the name, copies the
 * inputs into the same deck object and saves it through MyContext's database, or finishes on
 * cancel.
 */
package pl.melrimex.flashcards.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.DeckTypeManager;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.utils.LocaleEx;
import pl.melrimex.widget.EditTextEx;
import pl.melrimex.widget.EmptyValidator;

public class DeckPropertiesActivity extends NavigationDrawerActivity {
    //region Fields

    private Deck deck;

    public EditTextEx deckName;

    public EditText frontLang;

    public EditText backLang;

    public EditText description;

    public TableLayout table;

    public CheckBox autoRevers;

    //endregion

    //region Functions

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deck_properties);

        ButterKnife.inject(this);

        deck = ShareIntent.getDeck(getIntent());
        initDrawer(R.string.deck_propertites);
        setToolbarSubtitle(deck.title);

        DeckTypeManager typeManager = MyContext.getInstance().getDeckTypeManager();

        deckName.addValidator(new EmptyValidator(getString(R.string.deck_name_cannot_be_empty)));

        deckName.setText(deck.title);
        description.setText(deck.description);

        autoRevers.setChecked(deck.autoRevers);

        frontLang.setText(deck.languageFront);
        backLang.setText(deck.languageBack);

        // Only decks of type 0 keep the back language editable, and the save path likewise checks
        // the back code only for type 0.
        if (deck.type != 0) backLang.setEnabled(false);

        int cardCount = deck.getCardCount();
        // The first cardCount picks the plural form and the second fills in the number, so 1 and 5
        // can get different wordings.
        String counttext = getResources().getQuantityString(R.plurals.cards,
                cardCount, cardCount);
        addRow(getString(R.string.count), counttext);

        if (!TextUtils.isEmpty(deck.author))
            addRow(getString(R.string.author), deck.author);

        // The deck type manager turns the codes into display names, and the row shows them as
        // front - back.
        String frontLanguageName = typeManager.getNameForCode(deck.languageFront);
        String backLanguageName = typeManager.getNameForCode(deck.languageBack);
        addRow(getString(R.string.language), frontLanguageName + " - " + backLanguageName);

        // Year-month-day with 24-hour time to the minute, in the device's default locale; the
        // publication row is added only when that date is set.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        addRow(getString(R.string.created), sdf.format(deck.created));
        if (deck.publicationDate != null)
            addRow(getString(R.string.published), sdf.format(deck.publicationDate));
        addRow(getString(R.string.version), String.valueOf(deck.version));

    }

    /**
     * Appends a row with a label cell and a value cell to the properties table. Rows are never
     * removed, so each call lengthens the table.
     */
    private void addRow(String key, String value) {
        TableRow row = new TableRow(this);
        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        TextView keyView = new TextView(this);
        keyView.setText(key);
        row.addView(keyView);

        TextView valueView = new TextView(this);
        valueView.setText(value);

        row.addView(valueView);
        table.addView(row);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int id = item.getItemId();
        // The language checks below run before the item id is compared. While either code is
        // invalid, any item other than cancel shows the error and returns false.
        if (id == R.id.action_cancel) {
            finish();
        } else if (!LocaleEx.isValidLocale(frontLang.getText().toString())) {
            frontLang.setError(getString(R.string.invalid_language));
            handled = false;

        } else if ((deck.type == 0) && !LocaleEx.isValidLocale(backLang.getText().toString())) {
            backLang.setError(getString(R.string.invalid_language));
            handled = false;

        } else if (id == R.id.action_create && deckName.validate()) {
            deck.title = deckName.getText().toString();
            deck.description = description.getText().toString();
            deck.autoRevers = autoRevers.isChecked();
            deck.languageFront = frontLang.getText().toString();
            deck.languageBack = backLang.getText().toString();
            MyContext.getInstance().getDatabase().saveDeck(deck);
            finish();
        } else handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    public void onStart() {
        // The name field is reset and the table is asked for focus on every start, not only the
        // first.
        super.onStart();
        deckName.reset();
        table.requestFocus();
    }

    //endregion

}
