/*
 * Relays each received broadcast, such as the half-day alarm registered in
 * WidgetProvider.onEnabled, into a start of the widget's update service.
 */
package pl.melrimex.flashcards.app.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent serviceIntent = new Intent(context, WidgetProvider.UpdateService.class);
		context.startService(serviceIntent);
	}
}
