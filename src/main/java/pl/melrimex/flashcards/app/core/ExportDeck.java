/*
 * Creates the file in the app's external cache directory, named after the deck, and writes the
 * header and one row per card. It then hands the file to a share chooser and sends an analytics
 * event. Any exception along the way, from the file, the writer or startActivity, is caught and
 * shown as a toast with its message.
 */
package pl.melrimex.flashcards.app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

/**
 * Writes a deck as the CSV that ImportCSVActivity reads back and offers it to other apps. The
 * file is UTF-8 with a byte order mark, ';'-separated, with a header line. Each row holds a card's
 * front lines then its back lines, both sides padded to the same number of columns.
 */
public class ExportDeck {

    public void export(Activity activity, Deck deck) {
        try {
            // Characters that are not allowed in file names (backslash, slash, colon, star,
            // question mark, quote, angle brackets, pipe) become '_', so a deck titled "A/B" is
            // saved as "A_B.csv".
            File file = new File(activity.getExternalCacheDir(), deck.title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".csv");
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            // The byte order mark is written before the CSVWriter wraps the stream, so it is the
            // file's first character and comes ahead of the header.
            out.write('\uFEFF');
            // The reader's escape character is a backslash, so the writer escapes with it too.
            CSVWriter writer = new CSVWriter(out, ';', '"', '\\');
            writer.writeNext(activity.getString(R.string.front), activity.getString(R.string.back));
            for (Card card : deck.getCards()) {
                String[] front = LearnCardPresentationBuilder.splitPlainText(card.front);
                String[] back = LearnCardPresentationBuilder.splitPlainText(card.back);
                // Both halves take the width of the longer side, and at least 1. A 3-line front
                // with a 1-line back gives n = 3 and a 6-column row: the back's line sits at index
                // 3, with blanks at 4 and 5.
                int n = Math.max(1, Math.max(front.length, back.length));
                String[] row = new String[n * 2];
                for (int i = 0; i < n; i++) {
                    row[i] = i < front.length ? front[i] : "";
                    row[n + i] = i < back.length ? back[i] : "";
                }
                writer.writeNext(row);
            }
            // close flushes everything through to the file. checkError then reports any write
            // error the writer kept to itself, and that is turned into an IOException naming the
            // path.
            writer.close();
            if (writer.checkError())
                throw new IOException(file.getPath());

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/csv");
            intent.putExtra(Intent.EXTRA_SUBJECT, deck.title);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            activity.startActivity(Intent.createChooser(intent, deck.title));
            Application.getInstance().sendEvent("Deck", "Export", deck.title);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.export_failed) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
