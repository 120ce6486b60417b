/*
 * Robolectric tests for the app's two reminder notifications. The first is a daily alarm whose
 * broadcast starts NotifyService, which posts notification id 1 with a count of cards to review.
 * The second is LockScreenService, which posts notification id 2 with one card each time the
 * screen turns on. Robolectric does not run started services by itself. So fireDailyAlarm and
 * screenOn send the system event, drain the main looper so the receiver runs, and then run the
 * started service with the intent it was given. Configuration is the app-wide object from
 * MyContext, and the tests switch its settings on and off in place.
 */
package pl.melrimex.flashcards.app.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.activity.LearnActivity;
import pl.melrimex.flashcards.app.activity.MyDecksActivity;
import pl.melrimex.flashcards.app.core.Configuration;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Configuration configuration = MyContext.getInstance().getConfiguration();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Shadows are taken in setUp because Robolectric gives each test a new application. The
        // alarm shadow lets a test read scheduled alarms and fire their PendingIntent. The
        // notification shadow returns posted notifications by id.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Cards of one deck with learn cards at the given levels, each due at the given day offset. */
    static void learnCards(int level, int dueInDays, int count) {
        Database database = MyContext.getInstance().getDatabase();
        // The title joins the level and the day offset, so each distinct pair gets its own deck.
        // For example, learnCards(2, 5, 2) makes the deck "Animals25".
        Deck deck = database.createDeck("Animals" + level + dueInDays, 1, "en", "pl", "", false);
        for (int i = 0; i < count; i++) {
            Card card = new Card();
            card.deck = deck;
            card.front = "front" + i;
            card.back = "back" + i;
            database.saveCard(card);
            // getOrCreateLearn is called once per card, so every card of the deck hangs under the
            // same learn of that deck.
            LearnCard learnCard = new LearnCard(database.getOrCreateLearn(deck), card);
            learnCard.level = level;
            // 86400000 is the number of milliseconds in a day. The L suffix keeps the product in
            // long arithmetic: 30 days is 2,592,000,000 ms, which would overflow an int. An offset
            // of 0 makes the card due now.
            learnCard.nextRepetition = new Date(System.currentTimeMillis() + dueInDays * 86400000L);
            learnCard.save();
        }
    }

    /** Fires the daily alarm and runs what it starts, as the system would. */
    private Notification fireDailyAlarm() throws Exception {
        // Clearing first makes getNextStartedService below return the service the alarm started,
        // not one started earlier, for instance at application start.
        shadowOf(app).clearStartedServices();
        // peekNextScheduledAlarm gives null when no alarm is scheduled, and this line would then
        // throw. Callers therefore schedule first, by launching MyDecksActivity or calling
        // scheduleDaily.
        alarms.peekNextScheduledAlarm().operation.send();
        // Idling delivers the alarm broadcast, and the receiver then asks for NotifyService.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
        // After the service starts, every looper is idled so any work it posted runs before the
        // notification is read.
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        // This gives null when nothing was posted under id 1, which is how the tests check that no
        // notification was made.
        return notifications.getNotification(1);
    }

    @Test
    public void dailyAlarmFromLaunchNotifiesDueCount() throws Exception {
        // Two level-2 cards are due in five days and one level-1 card is due now, each group in
        // its own deck. The expected text below counts all three (2 + 1).
        learnCards(2, 5, 2);
        learnCards(1, 0, 1);
        // Launching the main activity with ACTION_MAIN is what schedules the daily alarm here, and
        // exactly one alarm is expected.
        ActivityController<MyDecksActivity> launcher = Robolectric.buildActivity(MyDecksActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(86400000L, alarm.getIntervalMs());
        // The activity is torn down before firing, because a notification is skipped while the app
        // is in front (see the next test).
        launcher.pause().stop().destroy();

        Notification notification = fireDailyAlarm();
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("3 cards to review", shadowOf(notification).getContentText());
        // The tap intent may hold a back stack of intents, and the last saved one is the screen
        // that opens on top.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MyDecksActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenNothingDueSwitchedOffOrAppInFront() throws Exception {
        // By the final assertion only the level-2 card added below is counted. These two level-1
        // cards, due in one day, never show in the count.
        learnCards(1, 1, 2);
        // The alarm is scheduled directly here, since no activity is launched before the first
        // fire.
        new AlarmManagerHelper().scheduleDaily(app);
        assertNull(fireDailyAlarm());

        learnCards(2, 1, 1);
        // The resumed activity puts the app in front, so the fire below posts nothing. Pausing it
        // afterwards takes the app out of front.
        ActivityController<MyDecksActivity> screen = Robolectric.buildActivity(MyDecksActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertNull(fireDailyAlarm());
        screen.pause();

        configuration.setNotification(false);
        assertNull(fireDailyAlarm());
        configuration.setNotification(true);
        // With one card the text uses the singular form.
        assertEquals("1 card to review", shadowOf(fireDailyAlarm()).getContentText());
    }

    @Test
    public void bootSchedulesTheAlarmOnlyWhileNotificationsAreOn() {
        configuration.setNotification(false);
        // The boot broadcast needs the main looper idled before its receiver runs. With
        // notifications off, no alarm may be left scheduled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarms.getScheduledAlarms().size());

        configuration.setNotification(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The scheduled PendingIntent must target NotifyAlarmReceiver, the receiver that
        // fireDailyAlarm relies on.
        assertEquals(NotifyAlarmReceiver.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void lockScreenShowsNextCardAtEachScreenOnWhileSettingIsOn() {
        // Application.onCreate started the service.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, shadowOf(app).getNextStartedService()).create();
        // With the setting on but no card in the database, a screen-on posts nothing.
        configuration.setLockScreenNotification(true);
        assertNull(screenOn(service)); // no card at all
        // Twenty cards due now give the service enough cards to pick a different one on each
        // screen-on.
        learnCards(0, 0, 20);
        configuration.setLockScreenNotification(false);
        // A start command while the setting is off must not post notification id 2.
        service.startCommand(0, 1);
        assertNull(notifications.getNotification(2));

        configuration.setLockScreenNotification(true);
        String first = screenOn(service);
        String second = screenOn(service);
        assertNotEquals(first, second);
        // The last intent of the tap opens LearnActivity for the shown card. Its front equals the
        // first word returned by screenOn, which works because the fronts "front0".."front19"
        // contain no space.
        Intent[] tap = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntents();
        assertEquals(LearnActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        assertEquals(second.split(" ")[0], ShareIntent.getCard(tap[tap.length - 1]).front);

        ActivityController<MyDecksActivity> screen = Robolectric.buildActivity(MyDecksActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // With MyDecksActivity in front, a screen-on leaves the earlier notification as it was, so
        // the same card is read back.
        assertEquals(second, screenOn(service));
        screen.pause();
        configuration.setLockScreenNotification(false);
        // Turning the setting off does not remove the card already posted, so it still reads the
        // same.
        assertEquals(second, screenOn(service));
    }

    /** Turns the screen on, runs the service start it causes, and returns "front back" of the posted card. */
    private String screenOn(ServiceController<LockScreenService> service) {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // The new intent is fed to the existing service controller, so the same service instance
        // handles every screen-on.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        Notification notification = notifications.getNotification(2);
        if (notification == null) return null;
        // The notification's RemoteViews are inflated against the app to read text1 (front) and
        // text2 (back).
        View view = notification.contentView.apply(app, null);
        return ((TextView) view.findViewById(R.id.text1)).getText() + " " + ((TextView) view.findViewById(R.id.text2)).getText();
    }
}
