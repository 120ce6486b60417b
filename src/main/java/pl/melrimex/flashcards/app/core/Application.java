/*
 * At startup, sets up analytics, Joda-Time, the shared MyContext and the UI language, then starts
 * the lock screen service. It also gives the rest of the app access to itself and to an
 * event-sending helper.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.danlew.android.joda.JodaTimeAndroid;
import pl.melrimex.flashcards.app.notification.LockScreenService;

public class Application extends com.activeandroid.app.Application {

    private static Application instance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized Application getInstance() {
        return instance;
    }

    public void sendEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .build());
    }

    public synchronized Tracker getTracker() {
        return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the stored UI language again after every configuration change.
		MyContext.getInstance().getLanguageUi().applyLanguage();
	}

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Trackers must be initialized before getTracker is called, or getInstance throws. In the
        // same way, MyContext needs its context set before applyLanguage runs.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
        Tracker tracker = getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(false);
        JodaTimeAndroid.init(this);
		MyContext.getInstance().setContext(this);
		MyContext.getInstance().getLanguageUi().applyLanguage();
		// LockScreenService is started every time the application process is created.
		startService(new Intent(this, LockScreenService.class));
    }
}
