/*
 * Holds a single process-wide set of analytics trackers. initialize must be called exactly once,
 * before getInstance; calling getInstance first or initialize twice throws IllegalStateException.
 * getTracker builds a tracker on its first request and returns the cached one after that.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import pl.melrimex.flashcards.app.R;

public final class AnalyticsTrackers {

    public enum Target { APP }

    private static AnalyticsTrackers instance;
    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();
    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Stores the application context, so the singleton never holds on to an activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null)
            throw new IllegalStateException("Call initialize() before getInstance()");
        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance != null)
            throw new IllegalStateException("Extra call to initialize analytics trackers");

        instance = new AnalyticsTrackers(context);
    }

    /**
     * Synchronized so that concurrent first requests build only one tracker per target. The APP
     * tracker is configured from R.xml.app_tracker.
     */
    public synchronized Tracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return trackers.get(target);
    }

}
