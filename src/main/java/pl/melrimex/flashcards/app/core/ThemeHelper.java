/*
 * Stores the light or dark theme choice in default shared preferences under prefTheme and applies
 * it to activities. applyTheme also records the choice in a static flag that isLightTheme returns,
 * so that flag means something only after some activity has called applyTheme.
 */
package pl.melrimex.flashcards.app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.activity.MyDecksActivity;

public class ThemeHelper {

    private static boolean lightTheme;

    public static void openDecks(Activity activity) {
        activity.finish();
        activity.startActivity(new Intent(activity, MyDecksActivity.class));
    }

    public static void saveTheme(boolean isLight, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the new value is stored before applyTheme next reads it.
        prefs.edit().putString("prefTheme", isLight ? "Light" : "Dark").commit();
    }


    public static boolean isLightTheme() {
        return lightTheme;
    }

    public static void applyTheme(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing preference reads as Light, and any unknown stored value also falls back to the
        // light theme.
        switch (prefs.getString("prefTheme", "Light")) {
            case "Light":
                activity.setTheme(R.style.AppTheme_Light);
                lightTheme = true;
                break;
            case "Dark":
                activity.setTheme(R.style.AppTheme);
                lightTheme = false;
                break;
            default:
                activity.setTheme(R.style.AppTheme_Light);
                lightTheme = true;
                break;

        }
    }
}
