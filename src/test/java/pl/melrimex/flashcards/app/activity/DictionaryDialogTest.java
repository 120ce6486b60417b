/*
 * Robolectric tests of the dictionary dialog opened from the add-card screen's menu. The dialog
 * looks up the typed front word on the test server. Ticking a result's front or back box adds that
 * translation to the card's front or back lines, and the lines are saved joined with "|". The
 * tests cover ticking both results into the back, swapping the lookup direction, and the
 * connection-error toast when the server is stopped.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dictionary over the replacement server, opened from the add-card screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryDialogTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Opens the dictionary for a front line on a deck with the given sides. */
    private static CreateCardActivity openDictionary(String front, String back, String text) {
        // The deck is created as type 1 with the given front and back languages; the text goes
        // into the first front line before the dictionary opens.
        CreateCardActivity activity = Ui.openCreateCard(Ui.deck("Words", 1, front, back));
        Ui.line(activity, R.id.front_container, 0).setText(text);
        shadowOf(activity).clickMenuItem(R.id.action_dictionary);
        return activity;
    }

    private static String text(ListView list, int row) {
        // Each result row shows its translation in the text1 view.
        return ((TextView) list.getChildAt(row).findViewById(R.id.text1)).getText().toString();
    }

    /** Saves the card and gives its stored sides. */
    private static String save(CreateCardActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_create);
        // executeSingle takes the first card found; these tests store only one card, so that is
        // the one just saved.
        Card card = new Select().from(Card.class).executeSingle();
        return card.front + " / " + card.back;
    }

    @Test
    public void tickedTranslationsBecomeLines() throws Exception {
        // Nothing is found for the capitalised word, so the lookup is repeated in lower case.
        CreateCardActivity activity = openDictionary("pl", "en", "Kot");
        ListView results = Ui.rows((ListView) Ui.dialog().findViewById(R.id.listView), 2);
        assertEquals("cat", text(results, 0));
        assertEquals("tomcat", text(results, 1));
        // Ticking the back box of both rows sends both translations to the back side.
        results.getChildAt(0).findViewById(R.id.back).performClick();
        results.getChildAt(1).findViewById(R.id.back).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // The typed front keeps its capital letter, while the two ticked translations are joined
        // with "|" in the stored back.
        assertEquals("Kot / cat|tomcat", save(activity));
    }

    @Test
    public void swapLooksUpTheOtherWay() throws Exception {
        CreateCardActivity activity = openDictionary("en", "pl", "kot");
        AlertDialog dialog = Ui.dialog();
        View progress = dialog.findViewById(R.id.progress_bar);
        // The test waits for the first lookup to finish before swapping; that lookup returns no
        // rows in this direction.
        Ui.waitUntil(() -> progress.getVisibility() == View.GONE);
        ListView results = Ui.rows((ListView) dialog.findViewById(R.id.listView), 0);
        dialog.findViewById(R.id.swap).performClick();
        // Swapping exchanges the language labels and runs the lookup again, which now returns two
        // rows.
        assertEquals("Polish", ((TextView) dialog.findViewById(R.id.lang1)).getText().toString());
        assertEquals("English", ((TextView) dialog.findViewById(R.id.lang2)).getText().toString());
        // Ticking a front box adds that row's text to the front lines, and ticking a back box adds
        // to the back lines, so the front becomes "kot|tomcat" and the back becomes "cat".
        Ui.rows(results, 2).getChildAt(1).findViewById(R.id.front).performClick();
        results.getChildAt(0).findViewById(R.id.back).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("kot|tomcat / cat", save(activity));
    }

    @Test
    public void failedLookupShowsConnectionError() throws Exception {
        // With the server stopped, the lookup fails.
        rule.server.stop();
        CreateCardActivity activity = openDictionary("pl", "en", "kot");
        Ui.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // Closing with the neutral button changes nothing: there is still one front line and the
        // back line is still empty.
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.front_container)).getChildCount());
        assertEquals("", Ui.line(activity, R.id.back_container, 0).getText().toString());
    }
}
