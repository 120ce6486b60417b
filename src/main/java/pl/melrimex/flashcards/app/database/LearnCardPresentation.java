/*
 * Card presentation plus the learning record it was built from and the locales of its front and
 * back.
 */
package pl.melrimex.flashcards.app.database;

import java.util.Locale;

import pl.melrimex.flashcards.app.database.models.LearnCard;

public class LearnCardPresentation extends CardPresentation
{
    public LearnCard learnCard;
    public Locale frontLocale;
    public Locale backLocale;
}
