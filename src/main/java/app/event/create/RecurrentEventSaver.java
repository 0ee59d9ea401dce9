/*
 * Turns the fields of an EventRecord into one of three DTOs and merges it through BudgetService: a
 * VSingleEvent for single events, a VRecurrentWeekEvent for weekly ones and a VRecurrentDateEvent
 * for daily, monthly and yearly ones. execute() validates title, amount and category, then
 * switches on getEventType(). Each save helper creates an event when getBaseEvent() is null and
 * updates it otherwise. Create paths pass null where update paths pass the base event, cast to the
 * DTO type of that branch. Failures, including the unsupported default branch, come back as a
 * SlotCounter holding a code or message with 2 instead of being thrown.
 */
package app.event.create;

import android.util.Log;

import app.error.CodedException;
import app.model.slot.SlotCounter;
import app.model.source.EventRecord;
import app.events.BudgetService;
import app.holder.RecurrentDateTriple;
import app.holder.RecurrentWeekQuad;
import app.holder.SingleEventPair;
import app.calendar.view2.EventHelper;

import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.nerenaapps.easybudget.R;

public class RecurrentEventSaver {
    /**
     * Read afresh by each builder, so the values saved are those in the record when execute()
     * runs.
     */
    private final EventRecord eventSource;
    private final BudgetService bus;

    public RecurrentEventSaver(EventRecord eventSource, BudgetService bus) {
        this.eventSource = eventSource;
        this.bus = bus;
    }

    /**
     * Shared by the daily, monthly and yearly types; the stored iteration text is what tells them
     * apart, while month and day are copied in every case.
     */
    private SlotCounter createDateEvent() throws Exception {
        VRecurrentDateEvent item = new VRecurrentDateEvent();
        item.setPk_key(null);
        item.setHeader(eventSource.getTitle());
        item.setDescription(eventSource.getDescription());
        item.setIteration(eventSource.getEventType().toString());
        item.setStartDate(eventSource.getStartDate());
        item.setToDate(eventSource.getEndDate());
        item.setMonth(eventSource.getMonth());
        item.setDay(eventSource.getDay());
        item.setStartTime(eventSource.getStartTime());
        item.setToTime(eventSource.getEndTime());
        item.setAssociator(eventSource.getAssociator());
        item.setTemplate(eventSource.isTemplate());
        item.setIsForever(eventSource.isForever());

        item.setReminderInMinutes(eventSource.getReminderMinutes());
        item.setAmount(eventSource.getAmount());
        item.setItemCategory(eventSource.getCategory());

        // The third argument is null here and the base event in updateDateEvent; the -1 is the
        // same on both paths.
        bus.mergeRecurrentDateEvent(new RecurrentDateTriple(item, -1, null));
        return new SlotCounter(0);
    }

    /**
     * No iteration, month or day is set for weekly events; the repeat pattern is the weekday
     * string plus getWeekFrequency().
     */
    private SlotCounter createWeekEvent() throws Exception {
        VRecurrentWeekEvent item = new VRecurrentWeekEvent();
        item.setPk_key(null);
        item.setHeader(eventSource.getTitle());
        item.setDescription(eventSource.getDescription());
        item.setStartDate(eventSource.getStartDate());
        item.setStartTime(eventSource.getStartTime());
        item.setToDate(eventSource.getEndDate());
        item.setToTime(eventSource.getEndTime());
        // The seven flags go in Monday-first order, the same order used by updateWeekEvent, so
        // both paths build the same string for the same selection.
        item.setWeekdays(
                EventHelper.buildWeekdayString(eventSource.isMonday(), eventSource.isTuesday(), eventSource.isWednesday(), eventSource.isThursday(), eventSource.isFriday(), eventSource.isSaturday(), eventSource.isSunday())
        );
        item.setFrequency(eventSource.getWeekFrequency());
        item.setAssociator(eventSource.getAssociator());

        item.setReminderInMinutes(eventSource.getReminderMinutes());
        item.setTemplate(eventSource.isTemplate());
        item.setIsForever(eventSource.isForever());
        item.setAmount(eventSource.getAmount());
        item.setItemCategory(eventSource.getCategory());

        bus.mergeRecurrentWeekEvent(new RecurrentWeekQuad(item, null, -1, null));

        return new SlotCounter(0);
    }

    /**
     * Unlike the recurrent builders this sets no forever flag, and it links the event to a
     * recurrent one through getParentKey().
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

    private SlotCounter saveByType() {
        try {
            // Validation runs before the switch, so an invalid record never reaches any builder or
            // the service.
            validateEvent();

            // A null event type makes this switch throw a NullPointerException, which the generic
            // catch turns into a message result.
            switch (eventSource.getEventType()) {
                case SingleEvent: {
                    return saveSingleEvent();
                }
                case RecurrentDailyEvent: {
                    return saveDateEvent();
                }
                case RecurrentWeeklyEvent: {
                    return saveWeekEvent();
                }
                // Monthly and yearly events share the date path with daily ones, e.g.
                // RecurrentMonthlyEvent leads to saveDateEvent and a VRecurrentDateEvent whose
                // iteration is that type's toString().
                case RecurrentMonthlyEvent: {
                    return saveDateEvent();
                }
                case RecurrentYearlyEvent: {
                    return saveDateEvent();
                }
                // Any other type ends as SlotCounter("Is not supported", 2) through the generic
                // catch below.
                default: {
                    throw new Exception("Is not supported");
                }
            }
        } catch (CodedException ex) {
            Log.getStackTraceString(ex);
            return new SlotCounter(ex.getCode(), 2);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            return new SlotCounter(e.getMessage(), 2);
        }
    }

    private SlotCounter saveDateEvent() throws Exception {
        // Whether a base event exists decides create versus update; the week and single helpers
        // use the same test.
        if (eventSource.getBaseEvent() == null) {
            return createDateEvent();
        } else {
            return updateDateEvent();
        }
    }

    private SlotCounter saveWeekEvent() throws Exception {
        if (eventSource.getBaseEvent() == null) {
            return createWeekEvent();
        } else {
            return updateWeekEvent();
        }
    }

    private SlotCounter saveSingleEvent() throws Exception {
        if (eventSource.getBaseEvent() == null) {
            return createSingleEvent();
        } else {
            return updateSingleEvent();
        }
    }

    private SlotCounter updateDateEvent() throws Exception {
        VRecurrentDateEvent item = new VRecurrentDateEvent();
        // The key comes from the base event while every other field is taken from the record, so
        // the record must carry every value, not only the changed ones.
        item.setPk_key(eventSource.getBaseEvent().getPk_key());
        item.setHeader(eventSource.getTitle());
        item.setDescription(eventSource.getDescription());
        item.setIteration(eventSource.getEventType().toString());
        item.setStartDate(eventSource.getStartDate());
        item.setToDate(eventSource.getEndDate());
        item.setMonth(eventSource.getMonth());
        item.setDay(eventSource.getDay());
        item.setStartTime(eventSource.getStartTime());
        item.setToTime(eventSource.getEndTime());
        item.setAssociator(eventSource.getAssociator());
        item.setTemplate(eventSource.isTemplate());
        item.setIsForever(eventSource.isForever());

        item.setReminderInMinutes(eventSource.getReminderMinutes());
        item.setAmount(eventSource.getAmount());
        item.setItemCategory(eventSource.getCategory());
        // A base event that is not a VRecurrentDateEvent fails this cast; the ClassCastException
        // is caught in saveByType and returned as a message result.
        bus.mergeRecurrentDateEvent(new RecurrentDateTriple(item, -1, (VRecurrentDateEvent) eventSource.getBaseEvent()));
        return new SlotCounter(0);
    }

    private SlotCounter updateWeekEvent() throws Exception {
        VRecurrentWeekEvent item = new VRecurrentWeekEvent();
        item.setPk_key(eventSource.getBaseEvent().getPk_key());
        item.setHeader(eventSource.getTitle());
        item.setDescription(eventSource.getDescription());
        item.setStartDate(eventSource.getStartDate());
        item.setStartTime(eventSource.getStartTime());
        item.setToDate(eventSource.getEndDate());
        item.setToTime(eventSource.getEndTime());
        item.setWeekdays(
                EventHelper.buildWeekdayString(eventSource.isMonday(), eventSource.isTuesday(), eventSource.isWednesday(), eventSource.isThursday(), eventSource.isFriday(), eventSource.isSaturday(), eventSource.isSunday())
        );
        item.setFrequency(eventSource.getWeekFrequency());
        item.setAssociator(eventSource.getAssociator());

        item.setReminderInMinutes(eventSource.getReminderMinutes());
        item.setTemplate(eventSource.isTemplate());
        item.setIsForever(eventSource.isForever());
        item.setAmount(eventSource.getAmount());
        item.setItemCategory(eventSource.getCategory());

        // As in updateDateEvent, the base event must be a VRecurrentWeekEvent or the cast fails
        // into a message result.
        bus.mergeRecurrentWeekEvent(new RecurrentWeekQuad(item, null, -1, (VRecurrentWeekEvent) eventSource.getBaseEvent()));

        return new SlotCounter(0);
    }

    /**
     * The base event must be a VSingleEvent for the cast in the merge call. The recurrent
     * reference is taken from getParentKey(), as in createSingleEvent.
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

        bus.mergeSingleEvent(new SingleEventPair(item, (VSingleEvent) eventSource.getBaseEvent()));

        return new SlotCounter(0);
    }

    private void validateEvent() throws CodedException {
        // Null is tested first so equals() is never called on null; an empty title fails, but a
        // title made only of spaces passes.
        if (eventSource.getTitle() == null || eventSource.getTitle().equals("")) {
            throw new CodedException(R.string.title_is_not_set);
        }
        // Any nonzero amount passes, negative ones included; exactly zero is treated as unset.
        if (eventSource.getAmount() == 0) {
            throw new CodedException(R.string.amount_is_not_set);
        }
        // Checks run in the order title, amount, category, so only the first failing one is
        // reported.
        if (eventSource.getCategory() == null) {
            throw new CodedException(R.string.an_item_category_must_first_be_chosen);
        }
    }


    /**
     * The only public entry; it throws no Exception, since saveByType catches them all.
     */
    public SlotCounter execute() {
        return saveByType();
    }

}
