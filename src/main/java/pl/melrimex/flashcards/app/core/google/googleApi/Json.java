/*
 * Top-level Gson model of a googleApi response, wrapping its responseData.
 */
package pl.melrimex.flashcards.app.core.google.googleApi;

import com.google.gson.annotations.Expose;

public class Json {
    @Expose
    public ResponseData responseData;
}
