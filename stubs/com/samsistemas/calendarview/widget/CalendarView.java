// Stand-in for the CalendarView library (com.samsistemas.calendarview.widget.CalendarView): a month grid of DayViews with previous/next month buttons.
package com.samsistemas.calendarview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsistemas.calendarview.decor.DayDecorator;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout {
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean overflowDateVisible;
    private Date currentDay = new Date();
    private int currentDayColor = Color.BLACK;
    private List<DayDecorator> decorators = new ArrayList<>();
    private Calendar month;
    private final Button backButton, nextButton;
    private final TextView title;
    private final LinearLayout grid;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setText("<");
        nextButton = new Button(context);
        nextButton.setText(">");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(backButton);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextButton);
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        OnClickListener move = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = (Calendar) month.clone();
                c.add(Calendar.MONTH, v == backButton ? -1 : 1);
                refreshCalendar(c);
            }
        };
        backButton.setOnClickListener(move);
        nextButton.setOnClickListener(move);
        refreshCalendar(Calendar.getInstance());
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setIsOverflowDateVisible(boolean visible) {
        overflowDateVisible = visible;
    }

    public void setCurrentDay(Date date) {
        currentDay = date;
    }

    public void setBackButtonColor(int colorRes) {
        backButton.setTextColor(getResources().getColor(colorRes));
    }

    public void setNextButtonColor(int colorRes) {
        nextButton.setTextColor(getResources().getColor(colorRes));
    }

    /** Text colour (a colour resource) of the current day's cell. */
    public void setCurrentDayOfMonth(int colorRes) {
        currentDayColor = getResources().getColor(colorRes);
    }

    public void setDecoratorsList(List<DayDecorator> decorators) {
        this.decorators = decorators;
    }

    /** Shows the month of the given calendar, weeks starting on the first day of week; each shown day goes through the decorators. */
    public void refreshCalendar(Calendar calendar) {
        month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout row = addRow();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        Calendar today = Calendar.getInstance();
        today.setTime(currentDay);
        Calendar day = (Calendar) month.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        int rows = (offset + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        for (int i = 0; i < rows * 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (i % 7 == 0) row = addRow();
            FrameLayout cell = new FrameLayout(getContext());
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            DayView dayView = new DayView(getContext(), day.getTime(), day.get(Calendar.DAY_OF_MONTH));
            cell.addView(dayView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                dayView.setTextColor(Color.LTGRAY);
                if (!overflowDateVisible) {
                    dayView.setVisibility(INVISIBLE);
                    continue;
                }
            } else if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                dayView.setTextColor(currentDayColor);
                dayView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            for (DayDecorator decorator : decorators) decorator.decorate(dayView);
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }
}
