/*
 * Reschedules the daily reminder alarm whenever this receiver gets a broadcast, but only if
 * notifications are enabled in the configuration. The intent's action is never checked.
 */
package pl.melrimex.flashcards.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.melrimex.flashcards.app.core.MyContext;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enabled = MyContext.getInstance().getConfiguration().isNotification();
        if (enabled) {
            AlarmManagerHelper helper = new AlarmManagerHelper();
            helper.scheduleDaily(context);
        }
    }
}
