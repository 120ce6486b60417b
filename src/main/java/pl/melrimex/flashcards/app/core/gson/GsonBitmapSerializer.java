/*
 * Converts Bitmap fields to and from JSON strings for Gson. Serialization compresses the bitmap as
 * JPEG at quality 80 and Base64-encodes it without line breaks. Deserialization Base64-decodes the
 * string and passes the bytes to decodeSampledBitmap, which downsamples toward 400 by 400 pixels.
 * A round trip is therefore lossy and can return a smaller image.
 */
package pl.melrimex.flashcards.app.core.gson;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

public class GsonBitmapSerializer {

    /**
     * Returns a power of two by which each dimension is divided. For a 1600 by 1200 image and a
     * 400 by 400 request, the halves are 800 and 600. Both pass at 1; at 2, 600/2 = 300 fails, so
     * the result is 2 and the decode is 800 by 600. An image that is no larger than the request in
     * either dimension gets 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    static Bitmap decodeSampledBitmap(byte[] bytes) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills options.outWidth and outHeight and allocates no pixels;
        // calculateInSampleSize needs those two values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateInSampleSize(options, 400, 400);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        // Retry with a coarser sample size while decoding fails, up to 512
        while (true) {

            try {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } catch (Exception | OutOfMemoryError e) {
                options.inSampleSize *= 2;
                if (options.inSampleSize <= 512) continue;
            }
            break;
        }

        return bitmap;
    }

    public void registerAdapters(GsonBuilder builder) {

        builder.registerTypeAdapter(Bitmap.class, new JsonSerializer<Bitmap>() {
            public JsonElement serialize(Bitmap src, Type typeOfSrc, JsonSerializationContext context) {
                JsonPrimitive result = null;
                try {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    src.compress(Bitmap.CompressFormat.JPEG, 80, b);
                    String image = Base64.encodeToString(b.toByteArray(), Base64.NO_WRAP);
                    result = new JsonPrimitive(image);
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        builder.registerTypeAdapter(Bitmap.class, new JsonDeserializer<Bitmap>() {
            public Bitmap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                byte[] imageAsBytes = Base64.decode(json.getAsString(), Base64.NO_WRAP);
                return decodeSampledBitmap(imageAsBytes);
            }
        });
    }
}
