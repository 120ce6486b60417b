/*
 * Static state is reset by reflection before the real Application.onCreate runs, so whatever that
 * start builds belongs to this test's application. A renamed or missing field throws
 * IllegalStateException and fails the test instead of leaving stale state.
 */
package pl.melrimex.flashcards.app.core;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import pl.melrimex.flashcards.app.activity.MainActivity;
import pl.melrimex.flashcards.app.notification.LockScreenService;
import pl.melrimex.flashcards.app.widget.WidgetProvider;

/**
 * Robolectric runs this instead of Application (same package, "Test" prefix). A device creates the
 * Application once per process; Robolectric creates one per test in the same class loader, so the
 * process-wide state (singletons, card queues, no screen in front, Butter Knife's click debouncer,
 * whose re-enabling post a finished test drops) is reset first. Then the real Application starts as usual.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        clear(AnalyticsTrackers.class, "instance");
        clear(MyContext.class, "instance");
        WidgetProvider.resetCardQueue();
        LockScreenService.resetQueue();
        try {
            Field resumed = MainActivity.class.getDeclaredField("resumedCount");
            resumed.setAccessible(true);
            // The field is static, so it is written with a null target.
            resumed.setInt(null, 0);
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            // The debouncer's flag is set back to true so that the first click of a new test is
            // not ignored.
            clicks.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Sets the named static field of cls to null, so the next lookup builds a fresh instance; an
     * unknown name throws IllegalStateException.
     */
    private static void clear(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
