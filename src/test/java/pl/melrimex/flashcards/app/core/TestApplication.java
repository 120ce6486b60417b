package pl.melrimex.flashcards.app.core;

import java.lang.reflect.Field;

/**
 * Robolectric runs this instead of Application (same package, "Test" prefix). A device creates the
 * Application once per process; Robolectric creates one per test in the same class loader, so the
 * process-wide singletons are cleared first. Then the real Application starts as usual.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        clear(AnalyticsTrackers.class, "instance");
        clear(MyContext.class, "instance");
        super.onCreate();
    }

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
