// Stand-in for the CalendarView library's day decorator (com.samsistemas.calendarview.decor).
package com.samsistemas.calendarview.decor;

import com.samsistemas.calendarview.widget.DayView;

public interface DayDecorator {
    void decorate(DayView dayView);
}
