/*
 * Retrofit converter that parses a response body's character stream into the requested type, using
 * the Gson instance its factory supplied.
 */
package pl.melrimex.flashcards.app.core.gson;

import com.google.gson.Gson;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        return gson.fromJson(value.charStream(), type);
    }
}
