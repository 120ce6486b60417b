/*
 * Callback that a card uses to report a player's tap to the game.
 */
package pl.melrimex.game.memory;

public interface CardClickListener
{
	void onCardClick(Card card);
}
