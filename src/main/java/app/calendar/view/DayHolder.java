package app.calendar.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Per-day view cache whose package-private fields are filled by DayViewBuilder.updateHolder.
 */
public class DayHolder {
    public ViewGroup getEventsContainer() {
        return eventsContainer;
    }

    public ViewGroup getFlagContainer() {
        return flagContainer;
    }

    ViewGroup eventsContainer;
    ViewGroup flagContainer;
    View categoryView;
    View dayLabelView;
    View weekNrView;
}
