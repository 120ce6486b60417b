// Stand-in for Android-Image-Cropper's crop screen (com.theartofdev.edmodo.cropper.CropImageActivity): shows the image; Done saves the crop to the cache dir and returns its uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int MAX_SIZE = 2048;
    private Bitmap bitmap;
    private boolean fixAspectRatio;
    private int rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        rotation = options.getInt(CropImage.EXTRA_ROTATION);
        fixAspectRatio = options.getBoolean(CropImage.EXTRA_FIX_ASPECT_RATIO);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        String title = options.getString(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
            if (getActionBar() == null) {
                TextView header = new TextView(this);
                header.setText(title);
                header.setTextSize(20);
                header.setPadding(24, 24, 24, 24);
                root.addView(header);
            }
        }
        CropImageView image = new CropImageView(this);
        if (options.getSerializable(CropImage.EXTRA_GUIDELINES) != null) {
            image.guidelines = (CropImageView.Guidelines) options.getSerializable(CropImage.EXTRA_GUIDELINES);
        }
        image.fixAspectRatio = fixAspectRatio;
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // This button is the only control in this stub; the library's crop screen instead has menu
        // items to crop and to rotate the image.
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        try {
            bitmap = load((Uri) options.getParcelable(CropImage.EXTRA_SOURCE));
            image.setImageBitmap(bitmap);
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    // Decoded at most MAX_SIZE on a side.
    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIZE) decode.inSampleSize *= 2;
        in = getContentResolver().openInputStream(uri);
        Bitmap result;
        try {
            result = BitmapFactory.decodeStream(in, null, decode);
        } finally {
            in.close();
        }
        if (result == null) throw new IOException("Cannot decode image " + uri);
        return result;
    }

    private void saveCrop() {
        Bitmap crop = bitmap;
        if (fixAspectRatio) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)).putExtra(CropImage.EXTRA_ROTATION, rotation));
        finish();
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e).putExtra(CropImage.EXTRA_ROTATION, rotation));
        finish();
    }
}
