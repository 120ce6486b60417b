package pl.melrimex.flashcards.app.database;

import pl.melrimex.flashcards.app.database.models.Learn;

/**
 * Per-learn counts of total, new, during, mastered and to-repeat-today cards.
 */
public class LearnDeckPresentation
{
    public Learn learn;
    public int masteredCount;
    public int repeatTodayCount;
    public int newCount;
    public int duringCount;
    public int total;
}
