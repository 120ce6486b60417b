/*
 * Turns a Retrofit response into a GlosbeDictionary.Callback result, and retries once in lower
 * case when nothing came back.
 */
package pl.melrimex.flashcards.app.dictionary;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class GlosbeLookupCallback implements Callback<Results>
{
    final GlosbeDictionary dictionary;
    final String phrase;
    final GlosbeDictionary.Callback callback;

    GlosbeLookupCallback(GlosbeDictionary dictionary, String phrase, GlosbeDictionary.Callback callback) {
        this.dictionary = dictionary;
        this.phrase = phrase;
        this.callback = callback;
    }

    @Override
    public void onFailure(Throwable t) {
        // Network and conversion failures go straight to the UI callback.
        callback.onError(t);
    }

    @Override
    public void onResponse(Response<Results> response, Retrofit retrofit) {
        try {
            Results results = response.body();
            // retry once in lower case when nothing was found
            if (!results.hasResults() && Character.isLowerCase(phrase.charAt(0)) == false
                    && !phrase.equals(phrase.toLowerCase())) {
                // For example, "Hello" with no results becomes "hello". That retry starts with a
                // lower-case letter, so it does not retry again.
                dictionary.lookup(phrase.toLowerCase(), callback);
            } else {
                callback.onResult(phrase, dictionary.toWords(results));
            }
        } catch (Exception e) {
            // Any exception, such as a null body or charAt on an empty phrase, becomes onError.
            callback.onError(e);
        }
    }
}
