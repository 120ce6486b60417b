/*
 * Contract for a memory-game card that can hide, compare itself and become matched.
 */
package pl.melrimex.game.memory;

public interface Card
{
	boolean isMatched();
	boolean matches(Card card);
	void setMatched();
	void hide();
	int getId();
}
