/*
 * Covers CreateCardFromDict as a share target and as a definition viewer. Shared plain text
 * becomes a card's front in a deck picked from the spinner, tapped words of a definition fill
 * either side, and with no decks at all the deck creator opens first. The tap helper turns a
 * character offset of the definition's text layout into a touch at that spot, so taps land on the
 * chosen word. Saved cards are checked straight in the database.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.widget.DictDescriptionView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A card from text another app shares, or from a definition. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateCardFromDictTest {

    @Test
    public void sharedTextGoesToChosenDeck() {
        Ui.deck("Animals", 0, "en", "pl");
        Deck food = Ui.deck("Food", 0, "en", "pl");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "apple");
        // Resolving the implicit SEND intent checks that shared plain text reaches this activity
        // before it is launched explicitly.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(CreateCardFromDict.class.getName(), target.activityInfo.name);
        send.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        CreateCardFromDict activity = Robolectric.buildActivity(CreateCardFromDict.class, send).setup().get();
        Ui.pickItem(0);
        ((Spinner) activity.findViewById(R.id.decks)).setSelection(1);
        ShadowLooper.idleMainLooper();

        // Without a back line there is nothing to save.
        Ui.click(activity.findViewById(R.id.action_create));
        assertEquals(0, new Select().from(Card.class).count());
        Ui.click(activity.findViewById(R.id.action_add_line_back));
        // The spaces are trimmed, and this deck, built with 0, stores each side with the <sound/>
        // tag.
        Ui.line(activity, R.id.back_container, 0).setText(" jabłko ");
        Ui.click(activity.findViewById(R.id.action_create));

        Card card = new Select().from(Card.class).where("deck=?", food.getId()).executeSingle();
        assertEquals("<sound/>apple", card.front);
        assertEquals("<sound/>jabłko", card.back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedPieceOfDefinitionGoesToBack() {
        Deck deck = Ui.deck("Animals", 1, "pl", "en");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCardFromDict.class)
                .putExtra("definition", "<b>kot</b> (zool.) cat; tomcat");
        CreateCardFromDict activity = Robolectric.buildActivity(CreateCardFromDict.class, intent).setup().get();
        DictDescriptionView definition = (DictDescriptionView) activity.findViewById(R.id.dictionary_description);
        // Non-zero padding makes the tap helper's padding offsets matter.
        definition.setPadding(60, 20, 0, 0);
        ShadowLooper.idleMainLooper();
        // Two letters into "tomcat", item 1 puts that word on the back; offset 1 falls in "kot",
        // which item 0 puts on the front.
        tap(definition, definition.getText().toString().indexOf("tomcat") + 2);
        Ui.pickItem(1);
        tap(definition, 1);
        Ui.pickItem(0);
        Ui.click(activity.findViewById(R.id.action_create));

        Card card = new Select().from(Card.class).where("deck=?", deck.getId()).executeSingle();
        assertEquals("kot", card.front);
        // The back holds the whole "tomcat", not the "cat" earlier in the definition, so a tap
        // takes the word around the offset.
        assertEquals("tomcat", card.back);
    }

    private static void tap(DictDescriptionView view, int offset) {
        Layout layout = view.getLayout();
        // Layout coordinates exclude padding, so the total padding is added; y sits one pixel
        // below the line top to stay inside the line, and a down and an up at the same point and
        // time make the tap.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + 1 + view.getTotalPaddingTop();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void withoutDecksCreateDeckOpens() {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), CreateCardFromDict.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "apple");
        CreateCardFromDict activity = Robolectric.buildActivity(CreateCardFromDict.class, send).setup().get();
        // With no deck for the card, the deck creator is started and this screen stays open
        // instead of finishing.
        assertEquals(CreateDeckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
