package app.event.write;

import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.calendar.view2.UniqueKeys;
import app.data.BudgetDao;
import app.model.ActualEvent;
import app.model.RecurrentDateEvent;
import app.model.RecurrentWeekEvent;
import app.model.SingleEvent;
import app.settings.AppUtils;

import com.an.easybudget.ui.notification.NotificationScheduler;

import java.util.Calendar;
import java.util.Date;

/**
 * Writes the removal and completion of events and series occurrences to the store, and cancels
 * the reminders of what is removed or ended.
 */
public class EventWriter {

    private final BudgetDao eventStore;
    private final NotificationScheduler notifier;

    public EventWriter(BudgetDao eventStore, NotificationScheduler notifier) {
        this.eventStore = eventStore;
        this.notifier = notifier;
    }

    /**
     * Called with the flag the "remove series" choice sets. Removes the whole series the event
     * belongs to, with its changed occurrences. A single event without a series is removed alone.
     */
    public void removeSeries(ActualEvent event) throws Exception {
        String seriesKey = event instanceof SingleEvent ? event.getParentId() : event.getKey();
        if (seriesKey == null) {
            removeSingle(eventStore.getSingleEvent(event.getKey()));
            return;
        }
        for (SingleEvent changed : eventStore.getChangedOccurrences(seriesKey)) {
            removeSingle(changed);
        }
        if (seriesKey.startsWith("RWE")) {
            cancelReminders(eventStore.getRecurrentWeekEvent(seriesKey));
            eventStore.deleteRecurrentWeekEvent(seriesKey);
        } else {
            cancelReminders(eventStore.getRecurrentDateEvent(seriesKey));
            eventStore.deleteRecurrentDateEvent(seriesKey);
        }
    }

    /**
     * Called with the flag the "remove event" choice and template removal set. A single event or
     * template is removed. A changed occurrence is hidden, and an occurrence of a series is hidden
     * by a hidden copy for its day, so in both cases the series skips that day.
     */
    public void removeEvent(ActualEvent event) throws Exception {
        if (event instanceof SingleEvent) {
            SingleEvent stored = eventStore.getSingleEvent(event.getKey());
            if (stored.getParentId() == null) {
                removeSingle(stored);
            } else {
                cancelReminders(stored);
                stored.setNotificationIds("");
                stored.setHidden(true);
                eventStore.updateSingleEvent(stored);
            }
        } else {
            SingleEvent hidden = copyOccurrence(event);
            hidden.setHidden(true);
            eventStore.insertSingleEvent(hidden);
        }
    }

    /**
     * Ends the series of the event on the given day, at 23:59.
     */
    public void completeUntil(ActualEvent event, Date lastDay) throws Exception {
        String seriesKey = event instanceof SingleEvent ? event.getParentId() : event.getKey();
        Date endDate = DateUtils.setTimeOfDay(lastDay, 23, 59);
        if (seriesKey.startsWith("RWE")) {
            RecurrentWeekEvent series = eventStore.getRecurrentWeekEvent(seriesKey);
            cancelReminders(series);
            series.setToDate(endDate);
            series.setToDateForever(false);
            eventStore.updateRecurrentWeekEvent(series);
        } else {
            RecurrentDateEvent series = eventStore.getRecurrentDateEvent(seriesKey);
            cancelReminders(series);
            series.setToDate(endDate);
            series.setToDateForever(false);
            eventStore.updateRecurrentDateEvent(series);
        }
    }

    /**
     * Completes one occurrence shown today: it is stored as a single event of its series whose end
     * time is moved to the current hour and minute, so the done time is never later than now.
     */
    public void completeOccurrence(ActualEvent occurrence) throws Exception {
        boolean isStored = occurrence instanceof SingleEvent;
        SingleEvent done = isStored ? eventStore.getSingleEvent(occurrence.getKey()) : copyOccurrence(occurrence);
        Calendar c = Calendar.getInstance();
        c.setTime(AppUtils.now());
        done.setToTime(DateUtils.setTimeOfDay(new Date(done.getStartTime()), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)).getTime());
        if (isStored) {
            eventStore.updateSingleEvent(done);
        } else {
            eventStore.insertSingleEvent(done);
        }
    }

    // A single event on the occurrence's day that replaces the occurrence of its series
    private SingleEvent copyOccurrence(ActualEvent occurrence) {
        Date day = DateUtils.truncateToDay(occurrence.getDate());
        SingleEvent copy = new SingleEvent();
        copy.setKey(UniqueKeys.newSingleEventId());
        copy.setParentId(occurrence.getKey());
        copy.setHeader(occurrence.getHeader());
        copy.setLocation(occurrence.getLocation());
        copy.setDescription(occurrence.getDescription());
        copy.setStartDate(day);
        copy.setToDate(day);
        copy.setStartTime(EventHelper.combineDateAndTime(day, occurrence.getStartTime()).getTime());
        copy.setToTime(EventHelper.combineDateAndTime(day, occurrence.getToTime()).getTime());
        copy.setAssociator(occurrence.getAssociator());
        copy.setReminderInMinutes(-1);
        copy.setNotificationIds("");
        copy.setAmount(occurrence.getAmount());
        copy.setCategory(occurrence.getCategory());
        return copy;
    }

    private void removeSingle(SingleEvent event) throws Exception {
        cancelReminders(event);
        eventStore.deleteSingleEvent(event.getKey());
    }

    // Weekly events hold "weekday:id," pairs, the other events a single id
    private void cancelReminders(ActualEvent event) {
        if (event.getNotificationIds() == null || event.getNotificationIds().equals("")) {
            return;
        }
        for (String entry : event.getNotificationIds().split(",")) {
            String[] parts = entry.split(":");
            notifier.cancel(Integer.parseInt(parts[parts.length - 1]), event);
        }
    }
}
