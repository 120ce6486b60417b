/*
 * Maps a language code such as "pl-PL" to its display name in the default locale, through
 * LocaleEx.parseLocale. A null or empty code gives an empty string.
 */
package pl.melrimex.flashcards.app.core;

import android.text.TextUtils;

import pl.melrimex.utils.LocaleEx;

/**
 * Display names of the deck languages, in the current UI language.
 */
public class DeckTypeManager {
    public String getNameForCode(String languageCode) {
        if (TextUtils.isEmpty(languageCode))
            return "";
        // The names serve as filter keys joined with '-', so they must not contain one.
        return LocaleEx.parseLocale(languageCode).getDisplayName().replace('-', ' ');
    }
}
