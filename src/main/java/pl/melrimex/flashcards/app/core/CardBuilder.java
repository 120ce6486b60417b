/*
 * Assembles a Card for one deck from text fields and images. Callers add front and back texts,
 * either as strings or as the EditText children of a layout, and set optional images. build then
 * joins each side's texts with "|".
 */
package pl.melrimex.flashcards.app.core;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.utils.StringEx;

public class CardBuilder {

    private String soundTag = "<sound/>";
    private Bitmap backImage,frontImage;
    private List<String> frontTexts = new ArrayList<>();
    private List<String> backTexts = new ArrayList<>();
    private Deck deck;

    public CardBuilder(Deck deck) {
        this.deck = deck;
    }

    /**
     * Scans only direct children, so EditTexts nested inside other view groups are ignored. Empty
     * fields are skipped.
     */
    private void collectFields(ViewGroup parentLayout, List<String> texts) {
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View v = parentLayout.getChildAt(i);
            if(v instanceof EditText) {
                String text = ((EditText)v).getText().toString();
                if(!TextUtils.isEmpty(text))
                    texts.add(formatText(text));
            }
        }
    }

    /**
     * Trims the text and passes it through StringEx.normalize. For decks of type 0, each entry
     * also gets the sound tag in front.
     */
    private String formatText(String text) {
        String s = StringEx.normalize(text.trim());
        // type 0 decks get the sound tag prepended
        if(deck.type == 0)
            s = soundTag + s;
        return s;
    }

    public CardBuilder setFrontImage(Bitmap image) {
        frontImage =image;
        return this;
    }

    public CardBuilder addFrontFields(ViewGroup parentLayout) {
        collectFields(parentLayout, frontTexts);
        return this;
    }

    public CardBuilder addFrontText(String text) {
        if(!TextUtils.isEmpty(text))
            frontTexts.add(formatText(text));
        return this;
    }

    /**
     * A side with no texts becomes an empty string. For example, fronts "cat" and "kitty" on a
     * type 1 deck give "cat|kitty", provided normalize leaves them unchanged. On a type 0 deck
     * each entry starts with "<sound/>".
     */
    public Card build() {
        Card card = new Card();
        card.deck = deck;
        card.bitmapBack.set(backImage);
        card.bitmapFront.set(frontImage);
        card.front = TextUtils.join("|", frontTexts);
        card.back = TextUtils.join("|", backTexts);
        return card;
    }

    public CardBuilder setBackImage(Bitmap image) {
        backImage =image;
        return this;
    }

    public CardBuilder addBackFields(ViewGroup parentLayout) {
        collectFields(parentLayout, backTexts);
        return this;
    }

    public CardBuilder addBackText(String text) {
        if(!TextUtils.isEmpty(text))
            backTexts.add(formatText(text));
        return this;
    }
}
