/*
 * Photo source backed by the system content picker, limited to image types; the chosen image's Uri
 * comes back as the result Intent's data.
 */
package pl.melrimex.utils.bitmaps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Picks an existing image with the system picker.
 */
public class GalleryPhotoProvider extends PhotoProvider {

    public GalleryPhotoProvider(Activity activity) {
        super(activity);
    }

    @Override
    public void requestPhoto(int requestCode, String text) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Uri getImageUri(Intent data) {
        // data must be the non-null result Intent, since it is dereferenced here.
        return data.getData();
    }
}
