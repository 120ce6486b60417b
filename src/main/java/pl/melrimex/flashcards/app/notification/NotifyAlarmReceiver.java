/*
 * Starts NotifyService on every broadcast, whatever the intent carries; the receiver itself makes
 * no decision.
 */
package pl.melrimex.flashcards.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the daily alarm set by AlarmManagerHelper; NotifyService decides whether to notify.
 */
public class NotifyAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotifyService.class));
    }
}
