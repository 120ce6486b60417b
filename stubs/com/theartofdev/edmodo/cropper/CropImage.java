// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper): starts the crop screen and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "crop_source", EXTRA_GUIDELINES = "crop_guidelines", EXTRA_ROTATION = "crop_rotation",
            EXTRA_TITLE = "crop_title", EXTRA_FIX_ASPECT_RATIO = "crop_fix_aspect_ratio", EXTRA_RESULT = "crop_result",
            EXTRA_ERROR = "crop_error";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT), (Exception) data.getSerializableExtra(EXTRA_ERROR),
                data.getIntExtra(EXTRA_ROTATION, 0));
    }

    public static final class ActivityBuilder {
        private final Bundle options = new Bundle();

        ActivityBuilder(Uri uri) {
            options.putParcelable(EXTRA_SOURCE, uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putSerializable(EXTRA_GUIDELINES, guidelines);
            return this;
        }

        /** The result reports the value given here. */
        public ActivityBuilder setInitialRotation(int degrees) {
            // This stub never turns the image; in the library, the crop screen opens with the
            // image already rotated by these degrees.
            options.putInt(EXTRA_ROTATION, degrees);
            return this;
        }

        public ActivityBuilder setActivityTitle(String title) {
            options.putString(EXTRA_TITLE, title);
            return this;
        }

        /** With true the crop is the centred square of the image; otherwise the whole image. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            // Here the crop cannot be moved or resized; in the library, the user drags a crop
            // window that keeps its ratio (1:1 unless set otherwise) when true, and is free to
            // change shape when false.
            options.putBoolean(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).putExtras(options),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;
        private final int rotation;

        ActivityResult(Uri uri, Exception error, int rotation) {
            this.uri = uri;
            this.error = error;
            this.rotation = rotation;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getRotation() {
            return rotation;
        }
    }
}
