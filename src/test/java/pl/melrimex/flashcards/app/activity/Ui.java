package pl.melrimex.flashcards.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the card screens' tests. */
final class Ui {
    /**
     * createDeck always gets an empty string and false as its last two arguments here.
     */
    static Deck deck(String title, int type, String front, String back) {
        return MyContext.getInstance().getDatabase().createDeck(title, type, front, back, "", false);
    }

    static Card card(Deck deck, String front, String back) {
        return StudyDecks.addCard(deck, front, back);
    }

    /** The add-card screen, opened from the deck screen's add_card menu item. */
    static CreateCardActivity openCreateCard(Deck deck) {
        // The deck goes into the intent through ShareIntent, and setup() runs DeckActivity until
        // it is resumed with its menu in place.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckActivity.class);
        ShareIntent.putDeck(intent, deck);
        DeckActivity deckActivity = Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
        // The menu click only records the started intent, so CreateCardActivity is then built from
        // that same intent and gets its deck extras.
        shadowOf(deckActivity).clickMenuItem(R.id.add_card);
        Intent next = shadowOf(deckActivity).getNextStartedActivity();
        assertEquals(CreateCardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CreateCardActivity.class, next).setup().get();
    }

    /**
     * Returns the child at index of a LinearLayout container; a child that is not an EditText
     * throws ClassCastException.
     */
    static EditText line(Activity activity, int container, int index) {
        return (EditText) ((LinearLayout) activity.findViewById(container)).getChildAt(index);
    }

    /** Lets background work post back until the condition holds (at most ~5 s). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms make about 5 s. Sleeping lets background threads run, and idling
        // runs what they posted to the main thread. A timeout returns silently and leaves the
        // check to the caller.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for count rows, then lays the list out so they exist as views. */
    static ListView rows(ListView list, int count) throws Exception {
        waitUntil(() -> list.getAdapter().getCount() == count);
        // A timeout shows up here as a wrong count.
        assertEquals(count, list.getAdapter().getCount());
        // A ListView makes child views only when laid out; a 1000 by 5000 box leaves room for
        // every row, so getChildAt returns them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** Clicks, then runs the main looper: ButterKnife's listeners ignore clicks until then. */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog() {
        // Robolectric keeps the dialog shown last, so this is only the intended one when nothing
        // else was shown after it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(int button) {
        click(dialog().getButton(button));
    }

    /** Taps an entry of the latest item-list dialog. */
    static void pickItem(int position) {
        // The item-list dialog's entries are rows of its ListView, so a click there picks one.
        shadowOf(dialog().getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps an entry of the popup menu shown last. */
    static void pickPopupItem(int position) {
        // The content of the popup window shown last is taken as a ListView of menu entries.
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** Answers the photo request; if that starts the cropper, crops (its Done button) and answers with the crop. */
    static void answerPhoto(Activity activity, ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        // Only peeked, so any other request stays queued for the caller; it counts as a crop
        // request only when its component is CropImageActivity.
        ShadowActivity.IntentForResult crop = shadowOf(activity).peekNextStartedActivityForResult();
        if (crop == null || !new ComponentName(activity, CropImageActivity.class).equals(crop.intent.getComponent())) return;
        // Takes the crop request off the queue, so a later getNextStartedActivityForResult does
        // not see it.
        shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // The cropper's Done button is taken as the last child of its content root, and the click
        // sets the cropper's result.
        root.getChildAt(root.getChildCount() - 1).performClick();
        // The cropper's result code and data go back to the calling activity as the answer to the
        // crop request.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
