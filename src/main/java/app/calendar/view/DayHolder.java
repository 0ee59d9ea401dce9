/*
 * Holds one day's views from DayViewBuilder, which fills the package-private fields; the getters
 * expose two of them.
 */
package app.calendar.view;

import android.view.View;
import android.view.ViewGroup;

public class DayHolder {
    public ViewGroup getEventsContainer() {
        return eventsContainer;
    }

    public ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    ViewGroup eventsContainer;
    ViewGroup headerContainer;
    View dayNameView;
    View holidayNameView;
    View weekNrView;
}
