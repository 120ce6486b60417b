/*
 * Lists the three answers a user can give to a card.
 */
package pl.melrimex.flashcards.app.learning;

public enum ResponseLevel {
    Wrong,
    Good,
    Easy
}
