package app.event.write;

import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.model.ActualEvent;
import app.model.RecurrentDateEvent;
import app.model.RecurrentWeekEvent;
import app.model.SingleEvent;
import app.settings.AppUtils;

import com.an.easybudget.common.enums.EventType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Computes when the next reminder of an event is due. A reminder is due the event's reminder
 * minutes before the start of an occurrence. Every method returns null when no reminder is due
 * after the given moment.
 */
public class EventConflictChecker {

    // Looking one year and a day ahead finds the next occurrence of every kind of series.
    private static final int SEARCH_DAYS = 367;

    public Date getNextSingleReminderDate(SingleEvent event, Date now) {
        Date start = EventHelper.combineDateAndTime(event.getStartDate(), event.getStartTime());
        return reminderAfter(start, event, now);
    }

    /**
     * Daily, monthly and yearly series are told apart by their iteration.
     */
    public Date getNextReminderDate(RecurrentDateEvent event) {
        Date now = AppUtils.now();
        Date day = DateUtils.truncateToDay(now);
        Calendar c = Calendar.getInstance();
        for (int i = 0; i <= SEARCH_DAYS; i++, day = DateUtils.addDays(day, 1)) {
            if (!isInSeries(day, event)) {
                continue;
            }
            c.setTime(day);
            boolean due;
            if (event.getIteration().equals(EventType.RecurrentMonthlyEvent.toString())) {
                due = c.get(Calendar.DAY_OF_MONTH) == event.getDay();
            } else if (event.getIteration().equals(EventType.RecurrentYearlyEvent.toString())) {
                due = c.get(Calendar.MONTH) + 1 == event.getMonth() && c.get(Calendar.DAY_OF_MONTH) == event.getDay();
            } else {
                due = true;
            }
            Date reminder = due ? reminderAfter(EventHelper.combineDateAndTime(day, event.getStartTime()), event, now) : null;
            if (reminder != null) {
                return reminder;
            }
        }
        return null;
    }

    /**
     * Only the occurrences on the given Calendar weekday (Calendar.SUNDAY = 1 ..) count. The week
     * frequency is applied as the calendar views apply it.
     */
    public Date getNextWeekdayReminderDate(RecurrentWeekEvent event, int weekday, Date today) {
        Date from = DateUtils.truncateToDay(today);
        // An endless series may come without an end date
        Date toDate = event.isToDateForever() ? DateUtils.getEndOfTime() : event.getToDate();
        List<Date> dates = EventHelper.getWeeklyDates(event.getStartDate(), toDate,
                EventHelper.parseWeekdays(event.getWeekdays()), event.getFrequency(), from, DateUtils.addDays(from, SEARCH_DAYS));
        Calendar c = Calendar.getInstance();
        for (Date date : dates) {
            c.setTime(date);
            if (c.get(Calendar.DAY_OF_WEEK) != weekday || date.before(from)) {
                continue;
            }
            Date reminder = reminderAfter(EventHelper.combineDateAndTime(date, event.getStartTime()), event, today);
            if (reminder != null) {
                return reminder;
            }
        }
        return null;
    }

    // The day lies between the start and end day of the series, both included
    private boolean isInSeries(Date day, RecurrentDateEvent event) {
        return !day.before(DateUtils.truncateToDay(event.getStartDate()))
                && (event.isToDateForever() || !day.after(event.getToDate()));
    }

    private Date reminderAfter(Date start, ActualEvent event, Date now) {
        Date reminder = DateUtils.addMinutes(start, -event.getReminderInMinutes());
        return reminder.after(now) ? reminder : null;
    }
}
