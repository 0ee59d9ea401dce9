/*
 * Copies an EventSummary's fields into a VSingleEvent and merges it through BudgetService, linked
 * to a recurrent event by getParentKey(). save() is the public entry, and execute() catches
 * exceptions, so the caller gets a SlotCounter rather than an exception: 0 after a merge, or a
 * code or message with 2. Nothing is validated before the merge here, and getBaseEvent() alone
 * chooses between a new event and an update.
 */
package app.event.create;

import android.util.Log;

import app.error.CodedException;
import app.model.slot.SlotCounter;
import app.model.source.EventSummary;
import app.events.BudgetService;
import app.holder.SingleEventPair;

import com.an.easybudget.sl.dto.VSingleEvent;

/**
 * Creates or updates a single event built from an event summary.
 */
public class RecurrentInstanceSaver {
    /**
     * Read at save time, not copied in the constructor, so later changes to the summary are what
     * get saved.
     */
    private final EventSummary eventSource;
    private final BudgetService bus;

    public RecurrentInstanceSaver(EventSummary eventSource, BudgetService bus) {
        this.eventSource = eventSource;
        this.bus = bus;
    }

    /**
     * A null key and a null previous event in the pair mark a new event. The recurrent reference
     * is taken from getParentKey().
     */
    private SlotCounter createSingleEvent() throws Exception {
        VSingleEvent item = new VSingleEvent();
        item.setPk_key(null);
        item.setFk_recurrentEvent(eventSource.getParentKey());
        item.setHeader(eventSource.getTitle());
        item.setDescription(eventSource.getDescription());
        item.setStartDate(eventSource.getStartDate());
        item.setToDate(eventSource.getEndDate());
        item.setStartTime(eventSource.getStartTime());
        item.setToTime(eventSource.getEndTime());
        item.setAssociator(eventSource.getAssociator());
        item.setReminderInMinutes(eventSource.getReminderMinutes());
        item.setTemplate(eventSource.isTemplate());
        item.setAmount(eventSource.getAmount());
        item.setItemCategory(eventSource.getCategory());

        bus.mergeSingleEvent(new SingleEventPair(item, null));
        return new SlotCounter(0);
    }

    /**
     * A CodedException keeps its resource code; anything else, such as a failed cast in
     * updateSingleEvent, is returned by its message.
     */
    private SlotCounter execute() {
        try {
            return saveSingleEvent();
        } catch (CodedException ex) {
            Log.getStackTraceString(ex);
            return new SlotCounter(ex.getCode(), 2);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            return new SlotCounter(e.getMessage(), 2);
        }
    }


    private SlotCounter saveSingleEvent() throws Exception {
        if (eventSource.getBaseEvent() == null) {
            return createSingleEvent();
        } else {
            return updateSingleEvent();
        }
    }

    /**
     * Field for field the same as createSingleEvent, except for the key and the previous event in
     * the pair.
     */
    private SlotCounter updateSingleEvent() throws Exception {
        VSingleEvent item = new VSingleEvent();
        item.setPk_key(eventSource.getBaseEvent().getPk_key());
        item.setFk_recurrentEvent(eventSource.getParentKey());
        item.setHeader(eventSource.getTitle());
        item.setDescription(eventSource.getDescription());
        item.setStartDate(eventSource.getStartDate());
        item.setToDate(eventSource.getEndDate());
        item.setStartTime(eventSource.getStartTime());
        item.setToTime(eventSource.getEndTime());
        item.setAssociator(eventSource.getAssociator());
        item.setReminderInMinutes(eventSource.getReminderMinutes());
        item.setTemplate(eventSource.isTemplate());
        item.setAmount(eventSource.getAmount());
        item.setItemCategory(eventSource.getCategory());

        // The base event must be a VSingleEvent; otherwise the ClassCastException reaches
        // execute() and becomes a message result.
        bus.mergeSingleEvent(new SingleEventPair(item, (VSingleEvent) eventSource.getBaseEvent()));

        return new SlotCounter(0);
    }

    public SlotCounter save() {
        return execute();
    }

}
