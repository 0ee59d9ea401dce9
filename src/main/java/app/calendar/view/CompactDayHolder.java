package app.calendar.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a compact day's events container plus its date, label and week-number views in
 * package-private fields.
 */
public class CompactDayHolder {

    public ViewGroup getEventsContainer() {
        return eventsContainer;
    }

    public View getLabelView() {
        return labelView;
    }

    public View getDateView() {
        return dateView;
    }

    public View getWeekNrView() {
        return weekNrView;
    }

    ViewGroup eventsContainer;
    View dateView;
    View labelView;
    View weekNrView;
}
