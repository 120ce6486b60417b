/*
 * Gson-mapped Glosbe response, where tuc holds translations and examples holds sentence pairs.
 */
package pl.melrimex.flashcards.app.dictionary;

import com.google.gson.annotations.Expose;

public class Results
{
    @Expose
    public String from;
    @Expose
    public String dest;
    @Expose
    public String phrase;
    @Expose
    public String result;

    @Expose
    public Tuc[] tuc;
    @Expose
    public Examples[] examples;

    /**
     * Returns false when both arrays are null or empty, which triggers the lower-case retry.
     */
    public boolean hasResults() {
        return (this.tuc != null && this.tuc.length > 0) || (this.examples != null && this.examples.length > 0);
    }
}
