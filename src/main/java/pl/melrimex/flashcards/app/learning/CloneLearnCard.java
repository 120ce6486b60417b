/*
 * Copies the four scheduling fields of a learn card so an answer can be simulated on the copy;
 * save returns a constant and writes nothing.
 */
package pl.melrimex.flashcards.app.learning;

import com.activeandroid.annotation.Table;

import pl.melrimex.flashcards.app.database.models.LearnCard;

@Table(name = "LearnCard")
public class CloneLearnCard extends LearnCard {

    /**
     * Copies only the fields applyResponse reads to schedule a card.
     */
    public CloneLearnCard(LearnCard card) {
        this.level = card.level;
        this.lastUsed = card.lastUsed;
        this.nextRepetition = card.nextRepetition;
        this.selectedEasy = card.selectedEasy;
    }

    // Copies are only used for previews and are never persisted
    @Override
    public Long save() {
        return Long.MIN_VALUE;
    }
}
