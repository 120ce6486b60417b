package pl.melrimex.flashcards.app.activity;

/**
 * Binds the views of {@link ScheduleActivity}; ButterKnife finds this class by its name.
 */
public class ScheduleActivity$$ViewInjector {
  /**
   * Assigns calendarView from the view with id R.id.calendar_view found in source.
   */
  public static void inject(butterknife.ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.ScheduleActivity target, Object source) {
    android.view.View view;
    view = finder.findRequiredView(source, pl.melrimex.flashcards.app.R.id.calendar_view, "field 'calendarView'");
    target.calendarView = (com.samsistemas.calendarview.widget.CalendarView) view;
  }

  /**
   * Drops the calendarView reference, so any use of it afterwards sees null.
   */
  public static void reset(pl.melrimex.flashcards.app.activity.ScheduleActivity target) {
    target.calendarView = null;
  }
}
