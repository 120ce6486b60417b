/*
 * Base activity for the app's screens. onCreate applies the theme before the superclass builds the
 * window, and raises the stored run count once per process. onResume and onPause keep a shared
 * count of resumed screens, which isActive reads. openDeck packs a deck into an intent and starts
 * the deck screen through launchActivity, which subclasses can override.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.core.ThemeHelper;
import pl.melrimex.flashcards.app.database.models.Deck;

/**
 * Base of every app screen: applies the chosen theme before the content is set, counts the app's starts,
 * and tells the services whether one of its screens is in front.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every screen of this class. It rises in onResume and falls in
     * onPause, so it is above zero while any of them is resumed.
     */
    private static int resumedCount;
    /**
     * Set by the first onCreate in the process, so the run count rises once per process, not once
     * per screen or rotation.
     */
    private static boolean started;

    public static boolean isActive() {
        return resumedCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, or the window is created with the manifest
        // theme.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (!started) {
            started = true;
            MyContext.getInstance().getConfiguration().incrementRunCount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumedCount--;
    }

    protected void launchActivity(Intent intent) {
        startActivity(intent);
    }

    protected void openDeck(Deck deck) {
        Intent i = new Intent(this, DeckActivity.class);
        ShareIntent.putDeck(i, deck);
        launchActivity(i);
    }
}
