/*
 * Static helpers for the calendar screens of a budget app. They classify events, work out the
 * start and end instants to show, test events against date windows, expand weekly series into
 * dates, build time and reminder texts, and total amounts by category type. Events come in two
 * parallel families, the V* transfer objects and the ActualEvent subclasses, and most methods
 * dispatch on instanceof in the order single, week, date. Classifying a recurrent date event needs
 * a BudgetService lookup, because its daily, monthly or yearly kind lives in the stored iteration
 * string. Week and holiday rules re-read SettingsStore on every call, and no state is kept between
 * calls.
 */
package app.calendar.view2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.country.Country;
import app.country.CountryFactory;
import app.country.NoOpCountry;
import app.error.CodedException;
import app.model.ActualEvent;
import app.model.RecurrentDateEvent;
import app.model.RecurrentWeekEvent;
import app.model.SingleEvent;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.CodeHolder;
import app.holder.KeyHolder;
import app.holder.LabelHolder;
import app.holder.TokenHolder;
import app.settings.AppUtils;
import app.settings.SettingsStore;

import com.an.easybudget.common.enums.ActualEventType;
import com.an.easybudget.common.enums.ActualVEventType;
import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.an.easybudget.sl.dto.VTotalItemCategory;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so every result is rebuilt from the arguments, the
 * settings and a freshly created service.
 */
public class EventHelper {
    // The key prefix tells the event kind: "SE" single, "RWE" recurrent week, "RDE" recurrent date
    public static VBaseEvent loadEvent(final String pk_key) throws Exception {
        // The tests use contains rather than startsWith, so they run in a fixed order and the
        // first match wins. A key containing both "SE" and "RWE" is therefore looked up as a
        // single event.
        VBaseEvent event = null;
        // A new service is created for every load. Nothing is cached, so two loads of the same key
        // make two separate lookups.
        BudgetService service = BudgetServiceFactory.createService();
        // Each kind is fetched through its own holder type (LabelHolder, CodeHolder, KeyHolder)
        // wrapping the same raw key string.
        if (pk_key.contains("SE")) {
            event = service.getSingleEvent(new LabelHolder(pk_key));
        } else if (pk_key.contains("RWE")) {
            event = service.getRecurrentWeekEvent(new CodeHolder(pk_key));
        } else if (pk_key.contains("RDE")) {
            event = service.getRecurrentDateEventById(new KeyHolder(pk_key));
        } else {
            // A key containing none of the three markers fails here before any lookup is made.
            throw new Exception("Not yet implemented");
        }
        return event;
    }

    /**
     * The weekly and single kinds follow from the class alone. A recurrent date event is refined
     * by comparing its iteration text with the toString() of the daily, monthly and yearly
     * EventType constants.
     */
    public static EventType getEventType(final VBaseEvent event) throws Exception {
        EventType eventType = null;
        if (event instanceof VSingleEvent) {
            eventType = EventType.SingleEvent;
        } else if (event instanceof VRecurrentWeekEvent) {
            eventType = EventType.RecurrentWeeklyEvent;
        } else if (event instanceof VRecurrentDateEvent) {
            VRecurrentDateEvent vRecurrentDateEvent = (VRecurrentDateEvent) event;
            // The iteration must equal a constant's toString() exactly; any other text, including
            // a weekly one, falls through to the exception below.
            if (vRecurrentDateEvent.getIteration().equals(EventType.RecurrentDailyEvent.toString())) {
                eventType = EventType.RecurrentDailyEvent;
            } else if (vRecurrentDateEvent.getIteration().equals(EventType.RecurrentMonthlyEvent.toString())) {
                eventType = EventType.RecurrentMonthlyEvent;
            } else if (vRecurrentDateEvent.getIteration().equals(EventType.RecurrentYearlyEvent.toString())) {
                eventType = EventType.RecurrentYearlyEvent;
            } else {
                throw new Exception("Event type not supported");
            }
        } else {
            throw new Exception("Event type not supported");
        }
        return eventType;
    }

    /**
     * Maps a weekly interval to a localized label. Only 1 to 12 weeks have a string resource, and
     * the activity is used only to reach its resources.
     */
    public static String getFrequencyName(Activity activity, int frequencyInWeek) throws Exception {
        switch (frequencyInWeek) {
            case 1:
                return activity.getResources().getString(R.string.every_week);
            case 2:
                return activity.getResources().getString(R.string.every_second_week);
            case 3:
                return activity.getResources().getString(R.string.every_3_week);
            case 4:
                return activity.getResources().getString(R.string.every_4_week);
            case 5:
                return activity.getResources().getString(R.string.every_5_week);
            case 6:
                return activity.getResources().getString(R.string.every_6_week);
            case 7:
                return activity.getResources().getString(R.string.every_7_week);
            case 8:
                return activity.getResources().getString(R.string.every_8_week);
            case 9:
                return activity.getResources().getString(R.string.every_9_week);
            case 10:
                return activity.getResources().getString(R.string.every_10_week);
            case 11:
                return activity.getResources().getString(R.string.every_11_week);
            case 12:
                return activity.getResources().getString(R.string.every_12_week);
            default:
                // Intervals of 0, negative values and anything above 12 are rejected rather than
                // given a fallback text.
                throw new Exception("Is not supported: frequency");
        }
    }

    public static String getMonthName(final Context context, final int month) {
        // month is 1-based: a value of 1 reads index 0 of the months array. Passing Calendar.MONTH
        // directly, which is 0-based, would shift every name by one, and 0 would throw
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.months)[month - 1];
    }

    /**
     * Resolves the user's country by id through SettingsStore and asks it for a holiday name on
     * the date's month and day, in the default time zone.
     */
    public static String getHolidayName(final int countryId, final Date date) {
        final String countryIso = SettingsStore.getCountryIso(countryId);
        final Country country = CountryFactory.forCountryIso(countryIso);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is 0-based, so the +1 makes the month 1-based. A date of 3 March is asked
        // for as month 3, day 3.
        final String specialDateName = country.getHolidayName(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // A day without a holiday yields an empty string instead of null, so callers can show or
        // concatenate the result without a check.
        return specialDateName != null ? specialDateName : "";
    }

    /**
     * Parses a "month:day,month:day" list. For example, "1:15,6:30" gives {1=15, 6=30}. A repeated
     * month keeps its last day because put overwrites.
     */
    public static Map<Integer, Integer> parseIntegerMap(final String monthlyDays) {
        // An empty string splits into one empty entry, and parseInt then throws
        // NumberFormatException. An entry without a colon throws ArrayIndexOutOfBoundsException on
        // split2[1].
        final String[] split1 = monthlyDays.split(",");
        final Map<Integer, Integer> monthlyDayMap = new HashMap<Integer, Integer>();
        for (String s1 : split1) {
            final String[] split2 = s1.split(":");
            final int month = Integer.parseInt(split2[0]);
            final int day = Integer.parseInt(split2[1]);
            monthlyDayMap.put(month, day);
        }
        return monthlyDayMap;
    }

    /**
     * All three branches follow one rule. If the event counts as starting at midnight (see
     * isAtMidnight), the result is 00:00 of the day held in startTime. Otherwise it is the hour
     * and minute of startTime placed on the event's stored date. Any other ActualEvent subclass
     * gets null.
     */
    public static Date getStartDateTime(final ActualEvent actualEvent) {
        Date startDate = null;
        if (actualEvent instanceof SingleEvent) {
            final SingleEvent singleEvent = (SingleEvent) actualEvent;
            if (isAtMidnight(singleEvent, singleEvent.getDate())) {
                // In the midnight case the day comes from startTime itself and not from getDate(),
                // so the two can differ when startTime lies on another day.
                startDate = startOfDay(singleEvent.getStartTime());
            } else {
                // Only the hour and minute are taken from startTime; its seconds and milliseconds
                // are not carried over. With a startTime of 09:30:45 and a date of the 12th, the
                // result is the 12th at 09:30.
                final Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTimeInMillis(singleEvent.getStartTime());
                final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                final int fromMinute = timeCalendar.get(Calendar.MINUTE);
                startDate = DateUtils.setTimeOfDay(singleEvent.getDate(), fromHour, fromMinute);
            }
        } else if (actualEvent instanceof RecurrentWeekEvent) {
            final RecurrentWeekEvent weekEvent = (RecurrentWeekEvent) actualEvent;
            if (isAtMidnight(weekEvent, weekEvent.getDate())) {
                startDate = startOfDay(weekEvent.getStartTime());
            } else {
                final Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTimeInMillis(weekEvent.getStartTime());
                final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                final int fromMinute = timeCalendar.get(Calendar.MINUTE);
                startDate = DateUtils.setTimeOfDay(weekEvent.getDate(), fromHour, fromMinute);
            }
        } else if (actualEvent instanceof RecurrentDateEvent) {
            final RecurrentDateEvent dateEvent = (RecurrentDateEvent) actualEvent;
            if (isAtMidnight(dateEvent, dateEvent.getDate())) {
                startDate = startOfDay(dateEvent.getStartTime());
            } else {
                final Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTimeInMillis(dateEvent.getStartTime());
                final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                final int fromMinute = timeCalendar.get(Calendar.MINUTE);
                startDate = DateUtils.setTimeOfDay(dateEvent.getDate(), fromHour, fromMinute);
            }
        }
        return startDate;
    }

    /**
     * Same rule as getStartDateTime, but the time is placed on the shown calendar date instead
     * of the stored date.
     */
    public static Date getEventStartDate(final VBaseEvent event) {
        // Returns null for any type other than the three V* kinds. sortEventsByDate uses this
        // value as its sort key.
        Date startDate = null;
        if (event instanceof VSingleEvent) {
            final VSingleEvent singleEvent = (VSingleEvent) event;
            // For week events isMidnightEvent also reports true on an exact 24-hour span. A week
            // event from 06:00 to 06:00 next day therefore starts at 00:00 of its start-time day,
            // not at 06:00.
            if (isMidnightEvent(singleEvent, event.getCalendarDate())) {
                startDate = startOfDay(singleEvent.getStartTime());
            } else {
                final Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTimeInMillis(singleEvent.getStartTime());
                final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                final int fromMinute = timeCalendar.get(Calendar.MINUTE);
                startDate = DateUtils.setTimeOfDay(event.getCalendarDate(), fromHour, fromMinute);
            }
        } else if (event instanceof VRecurrentWeekEvent) {
            final VRecurrentWeekEvent weekEvent = (VRecurrentWeekEvent) event;
            if (isMidnightEvent(weekEvent, event.getCalendarDate())) {
                startDate = startOfDay(weekEvent.getStartTime());
            } else {
                final Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTimeInMillis(weekEvent.getStartTime());
                final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                final int fromMinute = timeCalendar.get(Calendar.MINUTE);
                startDate = DateUtils.setTimeOfDay(event.getCalendarDate(), fromHour, fromMinute);
            }
        } else if (event instanceof VRecurrentDateEvent) {
            final VRecurrentDateEvent dateEvent = (VRecurrentDateEvent) event;
            if (isMidnightEvent(dateEvent, event.getCalendarDate())) {
                startDate = startOfDay(dateEvent.getStartTime());
            } else {
                final Calendar timeCalendar = Calendar.getInstance();

                timeCalendar.setTimeInMillis(dateEvent.getStartTime());
                final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                final int fromMinute = timeCalendar.get(Calendar.MINUTE);
                startDate = DateUtils.setTimeOfDay(event.getCalendarDate(), fromHour, fromMinute);
            }
        }
        return startDate;
    }

    /**
     * Keeps the calendar day of startDate and replaces its time with the hour and minute read from
     * the time millis in the default time zone. A startDate on the 5th and a time of 14:45 give
     * the 5th at 14:45.
     */
    public static Date combineDateAndTime(final Date startDate, final long time) {
        final Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        final int fromMinute = timeCalendar.get(Calendar.MINUTE);
        return DateUtils.setTimeOfDay(startDate, fromHour, fromMinute);
    }

    /**
     * End instant for display. Plain single events take both day and time from toTime. Every other
     * kind puts toTime's hour and minute onto the stored date.
     */
    public static Date getEndDateTime(final ActualEvent actualEvent) throws Exception {
        Date date = null;
        // The classification may call the service, because recurrent date kinds and changed
        // occurrences load their series to read its iteration.
        final ActualEventType eventType = getActualEventType(actualEvent);
        // Only an unlinked single event matches here. A single event that carries a recurrent key
        // classifies as one of the Changed* types and takes the other branch.
        if (eventType == ActualEventType.SingleEvent) {
            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(actualEvent.getToTime());
            final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
            final int fromMinute = timeCalendar.get(Calendar.MINUTE);
            date = DateUtils.setTimeOfDay(timeCalendar.getTime(), fromHour, fromMinute);
        } else {
            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(actualEvent.getToTime());
            final int fromHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
            final int fromMinute = timeCalendar.get(Calendar.MINUTE);
            // A toTime of 18:20 on a week event stored for the 9th gives the 9th at 18:20,
            // whatever day the toTime millis fall on.
            date = DateUtils.setTimeOfDay(actualEvent.getDate(), fromHour, fromMinute);
        }
        return date;
    }

    /**
     * Week number under the user's first-day-of-week setting. getWeeklyDates does not set minimal
     * days, so its week numbers follow the locale default and can differ from this method's result
     * near year boundaries.
     */
    public static int getWeekOfYear(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        // With four minimal days, week 1 is the first week that has at least four days in the new
        // year. With weeks starting Monday and 1 January on a Friday, that day still belongs to
        // the last week of the previous year.
        calendar.setMinimalDaysInFirstWeek(4);
        // first day in week setting: 1 = Sunday, 2 = Monday, 7 = Saturday
        switch (SettingsStore.getFirstDayInWeek()) {
            case Calendar.SUNDAY:
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                break;
            case Calendar.MONDAY:
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                break;
            case Calendar.SATURDAY:
                calendar.setFirstDayOfWeek(Calendar.SATURDAY);
                break;
        }
        // Setting values other than Sunday, Monday and Saturday leave the locale's own first day
        // of the week in place.
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Parses "code:flag" pairs such as "2:1,3:0", where the codes are Calendar.DAY_OF_WEEK values.
     * It reads the format that buildWeekdayString writes.
     */
    public static Map<Integer, Boolean> parseWeekdays(String weekdayStr) {
        final String[] split = weekdayStr.split(",");
        final Map<Integer, Boolean> weekdayMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < split.length; i++) {
            final String[] weekday = split[i].split(":");
            final int weekdayCode = Integer.parseInt(weekday[0]);
            // Only the exact text "1" means selected. "0", "true" and any other text all give
            // false.
            final boolean weekdayValue = weekday[1].equals("1");
            // The first entry for a code wins, so "2:1,2:0" gives {2=true}. parseWeekdaySelection
            // keeps the last one instead.
            if (!weekdayMap.containsKey(weekdayCode)) {
                weekdayMap.put(weekdayCode, weekdayValue);
            }
        }
        return weekdayMap;
    }

    /**
     * True when stored single events name this key as their recurrent event, that is when some
     * occurrences of the series were changed. A new service is created on each call.
     */
    public static boolean hasChangedOccurrences(final String recurrentKey) throws Exception {
        return BudgetServiceFactory.createService().hasChangedOccurrences(new TokenHolder(recurrentKey));
    }

    /**
     * Whole day means starting exactly at 00:00 by local hour and minute, with seconds not
     * checked, and lasting exactly 86,400,000 ms. A start at 00:00 and an end at the next 00:00
     * pass; 00:00 to 23:59 does not.
     */
    public static boolean isWholeDay(final long startTime, final long toTime) {
        final Date startDate = new Date(startTime);
        final Date toDate = new Date(toTime);
        final Calendar instance = Calendar.getInstance();
        instance.setTime(startDate);
        final int startHour = instance.get(Calendar.HOUR_OF_DAY);
        final int startMinute = instance.get(Calendar.MINUTE);

        // Any start that is not at midnight fails at once, whatever the span.
        if (startHour != 0 || startMinute != 0) {
            return false;
        } else {
            // 24 * 3600000 is 86,400,000, which fits in an int, so the product does not overflow
            // before it is compared with the long difference.
            return (toDate.getTime() - startDate.getTime()) == 24 * 3600000;
        }
    }

    /**
     * Decides whether an event fills the shown calendar day. Single events try three rules in
     * order and return on the first hit. The other kinds ignore calendarDate and hourMode and
     * apply the isWholeDay test to their start and end times.
     */
    public static boolean isWholeDayOn(final VBaseEvent event, final Date calendarDate, final boolean hourMode) {
        if (event instanceof VSingleEvent) {
            // Rule one covers a middle day of a multi-day event. For an event from Monday 10:00 to
            // Wednesday 12:00, a calendarDate on Tuesday passes. A calendarDate on Wednesday lies
            // before the end but on the end's day, so it falls through to the next rule.
            if (event.getStartDate().before(calendarDate) && event.getToDate().after(calendarDate)) {
                if (!(DateUtils.formatDate(calendarDate).equals(DateUtils.formatDate(event.getToDate())))) {
                    return true;
                }
            }
            // Rule two covers an event ending on the day after it starts at the same clock text.
            // Start 14th 18:00 and end 15th 18:00 pass. The times are compared as formatted
            // strings, so minutes that only differ below the shown precision still match.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(event.getStartDate());
            calendar.add(Calendar.DATE, 1);
            if ((DateUtils.formatDate(DateUtils.truncateToDay(calendar.getTime()))).equals(DateUtils.formatDate(DateUtils.truncateToDay(event.getToDate())))) {
                if (DateUtils.formatTime(hourMode, event.getStartDate()).equals(DateUtils.formatTime(hourMode, event.getToDate()))) {
                    return true;
                }
            }
            // Rule three covers a start time and an end time that are both at midnight, with the
            // end date on the next day.
            if (DateUtils.isMidnight(new Date(event.getStartTime())) && DateUtils.isMidnight(new Date(event.getToTime())) && DateUtils.isNextDayOf(event.getStartDate(), event.getToDate())) {
                return true;
            }
            return false;
        } else {
            // For recurring kinds only the stored start and end times count, so every occurrence
            // gets the same answer regardless of the date shown.
            final Date startDate = new Date(event.getStartTime());
            final Date toDate = new Date(event.getToTime());
            final Calendar instance = Calendar.getInstance();
            instance.setTime(startDate);
            final int startHour = instance.get(Calendar.HOUR_OF_DAY);
            final int startMinute = instance.get(Calendar.MINUTE);

            if (startHour != 0 || startMinute != 0) {
                return false;
            } else {
                return (toDate.getTime() - startDate.getTime()) == 24 * 3600000;
            }
        }
    }

    /**
     * With NoOpCountry, meaning no country calendar, the answer is false, and the && short-circuit
     * means isSpecialDay is never called on it.
     */
    public static boolean isSpecialDay(final int countryId, final Date calendarDate) {
        final String countryIso = SettingsStore.getCountryIso(countryId);
        final Country country = CountryFactory.forCountryIso(countryIso);
        return !(country instanceof NoOpCountry) && country.isSpecialDay(calendarDate);
    }

    /**
     * Both ends are inclusive at day level: a lookup date on the same formatted day as a bound
     * counts whatever its time. The lower bound is the search start alone. The upper bound must
     * hold for both eventToDate and searchToDate. eventStartDate is only logged.
     */
    private static boolean isLookupDateInRange(final Date searchStartDate, final Date searchToDate, final Date eventStartDate, final Date eventToDate, final Date lookupDate) {
        Log.e("Test", "myTest: searchStartDate: " + DateUtils.formatDate(searchStartDate) + ", searchToDate: " + DateUtils.formatDate(searchToDate) + "" +
                ", eventStartDate: " + DateUtils.formatDate(eventStartDate) + ",  eventToDate: " + DateUtils.formatDate(eventToDate) + ", lookupDate: " + DateUtils.formatDate(lookupDate));

        // Lower bound at day level. With a lookup of the 10th at 08:00 and a search start of the
        // 10th at 12:00, the lookup is not after the start, but the same formatted day still makes
        // this true.
        boolean result1 =
                DateUtils.formatDate(lookupDate).equals(DateUtils.formatDate(searchStartDate)) || lookupDate.after(searchStartDate);
        // Upper bound in two parts, both of which must hold. The lookup must not pass the event's
        // end day, and it must not pass the search end day. Same-day times later than either bound
        // still count.
        boolean result2 =
                (lookupDate.before(eventToDate) || DateUtils.formatDate(lookupDate).equals(DateUtils.formatDate(eventToDate))) &&
                        (lookupDate.before(searchToDate) || DateUtils.formatDate(lookupDate).equals(DateUtils.formatDate(searchToDate)));

        Log.e("Test", "Returns: " + Boolean.toString(result1 && result2));
        return result1 && result2;
    }

    /**
     * Once a real country is set, every Sunday counts as non-working, in addition to the country's
     * own rest days. With NoOpCountry even a Sunday returns false.
     */
    public static boolean isNonWorkingDay(final int countryId, final Date calendarDate) {
        final String countryIso = SettingsStore.getCountryIso(countryId);
        final Country country = CountryFactory.forCountryIso(countryIso);
        // The short-circuit asks the country only when the date is not a Sunday.
        return !(country instanceof NoOpCountry) && (DateUtils.isSunday(calendarDate) || country.isRestDay(calendarDate, false));
    }

    /**
     * Overlap test between the window startDate..toDate and the event span
     * eventStartDate..eventToDate. It tries a fixed list of configurations and returns on the
     * first that holds. Some compare whole formatted days and others compare exact instants.
     */
    public static boolean isInDailyRange(final Date startDate, final Date toDate, final Date eventStartDate, final Date eventToDate, final boolean testSingleEvent) {
        // With testSingleEvent set, an event starting strictly inside the window passes at once,
        // however long it runs.
        if (testSingleEvent) {
            if (eventStartDate.after(startDate)) {
                if (eventStartDate.before(toDate)) {
                    return true;
                }
            }
        }
        // The event starts on the window's first day and ends on its last day.
        boolean startDate1 = DateUtils.formatDate(startDate).equals(DateUtils.formatDate(eventStartDate));
        boolean toDate1 = DateUtils.formatDate(toDate).equals(DateUtils.formatDate(eventToDate));
        if (startDate1 && toDate1) {
            return true;
        }

        // The event starts on the window's first day and ends before the window's end instant.
        boolean result1 = DateUtils.formatDate(startDate).equals(DateUtils.formatDate(eventStartDate));
        boolean result2 = eventToDate.before(toDate);
        if (result1 && result2) {
            return true;
        }

        // The event starts after the window start and ends on the window's last day.
        boolean startDate2 = eventStartDate.after(startDate);
        boolean toDate2 = DateUtils.formatDate(toDate).equals(DateUtils.formatDate(eventToDate));
        if (startDate2 && toDate2) {
            return true;
        }

        // The event lies strictly inside the window.
        boolean startDate3 = eventStartDate.after(startDate);
        boolean toDate3 = eventToDate.before(toDate);
        if (startDate3 && toDate3) {
            return true;
        }

        // The event started before the window and ends inside it. With a window on the 10th from
        // 00:00 to 23:59:59 and an event from the 9th 20:00 to the 10th 02:00, all three tests
        // hold.
        boolean startDate4 = eventStartDate.before(startDate);
        boolean toDate4 = eventToDate.before(toDate);
        boolean toDate5 = eventToDate.after(startDate);
        if (startDate4 && toDate4 && toDate5) {
            return true;
        }

        // The event started before the window and ends on the window's last day.
        boolean startDate5 = eventStartDate.before(startDate);
        boolean toDate6 = DateUtils.formatDate(toDate).equals(DateUtils.formatDate(eventToDate));
        if (startDate5 && toDate6) {
            return true;
        }

        // The event starts on the window's first day and runs past the window end.
        boolean startDate6 = DateUtils.formatDate(startDate).equals(DateUtils.formatDate(eventStartDate));
        boolean toDate7 = eventToDate.after(toDate);
        if (startDate6 && toDate7) {
            return true;
        }

        // The event starts inside the window and runs past its end.
        boolean startDate7 = eventStartDate.after(startDate);
        boolean toDate8 = eventToDate.after(toDate);
        boolean startDate8 = eventStartDate.before(toDate);
        if (startDate7 && toDate8 && startDate8) {
            return true;
        }

        // The event covers the whole window, starting before it and ending after it.
        boolean startDate9 = eventStartDate.before(startDate);
        boolean toDate9 = eventToDate.after(toDate);
        boolean startDate10 = eventStartDate.before(toDate);
        if (startDate9 && toDate9 && startDate10) {
            return true;
        }

        // Events wholly before or wholly after the window reach here. An event ending exactly at
        // the window's start instant also returns false.
        return false;
    }

    /**
     * Applies the same tests, in the same order, as isInDailyRange.
     */
    public static boolean isEventMatchingRecurrence(final Date startDate, final Date toDate, final Date eventStartDate, final Date eventToDate,
                                                    final int year, final int month, final int day,
                                                    final boolean testSingleEvent) {
        // Same shortcut as in isInDailyRange: with testSingleEvent set, a start strictly inside
        // the window passes at once.
        if (testSingleEvent) {
            if (eventStartDate.after(startDate)) {
                if (eventStartDate.before(toDate)) {
                    return true;
                }
            }
        }
        // Every flag is computed before any is tested. The results are then checked in the same
        // pairs and order as in isInDailyRange.
        boolean startDate1 = DateUtils.formatDate(startDate).equals(DateUtils.formatDate(eventStartDate));
        boolean toDate1 = DateUtils.formatDate(toDate).equals(DateUtils.formatDate(eventToDate));

        boolean result1 = DateUtils.formatDate(startDate).equals(DateUtils.formatDate(eventStartDate));
        boolean result2 = eventToDate.before(toDate);

        boolean startDate2 = eventStartDate.after(startDate);
        boolean toDate2 = DateUtils.formatDate(toDate).equals(DateUtils.formatDate(eventToDate));

        boolean startDate3 = eventStartDate.after(startDate);
        boolean toDate3 = eventToDate.before(toDate);

        boolean startDate4 = eventStartDate.before(startDate);
        boolean toDate4 = eventToDate.before(toDate);
        boolean toDate5 = eventToDate.after(startDate);

        boolean startDate5 = eventStartDate.before(startDate);
        boolean toDate6 = DateUtils.formatDate(toDate).equals(DateUtils.formatDate(eventToDate));

        boolean startDate6 = DateUtils.formatDate(startDate).equals(DateUtils.formatDate(eventStartDate));
        boolean toDate7 = eventToDate.after(toDate);

        boolean startDate7 = eventStartDate.after(startDate);
        boolean toDate8 = eventToDate.after(toDate);
        boolean startDate8 = eventStartDate.before(toDate);

        boolean startDate9 = eventStartDate.before(startDate);
        boolean toDate9 = eventToDate.after(toDate);
        boolean startDate10 = eventStartDate.before(toDate);

        DateUtils.createDate(year, month, day);

        if (startDate1 && toDate1) {
            return true;
        }

        if (result1 && result2) {
            return true;
        }

        if (startDate2 && toDate2) {
            return true;
        }

        if (startDate3 && toDate3) {
            return true;
        }

        if (startDate4 && toDate4 && toDate5) {
            return true;
        }

        if (startDate5 && toDate6) {
            return true;
        }

        if (startDate6 && toDate7) {
            return true;
        }

        if (startDate7 && toDate8 && startDate8) {
            return true;
        }

        if (startDate9 && toDate9 && startDate10) {
            return true;
        }

        return false;
    }

    /**
     * Routes by iteration text to the daily, monthly or yearly validator. Weekly and unknown texts
     * throw. Each validator either returns true or throws CodedException, so callers get false
     * from none of them and must catch the exception to show its message.
     */
    public static boolean isValidFrequency(final Date startDate, final Date toDate, final String iteration,
                                             final Integer recurrentMonth, final Integer dayOfMonth,
                                             final boolean isTemplate) throws Exception {
        boolean isValid;
        // Like getEventType, this compares the stored text with the toString() of each EventType
        // constant.
        if (iteration.equals(EventType.RecurrentDailyEvent.toString())) {
            isValid = validateDailyRecurrence(startDate, toDate, isTemplate);
        } else if (iteration.equals(EventType.RecurrentMonthlyEvent.toString())) {
            isValid = validateMonthlyRecurrence(startDate, toDate, dayOfMonth, isTemplate);
        } else if (iteration.equals(EventType.RecurrentYearlyEvent.toString())) {
            isValid = validateYearlyRecurrence(startDate, toDate, recurrentMonth, dayOfMonth, isTemplate);
        } else {
            // The exception message includes the rejected iteration text.
            throw new Exception("Is not supported: " + iteration);
        }
        return isValid;
    }

    /**
     * Templates skip every check. Otherwise only an end strictly before the start is rejected, so
     * equal start and end dates pass.
     */
    private static boolean validateDailyRecurrence(final Date startDate, final Date toDate, final boolean isTemplate) throws CodedException {
        if (isTemplate) {
            return true;
        }
        // The CodedException carries a string resource id, which the caller can turn into a
        // localized message.
        if (toDate.before(startDate)) {
            throw new CodedException(R.string.to_date_cannot_be_before_start_date);
        }
        return true;
    }

    /**
     * Passes when at least one monthly occurrence on dayOfMonth falls between the start and end
     * days, both ends inclusive at day level. Templates skip every check.
     */
    private static boolean validateMonthlyRecurrence(final Date startDate, final Date toDate, final Integer dayOfMonth,
                                                     final boolean isTemplate) throws CodedException {
        if (isTemplate) {
            return true;
        }
        if (toDate.before(startDate)) {
            throw new CodedException(R.string.to_date_cannot_be_before_start_date);
        }
        // DateUtils supplies the months to try. Each is checked in turn, and the first hit
        // returns.
        final List<Date> months = DateUtils.getMonthsBetween(startDate, toDate);
        for (Date date : months) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar is lenient by default, so a dayOfMonth of 31 in a 30-day month rolls over
            // to the 1st of the next month.
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            final Date dayOfMonthDate = calendar.getTime();
            // Example: with a start of 20 January, an end of 10 February and a dayOfMonth of 15,
            // the 15 January date falls before the start and the 15 February date falls after the
            // end. An end of 15 February would match on the same day.
            if (DateUtils.formatDate(startDate).equals(DateUtils.formatDate(dayOfMonthDate)) || startDate.before(dayOfMonthDate)) {
                if (DateUtils.formatDate(toDate).equals(DateUtils.formatDate(dayOfMonthDate)) || toDate.after(dayOfMonthDate)) {
                    return true;
                }
            }
        }
        // Reached only when no month produced an occurrence inside the range.
        throw new CodedException(R.string.date_is_not_in_range);
    }

    /**
     * Delegates to isEventMatchingRecurrence with the same arguments, so the two always give the
     * same answer.
     */
    public static boolean isInDateRange(final Date startDate, final Date toDate, final Date eventStartDate, final Date eventToDate,
                                                 final int year, final int month, final int day,
                                                 final boolean testSingleEvent) {
        return isEventMatchingRecurrence(startDate, toDate, eventStartDate, eventToDate, year, month, day, testSingleEvent);
    }

    /**
     * Yearly counterpart of validateMonthlyRecurrence. For each year between the dates, the
     * occurrence is built from recurrentMonth and dayOfMonth and tested for day-level inclusion in
     * the range.
     */
    private static boolean validateYearlyRecurrence(final Date startDate, final Date toDate,
                                                    final Integer recurrentMonth, final Integer dayOfMonth,
                                                    final boolean isTemplate) throws CodedException {
        if (isTemplate) {
            return true;
        }
        if (toDate.before(startDate)) {
            throw new CodedException(R.string.to_date_cannot_be_before_start_date);
        }
        // The years come from DateUtils and are tried in order; the first year whose occurrence
        // lies inside the range returns true.
        final List<Integer> years = DateUtils.getYearsBetween(startDate, toDate);

        for (Integer year : years) {
            // Month numbering follows DateUtils.createDate, so recurrentMonth must use that same
            // convention.
            final Date yearMonthDayDate = DateUtils.createDate(year, recurrentMonth, dayOfMonth);
            if (DateUtils.formatDate(startDate).equals(DateUtils.formatDate(yearMonthDayDate)) || startDate.before(yearMonthDayDate)) {
                if (DateUtils.formatDate(toDate).equals(DateUtils.formatDate(yearMonthDayDate)) || toDate.after(yearMonthDayDate)) {
                    return true;
                }
            }
        }
        // Reached when no year's occurrence lands inside the range.
        throw new CodedException(R.string.date_is_not_in_range);
    }

    /**
     * Sums each event's amount into income, expense or saving by its category type. Balance is
     * income minus expense minus saving, so 1000 income, 300 expense and 200 saving give 500. An
     * empty list gives four zeros.
     */
    public static VTotalEventValuesAndBalance totalEvents(final List<VBaseEvent> events) {
        double totalIncome = 0, totalExpense = 0, totalSaving = 0;
        for (final VBaseEvent event : events) {
            // A category type other than these three adds to no total.
            switch (event.getItemCategory().getType()) {
                case Income:
                    totalIncome = totalIncome + event.getAmount();
                    break;
                case Expense:
                    totalExpense = totalExpense + event.getAmount();
                    break;
                case Saving:
                    totalSaving = totalSaving + event.getAmount();
                    break;
            }
        }
        // Saving is subtracted like an expense, so money put aside lowers the shown balance.
        final double balance = totalIncome - totalExpense - totalSaving;
        return new VTotalEventValuesAndBalance(totalIncome, totalExpense, totalSaving, balance);
    }

    /**
     * Zero is written directly as "0.00". Every other value goes through
     * CalendarDayViews.formatDecimal with two decimals.
     */
    public static String formatAmount(final double totalAmount) {
        String newAmount = "";
        // In Java -0.0 == 0.00 is true, so a negative zero also prints "0.00".
        if (totalAmount == 0.00) newAmount = "0.00";
        else newAmount = CalendarDayViews.formatDecimal(totalAmount, 2);
        return newAmount;
    }

    /**
     * Same split and balance rule as totalEvents. The category comes from the wrapped event, but
     * the amount is the wrapper's precomputed total.
     */
    public static VTotalEventValuesAndBalance totalBaseEvents(final List<VTotalBaseEvent> totalBaseEvents) {
        double totalIncome = 0, totalExpense = 0, totalSaving = 0;
        for (final VTotalBaseEvent totalBaseEvent : totalBaseEvents) {
            // Each wrapper must hold an event with a category for its type to be read.
            switch (totalBaseEvent.getEvent().getItemCategory().getType()) {
                case Income:
                    totalIncome = totalIncome + totalBaseEvent.getTotalAmount();
                    break;
                case Expense:
                    totalExpense = totalExpense + totalBaseEvent.getTotalAmount();
                    break;
                case Saving:
                    totalSaving = totalSaving + totalBaseEvent.getTotalAmount();
                    break;
            }
        }
        final double balance = totalIncome - totalExpense - totalSaving;
        return new VTotalEventValuesAndBalance(totalIncome, totalExpense, totalSaving, balance);
    }

    /**
     * Text for the end of an event's time range. A next-day end is shown through formatEndTime;
     * otherwise only the end clock time is shown.
     */
    public static String getEndTimeText(final Context context, final boolean hourClock, final EventType eventType, final VBaseEvent event, final Date eventStartDate, final Date eventToDate, final long startTime, final long toTime) {
        // Counts as a single event only when the type is SingleEvent and no event object is given.
        // Passing an event switches to the time-based path even for single events.
        final boolean isSingleEvent = (eventType == EventType.SingleEvent) && (event == null);

        // Single events measure the day change between their stored dates. Every other case
        // measures it between the startTime and toTime instants.
        final boolean isNextDay = isSingleEvent ? DateUtils.isNextDayOf(eventStartDate, eventToDate) : DateUtils.isNextDayOf(new Date(startTime), new Date(toTime));
        String text;
        // A single event that crosses into the next day uses the next-day format only when it ends
        // exactly at midnight. Any other end hour falls to the plain end time below.
        if (isNextDay && isSingleEvent && DateUtils.isMidnight(new Date(toTime))) {
            text = DateUtils.formatEndTime(context, hourClock, startTime, toTime);
        } else if (isNextDay && !isSingleEvent) {
            // Non-single events use the next-day format for any end on the following day.
            text = DateUtils.formatEndTime(context, hourClock, startTime, toTime);
        } else {
            // Shows only toTime's clock text, with no day marker.
            text = DateUtils.formatTimeMillis(hourClock, toTime);
        }
        return text;
    }

    /**
     * Same arithmetic as totalEvents, applied to per-category totals rather than to single events.
     */
    public static VTotalEventValuesAndBalance totalItemCategories(final List<VTotalItemCategory> totalItemCategories) {
        double totalIncome = 0, totalExpense = 0, totalSaving = 0;
        for (final VTotalItemCategory totalItemCategory : totalItemCategories) {
            switch (totalItemCategory.getItemCategory().getType()) {
                case Income:
                    totalIncome = totalIncome + totalItemCategory.getTotalAmount();
                    break;
                case Expense:
                    totalExpense = totalExpense + totalItemCategory.getTotalAmount();
                    break;
                case Saving:
                    totalSaving = totalSaving + totalItemCategory.getTotalAmount();
                    break;
            }
        }
        final double balance = totalIncome - totalExpense - totalSaving;

        return new VTotalEventValuesAndBalance(totalIncome, totalExpense, totalSaving, balance);
    }

    /**
     * The clock part is always the event's start time. The day part describes the reminder date.
     */
    public static String getReminderText(final Date eventStartDate, final int reminderInMinutes, final Date reminderDate) {
        // The 12/24-hour choice is read from settings here, not passed in.
        final String time = DateUtils.formatTime(SettingsStore.isHourClock(), eventStartDate);
        String text;
        // The branches run in order. A reminder of 0 minutes always reads "now" plus the start
        // time, even when the reminder date is not today. After that come today, tomorrow and
        // finally the plain formatted date.
        if (reminderInMinutes == 0) {
            text = AppUtils.getResourceString(R.string.now) + ", " + time;
        } else if (DateUtils.isToday(reminderDate)) {
            text = AppUtils.getResourceString(R.string.today) + ", " + time;
        } else if (DateUtils.isTomorrow(reminderDate)) {
            text = AppUtils.getResourceString(R.string.tomorrow) + ", " + time;
        } else {
            text = DateUtils.formatDate(reminderDate) + ", " + time;
        }
        return text;
    }

    /**
     * Range end text: when the end falls on the next day it goes through formatEndTime with both
     * instants, and otherwise only the end time is formatted.
     */
    public static String getPeriodText(final Context context, final boolean hourClock,
                                       final Date startDate, final Date endDate) {
        String periodText;
        // The next-day decision is delegated to DateUtils.isNextDayOf on the two instants.
        if (DateUtils.isNextDayOf(startDate, endDate)) {
            periodText = DateUtils.formatEndTime(context, hourClock, startDate.getTime(), endDate.getTime());
        } else {
            periodText = DateUtils.formatTime(hourClock, endDate);
        }
        return periodText;
    }

    /**
     * Numeric codes 0 to 4 map to single, daily, weekly, monthly and yearly. Any other code throws
     * rather than picking a default.
     */
    public static EventType getEventTypeByCode(final int eventTypeCode) throws Exception {
        switch (eventTypeCode) {
            case 0:
                return EventType.SingleEvent;
            case 1:
                return EventType.RecurrentDailyEvent;
            case 2:
                return EventType.RecurrentWeeklyEvent;
            case 3:
                return EventType.RecurrentMonthlyEvent;
            case 4:
                return EventType.RecurrentYearlyEvent;
            default:
                throw new Exception("Event type is not implemented: " + eventTypeCode);
        }
    }

    /**
     * Same parsing and first-entry-wins rule as parseWeekdays.
     */
    public static Map<Integer, Boolean> parseWeekdayFlags(String weekdayStr) {
        final String[] split = weekdayStr.split(",");
        final Map<Integer, Boolean> weekdayMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < split.length; i++) {
            final String[] weekday = split[i].split(":");
            final int weekdayCode = Integer.parseInt(weekday[0]);
            final boolean weekdayValue = weekday[1].equals("1");
            if (!weekdayMap.containsKey(weekdayCode)) {
                weekdayMap.put(weekdayCode, weekdayValue);
            }
        }
        return weekdayMap;
    }

    /**
     * Midnight of the given instant's day in the default time zone, with every field below the day
     * set to zero.
     */
    private static Date startOfDay(final long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Builds a new single event from a recurring one, with the given start and end dates. Header,
     * amount, category, description, times, reminder and associator are carried over; no key is
     * set on the copy.
     */
    private static VSingleEvent copyAsSingleEvent(final VBaseEvent sourceEvent, final Date startDate, final Date toDate) {
        final VSingleEvent vSingleEvent = new VSingleEvent();
        vSingleEvent.setHeader(sourceEvent.getHeader());
        vSingleEvent.setAmount(sourceEvent.getAmount());
        vSingleEvent.setItemCategory(sourceEvent.getItemCategory());
        vSingleEvent.setDescription(sourceEvent.getDescription());
        vSingleEvent.setStartDate(startDate);
        vSingleEvent.setToDate(toDate);
        vSingleEvent.setStartTime(sourceEvent.getStartTime());
        vSingleEvent.setToTime(sourceEvent.getToTime());
        // The copy points back at the source's key, so isRecurrenceException, isGeneratedEvent and
        // getVEventType all treat it as a changed occurrence of that series.
        vSingleEvent.setFk_recurrentEvent(sourceEvent.getPk_key());
        vSingleEvent.setReminderInMinutes(sourceEvent.getReminderInMinutes());
        vSingleEvent.setAssociator(sourceEvent.getAssociator());

        return vSingleEvent;
    }

    /**
     * Last whole second of the day in the default time zone.
     */
    public static Date endOfDay(final Date end) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(end);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are set to 0, so an instant at 23:59:59.500 on the same day compares after
        // this value.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Turns the occurrence shown on the calendar into a single event. Start and end are both
     * anchored on the occurrence's calendar date, and the copy links back to the series.
     */
    public static VSingleEvent recurrentDateToSingle(final VRecurrentDateEvent dateEvent) {
        final Date startDate = DateUtils.copyTimeFrom(dateEvent.getCalendarDate(), dateEvent.getStartTime());
        final Date toDate = DateUtils.copyTimeFrom(dateEvent.getCalendarDate(), dateEvent.getToTime());
        return copyAsSingleEvent(dateEvent, startDate, toDate);
    }

    /**
     * Dispatches on the event kind. Single events get the fuller multi-day logic of
     * getSingleEventTimeDescription; other types return an empty string.
     */
    public static String getEventTimeDescription(final Context context, final VBaseEvent event, final Date givenDate) {
        // The 12/24-hour setting is read once and used for every branch.
        final boolean hourClockMode = SettingsStore.isHourClock();
        if (event instanceof VSingleEvent) {
            final VSingleEvent vSingleEvent = (VSingleEvent) event;
            return getSingleEventTimeDescription(context, vSingleEvent, givenDate);
        } else if (event instanceof VRecurrentWeekEvent) {
            // For recurring kinds isWholeDayOn ignores givenDate, so either every occurrence shows
            // the whole-day label or none does. Otherwise the text is the start time, " - ", then
            // getPeriodText for the end.
            if (isWholeDayOn(event, givenDate, hourClockMode)) {
                return context.getResources().getString(R.string.whole_day);
            } else {
                final long startTime = event.getStartTime();
                final long toTime = event.getToTime();
                return DateUtils.formatTimeMillis(hourClockMode, startTime) + " - " + getPeriodText(context, hourClockMode, new Date(startTime), new Date(toTime));
            }
        } else if (event instanceof VRecurrentDateEvent) {
            if (isWholeDayOn(event, givenDate, hourClockMode)) {
                return context.getResources().getString(R.string.whole_day);
            } else {
                final long startTime = event.getStartTime();
                final long toTime = event.getToTime();
                return DateUtils.formatTimeMillis(hourClockMode, startTime) + " - " + getPeriodText(context, hourClockMode, new Date(startTime), new Date(toTime));
            }
        }
        return "";
    }

    public static VSingleEvent recurrentWeekToSingle(final VRecurrentWeekEvent weekEvent) {
        final Date startDate = DateUtils.copyTimeFrom(weekEvent.getCalendarDate(), weekEvent.getStartTime());
        final Date toDate = DateUtils.copyTimeFrom(weekEvent.getCalendarDate(), weekEvent.getToTime());
        return copyAsSingleEvent(weekEvent, startDate, toDate);
    }

    /**
     * Builds the time label for a single event on one calendar day. Same-day events get a range or
     * the whole-day label. Multi-day events get the whole-day label, a leading arrow on later
     * days, or a trailing arrow on the first day.
     */
    public static String getSingleEventTimeDescription(final Context context, VSingleEvent event, final Date currentCalendarDate) {
        final boolean hourClockMode = SettingsStore.isHourClock();
        final Date startDate = new Date(event.getStartTime());
        final Date toDate = new Date(event.getToTime());

        // Both stored dates fall on the shown day, so the event is wholly inside it.
        if (DateUtils.formatDate(currentCalendarDate).equals(DateUtils.formatDate(event.getStartDate()))
                && DateUtils.formatDate(currentCalendarDate).equals(DateUtils.formatDate(event.getToDate()))) {

            if (isWholeDay(event.getStartTime(), event.getToTime())) {
                return context.getResources().getString(R.string.whole_day);
            } else {
                return DateUtils.formatTime(hourClockMode, startDate) + " - " + getPeriodText(context, hourClockMode, startDate, toDate);
            }
        }

        // For multi-day events the isWholeDayOn rules decide first, so a middle day of a three-day
        // event shows the whole-day label.
        if (isWholeDayOn(event, currentCalendarDate, hourClockMode)) {
            return context.getResources().getString(R.string.whole_day);
        } else {
            // On a day after the event began, the text is "-> " followed by the end text from
            // getPeriodText.
            if (event.getStartDate().before(currentCalendarDate)) {
                return "-> " + getPeriodText(context, hourClockMode, startDate, toDate);
            } else {
                // An event starting on the shown day and ending exactly at midnight of the next
                // day is shown as a plain "start - end" range. Any other later end gives "start
                // ->".
                if (event.getToDate().after(currentCalendarDate) && DateUtils.formatDate(event.getToDate()).equals(DateUtils.formatDate(DateUtils.addDays(event.getStartDate(), 1))) && DateUtils.isMidnight(toDate)) {
                    return DateUtils.formatTime(hourClockMode, startDate) + " - " + DateUtils.formatTime(hourClockMode, toDate);
                } else if (event.getToDate().after(currentCalendarDate)) {
                    return DateUtils.formatTime(hourClockMode, startDate) + " ->";
                }
            }
        }
        return "";
    }

    /**
     * Single events count only when linked to a recurrent series. Week and date kinds always
     * count. Any other type throws.
     */
    public static boolean isGeneratedEvent(final VBaseEvent event) throws Exception {
        if (event instanceof VSingleEvent) {
            final VSingleEvent singleEvent = (VSingleEvent) event;
            if (singleEvent.getFk_recurrentEvent() == null) {
                return false;
            } else {
                return true;
            }
        } else if (event instanceof VRecurrentWeekEvent || event instanceof VRecurrentDateEvent) {
            return true;
        } else throw new Exception("Is not supported");
    }

    // Weekday codes follow Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday)
    public static String buildWeekdayString(
            final boolean isMonday, final boolean isTuesday, final boolean isWednesday,
            final boolean isThursday, final boolean isFriday, final boolean isSaturday,
            final boolean isSunday) {
        // Writes the codes in a fixed order, Monday first and Sunday last, whatever the first-day
        // setting is. Selecting only Monday and Sunday gives "2:1,3:0,4:0,5:0,6:0,7:0,1:1".
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(
                "2:" + toFlag(isMonday) + "," +
                        "3:" + toFlag(isTuesday) + "," +
                        "4:" + toFlag(isWednesday) + "," +
                        "5:" + toFlag(isThursday) + "," +
                        "6:" + toFlag(isFriday) + "," +
                        "7:" + toFlag(isSaturday) + "," +
                        "1:" + toFlag(isSunday));
        return stringBuilder.toString();
    }

    /**
     * Gives the same answers as isGeneratedEvent for every input, including the exception for
     * unknown types.
     */
    public static boolean isRecurrenceChild(VBaseEvent event) throws Exception {
        if (event instanceof VSingleEvent) {
            final VSingleEvent singleEvent = (VSingleEvent) event;
            if (singleEvent.getFk_recurrentEvent() == null) {
                return false;
            } else {
                return true;
            }
        } else if (event instanceof VRecurrentWeekEvent || event instanceof VRecurrentDateEvent) {
            return true;
        } else throw new Exception("Is not supported");
    }

    /**
     * Insertion sort by the start instant from getEventStartDate, with ties broken by header. Each
     * new event is placed in front of the first kept event that starts later, or that starts at
     * the same instant and has a header that sorts after it. Otherwise it goes to the end. The
     * start date is recomputed for every comparison, so the cost grows with the square of the list
     * size.
     */
    public static void sortEventsByDate(List<VBaseEvent> events) {
        final List<VBaseEvent> sortedEvents = new ArrayList<VBaseEvent>();
        for (int i = 0; i < events.size(); i++) {
            final VBaseEvent baseEvent = events.get(i);
            final Date eventDate = EventHelper.getEventStartDate(baseEvent);
            // The first event seeds the sorted list, because the inner loop needs at least one
            // element to compare against.
            if (i == 0) {
                sortedEvents.add(baseEvent);
                continue;
            }

            for (int j = 0; j < sortedEvents.size(); j++) {
                final VBaseEvent sortedEvent = sortedEvents.get(j);
                final Date sortedEventDate = EventHelper.getEventStartDate(sortedEvent);
                // Example: A at 09:00 "Rent", B at 09:00 "Food" and C at 08:00 end up as C, B, A.
                if (eventDate.before(sortedEventDate)) {
                    sortedEvents.add(j, baseEvent);
                    break;
                } else if (eventDate.equals(sortedEventDate)) {
                    // Header order uses String.compareTo, which is case-sensitive, so "Zoo" sorts
                    // before "apple".
                    final String eventHeader = baseEvent.getHeader();
                    final String sortedEventHeader = sortedEvent.getHeader();
                    // Equal headers give 0 and no insertion, so events with the same start and
                    // header keep their input order.
                    int result = eventHeader.compareTo(sortedEventHeader);
                    if (result < 0) {
                        sortedEvents.add(j, baseEvent);
                        break;
                    }
                }
                // Runs after the comparison with the same element, so the last kept element is
                // still compared before the new event is appended behind it.
                if (j == sortedEvents.size() - 1) {
                    sortedEvents.add(baseEvent);
                    break;
                }
            }
        }
        // The list is refilled in place, so every caller holding this list reference sees the new
        // order.
        events.clear();
        events.addAll(sortedEvents);
    }

    /**
     * Unlike isGeneratedEvent, recurring kinds give false here and unknown types give false
     * instead of throwing. Only a single event linked to a series is an exception.
     */
    public static boolean isRecurrenceException(VBaseEvent event) {
        return event instanceof VSingleEvent && ((VSingleEvent) event).getFk_recurrentEvent() != null;
    }

    /**
     * Single and date kinds count as midnight when startTime's hour and minute are both zero. Week
     * events also count when their span is exactly one day. Other subclasses give false.
     */
    private static boolean isAtMidnight(final ActualEvent actualEvent, final Date baseDate) {
        if (actualEvent instanceof SingleEvent) {
            final SingleEvent singleEvent = (SingleEvent) actualEvent;

            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(singleEvent.getStartTime());
            final int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
            final int minute = timeCalendar.get(Calendar.MINUTE);

            if (hour == 0 && minute == 0) {
                return true;
            } else {
                return false;
            }
        } else if (actualEvent instanceof RecurrentWeekEvent) {
            final RecurrentWeekEvent weekEvent = (RecurrentWeekEvent) actualEvent;
            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(actualEvent.getStartDate());
            timeCalendar.add(Calendar.HOUR, 24);
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            timeCalendar.set(Calendar.MINUTE, 0);
            timeCalendar.set(Calendar.SECOND, 0);
            timeCalendar.set(Calendar.MILLISECOND, 0);

            final long tomorrowTime = timeCalendar.getTime().getTime();
            final long date = actualEvent.getStartDate().getTime();

            // Example: a week event from 06:00 to 06:00 the next day has a difference of
            // 86,400,000 ms and counts as midnight, even though it does not start at 00:00.
            long timeDiff = (weekEvent.getToTime() - weekEvent.getStartTime());
            if (timeDiff == 24 * 3600000) {
                return true;
            } else {
                timeCalendar.setTimeInMillis(weekEvent.getStartTime());
                final int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                final int minute = timeCalendar.get(Calendar.MINUTE);
                if (hour == 0 && minute == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (actualEvent instanceof RecurrentDateEvent) {
            final RecurrentDateEvent dateEvent = (RecurrentDateEvent) actualEvent;

            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(dateEvent.getStartTime());
            final int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
            final int minute = timeCalendar.get(Calendar.MINUTE);

            if (hour == 0 && minute == 0) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Same rule as isAtMidnight, applied to the V* event kinds.
     */
    private static boolean isMidnightEvent(final VBaseEvent event, final Date baseDate) {
        if (event instanceof VSingleEvent) {
            final VSingleEvent singleEvent = (VSingleEvent) event;

            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(singleEvent.getStartTime());
            final int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
            final int minute = timeCalendar.get(Calendar.MINUTE);

            if (hour == 0 && minute == 0) {
                return true;
            } else {
                return false;
            }
        } else if (event instanceof VRecurrentWeekEvent) {
            final VRecurrentWeekEvent weekEvent = (VRecurrentWeekEvent) event;
            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(event.getStartDate());
            timeCalendar.add(Calendar.HOUR, 24);
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            timeCalendar.set(Calendar.MINUTE, 0);
            timeCalendar.set(Calendar.SECOND, 0);
            timeCalendar.set(Calendar.MILLISECOND, 0);

            final long tomorrowTime = timeCalendar.getTime().getTime();
            final long date = event.getStartDate().getTime();

            // An exact 24-hour span marks the week event as whole-day, whatever its start hour.
            long timeDiff = (weekEvent.getToTime() - weekEvent.getStartTime());
            if (timeDiff == 24 * 3600000) {
                return true;
            } else {
                timeCalendar.setTimeInMillis(weekEvent.getStartTime());
                final int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
                final int minute = timeCalendar.get(Calendar.MINUTE);
                if (hour == 0 && minute == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (event instanceof VRecurrentDateEvent) {
            final VRecurrentDateEvent dateEvent = (VRecurrentDateEvent) event;

            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(dateEvent.getStartTime());
            final int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
            final int minute = timeCalendar.get(Calendar.MINUTE);

            if (hour == 0 && minute == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns an empty ActualEvent of the matching kind with no fields copied, or null for any
     * other type. toDtoEvent is the reverse mapping.
     */
    public static ActualEvent createActualEvent(final VBaseEvent event) {
        ActualEvent actualEvent = null;
        if (event instanceof VSingleEvent) {
            actualEvent = new SingleEvent();
        } else if (event instanceof VRecurrentWeekEvent) {
            actualEvent = new RecurrentWeekEvent();
        } else if (event instanceof VRecurrentDateEvent) {
            actualEvent = new RecurrentDateEvent();
        }
        return actualEvent;
    }

    /**
     * Returns an empty V* object of the matching kind, or null when the subclass is none of the
     * three.
     */
    public static VBaseEvent toDtoEvent(final ActualEvent actualEvent) {
        VBaseEvent vEvent = null;
        if (actualEvent instanceof SingleEvent) {
            vEvent = new VSingleEvent();
        } else if (actualEvent instanceof RecurrentWeekEvent) {
            vEvent = new VRecurrentWeekEvent();
        } else if (actualEvent instanceof RecurrentDateEvent) {
            vEvent = new VRecurrentDateEvent();
        }
        return vEvent;
    }

    /**
     * Single events linked to a series are tested first. Without that order they would match the
     * plain single case below and lose their changed-series type.
     */
    public static ActualEventType getActualEventType(final ActualEvent actualEvent) throws Exception {
        // A recurrent key marks the single event as a changed occurrence, and its type then comes
        // from the key prefix.
        if (actualEvent instanceof SingleEvent && actualEvent.getRecurrentKey() != null) {
            return getChangedEventType(actualEvent);
        } else if (actualEvent instanceof SingleEvent) {
            return ActualEventType.SingleEvent;
        } else if (actualEvent instanceof RecurrentWeekEvent) {
            return ActualEventType.RecurrentWeeklyEvent;
        } else if (actualEvent instanceof RecurrentDateEvent) {
            return getRecurrentType(actualEvent);
        } else throw new Exception("Is not supported");
    }

    /**
     * Loads the parent series by the recurrent key and maps its iteration to the matching Changed*
     * type. Each call makes a new service and a new lookup.
     */
    public static ActualEventType getChangedRecurrentType(final ActualEvent actualEvent) throws Exception {
        // The service result is read without a null check, so the parent series must exist for the
        // key.
        final VRecurrentDateEvent recurrentDateEvent =
                BudgetServiceFactory.createService().getRecurrentDateEventById(new KeyHolder(actualEvent.getRecurrentKey()));
        final ActualEventType actualEventType;
        if (recurrentDateEvent.getIteration().equals(EventType.RecurrentDailyEvent.toString())) {
            actualEventType = ActualEventType.ChangedRecurrentDailyEvent;
        } else if (recurrentDateEvent.getIteration().equals(EventType.RecurrentMonthlyEvent.toString())) {
            actualEventType = ActualEventType.ChangedRecurrentMonthlyEvent;
        } else if (recurrentDateEvent.getIteration().equals(EventType.RecurrentYearlyEvent.toString())) {
            actualEventType = ActualEventType.ChangedRecurrentYearlyEvent;
        } else {
            throw new Exception("Is not supported: " + recurrentDateEvent.getIteration());
        }
        return actualEventType;
    }

    /**
     * Same iteration mapping as getChangedRecurrentType, but the event's own key is looked up and
     * the plain recurrent types are returned.
     */
    public static ActualEventType getRecurrentType(final ActualEvent actualEvent) throws Exception {
        // The event's own key is used because this is the series itself, not a changed occurrence.
        final VRecurrentDateEvent recurrentDateEvent = BudgetServiceFactory.createService().getRecurrentDateEventById(new KeyHolder(actualEvent.getKey()));

        final ActualEventType actualEventType;
        if (recurrentDateEvent.getIteration().equals(EventType.RecurrentDailyEvent.toString())) {
            actualEventType = ActualEventType.RecurrentDailyEvent;
        } else if (recurrentDateEvent.getIteration().equals(EventType.RecurrentMonthlyEvent.toString())) {
            actualEventType = ActualEventType.RecurrentMonthlyEvent;
        } else if (recurrentDateEvent.getIteration().equals(EventType.RecurrentYearlyEvent.toString())) {
            actualEventType = ActualEventType.RecurrentYearlyEvent;
        } else {
            throw new Exception("Is not supported: " + recurrentDateEvent.getIteration());
        }
        return actualEventType;
    }

    /**
     * A "RWE" prefix is enough for the weekly case, with no lookup. An "RDE" prefix needs a
     * service call to tell daily, monthly and yearly apart.
     */
    public static ActualEventType getChangedEventType(final ActualEvent actualEvent) throws Exception {
        // The prefix is matched with startsWith here, while loadEvent uses contains.
        if (actualEvent.getRecurrentKey().startsWith("RWE")) {
            return ActualEventType.ChangedRecurrentWeeklyEvent;
        } else if (actualEvent.getRecurrentKey().startsWith("RDE")) {
            return getChangedRecurrentType(actualEvent);
        } else throw new Exception("Is not supported:" + actualEvent.getRecurrentKey());
    }

    /**
     * Counterpart of getActualEventType for V* events, with the same order of tests. Here
     * fk_recurrentEvent plays the part of the recurrent key.
     */
    public static ActualVEventType getVEventType(final VBaseEvent event) throws Exception {
        // Tested first so that a linked single event gets a Changed* type rather than SingleEvent.
        if (event instanceof VSingleEvent && event.getFk_recurrentEvent() != null) {
            return getChangedVEventType(event);
        }
        if (event instanceof VSingleEvent) {
            return ActualVEventType.SingleEvent;
        }
        if (event instanceof VRecurrentWeekEvent) {
            return ActualVEventType.RecurrentWeeklyEvent;
        }
        if (event instanceof VRecurrentDateEvent) {
            return getRecurrentVEventType(event);
        }

        throw new Exception("Is not supported");
    }

    /**
     * Loads the series named by fk_recurrentEvent and maps its iteration to a Changed* type.
     */
    public static ActualVEventType getChangedRecurrentVEventType(final VBaseEvent event) throws Exception {
        final VRecurrentDateEvent recurrentDateEvent =
                BudgetServiceFactory.createService().getRecurrentDateEventById(new KeyHolder(event.getFk_recurrentEvent()));
        final ActualVEventType actualEventType;
        if (recurrentDateEvent.getIteration().equals(EventType.RecurrentDailyEvent.toString())) {
            actualEventType = ActualVEventType.ChangedRecurrentDailyEvent;
        } else if (recurrentDateEvent.getIteration().equals(EventType.RecurrentMonthlyEvent.toString())) {
            actualEventType = ActualVEventType.ChangedRecurrentMonthlyEvent;
        } else if (recurrentDateEvent.getIteration().equals(EventType.RecurrentYearlyEvent.toString())) {
            actualEventType = ActualVEventType.ChangedRecurrentYearlyEvent;
        } else {
            throw new Exception("Is not supported: " + recurrentDateEvent.getIteration());
        }
        return actualEventType;
    }

    /**
     * Looks the event up by its own pk_key and maps the iteration to a plain recurrent type.
     */
    public static ActualVEventType getRecurrentVEventType(final VBaseEvent event) throws Exception {
        final VRecurrentDateEvent recurrentDateEvent =
                BudgetServiceFactory.createService().getRecurrentDateEventById(new KeyHolder(event.getPk_key()));

        final ActualVEventType actualEventType;
        if (recurrentDateEvent.getIteration().equals(EventType.RecurrentDailyEvent.toString())) {
            actualEventType = ActualVEventType.RecurrentDailyEvent;
        } else if (recurrentDateEvent.getIteration().equals(EventType.RecurrentMonthlyEvent.toString())) {
            actualEventType = ActualVEventType.RecurrentMonthlyEvent;
        } else if (recurrentDateEvent.getIteration().equals(EventType.RecurrentYearlyEvent.toString())) {
            actualEventType = ActualVEventType.RecurrentYearlyEvent;
        } else {
            throw new Exception("Is not supported: " + recurrentDateEvent.getIteration());
        }
        return actualEventType;
    }

    /**
     * The same prefix rule as getChangedEventType, read from fk_recurrentEvent.
     */
    public static ActualVEventType getChangedVEventType(final VBaseEvent event) throws Exception {
        if (event.getFk_recurrentEvent().startsWith("RWE")) {
            return ActualVEventType.ChangedRecurrentWeeklyEvent;
        } else if (event.getFk_recurrentEvent().startsWith("RDE")) {
            return getChangedRecurrentVEventType(event);
        } else throw new Exception("Is not supported:" + event.getFk_recurrentEvent());
    }

    /**
     * Same format as parseWeekdays, but a repeated code keeps its last value, so "2:1,2:0" gives
     * {2=false}.
     */
    public static Map<Integer, Boolean> parseWeekdaySelection(String weekdayStr) {
        // No containsKey check, so a later entry replaces an earlier one for the same code.
        final String[] split = weekdayStr.split(",");
        final Map<Integer, Boolean> weekdayFlags = new HashMap<Integer, Boolean>();
        for (String aSplit : split) {
            final String[] weekday = aSplit.split(":");
            final int weekdayCode = Integer.parseInt(weekday[0]);
            final boolean weekdayValue = weekday[1].equals("1");
            weekdayFlags.put(weekdayCode, weekdayValue);
        }
        return weekdayFlags;
    }

    /**
     * The date used for the today/tomorrow wording is reminderDate plus the reminder minutes. A
     * reminderDate of 08:30 with a 30-minute reminder is judged as 09:00.
     */
    public static String getReminderTextForDate(final VBaseEvent event, final Date reminderDate) {
        final Calendar reminderCalendar = Calendar.getInstance();
        reminderCalendar.setTime(reminderDate);
        // Templates and the -1 value skip the shift, so reminderDate is used unchanged.
        if (hasReminder(event.isTemplate(), event.getReminderInMinutes())) {
            reminderCalendar.add(Calendar.MINUTE, event.getReminderInMinutes());
        }
        // getReminderText receives the raw minutes, so a value of 0 still reads "now" whatever the
        // shifted date is.
        return EventHelper.getReminderText(new Date(event.getStartTime()), event.getReminderInMinutes(), reminderCalendar.getTime());
    }

    /**
     * Lists the occurrence dates of a weekly series. The series starts at repeatStartDate, repeats
     * every repeatWeekFrequency weeks on the flagged weekdays, and is cut off by repeatToDate and
     * by the search window. Week boundaries and week numbers follow the first-day-of-week setting.
     */
    public static List<Date> getWeeklyDates(final Date repeatStartDate, final Date repeatToDate, final Map<Integer, Boolean> repeatWeekdayFlag, final int repeatWeekFrequency,
                                                final Date searchStartDate, final Date searchEndDate) {
        // The cursor that walks day by day through the series.
        final Calendar repeatStartCal = Calendar.getInstance();
        repeatStartCal.setTime(repeatStartDate);
        // first day in week setting: 1 = Sunday, 2 = Monday, 7 = Saturday
        final int firstDayInWeek = SettingsStore.getFirstDayInWeek();
        // Applied before any week number is read, so WEEK_OF_YEAR is computed under the user's
        // week start.
        switch (firstDayInWeek) {
            case Calendar.SUNDAY:
                repeatStartCal.setFirstDayOfWeek(Calendar.SUNDAY);
                break;
            case Calendar.MONDAY:
                repeatStartCal.setFirstDayOfWeek(Calendar.MONDAY);
                break;
            case Calendar.SATURDAY:
                repeatStartCal.setFirstDayOfWeek(Calendar.SATURDAY);
                break;
        }
        // DAY_OF_WEEK values 1 to 7 are the same codes that buildWeekdayString writes, so they can
        // be used directly as map keys.
        int currentDayOfWeek = repeatStartCal.get(Calendar.DAY_OF_WEEK);

        // Moves to the first flagged day on or after the series start. At least one weekday must
        // map to true, and every code walked must be present in the map.
        while (!repeatWeekdayFlag.get(currentDayOfWeek)) {
            repeatStartCal.add(Calendar.DATE, 1);
            currentDayOfWeek = repeatStartCal.get(Calendar.DAY_OF_WEEK);
        }
        // Anchor for all later week jumps, which are always measured from here so that repeated
        // jumps do not drift.
        final Date firstMatchDay = repeatStartCal.getTime();
        // The week-of-year number of the week being collected. The number follows the
        // first-day-of-week setting applied above.
        int targetWeek = repeatStartCal.get(Calendar.WEEK_OF_YEAR);

        final List<Date> dates = new ArrayList<Date>();
        // A second calendar that only tracks which week number is the current target. It moves
        // repeatWeekFrequency weeks on each time the cursor leaves the target week.
        final Calendar startWeekCalendar = Calendar.getInstance();
        startWeekCalendar.setTime(firstMatchDay);
        switch (firstDayInWeek) {
            case Calendar.SUNDAY:
                startWeekCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
                break;
            case Calendar.MONDAY:
                startWeekCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                break;
            case Calendar.SATURDAY:
                startWeekCalendar.setFirstDayOfWeek(Calendar.SATURDAY);
                break;
        }
        // Counts the jumps made so far. After k jumps the cursor sits k * repeatWeekFrequency
        // weeks after firstMatchDay's week.
        int steps = 1;
        // Keeps walking while the cursor is inside the search window and not past repeatToDate at
        // day level, or while it is still before the search start. The loop ends at the first
        // cursor past either end bound.
        while ((EventHelper.isLookupDateInRange(searchStartDate, searchEndDate, repeatStartDate, repeatToDate, repeatStartCal.getTime())) || (repeatStartCal.getTime().before(searchStartDate))) {
            final int currentWeek = repeatStartCal.get(Calendar.WEEK_OF_YEAR);
            // Days are walked one at a time while the cursor stays in the target week; only the
            // flagged ones are added.
            if (currentWeek == targetWeek) {
                // Days of the target week are taken in order, so the list comes out in date order.
                final Date date = repeatStartCal.getTime();
                // A day counts only if its flag is true. Unflagged days of the target week are
                // stepped over without being added.
                if (repeatWeekdayFlag.get(repeatStartCal.get(Calendar.DAY_OF_WEEK))) {
                    dates.add(date);
                }

                // Steps one day. Crossing the week boundary makes the next pass take the jump
                // branch.
                repeatStartCal.add(Calendar.DATE, 1);
            } else {
                // Leaving the target week moves the target repeatWeekFrequency weeks on. The
                // cursor is rebuilt from firstMatchDay, snapped to the first day of its week and
                // moved steps * repeatWeekFrequency weeks, so it lands at the start of the new
                // target week. With frequency 2 and the first match in week 10, weeks 12, 14 and
                // 16 follow.
                startWeekCalendar.add(Calendar.WEEK_OF_YEAR, repeatWeekFrequency);
                // The new target week number comes from the tracker calendar, not from the cursor.
                targetWeek = startWeekCalendar.get(Calendar.WEEK_OF_YEAR);
                // The cursor restarts from the anchor before the jump, so each jump is measured
                // from the same point.
                repeatStartCal.setTime(firstMatchDay);
                // Setting DAY_OF_WEEK to the configured first day moves the cursor to the start of
                // its week. Other setting values leave it on the anchor's weekday.
                switch (firstDayInWeek) {
                    case Calendar.SUNDAY:
                        repeatStartCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        break;
                    case Calendar.MONDAY:
                        repeatStartCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    case Calendar.SATURDAY:
                        repeatStartCal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        break;
                }
                // With a frequency of 2 and the first match on a Wednesday, the first jump lands
                // at the start of the week two weeks later, and the second at the week four weeks
                // later.
                repeatStartCal.add(Calendar.WEEK_OF_YEAR, steps * repeatWeekFrequency);
                // The next jump is measured from the anchor again, one frequency further out.
                steps = steps + 1;
            }
        }
        return dates;
    }

    /**
     * Encodes a weekday flag as "1" or "0". parseWeekdays and the related parsers read only "1" as
     * true.
     */
    public static String toFlag(final boolean dayFlag) {
        return dayFlag ? "1" : "0";
    }

    /**
     * Templates never remind, and -1 means no reminder is set. A value of 0 still counts as a
     * reminder, one that fires at the start time.
     */
    public static boolean hasReminder(final boolean isTemplate, final int remindInMinutes) {
        return !isTemplate && remindInMinutes != -1;
    }
}
