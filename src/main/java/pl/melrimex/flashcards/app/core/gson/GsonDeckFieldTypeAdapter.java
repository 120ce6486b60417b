/*
 * Gson adapter that writes a Deck reference as its syncId number and reads it back by querying the
 * Deck table for the row with that syncId. The raw TypeAdapter casts the written value to Deck, so
 * it belongs only on Deck-typed fields.
 */
package pl.melrimex.flashcards.app.core.gson;

import com.activeandroid.query.Select;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.melrimex.flashcards.app.database.models.Deck;

public class GsonDeckFieldTypeAdapter extends TypeAdapter {

    public Deck readDeck(final JsonReader in) throws IOException {
        Long id = in.nextLong();

        return new Select().from(Deck.class).where("syncId=?", id).executeSingle();
    }

    public void writeDeck(JsonWriter out, Deck value) throws IOException {
        out.value(value.syncId);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readDeck(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeDeck(out, (Deck) value);
    }
}
