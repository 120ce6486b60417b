/*
 * JUnit rule around one replacement server per test, plus static helpers for Robolectric tests.
 * before and after bracket each test. install swaps the on-disk database and ANDROID_ID between
 * named installs. waitFor and settle pump the main looper so that results posted from background
 * threads get delivered. request, account, find and clickText act on the server or on a view tree.
 */
package pl.melrimex.flashcards.app;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.utils.Md5Generator;
import server.ReplacementServer;

import static org.junit.Assert.assertTrue;

/** Test glue: the replacement server for one test (the app pointed at it), other installs, waits, view lookups. */
public class ServerRule extends ExternalResource {
    public ReplacementServer server;
    /**
     * Name of the install whose database is in use now; install renames files by it.
     */
    private String install = "";

    @Override
    protected void before() throws Throwable {
        server = new ReplacementServer(0, new File("stubs/server"));
        server.applySettings();
    }

    @Override
    protected void after() {
        // ExternalResource calls after even when the test fails, so the server is stopped either
        // way.
        server.stop();
    }

    /** Puts this install's database aside and runs the app as another install (its own database and device id). */
    public void install(String other) {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The database is closed before its file is renamed, and onCreate runs only after the
        // swap, so it opens the other install's file.
        ActiveAndroid.getDatabase().close();
        File db = app.getDatabasePath("Flashcards.db");
        db.renameTo(new File(db.getPath() + "." + install));
        // If the other install has no saved file yet, this rename fails and no database file is
        // left under the main name.
        new File(db.getPath() + "." + other).renameTo(db);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + other);
        app.onCreate();
        install = other;
    }

    /** Runs the main looper until done holds (background tasks post their results to it). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s, with the looper drained each round; the final
        // assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /** Gives background work that should change nothing its time, then runs what it posted. */
    public static void settle() throws InterruptedException {
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    /** Sends a request straight to the server, as another client would; returns the body. */
    public String request(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        if (json != null) {
            // Asking for output makes HttpURLConnection send a POST with the JSON as its body;
            // with no json it is a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter makes the whole body a single token; an empty body yields no token,
        // hence the empty string.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    public void account(String name, String password) throws Exception {
        request("/sign.php?create=1&name=" + name + "&password=" + Md5Generator.md5(password) + "&email=", null);
    }

    /** The first view under root of the type that shows text (any text when null), or null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first, parent before children; with non-null text, type must be a TextView type,
        // since root is cast to TextView.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view showing text, or the nearest parent that listens for clicks. */
    public static void clickText(View root, String text) {
        View v = find(root, TextView.class, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
