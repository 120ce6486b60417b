// Stand-in for the CalendarView library's day cell (com.samsistemas.calendarview.widget.DayView).
package com.samsistemas.calendarview.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Date;

public class DayView extends TextView {
    private Date date;

    public DayView(Context context, Date date, int dayOfMonth) {
        super(context);
        this.date = date;
        setText(String.valueOf(dayOfMonth));
        setGravity(Gravity.CENTER);
        setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
    }

    public Date getDate() {
        return date;
    }
}
