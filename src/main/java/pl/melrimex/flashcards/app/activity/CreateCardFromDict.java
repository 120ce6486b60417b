/*
 * Builds one flashcard from dictionary text. A definition passed in the intent is shown split into
 * sentences, and touching a sentence, or shared text at start, asks for a side and appends it as
 * an editable line, up to maxLines per side. Images from Google search, camera or gallery go
 * through a crop step, then are scaled and kept in frontBitmap or backBitmap. selectedDeck, set in
 * onResume or by the deck spinner, supplies the languages for every line and lookup. saveCard
 * validates each side, asks before saving a duplicate, then saves and finishes.
 */
package pl.melrimex.flashcards.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.joanzapata.android.BaseAdapterHelper;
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
import pl.melrimex.flashcards.app.core.GoogleSearchProvider;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.dictionary.DictionaryDialog;
import pl.melrimex.utils.LocaleEx;
import pl.melrimex.utils.Permission;
import pl.melrimex.utils.bitmaps.BitmapHelper;
import pl.melrimex.utils.bitmaps.CameraPhotoProvider;
import pl.melrimex.utils.bitmaps.GalleryPhotoProvider;
import pl.melrimex.utils.bitmaps.PhotoProvider;
import pl.melrimex.widget.ConfirmDialog;
import pl.melrimex.widget.DictDescriptionView;
import pl.melrimex.widget.EditTextWithIcon;

public class CreateCardFromDict extends AppCompatActivity implements DictionaryDialog.AppendFlashcardsCallback {

    /**
     * Assigned by CreateCardFromDict$$ViewInjector.inject through ButterKnife.inject in onCreate
     * and set back to null by its reset.
     */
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
     * step.
     */
    private final int sideFront = 0;
    private final int sideBack = 1;
    private final int initialLineId = 2;
    /**
     * Cap on child views per side container; the add helpers and onAppend skip further lines once
     * a container holds five.
     */
    private final int maxLines = 5;
    /**
     * Width and height bounds passed to BitmapHelper.loadScaledBitmap when a cropped image is
     * loaded.
     */
    private final int maxImageSize = 600;
    /**
     * Collects every line created by addLine, in creation order.
     */
    private List<EditTextWithIcon> inputLines;
    /**
     * Next tag to give a line; starts at initialLineId, so the first three lines are tagged 2, 3
     * and 4.
     */
    private int nextLineId;
    /**
     * Kept so onActivityResult asks the same provider that started the request to turn the
     * returned Intent into a Uri.
     */
    PhotoProvider photoProvider;
    /**
     * A null bitmap means the side has no image; saveCard accepts an empty first line only when
     * that side's bitmap is set.
     */
    Bitmap frontBitmap;
    Bitmap backBitmap;
    /**
     * Must be non-null before any line is added or the dictionary opens, since both read its front
     * and back languages.
     */
    Deck selectedDeck;
    /**
     * Requests the camera permission; onRequestPermissionsResult hands the system's answer back to
     * it.
     */
    Permission permission;
    /**
     * Refilled on every onResume; DeckSelectedListener reads the chosen deck from it by position.
     */
    SpinnerQuickAdapter<Deck> deckAdapter;

    /**
     * Callers enforce maxLines; this helper always adds. The new line gets a clear icon that
     * removes it, a Next keyboard action, the next tag, and full width in the container.
     */
    private EditTextWithIcon addLine(LinearLayout container, Locale locale) {

        EditTextWithIcon editText = new EditTextWithIcon(this, null);


        editText.setIcon(R.drawable.ic_clear_black_24dp);
        // Passing false lets long text wrap onto more rows instead of scrolling sideways.
        editText.setHorizontallyScrolling(false);

        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputLines.add(editText);
        // Post-increment: the line gets the current value and the counter moves on by one.
        editText.setTag(nextLineId++);
        editText.setOnIconClickListener(new RemoveLineListener(this));

        container.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * A null bitmap hides the view with GONE so it takes no space; onCreate uses this to start
     * with both images hidden.
     */
    private void showImage(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }

    private void addFrontLine(String text) {
        // Counts current child views, so a line removed with its clear icon frees a slot again.
        if (mFrontContainer.getChildCount() < maxLines) {
            addLine(mFrontContainer, LocaleEx.parseLocale(selectedDeck.languageFront)).setText(text);
        }
    }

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
     * Shows a list dialog titled with the text; SideChoiceListener adds the text as a front line
     * for the first entry and a back line otherwise, while cancel only dismisses.
     */
    final void askCardSide(final String text) {
        new AlertDialog.Builder(this)
                .setTitle(text)
                .setItems(R.array.card_side, new SideChoiceListener(this, text))
                .setNegativeButton(R.string.cancel, new SideCancelListener(this)).show();

    }

    static void appendBackLine(CreateCardFromDict activity, String text) {
        activity.addBackLine(text);
    }

    /**
     * A front side with no lines first gets a blank one, so there is always a line to read the
     * query from and for onAppend to fill.
     */
    private void openDictionary() {

        Application.getInstance().sendEvent("CreateCard", "Dictionary", "");

        DictionaryDialog dictionaryDialog = new DictionaryDialog(this, this);

        if (mFrontContainer.getChildCount() == 0) {
            addFrontLine("");
        }

        // The last child is the query, so the most recently added front line is what gets looked
        // up.
        EditTextWithIcon lineFront = (EditTextWithIcon) mFrontContainer.getChildAt(mFrontContainer.getChildCount() - 1);
        dictionaryDialog.show(lineFront.getText().toString(),
                LocaleEx.parseLocale(selectedDeck.languageFront),
                LocaleEx.parseLocale(selectedDeck.languageBack));
    }

    /**
     * The side comes from the button id; the first line of that side, or a single space when it
     * has none, becomes the text handed to the photo provider. Example: front lines "dog" and
     * "pies" give the text "dog".
     */
    public void showAddImageMenu(ImageButton v) {

        final boolean front = v.getId() == R.id.action_add_image;

        LinearLayout container = front ? mFrontContainer : mBackContainer;
        final String text = container.getChildCount() > 0 ? ((EditText) container.getChildAt(0)).getText().toString() : " ";

        PopupMenu popup = new PopupMenu(this, v, Gravity.RIGHT);
        popup.setOnMenuItemClickListener(new ImageSourceListener(this, front, text));
        popup.inflate(R.menu.take_bitmap_chooser);
        popup.show();
    }

    /**
     * The ImageView itself goes to the listener, which compares it with mImageFront to know which
     * bitmap to clear.
     */
    public void showImageOptions(final ImageView v) {
        PopupMenu popup = new PopupMenu(this, v, Gravity.CENTER);
        popup.setOnMenuItemClickListener(new ImageOptionsListener(this, v));
        popup.inflate(R.menu.image);
        popup.show();
    }

    /**
     * Fills the last line of each side with the first string when that line is empty, then appends
     * the remaining strings as new lines until maxLines. Example: one empty front line and ["a",
     * "b"] give "a" in that line and a new line with "b".
     */
    @Override public void onAppend(List<String> frontStrings, List<String> backStrings) {

        EditText view = (EditText) mFrontContainer.getChildAt(mFrontContainer.getChildCount() - 1);
        if (TextUtils.isEmpty(view.getText()) && frontStrings.size() > 0) {
            view.setText(frontStrings.get(0));
            // Removing the used entry keeps the loop below from adding it again; this changes the
            // caller's list.
            frontStrings.remove(0);
        }

        view = (EditText) mBackContainer.getChildAt(mBackContainer.getChildCount() - 1);
        // getChildAt returns null on an empty back container, so a line is created to receive the
        // first translation.
        if (view == null) {
            view = addLine(mBackContainer, LocaleEx.parseLocale(selectedDeck.languageBack));
        }

        if (TextUtils.isEmpty(view.getText()) && backStrings.size() > 0) {
            view.setText(backStrings.get(0));
            backStrings.remove(0);
        }

        // Strings beyond the cap are dropped without notice.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_card_dict);

        // Must run before any m* field is touched, since the fields are null until injection.
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        permission = new Permission();

        DeckTypeManager typeManager = MyContext.getInstance().getDeckTypeManager();
        // The line list and counter are set before anything can add a line.
        inputLines = new ArrayList<>();
        nextLineId = initialLineId;

        showImage(null, mImageFront);
        showImage(null, mImageBack);

        List<Deck> decks = MyContext.getInstance().getDatabase().getDecks();
        // Created with the decks of this moment; onResume replaces the data each time the screen
        // returns.
        deckAdapter = new DeckSpinnerAdapter(this, this, R.layout.dropdown_selected_item, R.layout.spinner_item, decks);

        mDecks.setAdapter(deckAdapter);

        mDecks.setOnItemSelectedListener(new DeckSelectedListener(this, typeManager));

        mDictionary.setOnTouchSentenceListener(new SentenceTouchListener(this));

        Bundle extras = getIntent().getExtras();
        // A definition is HTML, parsed and split into touchable sentences; without it the shared
        // EXTRA_TEXT goes straight to the side dialog.
        if (extras != null && extras.containsKey("definition")) {

            Spanned span = Html.fromHtml(extras.getString("definition"));
            mDictionary.setTextAndSplit(span);
        } else {
            askCardSide(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_card, menu);
        return true;
    }

    /**
     * action_cancel and action_create are also bound to buttons by the view injector, so menu and
     * buttons run the same methods.
     */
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

        permission.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * With no decks, CreateDeckActivity is started and this screen stays below it. Otherwise the
     * last used deck is found by title, falling back to the first. Example: decks A, B, C and last
     * name "B" give position 1; "Z" ends the loop at 3, equal to the size, so A is used.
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

                // The found case returns early and leaves the side labels to DeckSelectedListener,
                // which writes them as well.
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

            DeckTypeManager typeManager = MyContext.getInstance().getDeckTypeManager();
            // Each label is the side name followed by the deck's language name in parentheses.
            mFrontSeparator.setText(String.format("%s (%s)", getString(R.string.front), typeManager.getNameForCode(selectedDeck.languageFront)));
            mBackSeparator.setText(String.format("%s (%s)", getString(R.string.back), typeManager.getNameForCode(selectedDeck.languageBack)));
        }
    }

    public void cancel() {
        finish();
    }

    /**
     * Does nothing when either side has no lines. Only the first line of each side is checked: a
     * side passes with an image or a non-empty first line, and the front is checked before the
     * back, with the error set on the failing line.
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
            // A duplicate leads to a confirm dialog whose listener saves; cancelling it leaves the
            // screen open and nothing saved.
            Card duplicate = MyContext.getInstance().getDatabase().findDuplicateCard(card);
            if (duplicate != null) {
                new ConfirmDialog(this, R.string.yes, R.string.cancel)
                        .setMessage(getString(R.string.flashcard_has_been_added, duplicate.deck.title))
                        .setOnConfirmListener(new DuplicateConfirmListener(this, card))
                        .show();
            } else {
                // The card is saved first, then its deck, before the screen closes.
                MyContext.getInstance().getDatabase().saveCard(card);
                MyContext.getInstance().getDatabase().saveDeck(card.deck);

                finish();
            }
        }
    }

    public void addFrontLineAction() {
        // Null text gives a blank line for the user to fill.
        addFrontLine(null);
    }

    public void addBackLineAction() {
        addBackLine(null);
    }

    /**
     * Does nothing when no view has focus.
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
     * Two stages: a provider result with request code sideFront or sideBack starts the crop step,
     * and the crop result is scaled and stored for its side. Crop results and every other code
     * continue to super after this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bitmap bitmap;
        if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    bitmap = BitmapHelper.loadScaledBitmap(this, result.getUri(), maxImageSize, maxImageSize);
                    // The side travels through the crop step as the initial rotation set below, so
                    // a rotation equal to sideFront (0) means front and any other value means
                    // back.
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
                // Uses the provider stored when the image menu item was chosen.
                Uri uri = photoProvider.getImageUri(data);
                // Crops with a fixed aspect ratio and guidelines; the result returns here under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE, and the early return keeps this result from
                // reaching super.
                CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setInitialRotation(requestCode).setActivityTitle("Crop").setFixAspectRatio(true).start(this);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The collapsed spinner shows a fixed deck-name label above the title, while dropdown rows
     * show only the title.
     */
    private static class DeckSpinnerAdapter extends SpinnerQuickAdapter<Deck> {
        final CreateCardFromDict activity;

        DeckSpinnerAdapter(CreateCardFromDict activity, Context context, int selectedLayoutResId, int itemLayoutResId, List decks) {
            super(context, selectedLayoutResId, itemLayoutResId, decks);
            this.activity = activity;
        }

        @Override public void convertSelected(View view, Deck deck) {
            ((TextView) view.findViewById(R.id.text1)).setText(R.string.deck_name);
            ((TextView) view.findViewById(R.id.text2)).setText(deck.title);
        }

        @Override protected void convert(BaseAdapterHelper helper, Deck item) {
            helper.setText(android.R.id.text1, item.title);
        }
    }

    /**
     * Stores the chosen deck, saves its title as the last deck name that onResume restores, and
     * refreshes both side labels.
     */
    private static class DeckSelectedListener implements AdapterView.OnItemSelectedListener {
        final CreateCardFromDict activity;
        final DeckTypeManager manager;

        DeckSelectedListener(CreateCardFromDict activity, DeckTypeManager manager) {
            this.manager = manager;
            this.activity = activity;
        }

        @Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
            activity.selectedDeck = activity.deckAdapter.getItem(position);

            MyContext.getInstance().getConfiguration().setLastDeckName(activity.selectedDeck.title);

            activity.mFrontSeparator.setText(String.format("%s (%s)", activity.getString(R.string.front), manager.getNameForCode(activity.selectedDeck.languageFront)));
            activity.mBackSeparator.setText(String.format("%s (%s)", activity.getString(R.string.back), manager.getNameForCode(activity.selectedDeck.languageBack)));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Hides the keyboard, then offers the touched sentence for the front or back side.
     */
    private static class SentenceTouchListener implements DictDescriptionView.OnSentenceTouchListener {
        final CreateCardFromDict activity;

        SentenceTouchListener(CreateCardFromDict activity) {
            this.activity = activity;
        }

        @Override public boolean onSentenceTouch(DictDescriptionView dictDescriptionView, String sentence) {
            activity.hideKeyboard();
            activity.askCardSide(sentence);
            return true;
        }
    }

    /**
     * Only delete_image is handled; any other item returns false.
     */
    private static class ImageOptionsListener implements PopupMenu.OnMenuItemClickListener {
        final CreateCardFromDict activity;
        final ImageView imageView;

        ImageOptionsListener(CreateCardFromDict activity, ImageView imageView) {
            this.imageView = imageView;
            this.activity = activity;
        }

        @Override public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {

                case R.id.delete_image:
                    imageView.setImageBitmap(null);
                    imageView.setVisibility(View.GONE);
                    // Identity comparison with mImageFront picks which bitmap field to clear.
                    if (imageView == activity.mImageFront) {
                        activity.frontBitmap = null;
                    } else {
                        activity.backBitmap = null;
                    }
                    result = true;
                    break;
            }

            return result;
        }
    }

    /**
     * Saves the card exactly as built before the dialog, then its deck, then closes the screen.
     */
    private static class DuplicateConfirmListener implements DialogInterface.OnClickListener {
        final CreateCardFromDict activity;
        final Card card;

        DuplicateConfirmListener(CreateCardFromDict activity, Card card) {
            this.card = card;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            MyContext.getInstance().getDatabase().saveCard(card);
            MyContext.getInstance().getDatabase().saveDeck(card.deck);

            activity.finish();
        }
    }

    /**
     * Each option creates the matching provider and stores it in activity.photoProvider before
     * requesting, so onActivityResult can read the result back through it.
     */
    private static class ImageSourceListener implements PopupMenu.OnMenuItemClickListener {
        final CreateCardFromDict activity;
        final boolean front;
        final String text;

        ImageSourceListener(CreateCardFromDict activity, boolean front, String text) {
            this.text = text;
            this.front = front;
            this.activity = activity;
        }

        @Override public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {

                case R.id.action_google:
                    activity.photoProvider = new GoogleSearchProvider(activity);
                    // The side comes back as the request code.
                    activity.photoProvider.requestPhoto(front ? activity.sideFront : activity.sideBack, text);
                    Application.getInstance().sendEvent("ImageDict", "GooglePhoto", "");

                    result = true;
                    break;

                case R.id.action_camera:
                    // For the camera, the provider is created only inside the permission callback.
                    activity.permission.request(activity, Manifest.permission.CAMERA, new CameraPermissionCallback(this));

                    result = true;
                    break;

                case R.id.action_select_file:
                    activity.photoProvider = new GalleryPhotoProvider(activity);
                    activity.photoProvider.requestPhoto(front ? activity.sideFront : activity.sideBack, text);
                    Application.getInstance().sendEvent("ImageDict", "GalleryPhoto", "");
                    result = true;
                    break;
            }

            return result;
        }
    }

    private static class CameraPermissionCallback implements Permission.Callback {
        final ImageSourceListener outer;

        CameraPermissionCallback(ImageSourceListener outer) {
            this.outer = outer;
        }

        /**
         * Starts the camera request for the stored side.
         */
        @Override
        public void onGranted(String permission) {

            outer.activity.photoProvider = new CameraPhotoProvider(outer.activity);
            outer.activity.photoProvider.requestPhoto(outer.front ? outer.activity.sideFront : outer.activity.sideBack, outer.text);
            Application.getInstance().sendEvent("ImageDict", "CameraPhoto", "");

        }

        @Override
        public void onDenied(String permission) {

            outer.activity.photoProvider = new CameraPhotoProvider(outer.activity);
            outer.activity.photoProvider.requestPhoto(outer.front ? outer.activity.sideFront : outer.activity.sideBack, outer.text);
            Application.getInstance().sendEvent("ImageDict", "CameraPhoto", "");

        }
    }

    /**
     * Detaches the view passed to onClick from its parent container, which frees one of the
     * maxLines slots on that side.
     */
    private static class RemoveLineListener implements View.OnClickListener {
        final CreateCardFromDict activity;

        RemoveLineListener(CreateCardFromDict activity) {
            this.activity = activity;
        }

        @Override public void onClick(View v) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Only dismisses the dialog; no line is added.
     */
    private static class SideCancelListener implements DialogInterface.OnClickListener {
        final CreateCardFromDict activity;

        SideCancelListener(CreateCardFromDict activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    /**
     * i is the index of the chosen entry in the card_side array.
     */
    private static class SideChoiceListener implements DialogInterface.OnClickListener {
        final CreateCardFromDict activity;
        final String text;

        SideChoiceListener(CreateCardFromDict activity, String text) {
            this.text = text;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The first card side entry is the front
            if (i == 0) {
                CreateCardFromDict.appendFrontLine(activity, text);
            } else {
                CreateCardFromDict.appendBackLine(activity, text);
            }
            dialogInterface.dismiss();
        }
    }
}
