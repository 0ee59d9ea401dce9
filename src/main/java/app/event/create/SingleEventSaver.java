/*
 * Saves a template single event from an EventInfo through BudgetService and returns an EventItem
 * that carries the merged VSingleEvent on success. execute() validates header, amount and
 * category, accepts only EventType.SingleEvent, then creates an event when getEvent() is null or
 * updates that event otherwise. Both paths drop any dates, parent link and reminder and force
 * template mode. Failures are caught and returned as an EventItem holding a code or message and a
 * number.
 */
package app.event.create;

import app.error.CodedException;
import app.model.event.EventItem;
import app.ui.eventdata.EventInfo;
import app.events.BudgetService;
import app.holder.SingleEventPair;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.nerenaapps.easybudget.R;

public class SingleEventSaver {
    private final EventInfo eventSource;
    private final BudgetService bus;

    public SingleEventSaver(EventInfo eventSource, BudgetService bus) {
        this.eventSource = eventSource;
        this.bus = bus;
    }

    /**
     * Same as execute(); both are public.
     */
    public EventItem save(){
        return execute();
    }

    /**
     * Creates a single event as a template. Dates and times are left unset.
     *
     * @return EventItem holding the merged event.
     */
    private EventItem createSingleEvent() throws Exception {
        VSingleEvent item = new VSingleEvent();
        item.setPk_key(null);
        item.setFk_recurrentEvent(null);
        item.setHeader(eventSource.getHeader());
        item.setDescription(eventSource.getDescription());
        item.setAmount(eventSource.getAmount());
        item.setItemCategory(eventSource.getItemCategory());
        item.setStartDate(null);
        item.setToDate(null);
        item.setStartTime(0L);
        item.setToTime(0L);
        item.setAssociator(eventSource.getAssociator());
        item.setReminderInMinutes(-1);
        item.setTemplate(true);

        VSingleEvent generatedEvent = bus.mergeSingleEvent(new SingleEventPair(item, null));

        // The event returned by mergeSingleEvent, not the DTO built above, is what the caller
        // receives.
        return new EventItem(0, generatedEvent);
    }

    private EventItem saveSingleEvent() throws Exception {
        if (this.eventSource.getEvent() == null) {
            return this.createSingleEvent();
        } else {
            return this.updateSingleEvent();
        }
    }

    /**
     * Writes the same template values as createSingleEvent, so an existing event loses its dates,
     * times, reminder and parent link when saved here.
     */
    private EventItem updateSingleEvent() throws Exception {
        VSingleEvent item = new VSingleEvent();
        item.setPk_key(this.eventSource.getEvent().getPk_key());
        item.setFk_recurrentEvent(null);
        item.setHeader(this.eventSource.getHeader());
        item.setDescription(this.eventSource.getDescription());
        item.setAmount(this.eventSource.getAmount());
        item.setItemCategory(this.eventSource.getItemCategory());
        item.setStartDate(null);
        item.setToDate(null);
        item.setStartTime(0L);
        item.setToTime(0L);
        item.setAssociator(this.eventSource.getAssociator());
        item.setReminderInMinutes(-1);
        item.setTemplate(true);

        // getEvent() must hold a VSingleEvent; a failed cast is caught in execute() and returned
        // with its message.
        VSingleEvent generatedEvent = bus.mergeSingleEvent(new SingleEventPair(item, (VSingleEvent) this.eventSource.getEvent()));

        return new EventItem(0, generatedEvent);
    }

    private void validateSingleEvent() throws CodedException {
        if (this.eventSource.getHeader() == null || this.eventSource.getHeader().equals("")) {
            throw new CodedException(R.string.title_is_not_set);
        }
        // Only exactly zero is rejected; negative amounts pass.
        if (this.eventSource.getAmount() == 0) {
            throw new CodedException(R.string.amount_is_not_set);
        }
        if (this.eventSource.getItemCategory() == null) {
            throw new CodedException(R.string.an_item_category_must_first_be_chosen);
        }
    }

    public EventItem execute() {
        try {
            // check event general
            validateSingleEvent();

            // Validation comes first, so a non-single event with an empty header gets the title
            // code rather than the "Not supported" result.
            if (this.eventSource.getEventType() == EventType.SingleEvent) {
                return saveSingleEvent();
            } else {
                return new EventItem("Not supported", 49);
            }
        } catch (CodedException ex) {
            // A CodedException keeps its resource code; other exceptions carry their message,
            // which may be null.
            return new EventItem(ex.getCode(), 2);
        } catch (Exception e) {
            return new EventItem(e.getMessage(), 2);
        }
    }
}
