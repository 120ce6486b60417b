/*
 * Gson-mapped translated phrase, of which toWords reads only text.
 */
package pl.melrimex.flashcards.app.dictionary;

import com.google.gson.annotations.Expose;

public class Phrase
{
    @Expose
    public String language;
    @Expose
    public String text;
}
