/*
 * Lays out memory cards as a grid of horizontal rows and sizes every card to fill its cell minus
 * margins. setCards rebuilds the rows from Card objects that must also be Views and marks the grid
 * dirty. onLayout then computes the cell size from the current bounds and applies it to every
 * card. Cards start at zero size, so they become visible only after that layout pass.
 */
package pl.melrimex.game.memory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pl.melrimex.widget.R;
import pl.melrimex.utils.DipConverter;

public class GameLayout extends LinearLayout
{
	private int margin;
	private int rowCount;
	private int columnCount;
	private final int cardSpacing = 4;
	private int firstIndex = 0;
	private int lastIndex = 0;
	/**
	 * Every card view in row order, kept so that all of them can be resized in one pass.
	 */
	private List<View> cardViews = new ArrayList<View>();
	private boolean cardsChanged;

	public GameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		LayoutInflater.from(context).inflate(R.layout.game_layout, this, true);

		margin = DipConverter.dipToPx(context, cardSpacing);
	}

	private LinearLayout addRow()
	{
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);

		row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(row);

		return row;
	}

	private void resizeCards(int width, int height)
	{
		for(View child : cardViews)
		{
			LayoutParams childParams = (LayoutParams)child.getLayoutParams();
			childParams.width = width;
			childParams.height = height;
			child.setLayoutParams(childParams);
		}
	}

	private void addCardToRow(LinearLayout row, View cardView)
	{
		// The card starts at zero size until onLayout sets its real width and height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		params.setMargins(margin, margin, margin, margin);
		cardView.setLayoutParams(params);
		cardViews.add(cardView);
		row.addView(cardView);
	}

	/**
	 * cardList must hold at least numberOfRows * numberOfColumns items, each of them a View, or
	 * the get or the cast fails. The items are taken in row order, and any extra items are
	 * ignored.
	 */
	public void setCards(int numberOfRows, int numberOfColumns, List<Card> cardList)
	{
		cardViews.clear();

		// Emptying each row first detaches the card views from their old parents, which Android
		// requires before the same views can be added to new rows.
		for(int i = 0; i < getChildCount(); i++)
		{
			ViewGroup row = (ViewGroup)getChildAt(i);
			row.removeAllViews();
		}

		removeAllViews();

		rowCount = numberOfRows;
		columnCount = numberOfColumns;
		int offset = 0;

		for(int i = 0; i < rowCount; i++)
		{
			LinearLayout row = addRow();

			for(int j = 0; j < columnCount; j++)
			{
				addCardToRow(row, (View)cardList.get(offset++));
			}
		}

		// Without this flag, a setCards call that leaves the bounds unchanged would leave the new
		// cards at zero size.
		cardsChanged = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// Cards are resized only when the bounds or the cards change and a grid is set, which also
		// avoids division by zero.
		if((changed || cardsChanged) && rowCount > 0 && columnCount > 0)
		{
			cardsChanged = false;
			// Example: bounds 480 px wide with an 8 px margin leave 464 px, four columns give 116
			// px cells, and each card is 100 px wide after its own margin on both sides.
			int width = r - l - margin * 2;
			int height = b - t - margin * 2;

			int cardWidth = width / columnCount;
			int cardHeight = height / rowCount;

			int cardSize = Math.min(cardWidth, cardHeight);

			resizeCards(cardWidth - margin * 2, cardHeight - margin * 2);
		}
	}
}
