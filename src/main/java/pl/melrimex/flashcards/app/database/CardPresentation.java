/*
 * Holder that pairs a card with its rendered front and back, as optional bitmaps and arrays of
 * styled text spans.
 */
package pl.melrimex.flashcards.app.database;

import android.graphics.Bitmap;
import android.text.Spanned;

import pl.melrimex.flashcards.app.database.models.Card;

public class CardPresentation {
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    public Spanned[] frontSpans;
    public Spanned[] backSpans;
    public Card card;
}
