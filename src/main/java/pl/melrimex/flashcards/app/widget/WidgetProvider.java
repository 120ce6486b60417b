/*
 * Drives a home-screen flashcard widget that shows one review card at a time from a queue shared
 * across the process. onUpdate, screen unlocks and widget taps end in requestUpdate, which starts
 * UpdateService with a flag only while the screen is on. The half-day alarm starts the service
 * directly through its receiver, with no flag. The service either advances the queue or keeps its
 * head, then renders the card's front and back into RemoteViews with the configured colours and
 * order. It binds the next tap either to a LearnActivity launch or to a CLICK or CLICK_2
 * broadcast, which comes back through onReceive as flag 1 or 2.
 */
package pl.melrimex.flashcards.app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Spanned;
import android.widget.RemoteViews;

import com.activeandroid.util.Log;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.activity.LearnActivity;
import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.CardPresentation;
import pl.melrimex.flashcards.app.database.models.Card;

public class WidgetProvider extends AppWidgetProvider
{
	/**
	 * Cards still due in this widget session; null or empty means the next peek reloads it from
	 * the database. The provider and the service both use it, so access goes through the
	 * synchronized static methods.
	 */
	private static Queue<Card> cardQueue;

	public WidgetProvider() {}

	/**
	 * Counts the placed instances of this widget, so unlock broadcasts can skip the update when
	 * there are none.
	 */
	private int getWidgetCount(Context context)
	{
		ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		return appWidgetIds.length;
	}

	/**
	 * Dropping the queue makes the next peekCard reload the review list from the database.
	 */
	public static void resetCardQueue()
	{
		cardQueue = null;
	}

	/**
	 * Text of the first span, or an empty string when the array is null or empty.
	 */
	static String firstText(Spanned[] items)
	{
		if(items != null && items.length >= 1)
		{
			return items[0].toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Returns the head without removing it, refilling the queue first when it is unset or drained;
	 * the result is null when the database returns no cards to review.
	 */
	static synchronized Card peekCard()
	{
		if(cardQueue == null || cardQueue.size() == 0)
		{
			List<Card> cardList = MyContext.getInstance().getDatabase().getCardsToReview();
			cardQueue = new ArrayDeque<Card>(cardList);
		}

		return cardQueue.peek();
	}

	/**
	 * Advances past the current card, but an unset or empty queue is reloaded instead, so the
	 * first card of the fresh list is not skipped.
	 */
	static synchronized void pollCard()
	{
		if(cardQueue == null || cardQueue.size() == 0)
		{
			peekCard();
		}
		else
		{
			cardQueue.poll();
		}
	}

	/**
	 * Requests made while the screen is off are dropped; a later unlock or the alarm refreshes the
	 * widget.
	 */
	public void requestUpdate(Context context, int updateFlag)
	{
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

		if(powerManager.isScreenOn())
		{
			Intent intent = new Intent(context, WidgetProvider.UpdateService.class);
			// onStartCommand reads this extra back and falls back to 0 when it is absent, as it is
			// for alarm-started updates.
			intent.putExtra(WidgetProvider.INTENT_KEY, updateFlag);
			context.startService(intent);
		}
	}

	@Override
	public void onDisabled(Context context)
	{
		Intent myIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// Same component and request code as in onEnabled, so this PendingIntent matches the
		// registered alarm and cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
		super.onDisabled(context);

		Application.getInstance().sendEvent("Widget", "Disable", "");
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// The alarm repeats every half day (12 hours) and first fires immediately. RTC does not
		// wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_DAY, alarmIntent);
		Application.getInstance().sendEvent("Widget", "Enable", "");
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class dispatches the standard widget broadcasts, such as update, enable and
		// disable, before the custom actions are checked.
		super.onReceive(context, intent);

		final String action = intent.getAction();

		if(CLICK.equals(action))
		{
			requestUpdate(context, 1);
		}
		else if(CLICK_2.equals(action))
		{
			requestUpdate(context, 2);
		}
		else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
		{
			// An unlock triggers a refresh only when at least one widget is placed.
			if(getWidgetCount(context) != 0)
			{
				requestUpdate(context, 0);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		requestUpdate(context, 0);
	}

	public static final String CLICK = "pl.melrimex.flashcards.app.widget.CLICK";
	public static final String CLICK_2 = "pl.melrimex.flashcards.app.widget.CLICK_2";
	public static final String INTENT_KEY = "TAG";

	/**
	 * Renders the widget once per start command and then stops itself.
	 */
	public static class UpdateService extends Service
	{
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}

		/**
		 * Every call uses the same target and request code, but PendingIntents whose intents
		 * differ in action are distinct, so the CLICK and CLICK_2 bindings do not replace each
		 * other.
		 */
		private PendingIntent createActionIntent(Context context, String action)
		{
			Intent intent = new Intent(context, WidgetProvider.class);
			intent.setAction(action);
			return PendingIntent.getBroadcast(context, 0, intent, 0);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			try
			{
				RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget);

				int backColor = MyContext.getInstance().getConfiguration().getWidgetBackgroundColor();
				int textColor = MyContext.getInstance().getConfiguration().getWidgetTextColor();

				updateViews.setInt(R.id.widget, "setBackgroundColor", backColor);
				updateViews.setInt(R.id.text1, "setTextColor", textColor);
				updateViews.setInt(R.id.text2, "setTextColor", textColor);

				boolean hideBack = !MyContext.getInstance().getConfiguration().isWidgetShowAnswer();
				boolean autoNext = MyContext.getInstance().getConfiguration().isWidgetShowNext();
				// 0 = regular refresh, 1 = reveal the answer, 2 = move to the next card
				int updateFlag = intent.getIntExtra(WidgetProvider.INTENT_KEY, 0);

				// Example: a refresh (0) with auto-next off moves on to a new card, while a
				// refresh with auto-next on keeps the current one; a reveal (1) never advances.
				boolean moveNext = (updateFlag == 2) || (updateFlag == 0 && !autoNext);

				if(moveNext)
				{
					pollCard();
				}

				Card card = peekCard();
				CardPresentation presentation = new LearnCardPresentationBuilder(null).buildPresentationWithSide(card, false);
				String frontText = firstText(presentation.frontSpans);
				String backText = firstText(presentation.backSpans);

				// Order 0 puts the back text on the first line and the front text on the second;
				// any other value puts the front first. The second line shows three dashes unless
				// answers are shown or this is a reveal.
				if(MyContext.getInstance().getConfiguration().getWidgetOrder() == 0)
				{
					updateViews.setTextViewText(R.id.text1, backText);

					if(hideBack && updateFlag != 1)
					{
						updateViews.setTextViewText(R.id.text2, "---");
					}
					else
					{
						updateViews.setTextViewText(R.id.text2, frontText);
					}
				}
				else
				{
					updateViews.setTextViewText(R.id.text1, frontText);

					if(hideBack && updateFlag != 1)
					{
						updateViews.setTextViewText(R.id.text2, "---");
					}
					else
					{
						updateViews.setTextViewText(R.id.text2, backText);
					}
				}

				// When answers are always visible and auto-next is off, a tap opens LearnActivity
				// on this card instead of cycling the widget.
				if(!hideBack && !autoNext && updateFlag != 1)
				{
					Intent learnIntent = new Intent(UpdateService.this, LearnActivity.class);
					learnIntent.setAction(Intent.ACTION_MAIN);
					learnIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					ShareIntent.putCard(learnIntent, presentation.card);
					// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
					// PendingIntent, so the tap carries the card currently shown.
					PendingIntent learnPendingIntent = PendingIntent.getActivity(this, 0, learnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					updateViews.setOnClickPendingIntent(R.id.widget, learnPendingIntent);
				}
				else
				{
					// With hidden answers, taps alternate between reveal and next: a masked card
					// sends CLICK (flag 1), and a revealed one sends CLICK_2 (flag 2), which shows
					// the next card masked again. In the other branch every tap advances.
					if(hideBack)
					{
						updateViews.setOnClickPendingIntent(R.id.widget, createActionIntent(this, updateFlag == 1 ? CLICK_2 : CLICK));
					}
					else
					{
						updateViews.setOnClickPendingIntent(R.id.widget, createActionIntent(this, CLICK_2));
					}
				}

				ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				// Updating by ComponentName pushes the same views to every placed instance of this
				// provider.
				manager.updateAppWidget(thisWidget, updateViews);
			}
			catch(Exception ex)
			{
				// Failures are only logged, and the service still stops below.
				Log.e("Flashcards.Widget", ex);
			}

			// Each update is a one-shot command: the service stops after it and is not restarted
			// if killed.
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
	}
}
