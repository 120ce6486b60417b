package pl.melrimex.flashcards.app.database;

import pl.melrimex.flashcards.app.database.models.Learn;

/**
 * Per-learn counts of due, total, learning, review and new cards.
 */
public class LearnDeckPresentation
{
    public Learn learn;
    public int dueCards;
    public int totalCards;
    public int learningCards;
    public int reviewCards;
    public int newCards;
}
