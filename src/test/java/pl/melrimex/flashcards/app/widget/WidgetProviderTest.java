/*
 * Robolectric tests of the home-screen widget. The ShadowAppWidgetManager host places widgets, and
 * ShadowWidgetHost forwards provider-wide updates to them. The provider does its work in
 * WidgetProvider.UpdateService, which runUpdates starts by hand after the main looper has
 * delivered broadcasts. The widget shows a card, a tap either reveals the other side, moves on, or
 * opens the card, and order, colours and reveal behaviour come from Configuration. The deck and
 * runUpdates helpers are public static so other tests can reuse them.
 */
package pl.melrimex.flashcards.app.widget;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.activity.DeckActivity;
import pl.melrimex.flashcards.app.activity.LearnActivity;
import pl.melrimex.flashcards.app.core.Configuration;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager host;
    /**
     * Set by place(), and read by text() and tap(). It is meaningless before the first placement.
     */
    private int widgetId;

    @Before
    public void setUp() {
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** A deck of cards front0/back0...; with learn cards when learned, so getCardsToReview picks them. */
    public static Deck deck(String title, int count, boolean learned) {
        Database database = MyContext.getInstance().getDatabase();
        Deck deck = database.createDeck(title, 1, "en", "pl", "", false);
        for (int i = 0; i < count; i++) {
            Card card = new Card();
            card.deck = deck;
            // The title prefixes each front and back, so cards of different decks can be told
            // apart. It also lets "back" be swapped for "front" to predict the other side.
            card.front = title + "front" + i;
            card.back = title + "back" + i;
            database.saveCard(card);
            if (learned)
                new LearnCard(database.getOrCreateLearn(deck), card).save();
        }
        return deck;
    }

    /** Runs the widget updates the app has asked for, as the system would. */
    public static void runUpdates(Application app) {
        // Idling first lets pending broadcasts run, since they are what start the update service.
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Every started service is consumed, but only UpdateService starts are run, in the order
        // they were requested. Starts of other services are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(WidgetProvider.UpdateService.class.getName()))
                Robolectric.buildService(WidgetProvider.UpdateService.class, intent).create().startCommand(0, 1);
    }

    private void place() {
        // Creating the widget makes the provider request an update, and runUpdates then runs it.
        widgetId = host.createWidget(WidgetProvider.class, R.layout.widget);
        runUpdates(app);
    }

    private String text(int id) {
        return ((TextView) host.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private void tap() {
        // A click on the widget root fires its PendingIntent, and the update that follows is run
        // at once.
        host.getViewFor(widgetId).performClick();
        runUpdates(app);
    }

    @Test
    public void widgetShowsCardRevealsOnTapAndMovesOnAtNextTap() {
        deck("Animals", 2, false);
        place();
        // By default text1 shows a back and text2 shows the "---" placeholder until a tap.
        String back = text(R.id.text1);
        assertTrue(back.startsWith("Animalsback"));
        assertEquals("---", text(R.id.text2));
        assertEquals(0xFF0099CC, ((ColorDrawable) host.getViewFor(widgetId).getBackground()).getColor());

        // The first tap keeps the same back and fills text2 with the matching front.
        tap();
        assertEquals(back, text(R.id.text1));
        assertEquals(back.replace("back", "front"), text(R.id.text2));

        // The deck has two cards, so the second tap must move to the other card, and the front is
        // hidden again.
        tap();
        assertTrue(!back.equals(text(R.id.text1)));
        assertEquals("---", text(R.id.text2));
    }

    @Test
    public void deckSwitchedOffInItsMenuLeavesTheWidget() {
        deck("Birds", 20, true);
        Deck fish = deck("Fish", 20, true);
        Configuration configuration = MyContext.getInstance().getConfiguration();
        // With both options on, every tap moves to a new card, so 20 taps pass 20 cards.
        configuration.setWidgetShowAnswer(true);
        configuration.setWidgetShowNext(true);
        place();

        Intent intent = new Intent(app, DeckActivity.class);
        ShareIntent.putDeck(intent, fish);
        // The deck screen for Fish is opened, and its toolbar menu item R.id.widget takes that
        // deck off the widget.
        DeckActivity deckScreen = Robolectric.buildActivity(DeckActivity.class, intent).setup().get();
        ((Toolbar) deckScreen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.widget, 0);

        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            tap();
            shown.add(text(R.id.text1));
        }
        // Twenty distinct backs, all from Birds, show that Fish is left out and that the 20 Birds
        // cards appear without a repeat.
        assertEquals(20, shown.size());
        for (String back : shown)
            assertTrue(back, back.startsWith("Birdsback"));
    }

    @Test
    public void orderColoursAndPlainTapOpenTheCard() {
        // The card is loaded again by id to get the stored row, whose id is compared with the card
        // in the tap intent.
        Card card = Card.load(Card.class, deck("Animals", 1, false).getCards().get(0).getId());
        Configuration configuration = MyContext.getInstance().getConfiguration();
        // Order 1 puts the front in text1. With showAnswer on, the back is already shown in text2.
        configuration.setWidgetOrder(1);
        configuration.setWidgetShowAnswer(true);
        configuration.setWidgetBackgroundColor(0xFF112233);
        configuration.setWidgetTextColor(0xFF445566);
        place();
        assertEquals("Animalsfront0", text(R.id.text1));
        assertEquals("Animalsback0", text(R.id.text2));
        assertEquals(0xFF112233, ((ColorDrawable) host.getViewFor(widgetId).getBackground()).getColor());
        assertEquals(0xFF445566, ((TextView) host.getViewFor(widgetId).findViewById(R.id.text2)).getCurrentTextColor());

        // With the answer already shown, a tap does not reveal anything; it opens LearnActivity
        // for this card.
        host.getViewFor(widgetId).performClick();
        Intent learn = shadowOf(app).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals(card.getId(), ShareIntent.getCard(learn).getId());
    }

    @Test
    public void updatesNeedAPlacedWidgetTheScreenOnAndACard() throws Exception {
        // With no widget placed, neither pending updates nor USER_PRESENT start UpdateService.
        runUpdates(app);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        // No card at all: the update fails quietly and the widget keeps its layout.
        place();
        // With no card at all, the placed widget keeps the empty text of its layout.
        assertEquals("", text(R.id.text1));

        deck("Animals", 1, false);
        // While the screen reports off, USER_PRESENT starts no update even though a card now
        // exists.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
        // The refresh alarm is an RTC alarm every 12 hours (12 × 3,600,000 = 43,200,000 ms).
        // Firing it updates the widget with the new card.
        ShadowAlarmManager.ScheduledAlarm refresh = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, refresh.getType());
        assertEquals(12 * 3600000L, refresh.getIntervalMs());
        refresh.operation.send();
        runUpdates(app);
        assertEquals("Animalsback0", text(R.id.text1));
        // With a placed widget, a card and the screen on, USER_PRESENT starts UpdateService.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertEquals(WidgetProvider.UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
