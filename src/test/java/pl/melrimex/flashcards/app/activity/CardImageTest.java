/*
 * Exercises the three ways to put a picture on a card: an image search page served by a local test
 * server, the camera and the gallery. Each path starts an activity for result; the test fakes what
 * that activity returns and hands it back through Ui.answerPhoto, then checks the saved Card's
 * bitmaps in the database. shareAndSearchImage is shared by the two search tests, and MediaScanner
 * is registered only for the camera test. Native graphics mode lets real bitmaps be decoded and
 * measured.
 */
package pl.melrimex.flashcards.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.activeandroid.query.Select;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture from the image search, the camera or the gallery, cropped and kept with the card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardImageTest {
    /**
     * The rule supplies the local server whose URL serves both the search page and the images
     * under /images/.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /** The media scanner Robolectric lacks: starting the camera has its output file scanned (targetSdk 23). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any call is answered with the file URI of the path passed as arg, under
            // EXTRA_STREAM; method and extras are ignored.
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return result;
        }

        /**
         * The remaining methods are empty stubs; onCreate returns true so the provider counts as
         * started.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Shares "kot" to the app, puts it on the front, then picks imageName in the front's image search. */
    private CreateCardFromDict shareAndSearchImage(String imageName) throws Exception {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), CreateCardFromDict.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "kot");
        CreateCardFromDict activity = Robolectric.buildActivity(CreateCardFromDict.class, send).setup().get();
        Ui.pickItem(0);
        Ui.click(activity.findViewById(R.id.action_add_image));
        Ui.pickPopupItem(0);
        // The request is kept so the search's result can be fed back to this activity once it
        // finishes.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        GoogleImageSearchActivity search = Robolectric.buildActivity(GoogleImageSearchActivity.class, request.intent).setup().get();
        WebView web = search.webView;
        // The search page must come from the test server with the shared word as its q parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(rule.server.getUrl() + "/search?q=kot&"));
        // What a tap on a result of the page makes the WebView load.
        shadowOf(web).getWebViewClient().onLoadResource(web, rule.server.getUrl() + "/imgres?imgurl=" + Uri.encode(rule.server.getUrl() + "/images/" + imageName));
        // The search activity finishes asynchronously after the result URL is loaded, in both the
        // found and the missing image case, so the test waits for it.
        Ui.waitUntil(search::isFinishing);
        assertTrue(search.isFinishing());
        // The search's own result code and intent are handed back to the card screen as its
        // activity result.
        Ui.answerPhoto(activity, request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return activity;
    }

    @Test
    public void imageSearchPutsPictureOnCard() throws Exception {
        Deck deck = Ui.deck("Animals", 1, "pl", "en");
        CreateCardFromDict activity = shareAndSearchImage("cat.png");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_front).getVisibility());
        Ui.click(activity.findViewById(R.id.action_add_line_back));
        Ui.line(activity, R.id.back_container, 0).setText("cat");
        Ui.click(activity.findViewById(R.id.action_create));
        Card card = new Select().from(Card.class).where("deck=?", deck.getId()).executeSingle();
        assertEquals("kot", card.front);
        // The stored front bitmap is 64 pixels wide, and the back stays without an image.
        assertEquals(64, card.bitmapFront.get().getWidth());
        assertTrue(card.bitmapBack.isNull());
    }

    @Test
    public void failedDownloadSetsNoImage() throws Exception {
        Ui.deck("Animals", 1, "pl", "en");
        CreateCardFromDict activity = shareAndSearchImage("missing.png");
        // missing.png is not served, so the failed download leaves the front image view hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.image_front).getVisibility());
    }

    @Test
    public void cameraAndGalleryPhotosGoOnCard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The stub provider is registered under the authority "media" so the scan call made when
        // the camera starts has something to answer it.
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        Deck deck = Ui.deck("Animals", 1, "en", "pl");
        CreateCardActivity activity = Ui.openCreateCard(deck);

        Ui.click(activity.findViewById(R.id.action_add_image));
        Ui.pickPopupItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Popup item 1 is the camera, and its request must be an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes the photo where the request asks.
        File output = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        output.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/images/dog.png").toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Ui.answerPhoto(activity, camera, Activity.RESULT_OK, null);

        Ui.click(activity.findViewById(R.id.action_add_image_back));
        // Popup item 2 opens the gallery for the back side.
        Ui.pickPopupItem(2);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A cancelled pick leaves the back image hidden; the OK answer after it carries an
        // absolute file URI to a stub image.
        Ui.answerPhoto(activity, gallery, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.image_back).getVisibility());
        Ui.answerPhoto(activity, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/images/cat.png").getAbsoluteFile())));

        // With pictures on both sides, empty lines are allowed.
        shadowOf(activity).clickMenuItem(R.id.action_create);
        Card card = new Select().from(Card.class).where("deck=?", deck.getId()).executeSingle();
        // The front stays the empty string, and both bitmaps are stored 64 pixels wide.
        assertEquals("", card.front);
        assertEquals(64, card.bitmapFront.get().getWidth());
        assertEquals(64, card.bitmapBack.get().getWidth());
    }
}
