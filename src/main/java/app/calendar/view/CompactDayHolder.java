package app.calendar.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a compact day's events container plus its day-name, holiday-name and week-number views in
 * package-private fields.
 */
public class CompactDayHolder {

    public ViewGroup getEventsContainer() {
        return eventsContainer;
    }

    public View getHolidayNameView() {
        return holidayNameView;
    }

    public View getDayNameView() {
        return dayNameView;
    }

    public View getWeekNrView() {
        return weekNrView;
    }

    ViewGroup eventsContainer;
    View dayNameView;
    View holidayNameView;
    View weekNrView;
}
