package app.ui.calendar;

import app.settings.AppState;
import app.calendar.view2.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Moves the calendar by single days.<p/>
 *
 * Subclasses update their views in {@link #refreshContent()}.
 */
public abstract class PeriodNavigationFragment extends MonthNavigationFragment {

    /**
     * Flag indicating if navigating back to a day before today is blocked.
     */
    private boolean limitToFuture = false;

    /**
     * Returns {@code true} if the calendar's month differs from the month of the selected date.
     *
     * @return {@code true} if the calendar's month differs from the month of the selected date
     */
    private boolean isDifferentMonth() {
        // Calendar.MONTH is zero-based. The +1 is applied to both sides, so the comparison is
        // unaffected.
        int calendarYear = getCalendar().get(Calendar.YEAR);
        int calendarMonth = getCalendar().get(Calendar.MONTH) + 1;

        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);

        int selectedYear = cal.get(Calendar.YEAR);
        int selectedMonth = cal.get(Calendar.MONTH) + 1;

        return (calendarYear != selectedYear
                || calendarMonth != selectedMonth);
    }

    /**
     * Returns true when the date moved by nrDays falls before today. For example, today shifted by
     * -1 gives yesterday, which is true.
     */
    private boolean isBeforeTodayAfterDays(Date date, int nrDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, nrDays);
        return DateUtils.isBeforeToday(cal.getTime());
    }

    /**
     * Stores whether the calendar's month differs from that of the selected date.
     */
    private void saveMonthChange() {
        // Called after the shift, so it compares the new calendar position with selectedDate.
        AppState.monthChanged = isDifferentMonth();
    }

    protected void shiftCalendar(Calendar cal, int dayDiff) {
        cal.add(Calendar.DAY_OF_MONTH, dayDiff);
        listener.onDateChanged(cal.getTime());
        refreshContent();
    }

    /**
     * Moves by one day. Any pending load is cancelled before the date changes and a
     * new one is scheduled afterwards.
     */
    @Override
    protected void showNext() {
        cancelLoad();
        shiftCalendar(calendar, 1);
        refreshContent();
        scheduleLoad();
        saveMonthChange();
    }

    @Override
    protected void showPrevious() {
        if (limitToFuture) {
            // With limitToFuture set, stepping back stops once the previous day would be before
            // today.
            if (isBeforeTodayAfterDays(calendar.getTime(), -1)) {
                return;
            }
        }
        cancelLoad();
        shiftCalendar(calendar, -1);
        refreshContent();
        scheduleLoad();
        saveMonthChange();
    }

    protected void onNextClicked() {
        showNext();
    }

    protected void onPreviousClicked() {
        showPrevious();
    }

    /**
     * Subclasses should use this method to update all the UI using the new calendar data.
     */
    protected abstract void refreshContent();
}
