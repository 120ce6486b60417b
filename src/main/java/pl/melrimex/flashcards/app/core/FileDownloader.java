/*
 * Fetches a URL synchronously with OkHttp and returns the response body as a stream. A response
 * that is not successful has its body closed and becomes an IOException carrying the code, the
 * message and the URL.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a file over HTTP. Runs on a background thread; the caller closes the stream.
 */
public class FileDownloader {
    private final OkHttpClient client = new OkHttpClient();

    public FileDownloader(Context context) {
    }

    public InputStream fetchStream(Uri uri) throws IOException {
        // execute blocks the calling thread until the response headers arrive.
        Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException(response.code() + " " + response.message() + ": " + uri);
        }
        return response.body().byteStream();
    }
}
