/*
 * Keeps one daily recurrent reminder event in the BudgetService store. applyDailyEvent either
 * re-times the loaded event or, when none exists, creates a default one; turnOffLatestReminder
 * saves a copy whose reminder is -1. Every write goes through mergeRecurrentDateEvent with a
 * triple of the new event, -1 and the previous event, which is null when creating. The SlotCounter
 * methods catch every exception and turn it into an error counter. applyOrUpdate and
 * turnOffReminder wrap them and pass any result whose isUnset is false to DialogHelper.showError.
 */
package com.an.easybudget.ui.notification;

import android.util.Log;

import app.error.CodedException;
import app.holder.RecurrentDateTriple;
import app.events.BudgetService;
import app.model.slot.SlotCounter;
import app.settings.AppUtils;
import app.calendar.view2.DateUtils;
import app.util.errors.DialogHelper;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.nerenaapps.easybudget.R;

import java.util.Date;

public class DailyNotificationManager {
    /**
     * Supplied by the caller and never replaced; every load and merge here goes through it.
     */
    private BudgetService store;

    public DailyNotificationManager(BudgetService store) {
        this.store = store;
    }

    /**
     * Clones first so the loaded event stays unchanged and can serve as the triple's previous
     * value. The clone gets day's clock time as its start time and a 0-minute reminder.
     */
    private SlotCounter saveWithStartTime(Date day, VRecurrentDateEvent event) throws Exception {
        VRecurrentDateEvent occurrence = (VRecurrentDateEvent) event.clone();

        applyStartTime(occurrence, day);
        store.mergeRecurrentDateEvent(new RecurrentDateTriple(occurrence, -1, event));
        return new SlotCounter(0);
    }

    /**
     * Reached only when loadEvent returns null; the null third element marks that there is no
     * previous version.
     */
    private SlotCounter createAndSave(Date day) throws Exception {
        VRecurrentDateEvent dailyEvent = buildDefaultEvent(day);

        store.mergeRecurrentDateEvent(new RecurrentDateTriple(dailyEvent, -1, null));
        return new SlotCounter(0);
    }

    /**
     * The start date is today at midnight from the current clock, not from day; only the start and
     * end times come from day, as epoch milliseconds. For example, day at 20:00 gives a 20:00 to
     * 21:00 slot. The event repeats daily, is forever, ends at DateUtils.getEndOfTime and reminds
     * at its start time (0 minutes).
     */
    private VRecurrentDateEvent buildDefaultEvent(Date day) {
        Date now = new Date();

        VRecurrentDateEvent event = new VRecurrentDateEvent();
        event.setPk_key(null);
        event.setHeader(AppUtils.getResourceString(R.string.daily_notification));
        event.setAmount(100.0);
        event.setItemCategory(new VItemCategory("ItemCategorySalary", VItemType.Type.Income, AppUtils.getResourceString(R.string.salary), "/DRAWABLE_INCOME"));
        event.setDescription(AppUtils.getResourceString(R.string.daily_notification));
        event.setIteration(EventType.RecurrentDailyEvent.toString());
        event.setStartDate(DateUtils.setTimeOfDay(now, 0, 0));
        event.setToDate(DateUtils.getEndOfTime());
        event.setMonth(1);
        event.setDay(1);
        event.setStartTime(day.getTime());
        event.setToTime(DateUtils.addMinutes(day, 60).getTime());
        event.setAssociator("/empty");
        event.setTemplate(false);
        event.setIsForever(true);
        event.setReminderInMinutes(0);
        return event;
    }

    /**
     * -1 is the reminder-off value, as in ReminderUtils.toMinutes; a null event counts as having
     * no reminder.
     */
    private boolean hasReminder(VRecurrentDateEvent dailyEvent) {
        if (dailyEvent == null) {
            return false;
        }

        return dailyEvent.getReminderInMinutes() != -1;
    }

    /**
     * Mutates and returns the given event. Resetting the reminder to 0 turns an at-start-time
     * reminder back on even if it had been set to -1.
     */
    private VRecurrentDateEvent applyStartTime(VRecurrentDateEvent event, Date startTime) {
        event.setStartTime(startTime.getTime());
        event.setReminderInMinutes(0);

        return event;
    }

    /**
     * Saves a clone with reminder -1, so the loaded event can still go into the triple as the
     * previous value.
     */
    private SlotCounter disableReminder(VRecurrentDateEvent dailyEvent) throws Exception {
        VRecurrentDateEvent updatedEvent = (VRecurrentDateEvent) dailyEvent.clone();
        updatedEvent.setReminderInMinutes(-1);

        store.mergeRecurrentDateEvent(new RecurrentDateTriple(updatedEvent, -1, dailyEvent));
        return new SlotCounter(0);
    }

    /**
     * Runs turnOffLatestReminder and passes the counter's getCount to DialogHelper.showError
     * whenever isUnset is false.
     */
    public void turnOffReminder() {
        SlotCounter result = turnOffLatestReminder();
        if (!result.isUnset()) {
            DialogHelper.showError(result.getCount(), null);
        }
    }

    public VRecurrentDateEvent loadEvent() throws Exception {
        return store.getDailyNotificationEvent();
    }

    /**
     * Merges only when the stored event has a reminder on. A CodedException becomes a counter of
     * its code and any other exception a counter of its message, both with 2 as the second
     * argument; nothing propagates to the caller.
     */
    public SlotCounter turnOffLatestReminder() {
        try {
            VRecurrentDateEvent dailyEvent = loadEvent();
            if (hasReminder(dailyEvent)) {
                return disableReminder(dailyEvent);
            }

            return new SlotCounter(0);
        } catch (CodedException ex) {
            Log.getStackTraceString(ex);

            return new SlotCounter(ex.getCode(), 2);
        } catch (Exception ex) {
            Log.getStackTraceString(ex);

            return new SlotCounter(ex.getMessage(), 2);
        }
    }

    /**
     * Runs applyDailyEvent and reports any result whose isUnset is false through
     * DialogHelper.showError.
     */
    public void applyOrUpdate(Date day) {
        SlotCounter result = applyDailyEvent(day);
        if (!result.isUnset()) {
            DialogHelper.showError(result.getCount(), null);
        }
    }

    /**
     * Re-times an existing daily event rather than adding another one; errors become counters the
     * same way as in turnOffLatestReminder.
     */
    public SlotCounter applyDailyEvent(Date day) {
        try {
            VRecurrentDateEvent dailyEvent = loadEvent();
            if (dailyEvent != null) {
                return saveWithStartTime(day, dailyEvent);
            }

            return createAndSave(day);
        } catch (CodedException ex) {
            Log.getStackTraceString(ex);

            return new SlotCounter(ex.getCode(), 2);
        } catch (Exception ex) {
            Log.getStackTraceString(ex);

            return new SlotCounter(ex.getMessage(), 2);
        }
    }
}
