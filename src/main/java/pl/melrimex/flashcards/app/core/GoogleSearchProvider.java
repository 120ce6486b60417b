/*
 * PhotoProvider that opens GoogleImageSearchActivity with the search text and waits for its result
 * under the caller's request code. It then turns the returned file name into a file URI.
 */
package pl.melrimex.flashcards.app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import pl.melrimex.flashcards.app.activity.GoogleImageSearchActivity;
import pl.melrimex.utils.bitmaps.PhotoProvider;

/**
 * Picks an image from a web image search for the given text. The search screen saves the image
 * as a private file and returns its name in "data".
 */
public class GoogleSearchProvider extends PhotoProvider {

    public GoogleSearchProvider(Activity activity) {
        super(activity);
    }

    @Override
    public void requestPhoto(int requestCode, String text) {
        Intent intent = new Intent(activity, GoogleImageSearchActivity.class);
        ShareIntent.putString(intent, text);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Uri getImageUri(Intent data) {
        // getFileStreamPath resolves the bare name against the app's private files directory,
        // which is where the search screen saved the image.
        return Uri.fromFile(activity.getFileStreamPath(data.getStringExtra("data")));
    }
}
