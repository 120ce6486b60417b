/*
 * Photo source backed by the camera app: requestPhoto gives it a file Uri to write into, and
 * getImageUri returns that same Uri without reading the result Intent.
 */
package pl.melrimex.utils.bitmaps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the camera app, which writes it to a fixed file in the app's external
 * pictures folder. That file is the result, since the camera may return no data.
 */
public class CameraPhotoProvider extends PhotoProvider {

    public CameraPhotoProvider(Activity activity) {
        super(activity);
    }

    private File getPhotoFile() {
        // Every photo uses the same file name, so each capture overwrites the previous one.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
    }

    @Override
    public void requestPhoto(int requestCode, String text) {
        // The camera does not use text.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Uri getImageUri(Intent data) {
        return Uri.fromFile(getPhotoFile());
    }
}
