/*
 * State of one memory game. The factory builds the cards with this manager as their click
 * listener. Each reported card either becomes the first of a pair or completes it, and a completed
 * pair is either marked matched or hidden again. The first report starts the clock and fires
 * onGameStarted. When every card is matched, the clock stops, finished is set and onGameFinished
 * fires; later reports are ignored.
 */
package pl.melrimex.game.memory;

import android.content.Context;

import java.util.List;

/**
 * Runs one memory game: every card reports here once it is face up. Two face-up cards stay up
 * when they match and are turned back otherwise. The clock runs from the first card to the last
 * pair.
 */
public class GameManager implements CardClickListener
{
	public interface GameListener
	{
		void onGameStarted(GameManager manager);
		void onGameFinished(GameManager manager);
	}

	private final List<Card> cards;
	private GameListener listener;
	/**
	 * The face-up card waiting for its partner; null between pairs.
	 */
	private Card firstCard;
	private long startTime;
	private long endTime;
	private int clickCount;
	private boolean started;
	private boolean finished;

	public GameManager(Context context, int rowCount, int columnCount, int backType, CardFactory factory)
	{
		cards = factory.createCards(context, rowCount, columnCount, backType, this);
	}

	public void setListener(GameListener listener)
	{
		this.listener = listener;
	}

	public List<Card> getCards()
	{
		return cards;
	}

	/**
	 * In milliseconds; 0 before the first card.
	 */
	public long getElapsedTime()
	{
		if(!started)
		{
			return 0;
		}
		// After the finish the time stays fixed at endTime; before it, the time grows with the
		// wall clock.
		return (finished ? endTime : System.currentTimeMillis()) - startTime;
	}

	public int getClickCount()
	{
		return clickCount;
	}

	public boolean isFinished()
	{
		return finished;
	}

	@Override
	public void onCardClick(Card card)
	{
		if(finished)
		{
			return;
		}
		if(!started)
		{
			started = true;
			startTime = System.currentTimeMillis();
			if(listener != null)
			{
				listener.onGameStarted(this);
			}
		}
		// Counts every reported card, so a perfect game of 8 pairs ends with 16.
		clickCount++;

		if(firstCard == null)
		{
			firstCard = card;
			return;
		}

		if(firstCard.matches(card))
		{
			firstCard.setMatched();
			card.setMatched();
		}
		else
		{
			firstCard.hide();
			card.hide();
		}
		firstCard = null;

		// Checked only after a pair is resolved, since a single face-up card can never complete
		// the board.
		for(Card c : cards)
		{
			if(!c.isMatched())
			{
				return;
			}
		}
		finished = true;
		endTime = System.currentTimeMillis();
		if(listener != null)
		{
			listener.onGameFinished(this);
		}
	}
}
