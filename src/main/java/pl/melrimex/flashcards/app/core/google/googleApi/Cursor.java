/*
 * Paging data of a Gson-parsed response: page index and more-results URL.
 */
package pl.melrimex.flashcards.app.core.google.googleApi;

import com.google.gson.annotations.Expose;

public class Cursor {
    @Expose
    public String moreResultsUrl;
    @Expose
    public int currentPageIndex;
}
