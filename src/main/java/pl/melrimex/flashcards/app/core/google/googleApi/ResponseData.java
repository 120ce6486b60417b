/*
 * Gson model holding an array of Result entries and the paging Cursor.
 */
package pl.melrimex.flashcards.app.core.google.googleApi;

import com.google.gson.annotations.Expose;

public class ResponseData {
    @Expose
    public Result[] results;
    @Expose
    public Cursor cursor;
}
