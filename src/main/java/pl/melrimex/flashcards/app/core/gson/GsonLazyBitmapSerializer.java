/*
 * Gives Gson a JSON form for ActiveAndroid LazyField values that hold bitmaps. Serialization takes
 * the bitmap out of the field, compresses it as JPEG at quality 80 and Base64-encodes it without
 * line breaks. Deserialization decodes the string, downsamples it through decodeSampledBitmap and
 * wraps the result in a new LazyField for Bitmap.class. Both adapters are registered on the raw
 * LazyField class.
 */
package pl.melrimex.flashcards.app.core.gson;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.activeandroid.LazyField;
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

public class GsonLazyBitmapSerializer {

    /**
     * Uses the same power-of-two rule as GsonBitmapSerializer. A 3000 by 3000 image against a 400
     * by 400 request has halves of 1500; 1500 and 750 pass and 375 fails, so the result is 4 and
     * the decode is 750 by 750.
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
        // The bounds-only decode fills outWidth and outHeight without allocating pixels, which
        // gives calculateInSampleSize the source size.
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

        builder.registerTypeAdapter(LazyField.class, new JsonSerializer<LazyField<Bitmap>>() {
            public JsonElement serialize(LazyField<Bitmap> src, Type typeOfSrc, JsonSerializationContext context) {
                JsonPrimitive result = null;
                try {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    Bitmap img = src.get();
                    // An empty field yields null here, before anything is compressed.
                    if (img == null) return null;
                    img.compress(Bitmap.CompressFormat.JPEG, 80, b);
                    String image = Base64.encodeToString(b.toByteArray(), Base64.NO_WRAP);
                    result = new JsonPrimitive(image);
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        builder.registerTypeAdapter(LazyField.class, new JsonDeserializer<LazyField<Bitmap>>() {
            public LazyField<Bitmap> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                byte[] imageAsBytes = Base64.decode(json.getAsString(), Base64.NO_WRAP);
                return new LazyField<Bitmap>(Bitmap.class, decodeSampledBitmap(imageAsBytes));
            }
        });
    }
}
