/*
 * Stores, per Learn, cached counts of cards: total, new, due today, in progress and mastered, plus
 * an actual flag. clearActualForLearn finds the row by its learn foreign key and sets actual to
 * false, leaving the counts untouched.
 */
package pl.melrimex.flashcards.app.database.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "CacheLearn")
public class CacheLearn extends Model {

    @Column(name = "cardCount")
    public int cardCount;

    @Column(name = "newCount")
    public int newCount;

    @Column(name = "reviewTodayCount")
    public int reviewTodayCount;

    @Column(name = "duringCount")
    public int duringCount;

    @Column(name = "masteredCount")
    public int masteredCount;

    /**
     * Boxed Boolean, so a row that never set it reads back as null rather than false.
     */
    @Column(name = "actual")
    public Boolean actual;

    /**
     * Deleting the referenced Learn row deletes this row through the cascade.
     */
    @Column(name = "learn", onDelete = Column.ForeignKeyAction.CASCADE)
    public Learn learn;

    /**
     * learn must be non-null because its id is read. executeSingle changes at most one matching
     * row, and nothing happens when none exists.
     */
    public static void clearActualForLearn(Learn learn) {
        CacheLearn cacheLearn = new Select().from(CacheLearn.class)
                .where("learn=?", learn.getId())
                .executeSingle();
        if (cacheLearn != null) {
            cacheLearn.actual = false;
            cacheLearn.save();
        }
    }
}
