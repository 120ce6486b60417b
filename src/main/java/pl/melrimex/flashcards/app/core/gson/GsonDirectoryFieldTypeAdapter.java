/*
 * Gson adapter that stores a Directory reference as its syncId and, on read, looks up the
 * Directory with that syncId.
 */
package pl.melrimex.flashcards.app.core.gson;

import com.activeandroid.query.Select;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.melrimex.flashcards.app.database.models.Directory;

public class GsonDirectoryFieldTypeAdapter extends TypeAdapter {

    public Directory readDirectory(final JsonReader in) throws IOException {
        Long id = in.nextLong();

        Directory result = new Select().from(Directory.class).where("syncId=?", id).executeSingle();
        // When a nonzero syncId has no local row, a new Directory with that syncId and a null name
        // is returned, and it is not saved here. An id of 0 skips this step and returns the query
        // result as it is.
        if ((id != 0) && (result == null)) {
            result = new Directory();
            result.syncId = id;
            result.name = null;
        }

        return result;
    }

    public void writeDirectory(JsonWriter out, Directory value) throws IOException {
        out.value(value.syncId);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readDirectory(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeDirectory(out, (Directory) value);
    }
}
