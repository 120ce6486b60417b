/*
 * Parses language tags into Locale objects and checks their language against the ISO list.
 */
package pl.melrimex.utils;

import java.util.Arrays;
import java.util.Locale;

public final class LocaleEx {

    private LocaleEx() {
    }

    /**
     * Parses "pl-PL", "en_US" or "en" into a Locale. Null or empty text gives the root locale.
     */
    public static Locale parseLocale(String text) {
        // The limit of 3 keeps any further parts in the third piece: "de-CH-x-y" gives language
        // de, country CH and variant "x-y".
        String[] parts = (text == null ? "" : text.trim()).split("[-_]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * True when the text parses and its language is an ISO 639 code, e.g. "pl-PL" or "en".
     */
    public static boolean isValidLocale(String text) {
        String language = parseLocale(text).getLanguage();
        // Locale lower-cases the language, so "PL" also passes, while empty text gives an empty
        // language and fails.
        return language.length() > 0 && Arrays.asList(Locale.getISOLanguages()).contains(language);
    }
}
