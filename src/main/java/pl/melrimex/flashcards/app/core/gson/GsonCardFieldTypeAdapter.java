/*
 * Gson adapter that writes a Card reference as its syncId number and reads it back by querying the
 * Card table for the row with that syncId. The raw TypeAdapter casts the written value to Card, so
 * it belongs only on Card-typed fields.
 */
package pl.melrimex.flashcards.app.core.gson;

import com.activeandroid.query.Select;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.melrimex.flashcards.app.database.models.Card;

public class GsonCardFieldTypeAdapter extends TypeAdapter {

    public Card readCard(final JsonReader in) throws IOException {
        Long id = in.nextLong();

        return new Select().from(Card.class).where("syncId=?", id).executeSingle();
    }

    public void writeCard(JsonWriter out, Card value) throws IOException {
        out.value(value.syncId);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readCard(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeCard(out, (Card) value);
    }
}
