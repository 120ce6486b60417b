/*
 * Tests the data rules used by sync. SyncIdHelper packs a time in 10 ms units and a second value
 * into one long id, with a changed flag that makes the id negative. The Gson converters write
 * dates as epoch milliseconds, related records as their sync ids, and bitmaps as Base64 JPEG.
 * JsonDeck marks a downloaded deck as the device's own by comparing its uid with ANDROID_ID. The
 * write and read helpers go through the Retrofit Converter objects that GsonConverterFactory hands
 * out, so the tests see the same JSON those converters produce.
 */
package pl.melrimex.flashcards.app.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;

import com.activeandroid.LazyField;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;

import okio.Buffer;
import pl.melrimex.flashcards.app.client.JsonDeck;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.gson.GsonConverterFactory;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import retrofit.Converter;

import static org.junit.Assert.*;


/**
 * NATIVE graphics mode makes Robolectric really encode bitmaps, which the JPEG byte checks below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncRulesTest {
    private static final GsonConverterFactory GSON = GsonConverterFactory.createDefault();

    @SuppressWarnings("unchecked")
    private static String write(Object value) throws Exception {
        Buffer out = new Buffer();
        ((Converter<Object, RequestBody>) GSON.toRequestBody(value.getClass(), new Annotation[0])).convert(value).writeTo(out);
        return out.readUtf8();
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Type type, String json) throws Exception {
        return ((Converter<ResponseBody, T>) GSON.fromResponseBody(type, new Annotation[0]))
                .convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void syncIdHoldsServerTimeOffsetAndChangedFlag() {
        // The subtraction and division turn epoch milliseconds into the time units that toDate
        // converts back, as asserted below.
        long time = (1704067200000L - 1470009600000L) / 10; // 2024-01-01 in the server's 10 ms units
        long id = SyncIdHelper.makeId(time, 5);
        long flagged = SyncIdHelper.markNew(id);
        // The flag makes the id negative, and stripFlag restores the exact unflagged id.
        assertTrue(flagged < 0);
        assertTrue(SyncIdHelper.hasFlag(flagged));
        assertFalse(SyncIdHelper.hasFlag(id));
        assertTrue(SyncIdHelper.sameId(id, flagged));
        // The second argument of makeId is part of identity: ids with 5 and 6 are not the same id.
        assertFalse(SyncIdHelper.sameId(id, SyncIdHelper.makeId(time, 6)));
        assertEquals(id, SyncIdHelper.stripFlag(flagged));
        // idToDate ignores both the flag and the second value, and recovers only the time.
        assertEquals(new Date(1704067200000L), SyncIdHelper.idToDate(flagged));
        assertEquals(new Date(1704067200000L), SyncIdHelper.toDate(time));
        // An id made 10 units (100 ms) earlier with second value 0 still maps to an earlier date,
        // so ids order by time first.
        assertTrue(SyncIdHelper.idToDate(SyncIdHelper.makeId(time - 10, 0)).before(SyncIdHelper.toDate(time)));
    }

    @Test
    public void wireFormsAreEpochMsBase64AndSyncIds() throws Exception {
        Directory zoo = new Directory();
        zoo.name = "Zoo";
        zoo.syncId = 77;
        // The directory is saved with sync id 77 so that reading "directory":77 later can resolve
        // to it.
        zoo.save();
        Deck deck = MyContext.getInstance().getDatabase().createDeck("Animals", 0, "pl-PL", "en", "", false);
        deck.created = new Date(1754000000000L);
        deck.directory = zoo;
        deck.syncId = 88;
        deck.save();
        String deckJson = write(deck);
        // deckJson is the failure message, so a mismatch prints the whole JSON. The directory is
        // written as its sync id, not as a nested object.
        assertTrue(deckJson, deckJson.contains("\"created\":1754000000000") && deckJson.contains("\"directory\":77"));
        assertFalse(deckJson.contains("password"));

        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        Card card = new Card();
        card.deck = deck;
        card.front = "kot";
        card.syncId = 99;
        card.bitmapFront = new LazyField<>(Bitmap.class, picture);
        card.save();
        String cardJson = write(card);
        // A null bitmapBack is left out, and the card does not write its deck.
        assertFalse(cardJson.contains("bitmapBack") || cardJson.contains("deck"));
        // The regex keeps only the Base64 value of bitmapFront. If that key were missing,
        // replaceAll would return the whole JSON and decoding would fail.
        String image = cardJson.replaceAll(".*\"bitmapFront\":\"([^\"]*)\".*", "$1");
        byte[] jpeg = Base64.decode(image, Base64.NO_WRAP);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the bitmap was written as JPEG.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        Card back = read(Card.class, cardJson);
        assertEquals(40, back.bitmapFront.get().getWidth());
        // A bitmap absent from the JSON still reads as a LazyField, whose get gives null.
        assertNull(back.bitmapBack.get());

        LearnCard learnCard = new LearnCard(MyContext.getInstance().getDatabase().getOrCreateLearn(deck), card);
        learnCard.lastUsed = new Date(1754000000000L);
        String learnJson = write(learnCard);
        // The learn card points at its card by the card's sync id, 99.
        assertTrue(learnJson, learnJson.contains("\"card\":99") && learnJson.contains("\"lastUsed\":1754000000000"));
        // Reading resolves sync id 99 back to the saved local card row.
        assertEquals(card.getId(), ((LearnCard) read(LearnCard.class, learnJson)).card.getId());

        Deck remote = read(Deck.class, "{\"title\":\"Birds\",\"created\":0,\"directory\":12345,\"syncId\":5}");
        // A created value of 0 reads back as null, not as a date at epoch zero.
        assertNull(remote.created);
        // An unknown directory id gives an unnamed Directory that holds only the sync id.
        assertNull(remote.directory.name);
        assertEquals(12345, remote.directory.syncId);
        // A known sync id resolves to the very same Directory instance that was saved above, not
        // to a copy.
        assertSame(zoo, ((Deck) read(Deck.class, "{\"directory\":77}")).directory);
    }

    @Test
    public void downloadedDeckIsOwnOnlyWhenItsUidStartsWithThisDevice() {
        Context context = RuntimeEnvironment.getApplication();
        // The device's ANDROID_ID is set so that ownership can be checked against known uids.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "devA");
        JsonDeck shared = new JsonDeck();
        shared.uid = "devA;1;Animals;";
        // A uid counts as own only when it begins with the device id followed by ";". "devAB;"
        // fails although it starts with "devA", "devA" later in the uid does not count, and a null
        // uid is not own.
        assertTrue(shared.toDeck(context).own);
        shared.uid = "devAB;1;Animals";
        assertFalse(shared.toDeck(context).own);
        shared.uid = "devB;1;devA;";
        assertFalse(shared.toDeck(context).own);
        shared.uid = null;
        assertFalse(shared.toDeck(context).own);
    }
}
