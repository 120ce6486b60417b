/*
 * Progress of one card within one Learn: level, first use, last use and next repetition dates,
 * wrong, good and easy answer counters, selectedEasy and a reverse flag. Deleting either the card
 * or the learn removes the row through the cascades. resetProgress zeroes the counters and clears
 * the scheduling dates, then saves at once.
 */
package pl.melrimex.flashcards.app.database.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import java.util.Date;

import pl.melrimex.flashcards.app.core.gson.GsonCardFieldTypeAdapter;

@Table(name = "LearnCard")
public class LearnCard extends Model {

    @Column(name = "level")
    @Expose
    public int level;

    @Column(name = "lastUsed")
    @Expose
    public Date lastUsed;

    @Column(name = "firstUsed")
    @Expose
    public Date firstUsed;

    @Column(name = "nextRepetition")
    @Expose
    public Date nextRepetition;

    @Column(name = "repetitionWrong")
    @Expose
    public int repetitionWrong;

    @Column(name = "repetitionGood")
    @Expose
    public int repetitionGood;

    @Column(name = "repetitionEasy")
    @Expose
    public int repetitionEasy;

    @Column(name = "selectedEasy")
    @Expose
    public int selectedEasy;

    @Column(name = "revers")
    @Expose
    public boolean revers;

    /**
     * Gson writes the card through its own adapter.
     */
    @Column(name = "card", onDelete = Column.ForeignKeyAction.CASCADE)
    @JsonAdapter(GsonCardFieldTypeAdapter.class)
    @Expose
    public Card card;

    @Column(name = "learn", onDelete = Column.ForeignKeyAction.CASCADE)
    public Learn learn;

    /**
     * ActiveAndroid builds loaded rows through this no-argument constructor; every field keeps its
     * Java default.
     */
    public LearnCard() {

    }

    /**
     * Does not save. The dates stay null and selectedEasy stays 0 from its field default, and the
     * explicit zeros match those defaults.
     */
    public LearnCard(Learn learn, Card card) {
        this.card = card;
        this.learn = learn;
        repetitionWrong = 0;
        repetitionGood = 0;
        repetitionEasy = 0;
        level = 0;
    }

    /**
     * firstUsed and revers are kept, so the first study date survives a reset. save() runs at
     * once, which inserts a new row if this instance was never saved.
     */
    public void resetProgress() {
        this.repetitionWrong = 0;
        this.repetitionGood = 0;
        this.repetitionEasy = 0;
        this.selectedEasy = 0;
        this.level = 0;
        this.nextRepetition = null;
        this.lastUsed = null;
        save();
    }
}
