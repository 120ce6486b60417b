/*
 * Registers Gson adapters that store a Date as its epoch milliseconds number and rebuild it from
 * that number.
 */
package pl.melrimex.flashcards.app.core.gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonDateSerializer {
    public void registerAdapters(GsonBuilder builder) {
        builder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                return src == null ? null : new JsonPrimitive(src.getTime());
            }
        });

        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                // getAsLong also accepts the number when it is written as a JSON string.
                long jTime = json.getAsLong();
                // Zero is read as no date and returns null, so a Date at exactly the epoch does
                // not survive a round trip. 86400000 becomes one day after the epoch.
                if (jTime == 0l)
                    return null;
                return new Date(jTime);
            }
        });
    }
}
