/*
 * Holds the day counts previewed for each possible answer.
 */
package pl.melrimex.flashcards.app.learning;

public class RepeatTime {
    public int wrongDays;
    public int goodDays;
    public int easyDays;
}
