/*
 * Shows one due card per start command as a high-priority custom notification with the card's
 * front and back text. Tapping it opens LearnActivity with that card, on a back stack rooted at
 * MyDecksActivity. Cards come from a static queue shared by every instance of the service. The
 * queue is filled from the database's review list whenever it is null or empty, and it moves on
 * one card per start. While the service runs it keeps a screen-on receiver registered. Nothing is
 * posted while MainActivity is active or lock-screen notifications are off.
 */
package pl.melrimex.flashcards.app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spanned;
import android.widget.RemoteViews;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.activity.LearnActivity;
import pl.melrimex.flashcards.app.activity.MainActivity;
import pl.melrimex.flashcards.app.activity.MyDecksActivity;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.CardPresentation;
import pl.melrimex.flashcards.app.database.models.Card;

public class LockScreenService extends Service {
    /**
     * The field is static, so the queue position outlives any single service instance in the
     * process. Null means the next peek reloads the queue.
     */
    private static Queue<Card> cardQueue;
    private BroadcastReceiver mReceiver;

    /**
     * Returns the plain text of the first span, or an empty string when the array is null or
     * empty, so the RemoteViews never get null text.
     */
    private static String firstText(Spanned[] spannedList) {
        if (spannedList == null || spannedList.length < 1) {
            return "";
        }
        return spannedList[0].toString();
    }

    /**
     * Makes the next peekCard reload the review list from the database.
     */
    public static void resetQueue() {
        cardQueue = null;
    }

    /**
     * Refills lazily. If the review list is also empty, the new queue is empty and peek returns
     * null.
     */
    private static synchronized Card peekCard() {
        if (cardQueue == null || cardQueue.size() == 0) {
            List<Card> _cards = MyContext.getInstance().getDatabase().getCardsToReview();
            cardQueue = new ArrayDeque<>(_cards);
        }

        return cardQueue.peek();
    }
    /**
     * Removes the head card. On an empty queue it refills instead of polling, so the freshly
     * loaded head card is not skipped.
     */
    private static synchronized void advanceQueue() {
        if (cardQueue == null || cardQueue.size() == 0) {
            peekCard();
        }
        else {
            cardQueue.poll();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ACTION_SCREEN_ON reaches only receivers registered at run time, which is why it is
        // registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        mReceiver = new LockScreenWidgetReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = this.getApplicationContext();
        if (!MainActivity.isActive()) {
            MyContext app = MyContext.getInstance();
            boolean enabled = app.getConfiguration().isLockScreenNotification();
            if (enabled) {
                RemoteViews rview = new RemoteViews(getPackageName(), R.layout.lock_screen_notify);
                // The service peeks and then advances. With the queue [A, B], this start shows A
                // and leaves [B]; the next start shows B and leaves []; the one after reloads the
                // queue.
                Card card = peekCard();
                if (card == null) {
                    // With no cards due, nothing is posted and the system will not restart the
                    // service.
                    return START_NOT_STICKY;
                }
                advanceQueue();
                CardPresentation cardPresentation = new LearnCardPresentationBuilder(null).buildPresentation(card);

                String front = firstText(cardPresentation.frontSpans);
                String back = firstText(cardPresentation.backSpans);
                rview.setTextViewText(R.id.text1, front);
                rview.setTextViewText(R.id.text2, back);

                NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                    .setContent(rview)
                    .setSmallIcon(R.drawable.ic_school_white_24dp)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(false);

                Intent resultIntent = new Intent(this, LearnActivity.class);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ShareIntent.putCard(resultIntent, cardPresentation.card);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                stackBuilder.addParentStack(MyDecksActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the earlier
                // pending intent, so a tap always opens the card shown last.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Id 2 keeps this notification apart from NotifyService's id 1. Reposting with the
                // same id replaces the previous card rather than adding another.
                mNotifyMgr.notify(2, mBuilder.build());
            }
        }

        return START_NOT_STICKY;
    }
}
