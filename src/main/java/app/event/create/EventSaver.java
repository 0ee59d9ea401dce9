/*
 * Turns the fields of an EventSnapshot form into a saved event through BudgetService. save first
 * validates the title, amount and category, then picks an entity by the form's event type. Single
 * events become VSingleEvent, daily, monthly and yearly events become VRecurrentDateEvent with the
 * type name stored as the iteration, and weekly events become VRecurrentWeekEvent. A null base
 * event on the form leads to an insert with a null key and a null previous entity; otherwise the
 * base event's key is reused and the base event is passed as the previous entity. Any exception
 * ends as a SlotCounter with the error code or message and 2, and success gives SlotCounter(0).
 */
package app.event.create;

import android.util.Log;

import app.error.CodedException;
import app.events.BudgetService;
import app.holder.RecurrentDateTriple;
import app.holder.RecurrentWeekQuad;
import app.holder.SingleEventPair;
import app.model.slot.SlotCounter;
import app.model.source.EventSnapshot;
import app.calendar.view2.EventHelper;

import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.nerenaapps.easybudget.R;

public class EventSaver {

    /**
     * Read field by field at save time; the saver keeps no copy of the form.
     */
    private final EventSnapshot eventForm;
    private final BudgetService repository;

    public EventSaver(EventSnapshot eventForm, BudgetService repository) {

        this.eventForm = eventForm;
        this.repository = repository;
    }

    private SlotCounter insertRecurrentDateEvent() throws Exception {

        VRecurrentDateEvent entity = new VRecurrentDateEvent();

        entity.setPk_key(null);
        entity.setHeader(this.eventForm.getTitle());
        entity.setDescription(this.eventForm.getDescription());
        // Daily, monthly and yearly events share this entity; only this string, the enum's
        // toString, tells them apart.
        entity.setIteration(this.eventForm.getEventType().toString());
        entity.setStartDate(this.eventForm.getStartDate());
        entity.setToDate(this.eventForm.getEndDate());
        // Month and day are copied for every iteration kind; the form decides what they hold.
        entity.setMonth(this.eventForm.getMonth());
        entity.setDay(this.eventForm.getDay());
        entity.setStartTime(this.eventForm.getStartTime());
        entity.setToTime(this.eventForm.getEndTime());
        entity.setAssociator(this.eventForm.getAssociator());

        entity.setTemplate(this.eventForm.isTemplate());
        entity.setIsForever(this.eventForm.isForever());
        entity.setReminderInMinutes(this.eventForm.getReminderMinutes());
        entity.setAmount(this.eventForm.getAmount());
        entity.setItemCategory(this.eventForm.getCategory());

        // The -1 and the null last element are the insert form; the update path passes the base
        // event in that last slot.
        repository.mergeRecurrentDateEvent(new RecurrentDateTriple(entity, -1, null));
        return new SlotCounter(0);
    }

    private SlotCounter insertRecurrentWeekEvent() throws Exception {

        VRecurrentWeekEvent entity = new VRecurrentWeekEvent();

        entity.setPk_key(null);
        entity.setHeader(this.eventForm.getTitle());
        entity.setDescription(this.eventForm.getDescription());
        entity.setStartDate(this.eventForm.getStartDate());
        entity.setStartTime(this.eventForm.getStartTime());
        entity.setToDate(this.eventForm.getEndDate());
        entity.setToTime(this.eventForm.getEndTime());

        // Seven flags in Monday-to-Sunday order, which EventHelper turns into the stored weekday
        // string; week events set no iteration, month or day.
        entity.setWeekdays(EventHelper.buildWeekdayString(this.eventForm.isMonday(),
                this.eventForm.isTuesday(),
                this.eventForm.isWednesday(),
                this.eventForm.isThursday(),
                this.eventForm.isFriday(),
                this.eventForm.isSaturday(),
                this.eventForm.isSunday()));

        entity.setFrequency(this.eventForm.getWeekFrequency());
        entity.setAssociator(this.eventForm.getAssociator());
        entity.setReminderInMinutes(this.eventForm.getReminderMinutes());
        entity.setTemplate(this.eventForm.isTemplate());
        entity.setIsForever(this.eventForm.isForever());

        entity.setAmount(this.eventForm.getAmount());
        entity.setItemCategory(this.eventForm.getCategory());

        // Insert form of the quad: both object slots are null and the third is -1.
        repository.mergeRecurrentWeekEvent(new RecurrentWeekQuad(entity, null, -1, null));
        return new SlotCounter(0);
    }

    private SlotCounter insertSingleEvent() throws Exception {

        // Single events get no isForever or frequency, and only they carry the recurrent parent
        // key.
        VSingleEvent entity = new VSingleEvent();

        entity.setPk_key(null);
        // fk_recurrentEvent is filled from the form's parent key.
        entity.setFk_recurrentEvent(this.eventForm.getParentKey());
        entity.setHeader(this.eventForm.getTitle());
        entity.setDescription(this.eventForm.getDescription());
        entity.setStartDate(this.eventForm.getStartDate());
        entity.setToDate(this.eventForm.getEndDate());
        entity.setStartTime(this.eventForm.getStartTime());
        entity.setToTime(this.eventForm.getEndTime());
        entity.setAssociator(this.eventForm.getAssociator());
        entity.setReminderInMinutes(this.eventForm.getReminderMinutes());
        entity.setTemplate(this.eventForm.isTemplate());

        entity.setAmount(this.eventForm.getAmount());
        entity.setItemCategory(this.eventForm.getCategory());

        repository.mergeSingleEvent(new SingleEventPair(entity, null));
        return new SlotCounter(0);
    }

    private SlotCounter saveEvent() {

        try {

            // Validation runs before any entity is built, so a rejected form never reaches the
            // repository and comes back as a CodedException result.
            validateEvent();
            SlotCounter result;

            // A null event type makes this switch throw NullPointerException, which ends in the
            // generic catch; daily, monthly and yearly all take the date-event path.
            switch (this.eventForm.getEventType()) {

                case SingleEvent:
                    result = saveSingleEvent();
                    break;

                case RecurrentDailyEvent:
                    result = saveRecurrentDateEvent();
                    break;

                case RecurrentWeeklyEvent:
                    result = saveRecurrentWeekEvent();
                    break;

                case RecurrentMonthlyEvent:
                    result = saveRecurrentDateEvent();
                    break;

                case RecurrentYearlyEvent:
                    result = saveRecurrentDateEvent();
                    break;

                default:
                    // Caught below, so an unsupported type returns a SlotCounter built from the
                    // message "Is not supported" and 2, instead of escaping.
                    throw new Exception("Is not supported");
            }
            return result;
        } catch (CodedException ce) {

            Log.getStackTraceString(ce);
            // Failures return the CodedException code, or the exception message, with 2; nothing
            // is rethrown, so save never throws.
            return new SlotCounter(ce.getCode(), 2);
        } catch (Exception e) {

            Log.getStackTraceString(e);
            return new SlotCounter(e.getMessage(), 2);
        }
    }

    private SlotCounter saveRecurrentDateEvent() throws Exception {

        // A null base event means a new event; otherwise the update reuses the base event's key
        // and passes the base event to the repository.
        if (this.eventForm.getBaseEvent() == null) {

            return insertRecurrentDateEvent();
        } else {
            return updateRecurrentDateEvent();
        }
    }

    private SlotCounter saveRecurrentWeekEvent() throws Exception {

        if (this.eventForm.getBaseEvent() == null) {

            return insertRecurrentWeekEvent();
        } else {
            return updateRecurrentWeekEvent();
        }
    }

    private SlotCounter saveSingleEvent() throws Exception {

        if (this.eventForm.getBaseEvent() == null) {

            return insertSingleEvent();
        } else {
            return updateSingleEvent();
        }
    }

    private SlotCounter updateRecurrentDateEvent() throws Exception {

        VRecurrentDateEvent entity = new VRecurrentDateEvent();

        // Keeps the stored event's key; every other field comes from the form, not from the base
        // event.
        entity.setPk_key(this.eventForm.getBaseEvent().getPk_key());
        entity.setHeader(this.eventForm.getTitle());
        entity.setDescription(this.eventForm.getDescription());
        entity.setIteration(this.eventForm.getEventType().toString());
        entity.setStartDate(this.eventForm.getStartDate());
        entity.setToDate(this.eventForm.getEndDate());
        entity.setMonth(this.eventForm.getMonth());
        entity.setDay(this.eventForm.getDay());
        entity.setStartTime(this.eventForm.getStartTime());
        entity.setToTime(this.eventForm.getEndTime());
        entity.setAssociator(this.eventForm.getAssociator());

        entity.setTemplate(this.eventForm.isTemplate());
        entity.setIsForever(this.eventForm.isForever());
        entity.setReminderInMinutes(this.eventForm.getReminderMinutes());
        entity.setAmount(this.eventForm.getAmount());
        entity.setItemCategory(this.eventForm.getCategory());

        // The cast requires the base event to be a VRecurrentDateEvent; any other class throws
        // ClassCastException here, before the merge runs, and saveEvent turns that into an error
        // result.
        repository.mergeRecurrentDateEvent(new RecurrentDateTriple(entity, -1, (VRecurrentDateEvent) this.eventForm.getBaseEvent()));
        return new SlotCounter(0);
    }

    private SlotCounter updateRecurrentWeekEvent() throws Exception {

        VRecurrentWeekEvent entity = new VRecurrentWeekEvent();

        entity.setPk_key(this.eventForm.getBaseEvent().getPk_key());
        entity.setHeader(this.eventForm.getTitle());
        entity.setDescription(this.eventForm.getDescription());
        entity.setStartDate(this.eventForm.getStartDate());
        entity.setStartTime(this.eventForm.getStartTime());
        entity.setToDate(this.eventForm.getEndDate());
        entity.setToTime(this.eventForm.getEndTime());

        entity.setWeekdays(EventHelper.buildWeekdayString(this.eventForm.isMonday(),
                this.eventForm.isTuesday(),
                this.eventForm.isWednesday(),
                this.eventForm.isThursday(),
                this.eventForm.isFriday(),
                this.eventForm.isSaturday(),
                this.eventForm.isSunday()));

        entity.setFrequency(this.eventForm.getWeekFrequency());
        entity.setAssociator(this.eventForm.getAssociator());
        entity.setReminderInMinutes(this.eventForm.getReminderMinutes());
        entity.setTemplate(this.eventForm.isTemplate());
        entity.setIsForever(this.eventForm.isForever());

        entity.setAmount(this.eventForm.getAmount());
        entity.setItemCategory(this.eventForm.getCategory());

        // Same rule for week events. Editing a single event while the form's type is weekly fails
        // here with ClassCastException, and nothing is merged.
        repository.mergeRecurrentWeekEvent(new RecurrentWeekQuad(entity, null, -1, (VRecurrentWeekEvent) this.eventForm.getBaseEvent()));
        return new SlotCounter(0);
    }

    private SlotCounter updateSingleEvent() throws Exception {

        VSingleEvent entity = new VSingleEvent();

        entity.setPk_key(this.eventForm.getBaseEvent().getPk_key());
        // As on the insert path, the parent key comes from the form, not from the base event.
        entity.setFk_recurrentEvent(this.eventForm.getParentKey());
        entity.setHeader(this.eventForm.getTitle());
        entity.setDescription(this.eventForm.getDescription());
        entity.setStartDate(this.eventForm.getStartDate());
        entity.setToDate(this.eventForm.getEndDate());
        entity.setStartTime(this.eventForm.getStartTime());
        entity.setToTime(this.eventForm.getEndTime());
        entity.setAssociator(this.eventForm.getAssociator());
        entity.setReminderInMinutes(this.eventForm.getReminderMinutes());
        entity.setTemplate(this.eventForm.isTemplate());

        entity.setAmount(this.eventForm.getAmount());
        entity.setItemCategory(this.eventForm.getCategory());

        // The base event must be a VSingleEvent; another class fails the cast before the merge.
        repository.mergeSingleEvent(new SingleEventPair(entity, (VSingleEvent) this.eventForm.getBaseEvent()));
        return new SlotCounter(0);
    }

    private void validateEvent() throws CodedException {

        // The checks run in order and stop at the first failure: an empty title with amount 0
        // reports only the title error.
        if (this.eventForm.getTitle() == null || this.eventForm.getTitle().equals("")) {

            throw new CodedException(R.string.title_is_not_set);

        } else if (this.eventForm.getAmount() == 0) {

            // Only exactly 0 is rejected; negative amounts pass.
            throw new CodedException(R.string.amount_is_not_set);

        } else if (this.eventForm.getCategory() == null) {

            throw new CodedException(R.string.an_item_category_must_first_be_chosen);
        }
    }

    /**
     * Public entry point; it returns the SlotCounter from saveEvent rather than throwing.
     */
    public SlotCounter save() {

        return saveEvent();
    }
}
