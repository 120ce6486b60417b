/*
 * A Robolectric shadow that WidgetProviderTest installs through @Config, so that updates addressed
 * to a whole provider reach the placed widgets.
 */
package pl.melrimex.flashcards.app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host glue: Robolectric's widget host takes updates by widget id only; a launcher applies an update
 * for the provider to every widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // The update is sent to every widget id the host holds for this provider. With no placed
        // widget the id list is empty.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
