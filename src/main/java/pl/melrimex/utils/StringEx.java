/*
 * Two static string helpers: Unicode composition through java.text.Normalizer, and a
 * case-insensitive substring search.
 */
package pl.melrimex.utils;

import java.text.Normalizer;

public final class StringEx {

    private StringEx() {
    }

    /**
     * Composes the text to Unicode NFC, so text typed or pasted in decomposed form is stored and
     * compared the same as its composed form.
     */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * Index of the first occurrence of query in word at or after from, ignoring case, or -1. The
     * index is a position in word itself.
     */
    public static int indexOf(String word, String query, int from) {
        // The bound stops where query would run past the end of word; for word "Kot", query "ot"
        // and from 0, i=0 compares "Ko" and i=1 matches, returning 1.
        for (int i = from; i + query.length() <= word.length(); i++) {
            // regionMatches compares in place, char by char, so no lowercased copy can shift
            // positions.
            if (word.regionMatches(true, i, query, 0, query.length())) {
                return i;
            }
        }
        return -1;
    }
}
