package pl.melrimex.flashcards.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Configuration;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.utils.LocaleEx;
import pl.melrimex.widget.EditTextEx;
import pl.melrimex.widget.EmptyValidator;
import pl.melrimex.widget.adapters.SpinnerAdapter;

/**
 * Creates a deck with the checks of DeckPropertiesActivity, then opens it. The languages default to
 * the ones of the last deck created.
 */
public class CreateDeckActivity extends NavigationDrawerActivity {

    private EditTextEx deckName;
    private Spinner deckType;
    private EditText frontLang;
    private EditText backLang;
    private EditText description;
    private CheckBox autoRevers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_deck);
        initDrawer(R.string.navi_create_deck);

        deckName = (EditTextEx) findViewById(R.id.deck_name);
        deckType = (Spinner) findViewById(R.id.deck_type);
        frontLang = (EditText) findViewById(R.id.front_lang);
        backLang = (EditText) findViewById(R.id.back_lang);
        description = (EditText) findViewById(R.id.deck_description);
        autoRevers = (CheckBox) findViewById(R.id.auto_revers);

        deckName.addValidator(new EmptyValidator(getString(R.string.deck_name_cannot_be_empty)));
        // The position in R.array.deck_types is the deck type.
        deckType.setAdapter(new SpinnerAdapter(this, getResources().getStringArray(R.array.deck_types)));

        Configuration configuration = MyContext.getInstance().getConfiguration();
        frontLang.setText(configuration.getLastFrontLangCreated());
        backLang.setText(configuration.getLastBackLangCreated());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_deck, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cancel) {
            finish();
        } else if (id == R.id.action_create) {
            saveDeck();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * As in DeckPropertiesActivity, the back language is checked only for type 0 decks.
     */
    private void saveDeck() {
        String front = frontLang.getText().toString();
        String back = backLang.getText().toString();
        int type = deckType.getSelectedItemPosition();
        if (!LocaleEx.isValidLocale(front)) {
            frontLang.setError(getString(R.string.invalid_language));
        } else if (type == 0 && !LocaleEx.isValidLocale(back)) {
            backLang.setError(getString(R.string.invalid_language));
        } else if (deckName.validate()) {
            Configuration configuration = MyContext.getInstance().getConfiguration();
            configuration.setLastFrontLangCreated(front);
            configuration.setLastBackLangCreated(back);
            Deck deck = MyContext.getInstance().getDatabase().createDeck(deckName.getText().toString(), type,
                    front, back, description.getText().toString(), autoRevers.isChecked());
            openDeck(deck);
            finish();
        }
    }
}
