/*
 * Steps back and forth through one learn's cards, building a presentation for the current card on
 * each move. The constructor loads either the learn's own card list or every card of that learn
 * not at level 3, and sets position to -1 so the first nextPresentation returns index 0.
 * nextPresentation and previousPresentation wrap around at either end, and removePresentation
 * drops a card while keeping the position in step. All three take the shared lock.
 */
package pl.melrimex.flashcards.app.database;

import com.activeandroid.query.Select;

import java.util.List;

import pl.melrimex.flashcards.app.core.CardPresentationBuilderPlugin;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

public class ReviewCards
{
    private LearnCardPresentationBuilder presentationBuilder;

    private int position;
    private List<LearnCard> cards;

    private Object lock = new Object();

    public ReviewCards(Learn learn, CardPresentationBuilderPlugin cardPresentationBuilderPlugin, boolean dueCardsOnly)
    {
        presentationBuilder = new LearnCardPresentationBuilder(cardPresentationBuilderPlugin);

        if (dueCardsOnly)
        {
            cards = learn.getLearnCards();
        }
        else
        {
            cards = new Select().from(LearnCard.class).where("learn = ?", learn.getId()).and("level != ?", 3).execute();
        }

        position = -1;
    }

    public int getCount()
    {
        return cards.size();
    }

    public void removePresentation(LearnCardPresentation presentation)
    {
        synchronized (lock)
        {
            if (presentation != null)
            {
                for (int i = 0; i < cards.size(); i++)
                {
                    // Matching is by reference, so only a presentation that holds one of these
                    // exact LearnCard objects is removed.
                    if (presentation.learnCard == cards.get(i))
                    {
                        cards.remove(i);
                        // The cards after it move up one place, so the next one keeps its turn.
                        if (i <= position)
                            position--;

                        break;
                    }
                }
            }
        }
    }

    public int getPosition()
    {
        return position;
    }

    public LearnCardPresentation nextPresentation()
    {
        synchronized (lock)
        {
            int count = cards.size();

            if (count == 0)
            {
                return null;
            }

            // Wraps to the start: with 3 cards, position 2 becomes 3 and is reset to 0.
            position++;
            if ((position < 0) || (position >= count))
            {
                position = 0;
            }

            return presentationBuilder.buildLearnPresentation(cards.get(position));
        }
    }

    public LearnCardPresentation previousPresentation()
    {
        synchronized (lock)
        {
            int count = cards.size();

            if (count == 0)
            {
                return null;
            }

            // Wraps to the end: with 3 cards, position 0 becomes -1 and is reset to 2.
            position--;
            if ((position < 0) || (position >= count))
            {
                position = count - 1;
            }

            return presentationBuilder.buildLearnPresentation(cards.get(position));
        }
    }
}
