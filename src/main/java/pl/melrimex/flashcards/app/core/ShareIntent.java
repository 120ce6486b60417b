/*
 * Moves flashcard models and small values between Android components through Intent extras. Card,
 * deck and learn models travel as their database ids in long extras and are reloaded with
 * Model.load on the receiving side, while strings and Serializable objects are stored directly. A
 * getter whose extra is absent passes the default id 0 to Model.load.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Intent;

import com.activeandroid.Model;

import java.io.Serializable;

import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;

public class ShareIntent {

    public static Deck getDeck(Intent _intent) {
        return Model.load(Deck.class, _intent.getLongExtra("DECK_ID", 0));
    }

    public static void putSerializable(Intent _intent, Serializable _class) {
        _intent.putExtra("SERIALIZABLE_ID", _class);
    }

    /**
     * Uses the same key as putSerializable, so an intent holds either test options or another
     * Serializable, not both; read them back with getSerializable and a cast.
     */
    public static void putTestOptions(Intent _intent, TestOptions _options) {
        putSerializable(_intent, _options);
    }

    public static void putString(Intent _intent, String _param) {
        _intent.putExtra("PARAM1_ID", _param);
    }

    public static void putCard(Intent _intent, Card _card) {
        _intent.putExtra("CARD_ID", _card.getId());
    }

    public static void putDeck(Intent _intent, Deck _deck) {
        if (_deck != null)
            _intent.putExtra("DECK_ID", _deck.getId());
    }

    public static void putLearn(Intent _intent, Learn _learn) {
        if (_learn != null)
            _intent.putExtra("LEARN_ID", _learn.getId());
    }

    public static Learn getLearn(Intent _intent) {
        return Model.load(Learn.class, _intent.getLongExtra("LEARN_ID", 0));
    }

    public static Card getCard(Intent _intent) {
        return Model.load(Card.class, _intent.getLongExtra("CARD_ID", 0));
    }

    public static Serializable getSerializable(Intent _intent) {
        return _intent.getSerializableExtra("SERIALIZABLE_ID");
    }

    public static String getString(Intent _intent) {
        return _intent.getStringExtra("PARAM1_ID");
    }
}
