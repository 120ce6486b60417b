/*
 * A flashcard row with front and back text and two lazily loaded bitmaps, linked to a Deck and
 * carrying a sync id from ModelWithSync. copy and clone build a new unsaved Card from the same
 * values. copyFrom takes over only the two text sides, and equals compares only those sides.
 */
package pl.melrimex.flashcards.app.database.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.activeandroid.LazyField;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "Card")
public class Card extends ModelWithSync {

    @Column(name = "front")
    @Expose
    public String front;

    @Column(name = "back")
    @Expose
    public String back;

    /**
     * Deleting the deck deletes its cards through the cascade.
     */
    @Column(name = "deck", onDelete = Column.ForeignKeyAction.CASCADE)
    public Deck deck;

    @Column(name = "bitmapFront")
    @Expose
    public LazyField<Bitmap> bitmapFront = new LazyField<>(Bitmap.class);

    @Column(name = "bitmapBack")
    @Expose
    public LazyField<Bitmap> bitmapBack = new LazyField<>(Bitmap.class);

    /**
     * The result has no database id until saved, and its syncId stays 0. The deck and both
     * LazyField objects are the same references, not duplicates.
     */
    public Card copy() {
        Card card = new Card();
        card.front = front;
        card.back = back;
        card.deck = deck;
        card.bitmapFront = bitmapFront;
        card.bitmapBack = bitmapBack;
        return card;
    }

    /**
     * Only the text moves across; deck, bitmaps and syncId keep their current values. A non-Card
     * argument throws ClassCastException.
     */
    @Override
    public void copyFrom(Object o) {
        Card card = (Card) o;
        this.front = card.front;
        this.back = card.back;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Deck, bitmaps and ids are ignored, so cards with the same text in two decks are equal.
     * TextUtils.equals treats two null sides as equal, and a null argument throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        Card card = (Card) o;
        return TextUtils.equals(card.front, front) && TextUtils.equals(card.back, back);
    }
}
