/*
 * A learning session for one deck, holding a start date, an algorithm string, a modes value and a
 * reverse flag. LearnCard rows link back through their learn column and are loaded or counted with
 * getLearnCards and getLearnCardCount.
 */
package pl.melrimex.flashcards.app.database.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import java.util.Date;
import java.util.List;

import pl.melrimex.flashcards.app.core.gson.GsonDeckFieldTypeAdapter;

@Table(name = "Learn")
public class Learn extends Model {

    @Column(name = "start")
    @Expose
    public Date start;

    @Column(name = "algorithm")
    @Expose
    public String algorithm;

    /**
     * The Java field is modes, but the column is named pronunciation, so SQL queries must use the
     * column name.
     */
    @Column(name = "pronunciation")
    @Expose
    public int modes;

    @Column(name = "revers")
    @Expose
    public boolean revers;

    /**
     * Deleting the deck deletes the session through the cascade, and Gson writes the deck through
     * its own adapter.
     */
    @Column(name = "deck", onDelete = Column.ForeignKeyAction.CASCADE)
    @JsonAdapter(GsonDeckFieldTypeAdapter.class)
    @Expose
    public Deck deck;

    public List<LearnCard> getLearnCards() {
        return getMany(LearnCard.class, "learn");
    }

    public int getLearnCardCount() {
        return getCount(LearnCard.class, "learn");
    }

    /**
     * Returns the deck's sync id as given by ModelWithSync.getSyncId, or 0 when no deck is set.
     */
    public long getDeckSyncId() {
        return deck != null ? deck.getSyncId() : 0;
    }
}
