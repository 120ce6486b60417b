/*
 * Registers and removes one daily, inexact alarm that wakes the device and broadcasts to
 * NotifyAlarmReceiver. Both methods build an identical PendingIntent, with the same request code
 * and the same component Intent, so that cancelDaily matches exactly the alarm that scheduleDaily
 * registered.
 */
package pl.melrimex.flashcards.app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmManagerHelper {
    public void scheduleDaily(Context context) {
        Intent notificationIntent = new Intent(context, NotifyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one day from now on the elapsed-realtime clock, then about once a
        // day. Inexact repeating lets the system batch this alarm with others.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void cancelDaily(Context context) {
        Intent notificationIntent = new Intent(context, NotifyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager finds the alarm to cancel by PendingIntent equality, so the request code
        // and Intent here must stay in step with scheduleDaily.
        alarmManager.cancel(pendingIntent);
    }
}
