package pl.melrimex.flashcards.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.joanzapata.android.SpinnerQuickAdapter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.CardBuilder;
import pl.melrimex.flashcards.app.core.DeckTypeManager;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.dictionary.DictionaryDialog;
import pl.melrimex.utils.LocaleEx;
import pl.melrimex.utils.Permission;
import pl.melrimex.utils.bitmaps.BitmapHelper;
import pl.melrimex.utils.bitmaps.PhotoProvider;
import pl.melrimex.widget.ConfirmDialog;
import pl.melrimex.widget.DictDescriptionView;
import pl.melrimex.widget.EditTextWithIcon;

/**
 * Builds one card from a dictionary definition or shared text. The user places phrases on front
 * and back lines, may attach one image per side, and saves into the selected deck.
 */
public class CreateCardFromDict extends AppCompatActivity implements DictionaryDialog.AppendFlashcardsCallback {

    public ImageView mImageFront;
    public ImageView mImageBack;
    public LinearLayout mFrontContainer;
    public LinearLayout mBackContainer;
    public TextView mFrontSeparator;
    public TextView mBackSeparator;
    public Spinner mDecks;
    public DictDescriptionView mDictionary;
    /**
     * sideFront and sideBack also serve as request codes for the photo providers and the crop
     * step. Front is 0 and back is 1, the same values CreateCardFromDict$6 passes.
     */
    private final int sideFront = 0;
    private final int sideBack = 1;
    private final int initialLineId = 2;
    /**
     * Cap on lines per side. Adds beyond it are dropped without notice, including surplus
     * dictionary strings in onAppend.
     */
    private final int maxLines = 5;
    /**
     * Pixel bound given as both width and height when loading a cropped image.
     */
    private final int maxImageSize = 600;
    private List<EditTextWithIcon> inputLines;
    /**
     * Tag for the next line created. It is reset to initialLineId in onCreate and only ever
     * incremented.
     */
    private int nextLineId;
    PhotoProvider photoProvider;
    Bitmap frontBitmap;
    Bitmap backBitmap;
    Deck selectedDeck;
    Permission permission;
    SpinnerQuickAdapter<Deck> deckAdapter;

    /**
     * Appends a clearable input line to the container, records it in inputLines and tags it.
     * Callers enforce maxLines; this method does not.
     */
    private EditTextWithIcon addLine(LinearLayout container, Locale locale) {

        EditTextWithIcon editText = new EditTextWithIcon(this, null);


        editText.setIcon(R.drawable.ic_clear_black_24dp);
        // Turning off horizontal scrolling lets long text wrap onto several rows.
        editText.setHorizontallyScrolling(false);

        // The IME Next action moves focus on to the following field.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputLines.add(editText);
        editText.setTag(nextLineId++);
        // The icon listener removes the line from its container; the reference stays in
        // inputLines.
        editText.setOnIconClickListener(new CreateCardFromDict$7(this));

        container.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * A null bitmap hides the view, so a side without an image takes no space.
     */
    private void showImage(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Has an effect only while the front has fewer than maxLines lines; otherwise the text is
     * dropped. Needs selectedDeck to be set.
     */
    private void addFrontLine(String text) {
        if (mFrontContainer.getChildCount() < maxLines) {
            addLine(mFrontContainer, LocaleEx.parseLocale(selectedDeck.languageFront)).setText(text);
        }
    }

    /**
     * Same rule as addFrontLine, applied to the back side.
     */
    private void addBackLine(String text) {
        if (mBackContainer.getChildCount() < maxLines) {
            addLine(mBackContainer, LocaleEx.parseLocale(selectedDeck.languageBack)).setText(text);
        }
    }

    // Lets the card side dialog listener reach the private line helpers.
    static void appendFrontLine(CreateCardFromDict activity, String text) {
        activity.addFrontLine(text);
    }

    /**
     * Asks which side the text belongs to. The choice goes to appendFrontLine or appendBackLine,
     * and cancel only dismisses.
     */
    final void askCardSide(final String text) {
        new AlertDialog.Builder(this)
                .setTitle(text)
                .setItems(R.array.card_side, new CreateCardFromDict$9(this, text))
                .setNegativeButton(R.string.cancel, new CreateCardFromDict$8(this)).show();

    }

    /**
     * Back-side counterpart of appendFrontLine, used by the same dialog listener.
     */
    static void appendBackLine(CreateCardFromDict activity, String text) {
        activity.addBackLine(text);
    }

    /**
     * Opens the dictionary seeded with the last front line. A front line is created first if none
     * exists, so there is text to read and a line for onAppend to fill.
     */
    private void openDictionary() {

        Application.getInstance().sendEvent("CreateCard", "Dictionary", "");

        DictionaryDialog dictionaryDialog = new DictionaryDialog(this, this);

        if (mFrontContainer.getChildCount() == 0) {
            addFrontLine("");
        }

        // After the block above, this line always exists.
        EditTextWithIcon lineFront = (EditTextWithIcon) mFrontContainer.getChildAt(mFrontContainer.getChildCount() - 1);
        dictionaryDialog.show(lineFront.getText().toString(),
                LocaleEx.parseLocale(selectedDeck.languageFront),
                LocaleEx.parseLocale(selectedDeck.languageBack));
    }

    /**
     * Both add-image buttons use this method, and the button id picks the side. The first line's
     * text, or a single space if the side has no lines, goes to the chosen photo provider.
     */
    public void showAddImageMenu(ImageButton v) {

        final boolean front = v.getId() == R.id.action_add_image;

        LinearLayout container = front ? mFrontContainer : mBackContainer;
        final String text = container.getChildCount() > 0 ? ((EditText) container.getChildAt(0)).getText().toString() : " ";

        PopupMenu popup = new PopupMenu(this, v, Gravity.RIGHT);
        popup.setOnMenuItemClickListener(new CreateCardFromDict$6(this, front, text));
        popup.inflate(R.menu.take_bitmap_chooser);
        popup.show();
    }

    /**
     * Menu for an image already shown; its only handled item deletes that image.
     */
    public void showImageOptions(final ImageView v) {
        PopupMenu popup = new PopupMenu(this, v, Gravity.CENTER);
        popup.setOnMenuItemClickListener(new CreateCardFromDict$4(this, v));
        popup.inflate(R.menu.image);
        popup.show();
    }

    /**
     * Fills the last line of each side with the first string if that line is empty. The rest
     * become new lines up to maxLines, and extra strings are dropped. The caller's lists are
     * modified.
     */
    @Override public void onAppend(List<String> frontStrings, List<String> backStrings) {

        EditText view = (EditText) mFrontContainer.getChildAt(mFrontContainer.getChildCount() - 1);
        if (TextUtils.isEmpty(view.getText()) && frontStrings.size() > 0) {
            view.setText(frontStrings.get(0));
            // Removing the used string keeps the loop below from adding it a second time.
            frontStrings.remove(0);
        }

        view = (EditText) mBackContainer.getChildAt(mBackContainer.getChildCount() - 1);
        // getChildAt returns null when the back side has no lines, so a line is created to take
        // the first back string.
        if (view == null) {
            view = addLine(mBackContainer, LocaleEx.parseLocale(selectedDeck.languageBack));
        }

        if (TextUtils.isEmpty(view.getText()) && backStrings.size() > 0) {
            view.setText(backStrings.get(0));
            backStrings.remove(0);
        }

        for (String translation : frontStrings) {
            if (mFrontContainer.getChildCount() < maxLines) {
                addLine(mFrontContainer, LocaleEx.parseLocale(selectedDeck.languageFront)).setText(translation);
            }
        }

        for (String translation : backStrings) {
            if (mBackContainer.getChildCount() < maxLines) {
                addLine(mBackContainer, LocaleEx.parseLocale(selectedDeck.languageBack)).setText(translation);
            }
        }
    }

    /**
     * With a "definition" extra, the HTML is shown split into touchable sentences. Otherwise the
     * shared EXTRA_TEXT goes straight to the side dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_card_dict);

        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        permission = new Permission();

        DeckTypeManager typeManager = MyContext.getInstance().getDeckTypeManager();
        inputLines = new ArrayList<>();
        // Line tags restart for every new instance of the activity.
        nextLineId = initialLineId;

        // Both image views start hidden until a bitmap is set.
        showImage(null, mImageFront);
        showImage(null, mImageBack);

        List<Deck> decks = MyContext.getInstance().getDatabase().getDecks();
        deckAdapter = new CreateCardFromDict$1(this, this, R.layout.dropdown_selected_item, R.layout.spinner_item, decks);

        mDecks.setAdapter(deckAdapter);

        mDecks.setOnItemSelectedListener(new CreateCardFromDict$2(this, typeManager));

        mDictionary.setOnTouchSentenceListener(new CreateCardFromDict$3(this));

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("definition")) {

            Spanned span = Html.fromHtml(extras.getString("definition"));
            mDictionary.setTextAndSplit(span);
        } else {
            askCardSide(getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_cancel) {
            cancel();
            result = true;
        } else if (id == R.id.action_create) {
            saveCard();
            result = true;
        } else if (id == R.id.action_dictionary) {
            openDictionary();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Forwards results so Permission can finish the camera request started from the image
        // menu.
        permission.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Decks are reloaded on every resume, so a deck made in CreateDeckActivity shows up on return.
     * With no decks at all, that screen is opened. Otherwise the last used deck is chosen by
     * title, falling back to the first deck.
     */
    @Override
    protected void onResume() {
        super.onResume();

        List<Deck> decks = MyContext.getInstance().getDatabase().getDecks();
        // Adapter data is replaced on every resume, so the positions below fit the spinner.
        deckAdapter.replaceAll(decks);

        if (decks.size() == 0) {
            startActivity(new Intent(this, CreateDeckActivity.class));
        } else {
            String deckTitle = MyContext.getInstance().getConfiguration().getLastDeckName();
            if (!TextUtils.isEmpty(deckTitle)) {
                int position = 0;
                for (; position < decks.size(); position++) {
                    if (decks.get(position).title.equals(deckTitle)) {
                        break;
                    }
                }

                // On a title match, the separator labels are left to the spinner's selection
                // listener, hence the early return.
                if (position < decks.size()) {
                    selectedDeck = decks.get(position);
                    mDecks.setSelection(position);
                    return;
                } else {
                    selectedDeck = decks.get(0);
                }
            } else {
                selectedDeck = decks.get(0);
            }

            // Reached only for the fallback first deck, so its labels are set here.
            DeckTypeManager typeManager = MyContext.getInstance().getDeckTypeManager();
            mFrontSeparator.setText(String.format("%s (%s)", getString(R.string.front), typeManager.getNameForCode(selectedDeck.languageFront)));
            mBackSeparator.setText(String.format("%s (%s)", getString(R.string.back), typeManager.getNameForCode(selectedDeck.languageBack)));
        }
    }

    public void cancel() {
        finish();
    }

    /**
     * Does nothing unless both sides have at least one line. A side's first line may be empty only
     * when that side has an image. A duplicate found in the database needs confirmation before the
     * card is saved.
     */
    public void saveCard() {
        if (mFrontContainer.getChildCount() != 0 && mBackContainer.getChildCount() != 0) {
            if (frontBitmap == null && TextUtils.isEmpty(((EditText) mFrontContainer.getChildAt(0)).getText())) {
                ((EditText) mFrontContainer.getChildAt(0)).setError(getString(R.string.cannot_be_empty));
                return;
            }

            if (backBitmap == null && TextUtils.isEmpty(((EditText) mBackContainer.getChildAt(0)).getText())) {
                ((EditText) mBackContainer.getChildAt(0)).setError(getString(R.string.cannot_be_empty));
                return;
            }

            CardBuilder cardBuilder = new CardBuilder(selectedDeck)
                    .setFrontImage(frontBitmap)
                    .setBackImage(backBitmap)
                    .addFrontFields(mFrontContainer)
                    .addBackFields(mBackContainer);
            Card card = cardBuilder.build();
            Card duplicate = MyContext.getInstance().getDatabase().findDuplicateCard(card);
            if (duplicate != null) {
                new ConfirmDialog(this, R.string.yes, R.string.cancel)
                        .setMessage(getString(R.string.flashcard_has_been_added, duplicate.deck.title))
                        .setOnConfirmListener(new CreateCardFromDict$5(this, card))
                        .show();
            } else {
                MyContext.getInstance().getDatabase().saveCard(card);
                MyContext.getInstance().getDatabase().saveDeck(card.deck);

                finish();
            }
        }
    }

    /**
     * Null text leaves the new front line blank.
     */
    public void addFrontLineAction() {
        addFrontLine((String) null);
    }

    public void addBackLineAction() {
        addBackLine((String) null);
    }

    /**
     * Hides the soft keyboard for the focused view. Does nothing when no view has focus.
     */
    public void hideKeyboard() {

        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    /**
     * Two-step flow. A photo result (request code sideFront or sideBack) starts the cropper for
     * the same side. The crop result is scaled within maxImageSize and stored as the front or back
     * bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bitmap bitmap;
        if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    bitmap = BitmapHelper.loadScaledBitmap(this, result.getUri(), maxImageSize, maxImageSize);
                    if (result.getRotation() == sideFront) {
                        frontBitmap = bitmap;
                        showImage(frontBitmap, mImageFront);
                    } else {
                        backBitmap = bitmap;
                        showImage(backBitmap, mImageBack);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, result.getError().toString(), Toast.LENGTH_LONG).show();
                }
            }

            // Photo picked for the front or back side: crop it, keeping the side as request code
            if (requestCode == sideFront || requestCode == sideBack) {
                Uri uri = photoProvider.getImageUri(data);
                CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setInitialRotation(requestCode).setActivityTitle("Crop").setFixAspectRatio(true).start(this);
                // Photo results are fully handled here, so the super call is skipped.
                return;
            }
        }
        // Reached for crop results, non-OK results and any other request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
