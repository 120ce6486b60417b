/*
 * A deck row holding title, dates, author, version, language pair, directory link, ownership data
 * and a password column, with a sync id from ModelWithSync. Cards point back through their deck
 * column, which getCards and getCardCount query. copyFrom and equals cover mostly the same fields:
 * title, description, widget, directory, author, version, modified, autoRevers and lastMod.
 * copyFrom also takes publicationDate, which equals ignores. created, languages, uid, own, type
 * and password are used by neither.
 */
package pl.melrimex.flashcards.app.database.models;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import java.util.Date;
import java.util.List;

import pl.melrimex.flashcards.app.core.gson.GsonDirectoryFieldTypeAdapter;

@Table(name = "Deck")
public class Deck extends ModelWithSync {

    @Column(name = "title")
    @Expose
    public String title;

    @Column(name = "created")
    @Expose
    public Date created;

    @Column(name = "description")
    @Expose
    public String description;

    @Column(name = "author")
    @Expose
    public String author;

    @Column(name = "version")
    @Expose
    public int version;

    @Column(name = "publicationDate")
    @Expose
    public Date publicationDate;

    /**
     * Starts at epoch time 0 instead of null, so a fresh deck always has a date for datesEqual to
     * compare.
     */
    @Column(name = "lastMod")
    @Expose
    public Date lastMod = new Date(0);

    @Column(name = "languageFront")
    @Expose
    public String languageFront;

    @Column(name = "languageBack")
    @Expose
    public String languageBack;

    @Column(name = "autoRevers")
    @Expose
    public boolean autoRevers;

    @Column(name = "widget")
    @Expose
    public int widget;

    @Column(name = "modified")
    @Expose
    public boolean modified;

    /**
     * Gson reads and writes this reference through the directory adapter rather than as a nested
     * object.
     */
    @JsonAdapter(GsonDirectoryFieldTypeAdapter.class)
    @Column(name = "directory")
    @Expose
    public Directory directory;

    @Column(name = "uid")
    @Expose
    public String uid;

    /**
     * Boxed Boolean that isOwnedByDevice unboxes, so a null value throws NullPointerException
     * there.
     */
    @Column(name = "own")
    @Expose
    public Boolean own;

    @Column(name = "type")
    @Expose
    public int type;

    @Column(name = "password")
    public String password;

    public Deck() {
    }

    public Deck(String title) {
        this.title = title;
    }

    /**
     * True when own is true, or when uid starts with this device's ANDROID_ID directly followed by
     * a semicolon. && binds tighter than ||, so the uid checks form one term. With device id
     * "abc", uid "abc;7" matches, but "abcd;7" does not.
     */
    public static boolean isOwnedByDevice(Context context, Deck deck) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deck.own || !TextUtils.isEmpty(deck.uid) && deck.uid.startsWith(deviceId + ";");
    }

    /**
     * Two nulls are equal and exactly one null is unequal. Otherwise the millisecond values
     * decide, so two distinct Date objects with the same time are equal.
     */
    private static boolean datesEqual(Date date1, Date date2) {
        boolean result = true;
        if (date1 == null && date2 == null) {

        } else if (date1 != null && date2 == null) {
            result = false;
        } else if (date1 == null && date2 != null) {
            result = false;
        } else {
            if (date1.getTime() != date2.getTime())
                result = false;
        }
        return result;
    }

    /**
     * Compares the raw syncId field, including any flag bits, and not database ids or names. Two
     * unsynced directories with syncId 0 therefore count as equal.
     */
    private static boolean directoriesEqual(Directory dir1, Directory dir2) {
        boolean result = true;
        if (dir1 == null && dir2 == null) {

        } else if (dir1 != null && dir2 == null) {
            result = false;
        } else if (dir1 == null && dir2 != null) {
            result = false;
        } else {
            if (dir1.syncId != dir2.syncId)
                result = false;
        }
        return result;
    }

    /**
     * Loads every Card whose deck column holds this deck's id.
     */
    public List<Card> getCards() {
        return getMany(Card.class, "deck");
    }

    /**
     * Shares the directory reference instead of copying it. syncId, created, languages, uid, own,
     * type and password keep their current values.
     */
    @Override
    public void copyFrom(Object t) {
        Deck deck = (Deck) t;

        this.title = deck.title;
        this.description = deck.description;
        this.widget = deck.widget;
        this.directory = deck.directory;
        this.author = deck.author;
        this.version = deck.version;
        this.publicationDate = deck.publicationDate;
        this.modified = deck.modified;
        this.autoRevers = deck.autoRevers;
        this.lastMod = deck.lastMod;
    }

    /**
     * Counts the rows in the same relation as getCards without loading them.
     */
    public int getCardCount() {
        return getCount(Card.class, "deck");
    }

    /**
     * A null argument throws NullPointerException. publicationDate and the fields copyFrom skips
     * do not affect the result.
     */
    @Override
    public boolean equals(Object o) {
        Deck deck = (Deck) o;
        return datesEqual(deck.lastMod, lastMod) && TextUtils.equals(deck.title, title) && TextUtils.equals(deck.description, description) &&
                TextUtils.equals(deck.author, author) && deck.autoRevers == autoRevers && deck.version == version && deck.widget == widget &&
                deck.modified == modified && directoriesEqual(deck.directory, directory);
    }
}
