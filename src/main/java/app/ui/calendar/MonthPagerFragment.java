package app.ui.calendar;

import java.util.Calendar;

/**
 * Extends MonthNavigationFragment by shifting the calendar one month forward or back
 * for the next/previous actions and for swipe gestures, updating the date labels and
 * reloading the data afterwards.
 */
public abstract class MonthPagerFragment extends MonthNavigationFragment {

    /**
     * Calendar.add rolls the year over, so January shifted by -1 becomes December of the previous
     * year.
     */
    private void shiftMonth(Calendar cal, int months) {
        cal.add(Calendar.MONTH, months);
        listener.onDateChanged(cal.getTime());
        updateDateLabels();
    }

    @Override
    protected void showNext() {
        cancelLoad();
        shiftMonth(calendar, 1);
        updateDateLabels();
        reloadData();
    }

    @Override
    protected void showPrevious() {
        cancelLoad();
        shiftMonth(calendar, -1);
        updateDateLabels();
        reloadData();
    }

    /**
     * A left swipe moves forward one month and a right swipe moves back one.
     */
    protected void onSwipeForward() { showNext(); }
    protected void onSwipeBack() { showPrevious(); }
    protected abstract void updateDateLabels();

    /**
     * Loads the shown month after a month change.
     */
    protected void reloadData() {
        scheduleLoad();
    }
}
