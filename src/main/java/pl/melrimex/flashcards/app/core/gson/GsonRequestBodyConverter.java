/*
 * Retrofit converter that turns a request value into a JSON request body, using the given Gson and
 * the declared type.
 */
package pl.melrimex.flashcards.app.core.gson;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.Converter;

/**
 * Writes the value as JSON with the factory's Gson, so the same Expose and adapter rules apply.
 */
final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;
    private final Type type;

    GsonRequestBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override public RequestBody convert(T value) throws IOException {
        // Passing the declared type keeps generic element types that value.getClass() would lose,
        // for example the Card in List<Card>.
        return RequestBody.create(MEDIA_TYPE, gson.toJson(value, type));
    }
}
