package app.calendar.view2;

import java.util.Calendar;

public class WeekStartHelper {
    /**
     * Sets the first day of the week of the provided Calendar instance.
     *
     * Only Sunday, Monday and Saturday are applied; any other value
     * leaves the Calendar unchanged.
     *
     * @param c the Calendar instance whose first-day-of-week should be updated
     * @param firstDayOfWeek the day to use as first day of the week
     */
    public static void applyWeekStart(Calendar c, int firstDayOfWeek) {
        // These are the same three starts getShortWeekdayNames handles. Supporting another start
        // day means extending both places.
        switch (firstDayOfWeek) {
            case Calendar.SUNDAY:
                c.setFirstDayOfWeek(Calendar.SUNDAY);
                break;
            case Calendar.MONDAY:
                c.setFirstDayOfWeek(Calendar.MONDAY);
                break;
            case Calendar.SATURDAY:
                c.setFirstDayOfWeek(Calendar.SATURDAY);
                break;
        }
    }
}
