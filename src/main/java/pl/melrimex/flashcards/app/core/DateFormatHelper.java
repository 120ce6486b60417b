/*
 * Formats dates for display in two ways: a yyyy-MM-dd date followed by a localized day count in
 * brackets, or the day count alone. Both count whole calendar days between the date and today, and
 * a null date gives an empty string.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

import pl.melrimex.flashcards.app.R;

public class DateFormatHelper {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static String formatDateWithDays(Context context, Date date) {
		if (date == null)
			return "";
        // Both dates are set to midnight, so the count compares calendar days rather than elapsed
        // hours. abs treats past and future alike, e.g. three days ago or three days ahead both
        // give 3.
        DateTime dt = new DateTime(date).withTime(0, 0, 0, 0);
        DateTime now = new DateTime().withTime(0, 0, 0, 0);
        int days = Days.daysBetween(dt, now).getDays();
        days = Math.abs(days);
        // days is passed both as the plural quantity and as the format argument, so the label
        // holds the number in the correct plural form.
        String daysLabel = context.getResources().getQuantityString(R.plurals.days, days, days);
        return dateFormat.format(date) + String.format(" (%s)", daysLabel);
	}

	/**
	 * Gives the same day count as formatDateWithDays, but without the date text.
	 */
	public static String formatDaysSince(Context context, Date date) {
		if (date == null)
			return "";
        DateTime dt = new DateTime(date).withTime(0, 0, 0, 0);
        DateTime now = new DateTime().withTime(0, 0, 0, 0);
        int days = Days.daysBetween(dt, now).getDays();
        days = Math.abs(days);
        String daysLabel = context.getResources().getQuantityString(R.plurals.days, days, days);
        return String.format("%s", daysLabel);
	}
}
