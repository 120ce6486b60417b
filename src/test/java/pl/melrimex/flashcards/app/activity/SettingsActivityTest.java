/*
 * Drives the settings screens through their list rows and dialogs, as a user would, and checks
 * that each choice reaches the shared Configuration and the parts that read it: UI language,
 * home-screen widget, daily alarm, lock-screen service, author name and the learning algorithm's
 * values. openSettings enters from the decks screen's drawer. click, chooseItem and type tap a
 * preference row, then answer the list or text dialog it opens. Each of them idles the main looper
 * so the change is handled before the next assertion.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Configuration;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.flashcards.app.learning.AlgorithmValues;
import pl.melrimex.flashcards.app.notification.LockScreenService;
import pl.melrimex.flashcards.app.widget.ShadowWidgetHost;
import pl.melrimex.flashcards.app.widget.WidgetProvider;
import pl.melrimex.flashcards.app.widget.WidgetProviderTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class SettingsActivityTest {
    /**
     * Read from the MyContext singleton when each test instance is built, so assertions see the
     * same Configuration the screens write.
     */
    private final Configuration configuration = MyContext.getInstance().getConfiguration();

    /**
     * Takes the intent that from last started, checks that it targets screen, and builds that
     * screen fully set up from it.
     */
    private static <T> T open(MainActivity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) screen, intent).setup().get();
    }

    private static SettingsActivity openSettings() {
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        home.handleDrawerItem(R.string.navi_settings);
        return open(home, SettingsActivity.class);
    }

    /** Taps the row of the preference with this key, as the user does. */
    private static void click(PreferenceActivity screen, String key) {
        // Rows are found by preference key, not by position; performItemClick gets the row index
        // as both position and id.
        ListAdapter rows = screen.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                screen.getListView().performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        // A key with no row fails the test with an AssertionError naming the key.
        throw new AssertionError(key);
    }

    private static void chooseItem(PreferenceActivity screen, String key, int index) {
        click(screen, key);
        // The preference's list dialog is the latest alert dialog, and index picks its entry by
        // position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    private static void type(PreferenceActivity screen, String key, String text) {
        click(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the SeekBar at a zero-based place in depth-first order. The counter is an array so
     * that every recursive call shares and decrements it. With new int[]{1}, the first bar found
     * turns it to 0 and yields null; the second sees 0 and is returned.
     */
    private static SeekBar seekBar(View view, int[] index) {
        if (view instanceof SeekBar)
            return index[0]-- == 0 ? (SeekBar) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar bar = seekBar(((ViewGroup) view).getChildAt(i), index);
            if (bar != null) return bar;
        }
        return null;
    }

    @Test
    public void settingsReachConfigurationWidgetAlarmAndService() {
        SettingsActivity settings = openSettings();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(settings));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        // The Animals deck created here is what the widget's two texts show further down.
        WidgetProviderTest.deck("Animals", 1, false);
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget);

        // Entry 2 of the UI language list gives "pl". The change must reach the application
        // resources, so a decks screen built afterwards has a Polish title.
        chooseItem(settings, "languageUI", 2);
        assertEquals("pl", configuration.getLanguageUI());
        assertEquals(new Locale("pl"), settings.getApplication().getResources().getConfiguration().locale);
        MyDecksActivity decks = Robolectric.buildActivity(MyDecksActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals("Moje talie", decks.getTitle().toString());

        chooseItem(settings, "widgetOrder", 1);
        click(settings, "widgetShowAnswer");
        click(settings, "widget_background_color");
        AlertDialog colour = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // In the background colour dialog, the second seek bar is set to 0x11 and the dialog is
        // confirmed before the saved colour is read.
        seekBar(colour.getWindow().getDecorView(), new int[]{1}).setProgress(0x11);
        colour.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFF1199CC, configuration.getWidgetBackgroundColor());
        // Order entry 1 shows as the summary "Front". After the widget updates, text1 holds the
        // card's front and text2 its back.
        assertEquals("Front", settings.findPreference("widgetOrder").getSummary());
        WidgetProviderTest.runUpdates(settings.getApplication());
        assertEquals("Animalsfront0", ((TextView) widgets.getViewFor(widget).findViewById(R.id.text1)).getText().toString());
        assertEquals("Animalsback0", ((TextView) widgets.getViewFor(widget).findViewById(R.id.text2)).getText().toString());

        // The widget's refresh alarm stays; the daily one goes and comes back.
        int alarmCount = alarms.getScheduledAlarms().size();
        // Each tap toggles notifications. Turning them off removes exactly one scheduled alarm,
        // and turning them on again restores the count taken before.
        click(settings, "notifications");
        assertEquals(false, configuration.isNotification());
        assertEquals(alarmCount - 1, alarms.getScheduledAlarms().size());
        click(settings, "notifications");
        assertEquals(alarmCount, alarms.getScheduledAlarms().size());

        click(settings, "lock_screen_notifications");
        assertTrue(configuration.isLockScreenNotification());
        // Turning the lock-screen option on starts LockScreenService at once.
        assertEquals(LockScreenService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());

        // The typed name is saved as the last user name and also becomes the row's summary.
        type(settings, "author", "Anna");
        assertEquals("Anna", configuration.getLastUserName());
        assertEquals("Anna", settings.findPreference("author").getSummary());
    }

    @Test
    public void editedAlgorithmValueIsSavedAndUsedByNextLearning() {
        SettingsActivity settings = openSettings();
        click(settings, "Algorithm");
        // The Algorithm row starts its own screen, built here from that intent; its five fields
        // first show the values listed in shown.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AlgorithmSettingsActivity algorithm = Robolectric.buildActivity(AlgorithmSettingsActivity.class, intent).setup().get();
        String[] keys = {"prefGoodInterval", "prefGoodBonus", "prefEasyInterval", "prefEasyBonus", "prefCardReviewed"};
        String[] shown = {"3", "1.5", "100", "2.5", "4"};
        for (int i = 0; i < keys.length; i++)
            assertEquals(shown[i], ((EditTextPreference) algorithm.findPreference(keys[i])).getText());

        type(algorithm, "prefGoodInterval", "5");
        type(algorithm, "prefEasyInterval", ""); // a cleared field keeps the saved value
        // Read back from Configuration: the good interval is now 5 and the easy interval is still
        // 100.
        AlgorithmValues values = configuration.loadAlgorithmValues();
        assertEquals(5, values.goodValues.intervalDays);
        assertEquals(100, values.easyValues.intervalDays);

        Card card = WidgetProviderTest.deck("Animals", 1, false).getCards().get(0);
        Intent deckIntent = new Intent(settings, DeckActivity.class);
        ShareIntent.putDeck(deckIntent, card.deck);
        DeckActivity deck = Robolectric.buildActivity(DeckActivity.class, deckIntent).setup().get();
        // Learning starts from the deck screen; learn_action is tapped before learn_good answers
        // the only card.
        deck.startLearn(null);
        LearnActivity learn = open(deck, LearnActivity.class);
        learn.findViewById(R.id.learn_action).performClick();
        learn.findViewById(R.id.learn_good).performClick();
        LearnCard learnCard = new Select().from(LearnCard.class).where("card=?", card.getId()).executeSingle();
        // Both dates are cut to the start of the day, so the good answer must schedule the card
        // exactly 5 days ahead, the new interval, whatever the hour the test runs.
        assertEquals(5, Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), new DateTime(learnCard.nextRepetition).withTimeAtStartOfDay()).getDays());
    }
}
