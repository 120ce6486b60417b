/*
 * Shows a month calendar in which each day carries a badge with the count that Database.countDueOn
 * returns for that date. The steps in onCreate run in a fixed order: set the layout, inject views,
 * build the drawer, get the database, configure the calendar, then add the decorator and refresh.
 * The decorator reads the database field, so that field must be assigned before refreshCalendar
 * runs.
 */
package pl.melrimex.flashcards.app.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jauker.widget.BadgeView;
import com.samsistemas.calendarview.decor.DayDecorator;
import com.samsistemas.calendarview.widget.CalendarView;
import com.samsistemas.calendarview.widget.DayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.Database;

public class ScheduleActivity extends NavigationDrawerActivity {

	Database database;

	public CalendarView calendarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_schedule);
		// Fills calendarView through the generated injector, so this must come before any
		// calendarView call.
		ButterKnife.inject(this);
		initDrawer(R.string.navi_schedule);
		database = MyContext.getInstance().getDatabase();

		calendarView.setFirstDayOfWeek(Calendar.MONDAY);
		calendarView.setIsOverflowDateVisible(true);
		calendarView.setCurrentDay(new Date(System.currentTimeMillis()));
		calendarView.setBackButtonColor(R.color.colorAccent);
		calendarView.setNextButtonColor(R.color.colorAccent);
		calendarView.setCurrentDayOfMonth(R.color.md_green_900);

		List<DayDecorator> decorators = new ArrayList<>();
		decorators.add(new DayDecorator() {

			@Override
			public void decorate(DayView dayView) {
				// Reuse a badge already attached next to this day, if any.
				BadgeView badge = null;
				// Searches the day view's siblings for an existing badge and reuses it, so
				// decorating the same day again does not add a second badge.
				if (dayView.getParent() != null) {
					final ViewGroup parent = (ViewGroup) dayView.getParent();
					for (int i = 0; i < parent.getChildCount(); i++) {
						if (parent.getChildAt(i) instanceof BadgeView) {
							badge = (BadgeView) parent.getChildAt(i);
							break;
						}
					}
				}

				if (badge == null) {
					badge = new BadgeView(ScheduleActivity.this);
					badge.setTargetView(dayView);
					badge.setHideOnNull(true);
				}

				int count = database.countDueOn(dayView.getDate());
				// A zero count sets null text, and because hideOnNull was set to true, the badge
				// is hidden rather than showing 0.
				if (count == 0) {
					badge.setText(null);
				} else {
					badge.setBadgeCount(count);
				}
			}
		});

		calendarView.setDecoratorsList(decorators);
		calendarView.refreshCalendar(Calendar.getInstance(Locale.getDefault()));
	}
}
