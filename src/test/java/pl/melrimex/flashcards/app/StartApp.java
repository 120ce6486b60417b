/*
 * Finds the launcher activity through the package manager at run time, builds it through its
 * lifecycle, pumps the main looper for a fixed time, then renders the window to a PNG. save draws
 * any laid-out view tree, and other classes in the package can call it.
 */
package pl.melrimex.flashcards.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServer;

/**
 * Not a test: the app's start command (`mvn -q test -Dtest=StartApp`). Starts the replacement server on
 * 127.0.0.1, points the app's server settings at it, launches the activity the manifest names as
 * MAIN/LAUNCHER with the real Application, and writes a screenshot of the first screen to
 * target/screenshots/start.png. Surefire's default includes do not match the name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer(0, new File("stubs/server"));
        server.applySettings();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the activity visible, so its views are
        // laid out.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // 40 rounds of 50 ms give background work about 2 s before the screenshot.
        for (int i = 0; i < 40; i++) { // let the background loads deliver their results
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        File png = save(activity.getWindow().getDecorView().getRootView(), "start");
        System.out.println("Started " + cls.getName() + " with the replacement server at " + server.getUrl()
                + "; screen: " + png.getAbsolutePath());
        server.stop();
    }

    static File save(View root, String name) throws Exception {
        // The configured 360×640 dp screen at xhdpi (2 px per dp) gives a bitmap of up to 720×1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB bitmap starts transparent; the white fill keeps undrawn areas white in the
        // PNG.
        canvas.drawColor(0xFFFFFFFF);
        root.draw(canvas);
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
