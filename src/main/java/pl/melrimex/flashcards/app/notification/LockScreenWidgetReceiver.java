/*
 * Broadcast receiver that starts LockScreenService on every broadcast it receives, without looking
 * at the intent's action.
 */
package pl.melrimex.flashcards.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by LockScreenService; each time the screen turns on the service posts the next card.
 */
public class LockScreenWidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LockScreenService.class));
    }
}
