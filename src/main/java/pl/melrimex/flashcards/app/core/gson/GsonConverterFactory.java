package pl.melrimex.flashcards.app.core.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;

/**
 * Retrofit converter factory that sends request and response bodies through one configured Gson
 * instance.
 */
public final class GsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a lenient {@link com.google.gson.Gson} instance that only handles
     * {@code @Expose} fields and has the date and bitmap adapters registered.
     */
    public static GsonConverterFactory createDefault() {

        // Lenient parsing accepts loosely formed JSON. Only @Expose fields are mapped, so any new
        // model field needs the annotation.
        GsonBuilder builder = new GsonBuilder()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation();

        new GsonDateSerializer().registerAdapters(builder);
        new GsonBitmapSerializer().registerAdapters(builder);
        // Both the Bitmap and the LazyField adapters are registered, so bitmaps are handled
        // whether stored directly or lazily.
        new GsonLazyBitmapSerializer().registerAdapters(builder);
        return create(builder
                .create());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // Rejects a null gson here, so the converters never hold one.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
        return new GsonRequestBodyConverter<>(gson, type);
    }

    @Override
    public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
