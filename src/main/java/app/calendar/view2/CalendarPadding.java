/*
 * Pads a month's days with days outside the month so the grid starts on the user's chosen first
 * day of the week, and computes the week numbers shown beside the grid rows. padToWeeks places one
 * shared Calendar on the week-start weekday near the first day. addLeadingDays steps it back if
 * needed and walks forward to the first day. addTrailingDays reuses the Calendar to fill from the
 * day after the last day to an end date five weeks after the first day. Padding days are marked
 * not used, which createDayCell draws in gray.
 */
package app.calendar.view2;

import app.settings.SettingsStore;
import com.an.easybudget.sl.dto.VCalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarPadding {

    /**
     * The end date is the first day plus five weeks, set within that week to the weekday before
     * the chosen start: Saturday for a Sunday start, Sunday for Monday, Friday for Saturday. Any
     * other start value leaves the weekday unchanged.
     */
    private static ArrayList<VCalendarDay> addTrailingDays(VCalendarDay firstDay, VCalendarDay lastDay, Calendar calc, int firstDayInWeek) {

        // Move five weeks past the first day of the month
        calc.setTime(firstDay.getDate());
        calc.add(Calendar.WEEK_OF_YEAR, 5);
        // Last day of the week for the week start (either 1, 2 or 7 - sunday, monday, saturday)
        switch (firstDayInWeek) {
            case Calendar.SUNDAY:
                calc.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                break;
            case Calendar.MONDAY:
                calc.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                break;
            case Calendar.SATURDAY:
                calc.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                break;
            default:
                break;
        }
        Date endDate = calc.getTime();
        calc.setTime(lastDay.getDate());

        ArrayList<VCalendarDay> trailingDays = new ArrayList<>();

        // Adding trailing days
        calc.setTime(lastDay.getDate());
        calc.add(Calendar.DAY_OF_MONTH, 1);
        // Compares formatted dates, so the time of day does not affect when the walk stops.
        while (!DateUtils.formatDate(calc.getTime()).equals(DateUtils.formatDate(endDate))) {
            VCalendarDay cd = new VCalendarDay();
            cd.setDate(calc.getTime());
            cd.setNotUsed(true);
            trailingDays.add(cd);
            calc.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The loop stops on endDate without adding it, so it is appended here. When lastDay is the
        // day before endDate, the list holds only this entry.
        VCalendarDay cd = new VCalendarDay();
        cd.setDate(calc.getTime());
        cd.setNotUsed(true);
        trailingDays.add(cd);
        return trailingDays;
    }

    /**
     * Expects calc to be already set to the week-start weekday by padToWeeks, and steps back seven
     * days if that lands after the first day. It then adds every day up to, but not including, the
     * first day. A Wednesday first day with a Monday start yields Monday and Tuesday, and a first
     * day that is the week start yields an empty list.
     */
    private static ArrayList<VCalendarDay> addLeadingDays(VCalendarDay firstDay, Calendar calc, int firstDayInWeek) {
        // Step back a week if the week start lies after the first day
        if (calc.getTime().after(firstDay.getDate())) {
            calc.add(Calendar.DAY_OF_MONTH, -7);
        }
        WeekStartHelper.applyWeekStart(calc, firstDayInWeek);
        ArrayList<VCalendarDay> leadingDays = new ArrayList<>();

        // Adding leading days
        while (!DateUtils.formatDate(calc.getTime()).equals(DateUtils.formatDate(firstDay.getDate()))) {
            VCalendarDay cd = new VCalendarDay();
            cd.setDate(calc.getTime());
            cd.setNotUsed(true);
            leadingDays.add(cd);
            calc.add(Calendar.DAY_OF_MONTH, 1);
        }
        return leadingDays;
    }

    /**
     * monthDays must be non-empty and in date order, since get(0) and the last element bound the
     * padding. addTrailingDays resets calc from firstDay, so the position addLeadingDays leaves
     * behind does not carry over.
     */
    public static ArrayList<VCalendarDay> padToWeeks(ArrayList<VCalendarDay> monthDays) {
        ArrayList<VCalendarDay> paddedDates = new ArrayList<>();

        VCalendarDay firstDay = monthDays.get(0);
        VCalendarDay lastDay = monthDays.get(monthDays.size() - 1);
        Calendar calc = Calendar.getInstance();
        calc.setTime(firstDay.getDate());

        // Get user set weekstart
        int firstDayInWeek = SettingsStore.getFirstDayInWeek();
        // Setting DAY_OF_WEEK moves within the Calendar's own week, so the result can fall after
        // the first day; addLeadingDays corrects for that.
        calc.set(Calendar.DAY_OF_WEEK, firstDayInWeek);

        paddedDates.addAll(addLeadingDays(firstDay, calc, firstDayInWeek));
        paddedDates.addAll(monthDays);
        paddedDates.addAll(addTrailingDays(firstDay, lastDay, calc, firstDayInWeek));

        return paddedDates;
    }

    /**
     * Returns six numbers, one per grid row, starting at the week-start weekday of the first
     * padded day's week and stepping seven days. The values come from EventHelper.getWeekOfYear,
     * and weekNumberFirst serves only as the loop counter.
     */
    public static ArrayList<Integer> getWeekNumbers(ArrayList<VCalendarDay> paddedDates) {
        VCalendarDay firstDay = paddedDates.get(0);
        Calendar calc = Calendar.getInstance();
        calc.setTime(firstDay.getDate());
        int firstWeekDayPref = SettingsStore.getFirstDayInWeek();
        // A first week needs at least four days
        int minimalDaysInWeek = 4;
        calc.setMinimalDaysInFirstWeek(minimalDaysInWeek);
        calc.set(Calendar.DAY_OF_WEEK, firstWeekDayPref);

        switch (firstWeekDayPref) {
            case Calendar.SUNDAY:
                calc.setFirstDayOfWeek(Calendar.SUNDAY);
                break;
            case Calendar.MONDAY:
                calc.setFirstDayOfWeek(Calendar.MONDAY);
                break;
            case Calendar.SATURDAY:
                calc.setFirstDayOfWeek(Calendar.SATURDAY);
                break;
        }
        // Getting first week number month
        int weekNumberFirst = calc.get(Calendar.WEEK_OF_YEAR);
        ArrayList<Integer> weeknumbers = new ArrayList<>();

        for (int i = weekNumberFirst; i <= weekNumberFirst + 5; i++) {
            weeknumbers.add(EventHelper.getWeekOfYear(calc.getTime()));
            calc.add(Calendar.DAY_OF_MONTH, 7);
        }
        return weeknumbers;
    }
}
