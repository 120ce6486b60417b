/*
 * Implements one memory-game card as a view that inflates card_layout and switches between a
 * cover, the face text view, and its content, which is either the back text or an image. One of
 * setBack, setBitmap or setSymbol must be called before any flip or setMatched, because those rely
 * on the content view that the setters choose. Tapping a face-down, unmatched card marks it
 * revealed, flips it and then reports it to the click listener. hide turns the card back, and
 * setMatched shows the content permanently on a dark background. Flat style swaps backgrounds on
 * the always-visible content instead of animating.
 */
package pl.melrimex.game.memory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.melrimex.widget.R;
import pl.melrimex.utils.DipConverter;

public class CardLayout extends RelativeLayout implements Card
{
	private View container;
	public TextView face;
	public TextView back;
	public ImageView image;
	private int contentType;
	private int cardId;
	private String symbolName;
	private boolean flatStyle;
	private Drawable faceBackground;
	private View currentView;
	/**
	 * True while the card counts as covered; taps and hide read and change it only under lock.
	 */
	boolean faceDown;
	boolean matched;
	CardClickListener clickListener;
	/**
	 * Guards faceDown so that a tap and a hide cannot both act on the same change of side.
	 */
	Object lock = new Object();

	public CardLayout(Context context, int id, boolean isFlat, CardClickListener clickListener)
	{
		super(context);

		flatStyle = isFlat;
		container = LayoutInflater.from(context).inflate(R.layout.card_layout, this, true);
		face = (TextView)findViewById(R.id.face);
		back = (TextView)findViewById(R.id.back);
		image = (ImageView)findViewById(R.id.image);

		faceDown = true;
		cardId = id;
		this.clickListener = clickListener;

		face.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				synchronized(lock)
				{
					if(faceDown && !matched)
					{
						faceDown = false;
						flip(false, true);
					}
				}
			}
		});
	}

	/**
	 * In flat style the change is an instant background swap, and the listener is called
	 * synchronously, still inside the caller's lock. Otherwise a 200 ms FlipAnimation runs, and
	 * the listener is called 1.5 s after it ends, which leaves the revealed card visible for a
	 * while. Matched cards never animate.
	 */
	final void flip(boolean flipToFace, final boolean notifyListener)
	{
		if(flatStyle)
		{
			if(flipToFace)
			{
				currentView.setBackgroundDrawable(faceBackground);
			}
			else
			{
				currentView.setBackgroundResource(R.drawable.flat_button_purple);
			}

			if(notifyListener && clickListener != null)
			{
				clickListener.onCardClick(CardLayout.this);
			}
		}
		else
		{
			if(matched)
			{
				return;
			}

			FlipAnimation flipAnimation = new FlipAnimation(face, currentView, flipToFace);

			flipAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if(notifyListener)
					{
						postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if(clickListener != null)
								{
									clickListener.onCardClick(CardLayout.this);
								}
							}
						}, 1500);
					}
				}
			});

			container.startAnimation(flipAnimation);
		}
	}

	/**
	 * In flat style the content stays visible and the face view is removed. The content's original
	 * background is saved so that flip(true) can restore it as the covered look.
	 */
	private void applyContent()
	{
		if(flatStyle)
		{
			faceBackground = currentView.getBackground();

			// The tap handler moves to the content view because the face view is gone in flat
			// style.
			currentView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					synchronized(lock)
					{
						if(faceDown && !matched)
						{
							faceDown = false;
							flip(false, true);
						}
					}
				}
			});

			currentView.setVisibility(View.VISIBLE);
			face.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isMatched()
	{
		return matched;
	}

	/**
	 * Cards match when their ids are equal, so the two cards of a pair share one id.
	 */
	@Override
	public boolean matches(Card card)
	{
		return this.cardId == card.getId();
	}

	/**
	 * Trace: hide runs while matched is already true. In animated style, flip therefore returns at
	 * once and no animation plays; in flat style, the saved background is restored. The content is
	 * then forced visible with the dark background.
	 */
	@Override
	public void setMatched()
	{
		matched = true;

		hide();

		currentView.setVisibility(View.VISIBLE);
		currentView.setBackgroundResource(R.drawable.flat_button_dark);
		face.setVisibility(View.GONE);

		if(image != null)
		{
			int padding = DipConverter.dipToPx(getContext(), 12);
			image.setPadding(padding, padding, padding, padding);
		}
	}

	@Override
	public void hide()
	{
		synchronized(lock)
		{
			if(!faceDown)
			{
				faceDown = true;
				flip(true, false);
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}

	/**
	 * The copy keeps the id, style and listener but none of the content, which has to be set
	 * again.
	 */
	public CardLayout copy()
	{
		return new CardLayout(getContext(), getId(), flatStyle, clickListener);
	}

	@Override
	public int getId()
	{
		return cardId;
	}

	public void setBack(CharSequence text)
	{
		back.setText(text);
		currentView = back;
		contentType = 2;

		applyContent();
	}

	public void setBitmap(Bitmap bm)
	{
		symbolName = "Symbol";
		contentType = 4;

		image.setImageBitmap(bm);
		currentView = image;

		applyContent();
	}

	public void setSymbol(String symbolName)
	{
		this.symbolName = symbolName;
		contentType = 4;

		String path = "@drawable/" + symbolName;
		// Resolves the drawable by name at run time; getIdentifier yields 0 when no drawable of
		// that name exists.
		int id = getResources().getIdentifier(path, null, getContext().getPackageName());
		image.setImageResource(id);
		currentView = image;

		applyContent();
	}
}
