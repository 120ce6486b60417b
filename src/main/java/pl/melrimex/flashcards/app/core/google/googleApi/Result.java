/*
 * Gson model of one result: title, url, width, height, and tbUrl with tbWidth and tbHeight.
 */
package pl.melrimex.flashcards.app.core.google.googleApi;

import com.google.gson.annotations.Expose;

public class Result {
    @Expose
    public String tbUrl;
    @Expose
    public int tbWidth;
    @Expose
    public int height;
    @Expose
    public int width;
    @Expose
    public String title;
    @Expose
    public String url;
    @Expose
    public int tbHeight;
}
