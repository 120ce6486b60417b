/*
 * Gson-mapped translation entry, which toWords skips when phrase is null.
 */
package pl.melrimex.flashcards.app.dictionary;

import com.google.gson.annotations.Expose;

public class Tuc
{
    @Expose
    public Phrase phrase;
}
