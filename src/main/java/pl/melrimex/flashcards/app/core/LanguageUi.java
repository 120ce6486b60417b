/*
 * Reads and writes the screen language code in Configuration, and applies it. applyLanguage sets
 * the JVM default locale and rewrites the resources' configuration, so later string lookups use
 * that language.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import pl.melrimex.utils.LocaleEx;

/**
 * The language of the app's screens, stored as a code in Configuration's "languageUI"; an empty
 * code means the system language.
 */
public class LanguageUi {
    private final Context context;

    public LanguageUi(Context context) {
        this.context = context;
    }

    public String getLanguage() {
        return MyContext.getInstance().getConfiguration().getLanguageUI();
    }

    public void setLanguage(String language) {
        MyContext.getInstance().getConfiguration().setLanguageUI(language);
    }

    public void applyLanguage() {
        String language = getLanguage();
        // An empty code falls back to the system resources' locale, which follows the device
        // settings even after this app changes its own resources.
        Locale locale = TextUtils.isEmpty(language)
                ? Resources.getSystem().getConfiguration().locale
                : LocaleEx.parseLocale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copies the current configuration so that only the locale changes.
        android.content.res.Configuration config = new android.content.res.Configuration(resources.getConfiguration());
        config.locale = locale;
        // Applies to resources loaded after the call; views already inflated keep their text.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
