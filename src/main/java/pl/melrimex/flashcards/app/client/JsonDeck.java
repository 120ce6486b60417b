/*
 * Holds a deck in the form exchanged with the sharing server; @Expose marks the fields Gson reads
 * and writes. One constructor builds it from a local Deck for upload. toDeck turns a downloaded
 * one back into a new, unsaved Deck.
 */
package pl.melrimex.flashcards.app.client;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.Date;

import org.joda.time.DateTime;

import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;

@SuppressWarnings("SpellCheckingInspection")
public class JsonDeck {

    @Expose
    public int id;
    @Expose
    public String uid;
    @Expose
    public int type;
    @Expose
    public String title;
    @Expose
    public String description;
    @Expose
    public String author;
    @Expose
    public String password;
    @Expose
    public int downloadCount;
    @Expose
    public String languageFront;
    @Expose
    public String languageBack;
    @Expose
    public Date created;
    @Expose
    public Date publicationDate;
    @Expose
    public int cardCount;
    @Expose
    public int version;
    @Expose
	public boolean modified;
	@Expose
	public int images;
    @Expose
    public Card[] cards;

    public JsonDeck() {
    }

    /**
     * Copies only the descriptive fields and the cards. id, downloadCount, cardCount, modified and
     * images keep their default values, and publicationDate is set to the current time.
     */
    public JsonDeck(Deck deck) {
		this.title = deck.title;
		this.description = deck.description;
		this.author = deck.author;
		this.password = deck.password;
		this.created = deck.created;
		this.languageBack = deck.languageBack;
		this.languageFront = deck.languageFront;
		this.type = deck.type;
		this.version = deck.version;
		this.uid = deck.uid;
		this.publicationDate = DateTime.now().toDate();
		cards = deck.getCards().toArray(new Card[0]);
    }

    /**
     * The cards array is not carried over to the Deck. The deck counts as own when its uid starts
     * with this device's ANDROID_ID followed by ";", e.g. uid "abc;17" on device "abc". A null or
     * empty uid is never own.
     */
    public Deck toDeck(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Deck deck = new Deck();
		deck.uid = uid;
		deck.title = title;
		deck.author = author;
		deck.password = password;
		deck.description = description;
		deck.modified = false;
		deck.languageBack = languageBack;
		deck.languageFront = languageFront;
		deck.type = type;
		deck.own = !TextUtils.isEmpty(uid) && uid.startsWith(androidId + ";");
		deck.version = version;
		deck.created = created;
		deck.publicationDate = publicationDate;
		return deck;
	}
}
