/*
 * Gson-mapped pair of example texts, of which toWords adds both or neither.
 */
package pl.melrimex.flashcards.app.dictionary;

import com.google.gson.annotations.Expose;

public class Examples
{
    @Expose
    public String first;
    @Expose
    public String second;
}
