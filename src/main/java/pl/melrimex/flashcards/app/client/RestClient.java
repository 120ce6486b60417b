/*
 * Wraps a Retrofit interface to the deck sharing server for listing, searching, uploading and
 * downloading cards. Every call runs synchronously through execute() and blocks, so callers must
 * stay off the UI thread. A volatile flag lets other threads see whether an upload is running.
 */
package pl.melrimex.flashcards.app.client;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import pl.melrimex.flashcards.app.core.gson.GsonConverterFactory;
import pl.melrimex.flashcards.app.database.models.Card;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public class RestClient {

    /**
     * Used only when the system property read in the constructor gives no other base URL.
     */
    private static final String BASE_URI = "https://deckshare.example/3/";
    private Client cl;
    private volatile boolean uploading;

    public RestClient() {
        OkHttpClient client = new OkHttpClient();
        // Long server calls may take up to 40 seconds to read and 40 seconds to write before
        // failing.
        client.setReadTimeout(40, TimeUnit.SECONDS);
        client.setWriteTimeout(40, TimeUnit.SECONDS);

        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(System.getProperty("flashcards.deckshare.url", BASE_URI))
                .addConverterFactory(GsonConverterFactory.createDefault())
                .client(client)
                .build();

        uploading = false;
        cl = retrofit.create(Client.class);
    }

    /**
     * Synchronized so only one upload runs at a time. The flag is cleared in finally, even when
     * execute throws. The upload counts as a success only if the HTTP status is successful and the
     * body contains "OK".
     */
    public synchronized boolean uploadDeck(JsonDeck deck) throws IOException {
        uploading = true;
        try {
            Response<String> response = cl.uploadDeck(deck).execute();
            return response.isSuccess() && response.body().contains("OK");
        } finally {
            uploading = false;
        }
    }

    /**
     * Returns the converted body as is, without checking the response status. searchDecks and
     * downloadCards work the same way.
     */
    public JsonDeck[] listDecks() throws IOException {
        return cl.listDecks().execute().body();
    }

    public JsonDeck[] searchDecks(String s) throws IOException {
        return cl.searchDecks(s).execute().body();
    }

    public Card[] downloadCards(int id) throws IOException {
        return cl.downloadCards(id).execute().body();
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Each path is resolved against the base URL. The q and id arguments become query parameters
     * of the request.
     */
    interface Client {

        @GET("list.php")
        Call<JsonDeck[]> listDecks();
        @GET("search.php")
        Call<JsonDeck[]> searchDecks(@Query("q") String q);
        @POST("upload.php")
        Call<String> uploadDeck(@Body JsonDeck deck);
        @GET("download.php")
        Call<Card[]> downloadCards(@Query("id") int deckId);
    }
}
