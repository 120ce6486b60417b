/*
 * Decodes an image from a content Uri in two passes, first for its size only, then at a reduced
 * sample size, and finally scales the result to fit a box.
 */
package pl.melrimex.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapHelper {

    private BitmapHelper() {
    }

    /**
     * Loads the image scaled down to fit within maxWidth x maxHeight, keeping its proportions. It
     * is first decoded at the largest power-of-two reduction that is still no smaller than the
     * box. Returns null when the image can't be read.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            // The bounds pass returns no bitmap; sizes that are not positive mean the stream could
            // not be decoded as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;

            int sampleSize = 1;
            // Example: 4000×3000 into a 1000×1000 box: halving to 2000×1500 still covers the box,
            // but 1000×750 would not, so sampleSize stays 2.
            while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            // Fresh options, so the second pass decodes pixels and not bounds only.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null) return null;

            // For the 2000×1500 bitmap, scale = min(0.5, 0.667) = 0.5, giving 1000×750; a bitmap
            // already inside the box is returned as is.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale >= 1) return bitmap;
            // max(1, …) keeps a very thin image at least one pixel wide or high.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            // openInputStream may return null, so the close is guarded; the finally block closes
            // the stream even when decoding throws.
            if (stream != null) stream.close();
        }
    }
}
