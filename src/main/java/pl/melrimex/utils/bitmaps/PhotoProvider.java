/*
 * Base for photo sources: it holds the activity that launches them and fixes the two-step contract
 * of starting with a request code, then turning the returned Intent into an image Uri.
 */
package pl.melrimex.utils.bitmaps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * A source of photos for an activity. requestPhoto starts the source with startActivityForResult;
 * the activity passes the result's data to getImageUri to get the picked image.
 */
public abstract class PhotoProvider {
    /**
     * Subclasses start their intents through this activity.
     */
    protected final Activity activity;

    public PhotoProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * The request code comes back to the activity's onActivityResult; text is a hint such as a
     * search query, which a source may ignore.
     */
    public abstract void requestPhoto(int requestCode, String text);

    public abstract Uri getImageUri(Intent data);
}
