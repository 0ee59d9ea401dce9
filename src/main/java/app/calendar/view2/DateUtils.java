/*
 * Static helpers for local calendar dates. Day checks compare dates as yyyy-MM-dd text or as
 * values cut to local midnight. Builders return Dates with seconds and milliseconds zeroed. Range
 * helpers step a Calendar by day, month or year to list the dates in a span. Time formatters and
 * weekday-name lookups read localized strings through AppUtils. Every "today" check takes the
 * current moment from AppUtils.now(), and all work is done in the default time zone through
 * Calendar.getInstance().
 */
package app.calendar.view2;

import android.content.Context;

import app.settings.AppUtils;
import app.settings.SettingsStore;

import com.nerenaapps.easybudget.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All methods are static and each call builds its own Calendar and SimpleDateFormat, so calls
 * share no state.
 */
public class DateUtils {
    public static boolean isToday(Date date) {
        // Two moments match when their local yyyy-MM-dd text is equal, so 00:01 and 23:58 on the
        // same day both count as today; isSameDayAsToday does the same check with equals.
        String day = formatDate(date);
        String today = formatDate(AppUtils.now());
        return day.compareTo(today) == 0;
    }

    /**
     * Only hour and minute are compared, so any moment from 00:00:00.000 to 00:00:59.999 counts as
     * midnight; zeroing seconds and milliseconds does not change the result.
     */
    public static boolean isMidnight(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        return h == 0 && m == 0;
    }

    public static boolean isBeforeCurrentMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(AppUtils.now());
        // createDate takes months 1 to 12 and subtracts 1, so the 0-based Calendar.MONTH needs +1
        // here. The bound is local midnight on the first of the current month, and only dates
        // strictly earlier return true.
        Date beginningMonthDate = createDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
        return date.before(beginningMonthDate);
    }

    public static boolean isBeforeToday(Date date) {
        Calendar c = Calendar.getInstance();
        // setTimeOfDay(now, 0, 0) gives local midnight today; the check is strict, so today at
        // 00:00 returns false.
        c.setTime(setTimeOfDay(AppUtils.now(),0,0));
        Date beginningDay = c.getTime();
        return date.before(beginningDay);
    }

    @SuppressWarnings("unused")
    public static boolean isNextDayOf(Date earlyDate, Date nextDate){
        Calendar c = Calendar.getInstance();
        c.setTime(earlyDate);
        c.add(Calendar.DATE, 1);
        Date nextDay = c.getTime();
        // Cutting both sides to midnight makes the time of day irrelevant: earlyDate at 23:30 plus
        // one day is the next day at 23:30, and a nextDate at 00:05 that day still matches.
        return truncateToDay(nextDate).equals(truncateToDay(nextDay));
    }

    public static boolean isSameDayAsToday(Date date) {
        Date now = AppUtils.now();
        String dateStr1 = formatDate(date);
        String dateStr2 = formatDate(now);
        return dateStr1.equals(dateStr2);
    }

    /**
     * Expects Calendar.SUNDAY (1) through Calendar.SATURDAY (7), the numbering DAY_OF_WEEK uses
     * whatever the configured week start is.
     */
    public static boolean isDayOfWeek(int day1to7, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == day1to7;
    }

    public static boolean isEndOfTime(Date date) {
        // Exact equality with the same instant getEndOfTime returns, built with zero seconds and
        // milliseconds, so a Date one millisecond off returns false.
        Date endOfTime = createDateTime(2049, 12, 31, 23, 59);
        return endOfTime.equals(date);
    }

    @SuppressWarnings("unused")
    public static boolean isSunday(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    public static boolean isTomorrow(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(AppUtils.now());
        // Adding to Calendar.DATE rolls over month and year, so from the last day of a month,
        // tomorrow is the first of the next.
        c.add(Calendar.DATE, 1);
        Date tomorrow = c.getTime();
        String dateStr = formatDate(date);
        String tomorrow_str = formatDate(tomorrow);
        return dateStr.equals(tomorrow_str);
    }

    public static Date parseDate(String date) {
        Date result = null;
        try {
            // A new formatter is made on each call; it reads the text as local midnight of that
            // day, the reverse of formatDate.
            result = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        }
        catch(Exception ex){
            // unparsable input yields null
        }
        return result;
    }

    public static Date createDate(int year, int m1_12, int day) {
        Calendar c = Calendar.getInstance();
        // Converts months 1 to 12 to Calendar's 0-based months. The calendar is lenient by
        // default, so day 32 of month 1 becomes day 1 of month 2. Milliseconds are cleared because
        // getInstance carries the current ones.
        c.set(year, m1_12-1, day,0,0,0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date createDateTime(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Same as createDate but with an hour from 0 to 23 and a minute; seconds and milliseconds
        // end at 0.
        c.set(year, month-1, day, hour, minute,0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    //setTimeOfDay
    public static Date setTimeOfDay(Date date, int hour, int minute) {
        // Keeps the calendar day of date and replaces the time; setTimeOfDay(d, 0, 0) gives the
        // same value as truncateToDay(d).
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Takes only the hour and minute from timeMillis, read in the local zone, and keeps the day,
     * seconds and milliseconds of selectedDate.
     */
    public static Date copyTimeFrom(Date selectedDate, long timeMillis){
        Calendar c1 = Calendar.getInstance();
        c1.setTime(selectedDate);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeMillis);

        int hours = c2.get(Calendar.HOUR_OF_DAY);
        int minutes = c2.get(Calendar.MINUTE);

        c1.set(Calendar.HOUR_OF_DAY, hours);
        c1.set(Calendar.MINUTE, minutes);

        return c1.getTime();
    }

    public static Date addDays(Date date, int days){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // A negative count moves backward, and month and year boundaries roll over.
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    @SuppressWarnings("unused")
    public static Date addMinutes(Date date, int min){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, min);
        return c.getTime();
    }

    public static List<Date> getDatesBetween(Date dateStart, Date dateEnd){
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateStart);

        List<Date> dates = new ArrayList<>();
        // end is excluded and each element keeps start's time of day. Day 1 10:00 to day 3 10:00
        // gives day 1 and day 2. A start that is not before end gives an empty list.
        while (cal.getTime().before(dateEnd)) {
            //returns new instance of calendar date
            Date resultDate = cal.getTime();
            dates.add(resultDate);
            cal.add(Calendar.DATE, 1);
        }
        return dates;
    }

    public static List<Date> getDatesInclusive(Date start, Date end){
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);

        List<Date> dates = new ArrayList<>();
        while (cal.getTime().before(end)) {
            dates.add(cal.getTime());
            cal.add(Calendar.DATE, 1);
        }
        // The next date is appended when its day starts by end, and always to an empty list. Jan 1
        // 10:00 to Jan 3 09:00 gives Jan 1, Jan 2 and Jan 3 10:00; Jan 1 00:00 to Jan 3 23:59 gives
        // Jan 1 to Jan 3. A start after end gives only start.
        if (dates.isEmpty() || !truncateToDay(cal.getTime()).after(end)) dates.add(cal.getTime());
        return dates;
    }

    public static List<Date> getMonthsBetween(Date start, Date end){
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);

        List<Date> dates = new ArrayList<>();
        while (cal.getTime().before(end)) {
            Date date = cal.getTime();
            //returns new instance of calendar date
            dates.add(date);
            // Calendar clamps to the month's end. Starting on the 31st, a step into a 30-day month
            // lands on the 30th, and later steps continue from that clamped day.
            cal.add(Calendar.MONTH, 1);
        }
        // When start equals end the loop adds nothing and cal still holds start, so that one date
        // is added. A start after end stays empty.
        if(start.equals(end)){
            Date date = cal.getTime();
            dates.add(date);
        }
        return dates;
    }

    public static List<Integer> getYearsBetween(Date start, Date end){
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);

        List<Integer> dates = new ArrayList<>();
        // Adds one year per step while the moving date is before end. A start and end in the same
        // year give that one year; an end one year and a day later gives two.
        while (cal.getTime().before(end)) {
            int year = cal.get(Calendar.YEAR);
            dates.add(year);
            cal.add(Calendar.YEAR, 1);
        }
        if(start.equals(end)){
            int year = cal.get(Calendar.YEAR);
            dates.add(year);
        }
        return dates;
    }

    public static Date dateFromMillis(long millis) {
        Date date = AppUtils.now();
        // setTime replaces the whole time value of the Date returned by AppUtils.now(), so only
        // the object is reused, not its moment.
        date.setTime(millis);
        return date;
    }

    @SuppressWarnings("unused")
    public static int getDayOfMonth(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        SimpleDateFormat d2 = new SimpleDateFormat("dd");
        // Formats the day as two digits and parses it back, giving 1 to 31 in the local zone.
        String day = d2.format(c.getTime());
        return Integer.parseInt(day);
    }

    public static String getDayName(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK yields 1 to 7, and every one of these is a key of the lookup map.
        int n = c.get(Calendar.DAY_OF_WEEK);
        return getWeekdayName(n);
    }

    public static Date getEndOfTime() {
        return createDateTime(2049, 12, 31, 23, 59);
    }

    public static String formatDayOfMonth(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // January has 31 days, so 1 to 31 print as themselves, zero padded: 5 gives "05". Because
        // the calendar is lenient, 32 rolls into February and prints "01".
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat d2 = new SimpleDateFormat("dd");
        return d2.format(c.getTime());
    }

    public static String formatDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Local-zone day text that isToday, isSameDayAsToday and isTomorrow compare by string.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    public static String formatTimeMillis(boolean use24hrs, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        SimpleDateFormat dt;
        // 13:05 prints as "13:05" in 24-hour mode, or as "01:05" followed by the locale's PM
        // marker in 12-hour mode.
        if (use24hrs) {
            dt = new SimpleDateFormat("HH:mm");//daj v static
        } else {
            dt = new SimpleDateFormat("hh:mm aa");
        }
        return dt.format(c.getTime());
    }

    /**
     * Same patterns as formatTimeMillis, applied to a Date instead of milliseconds.
     */
    public static String formatTime(boolean use24hrs, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        SimpleDateFormat dt;
        if (use24hrs) {
            dt = new SimpleDateFormat("HH:mm");//daj v static
        } else {
            dt = new SimpleDateFormat("hh:mm aa");
        }
        return dt.format(c.getTime());
    }

    public static int getDaysInMonth(int month) throws Exception {
        switch (month) {
            case 1:
                return 31;
            case 2:
                // Without a year, February gets its largest length, 29; getMonthLength gives the
                // actual length for a given year.
                return 29;
            case 3:
                return 31;
            case 4:
                return 30;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 31;
            case 8:
                return 31;
            case 9:
                return 30;
            case 10:
                return 31;
            case 11:
                return 30;
            case 12:
                return 31;
            default:
                throw new Exception("Non valid month nr: " + month);
        }
    }

    // month ids 27..38 map to month numbers 1..12
    public static int getMonthFromId(int value) throws Exception {
        int result = 0;
        switch (value) {
            case 27:
                result = 1;
                break;
            case 28:
                result = 2;
                break;
            case 29:
                result = 3;
                break;
            case 30:
                result = 4;
                break;
            case 31:
                result = 5;
                break;
            case 32:
                result = 6;
                break;
            case 33:
                result = 7;
                break;
            case 34:
                result = 8;
                break;
            case 35:
                result = 9;
                break;
            case 36:
                result = 10;
                break;
            case 37:
                result = 11;
                break;
            case 38:
                result = 12;
                break;
            default:
                throw new Exception("Non valid month id: " + value);
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static int getMonthLength(int year, int month_1to12) {
        // getActualMaximum on the first day of the month gives 28 or 29 for February depending on
        // the year, and the fixed 30 or 31 otherwise.
        return new GregorianCalendar(year, month_1to12 - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);

    }

    public static Date truncateToDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // HOUR_OF_DAY rather than HOUR, so the result is local midnight whatever the AM/PM field
        // was.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static String getShortWeekLabel(Context c){//todo context is never saved
        // The context is used only to read the string resource and is not kept.
        return c.getResources().getString(R.string.short_week);
    }

    public static String getShortWeekNoDot(Context c){//todo context is never saved
        return c.getResources().getString(R.string.short_week_just_w_no_dot);
    }

    public static String formatEndTime(Context context, boolean useMilitaryTime, long startTime,long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);

        // The truncated copies only decide whether end falls on a later calendar day; the printed
        // time comes from endTime unchanged.
        startDate = truncateToDay(startDate);
        endDate = truncateToDay(endDate);

        String format;
        if (useMilitaryTime) {
            format = "HH:mm";
        } else {
            format = "hh:mm aa";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        //we are OK with different minutes, that is why we use day

        boolean dayAfter = !startDate.equals(endDate);

        String dateText = "";
        if (dayAfter) {
            dateText = context.getResources().getString(R.string.day_after);
        }
        return dateFormat.format(new Date(endTime)) + " " + dateText;
    }

    public static String getWeekdayName(int n) {
        return lookupWeekdayName(n);
    }

    private static String lookupWeekdayName(int n){
        // The map is rebuilt from resources on every call. A number outside the seven Calendar
        // weekday constants returns null.
        Map<Integer,String> weekdayNames = new HashMap<>();
        weekdayNames.put(Calendar.MONDAY,AppUtils.getResourceString(R.string.monday));
        weekdayNames.put(Calendar.TUESDAY,AppUtils.getResourceString(R.string.tuesday));
        weekdayNames.put(Calendar.WEDNESDAY,AppUtils.getResourceString(R.string.wednesday));
        weekdayNames.put(Calendar.THURSDAY,AppUtils.getResourceString(R.string.thursday));
        weekdayNames.put(Calendar.FRIDAY,AppUtils.getResourceString(R.string.friday));
        weekdayNames.put(Calendar.SATURDAY,AppUtils.getResourceString(R.string.saturday));
        weekdayNames.put(Calendar.SUNDAY,AppUtils.getResourceString(R.string.sunday));
        return weekdayNames.get(n);
    }

    public static ArrayList<String> getShortWeekdayNames(){//todo move to another place
        ArrayList<String> dayNames = new ArrayList<String>();
        int firstDayInWeek = SettingsStore.getFirstDayInWeek();
        // Only Monday, Sunday and Saturday are handled as week starts, each giving seven names in
        // order from that day; any other stored setting returns an empty list.
        switch (firstDayInWeek) {
            case Calendar.MONDAY:
                dayNames.add(AppUtils.getResourceString(R.string.monday_short));
                dayNames.add(AppUtils.getResourceString(R.string.tuesday_short));
                dayNames.add(AppUtils.getResourceString(R.string.wednesday_short));
                dayNames.add(AppUtils.getResourceString(R.string.thursday_short));
                dayNames.add(AppUtils.getResourceString(R.string.friday_short));
                dayNames.add(AppUtils.getResourceString(R.string.saturday_short));
                dayNames.add(AppUtils.getResourceString(R.string.sunday_short));
                break;

            case Calendar.SUNDAY:
                dayNames.add(AppUtils.getResourceString(R.string.sunday_short));
                dayNames.add(AppUtils.getResourceString(R.string.monday_short));
                dayNames.add(AppUtils.getResourceString(R.string.tuesday_short));
                dayNames.add(AppUtils.getResourceString(R.string.wednesday_short));
                dayNames.add(AppUtils.getResourceString(R.string.thursday_short));
                dayNames.add(AppUtils.getResourceString(R.string.friday_short));
                dayNames.add(AppUtils.getResourceString(R.string.saturday_short));
                break;

            case Calendar.SATURDAY:
                dayNames.add(AppUtils.getResourceString(R.string.saturday_short));
                dayNames.add(AppUtils.getResourceString(R.string.sunday_short));
                dayNames.add(AppUtils.getResourceString(R.string.monday_short));
                dayNames.add(AppUtils.getResourceString(R.string.tuesday_short));
                dayNames.add(AppUtils.getResourceString(R.string.wednesday_short));
                dayNames.add(AppUtils.getResourceString(R.string.thursday_short));
                dayNames.add(AppUtils.getResourceString(R.string.friday_short));
                break;
        }
        return dayNames;
    }

    @SuppressWarnings("unused")
    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    public static int getDefaultWeekStart() {
        // Always Monday, independent of the stored setting that getShortWeekdayNames reads.
        return Calendar.MONDAY;
    }
}
