/*
 * Lazily creates one interstitial ad bound to the application and requests an ad straight away.
 * showAd displays it only once loading has finished; otherwise it does nothing.
 */
package pl.melrimex.utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pl.melrimex.flashcards.app.core.Application;

/**
 * Holds one AdMob interstitial for the whole app. It starts loading when first used.
 */
public class InterstitialAdSingleton {
    // Google's published test unit for interstitials; the app's own unit goes here.
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static InterstitialAdSingleton instance;
    private final InterstitialAd interstitialAd;

    private InterstitialAdSingleton() {
        // Uses the application instance, not an activity, so the ad held for the whole process
        // does not keep a screen alive.
        interstitialAd = new InterstitialAd(Application.getInstance());
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Synchronized, so concurrent first calls create and load only one ad.
     */
    public static synchronized InterstitialAdSingleton getInstance() {
        if (instance == null) {
            instance = new InterstitialAdSingleton();
        }
        return instance;
    }

    /**
     * Shows the ad if one has loaded.
     */
    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
