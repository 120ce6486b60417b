/*
 * Creates the list of cards for a game grid from its rows, columns, back type and listener.
 */
package pl.melrimex.game.memory;

import android.content.Context;

import java.util.List;

public interface CardFactory
{
	List<Card> createCards(Context context, int rowCount, int columnCount, int backType, CardClickListener clickListener);
}
