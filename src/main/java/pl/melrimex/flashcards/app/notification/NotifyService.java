/*
 * Posts a reminder notification with the number of due cards. IntentService runs the work on a
 * worker thread, so the database count stays off the main thread. Nothing is posted when
 * MainActivity is active, when notifications are disabled, or when no cards are due. Tapping the
 * notification opens MyDecksActivity with its parent stack, and auto-cancel removes the
 * notification once tapped.
 */
package pl.melrimex.flashcards.app.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.activity.MainActivity;
import pl.melrimex.flashcards.app.activity.MyDecksActivity;
import pl.melrimex.flashcards.app.core.MyContext;

public class NotifyService extends IntentService {
    public NotifyService() {
        // The name given here only labels the IntentService worker thread.
        super("UpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!MainActivity.isActive()) {
            MyContext app = MyContext.getInstance();
            boolean enabled = app.getConfiguration().isNotification();
            if (enabled) {
                Context context = this.getApplicationContext();
                int _totalCount = MyContext.getInstance().getDatabase().countCardsDue();

                if (_totalCount > 0) {
                    // The count serves both as the plural selector and as the format argument
                    // substituted into the chosen form.
                    String quantityString = getResources().getQuantityString(R.plurals.cards, _totalCount, _totalCount);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.launcher)
                                    .setContentTitle(context.getString(R.string.app_name))
                                    .setContentText(context.getString(R.string.notification_info, quantityString))
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setAutoCancel(true);

                    Intent resultIntent = new Intent(this, MyDecksActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                    stackBuilder.addParentStack(MyDecksActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The fixed id 1 makes each run replace the previous reminder instead of
                    // stacking a new one.
                    mNotifyMgr.notify(1, mBuilder.build());
                }
            }
        }
    }
}
