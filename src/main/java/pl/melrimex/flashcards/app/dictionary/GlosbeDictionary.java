/*
 * Client for the Glosbe translation API, built on Retrofit with a Gson converter. lookup sends the
 * phrase and the current language pair asynchronously. GlosbeLookupCallback receives the response,
 * may retry in lower case, and uses toWords to flatten the results into Word objects for the UI
 * callback.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import pl.melrimex.flashcards.app.core.gson.GsonConverterFactory;

import retrofit.Call;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Query;

public class GlosbeDictionary
{
    private Client client;
    private String destLanguage;
    private String fromLanguage;

    public GlosbeDictionary(String fromLanguage, String destLanguage) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("flashcards.dictionary.url", "https://glosbe.com/gapi/"))
                .addConverterFactory(GsonConverterFactory.createDefault())
                .build();

        this.client = retrofit.create(Client.class);
        this.destLanguage = destLanguage;
        this.fromLanguage = fromLanguage;
    }

    /**
     * Null arrays count as empty. Translations come first, one word per entry that has a phrase.
     * Examples follow, two words per pair that has both sides. For example, two translations and
     * one full example give four words.
     */
    final List<Word> toWords(Results results) {
        List<Word> words = new ArrayList<Word>();
        for (Tuc tuc : results.tuc == null ? new Tuc[0] : results.tuc) {
            if (tuc != null && tuc.phrase != null) {
                words.add(new Word(this, tuc.phrase.text));
            }
        }
        for (Examples examples : results.examples == null ? new Examples[0] : results.examples) {
            if (examples != null && examples.first != null && examples.second != null) {
                words.add(new Word(this, examples.first));
                words.add(new Word(this, examples.second));
            }
        }
        return words;
    }

    /**
     * This affects only lookups started afterwards, including lower-case retries.
     */
    public void setLanguages(String fromLanguage, String destLanguage) {
        this.destLanguage = destLanguage;
        this.fromLanguage = fromLanguage;
    }

    public void lookup(String phrase, Callback callback) {
        client.translate(fromLanguage, destLanguage, phrase).enqueue(new GlosbeLookupCallback(this, phrase, callback));
    }

    public interface Callback
    {
        void onResult(String phrase, List<Word> words);
        void onError(Throwable error);
    }

    interface Client
    {
        /**
         * Requests JSON with tm=true, and the from, dest and phrase query parameters come from the
         * arguments.
         */
        @GET("translate?tm=true&format=json")
        Call<Results> translate(@Query("from") String fromLanguage, @Query("dest") String destLanguage, @Query("phrase") String phrase);
    }

    /**
     * One selectable result. inFront and inBack start false, and the row checkboxes set them.
     */
    public static class Word
    {
        final GlosbeDictionary dictionary;
        public String text;
        public boolean inFront;
        public boolean inBack;

        public Word(GlosbeDictionary dictionary, String text) {
            this.dictionary = dictionary;
            // fromHtml turns markup and entities into plain text, e.g. "&amp;" becomes "&".
            this.text = Html.fromHtml(text).toString();
        }
    }
}
