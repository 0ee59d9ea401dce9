/*
 * Implements BudgetService by converting between the sl.dto objects callers see and the app.model
 * objects a BudgetDao works with. A write fills a new model from the DTO with a DtoMapper.write
 * method and passes it to the repository. The repository's result is then read into a new DTO with
 * the matching DtoMapper.read method. Single-object reads return null when the repository returns
 * null, and list reads map each element in order. Methods that accept any event DTO choose the
 * model type either through an instanceof chain or through EventHelper.createActualEvent.
 */
package app.events;

import app.event.BudgetDao;
import app.event.write.EventConflictChecker;
import app.settings.AppUtils;
import app.mapper.DtoMapper;
import app.calendar.view2.EventHelper;
import app.model.ActualEvent;
import app.model.CalendarDay;
import app.model.CategorySummary;
import app.model.CategoryTotal;
import app.model.CustomPeriod;
import app.model.ItemCategory;
import app.model.ItemType;
import app.model.RecurrentDateEvent;
import app.model.RecurrentWeekEvent;
import app.model.SingleEvent;
import app.holder.BaseEventBox;
import app.holder.BaseEventCell;
import app.holder.BaseEventHolder;
import app.holder.BaseEventRef;
import app.holder.BaseEventWrapper;
import app.holder.CategoryHolder;
import app.holder.CategoryWrapper;
import app.holder.CodeHolder;
import app.holder.DateHolder;
import app.holder.DateInterval;
import app.holder.DateRange;
import app.holder.DateSpan;
import app.holder.DateWindow;
import app.holder.EventFlagPair;
import app.holder.FlagHolder;
import app.holder.IntHolder;
import app.holder.KeyHolder;
import app.holder.LabelHolder;
import app.holder.NameHolder;
import app.holder.PeriodHolder;
import app.holder.PeriodWrapper;
import app.holder.RecurrentDateHolder;
import app.holder.RecurrentDateTriple;
import app.holder.RecurrentWeekHolder;
import app.holder.RecurrentWeekQuad;
import app.holder.SingleEventHolder;
import app.holder.SingleEventPair;
import app.holder.TitleHolder;
import app.holder.TokenHolder;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VCustomPeriod;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalItemCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalBudgetService implements BudgetService {


    /**
     * The only state in the class, and no method here reassigns it after construction, so every
     * call goes to the same repository.
     */
    private BudgetDao repository;

    /**
     * A null repository is not rejected here, so the first delegating call would throw
     * NullPointerException.
     */
    public LocalBudgetService(BudgetDao repository) {

        this.repository = repository;
    }

    /**
     * Builds a new checker on each call and tests against AppUtils.now(), so the same event can
     * give different answers at different moments. It is true only when getNextSingleReminderDate returns
     * non-null.
     */
    private boolean hasNextReminderDate(SingleEvent event) throws Exception {

        EventConflictChecker c = new EventConflictChecker();

        return c.getNextSingleReminderDate(event, AppUtils.now()) != null;
    }

    @Override
    public VCalendarDay getCalendarDay(DateRange dr) throws Exception {

        // The DTO is created only after the null check, so a missing day gives null, not an empty
        // VCalendarDay.
        CalendarDay cd = this.repository.getCalendarDay(
                dr.getStart(),
                dr.getEnd()
        );

        if (cd == null) {

            return null;
        }

        VCalendarDay dto = new VCalendarDay();

        DtoMapper.readDay(cd, dto);

        return dto;
    }

    @Override
    public VRecurrentWeekEvent getRecurrentWeekEvent(CodeHolder ch) throws Exception {

        // The holder's code is the lookup key, and a null result short-circuits before any
        // mapping.
        RecurrentWeekEvent rwe = this.repository.getWeeklyEvent(ch.getCode());

        if (rwe == null) {

            return null;
        }

        VRecurrentWeekEvent dto = new VRecurrentWeekEvent();

        DtoMapper.readEvent(rwe, dto);

        return dto;
    }

    @Override
    public void deleteRecurrentWeekEvent(FlagHolder fh) throws Exception {

        // The only effect is setting the reminders-enabled value from the flag, and isSynced reads
        // that value back.
        this.repository.setRemindersEnabled(fh.getFlag());
    }

    @Override
    public VSingleEvent mergeSingleEvent(SingleEventPair sep) throws Exception {

        // Each DTO goes into its own new model so the repository receives the first and second
        // versions side by side. Only the repository's returned event is mapped back, not either
        // input.
        SingleEvent firstEvent = new SingleEvent();

        DtoMapper.writeEvent(sep.getFirst(), firstEvent);

        SingleEvent secondEvent = new SingleEvent();

        DtoMapper.writeEvent(sep.getSecond(), secondEvent);

        SingleEvent se = this.repository.updateSingleEvent(firstEvent, secondEvent);

        VSingleEvent dto = new VSingleEvent();

        DtoMapper.readEvent(se, dto);

        return dto;
    }

    @Override
    public void deleteCustomPeriod(DateHolder dh) throws Exception {

        // The holder's date becomes the repository's selected date, which getStartDate later
        // returns.
        this.repository.setSelectedDate(dh.getDate());
    }

    @Override
    public List<VCalendarDay> getCalendarDays(DateSpan dateSpan) throws Exception {

        // Each returned day becomes one DTO in the same order, so an empty repository list gives
        // an empty result.
        List<CalendarDay> days = this.repository.getCalendarDays(
                dateSpan.getStart(),
                dateSpan.getEnd()
        );

        List<VCalendarDay> dtos = new ArrayList<>();

        for (CalendarDay cd : days) {

            VCalendarDay dto = new VCalendarDay();

            DtoMapper.readDay(cd, dto);

            dtos.add(dto);
        }

        return dtos;
    }

    @Override
    public VCustomPeriod addCustomPeriod(PeriodHolder ph) throws Exception {

        // The returned DTO is read from the repository's result rather than from p, so values the
        // repository sets on the stored period reach the caller.
        CustomPeriod p = new CustomPeriod();

        DtoMapper.writePeriod(ph.getPeriod(), p);

        CustomPeriod result = this.repository.addCustomPeriod(p);

        VCustomPeriod dto = new VCustomPeriod();

        DtoMapper.readPeriod(result, dto);

        return dto;
    }

    @Override
    public List<VBaseEvent> getTemplatesByType(VItemType.Type type) throws Exception {

        // The DTO-level type is converted with DtoMapper.toItemKind before the query, because the
        // repository works with model kinds.
        List<ActualEvent> events = this.repository.getTemplatesByType(
                DtoMapper.toItemKind(type)
        );

        List<VBaseEvent> dtos = new ArrayList<>();

        // Branches are tested in order and the first match wins. An element of any other
        // ActualEvent subtype matches none and is left out, and so does a null element, since
        // instanceof is false for null. The result can therefore be shorter than the repository
        // list.
        for (ActualEvent e : events) {

            if (e instanceof SingleEvent) {

                VSingleEvent dto = new VSingleEvent();
                DtoMapper.readEvent(e, dto);
                dtos.add(dto);

            } else if (e instanceof RecurrentWeekEvent) {

                VRecurrentWeekEvent dto = new VRecurrentWeekEvent();
                DtoMapper.readEvent(e, dto);
                dtos.add(dto);
            } else if (e instanceof RecurrentDateEvent) {

                VRecurrentDateEvent dto = new VRecurrentDateEvent();
                DtoMapper.readEvent(e, dto);
                dtos.add(dto);
            }

        }

        return dtos;
    }

    @Override
    public List<VTotalBaseEvent> getTotalEvents(DateWindow dw) throws Exception {

        // The repository's CategoryTotal records are each read into a VTotalBaseEvent by
        // readTotalEvent, one DTO per record and in the same order.
        List<CategoryTotal> totals = this.repository.getItemTotals(
                dw.getStart(),
                dw.getEnd()
        );

        List<VTotalBaseEvent> dtos = new ArrayList<>();

        for (CategoryTotal ct : totals) {

            VTotalBaseEvent dto = new VTotalBaseEvent();

            DtoMapper.readTotalEvent(ct, dto);

            dtos.add(dto);
        }

        return dtos;
    }

    @Override
    public VRecurrentDateEvent mergeRecurrentDateEvent(RecurrentDateTriple dt) throws Exception {

        // Both events are written into separate new models before the repository sees them, so the
        // caller's DTOs are never passed on directly.
        RecurrentDateEvent first = new RecurrentDateEvent();

        DtoMapper.writeEvent(dt.getFirstEvent(), first);

        RecurrentDateEvent second = new RecurrentDateEvent();

        DtoMapper.writeEvent(dt.getSecondEvent(), second);

        // The repository takes its arguments in the order first, kept reminder id, second.
        RecurrentDateEvent rde = this.repository.updateRepeatingEvent(
                first, dt.getKeptReminderId(), second);

        VRecurrentDateEvent dto = new VRecurrentDateEvent();

        DtoMapper.readEvent(rde, dto);

        return dto;
    }

    @Override
    public List<VTotalItemCategory> getTotalItemCategories(DateInterval ds) throws Exception {

        // The interval's bounds go to getCategoryTotals, and each CategorySummary is mapped by
        // readTotalCategory, so an empty summary list gives an empty result.
        List<CategorySummary> summaries = this.repository.getCategoryTotals(
                ds.getStart(),
                ds.getEnd()
        );

        List<VTotalItemCategory> dtos = new ArrayList<>();

        for (CategorySummary cs : summaries) {

            VTotalItemCategory dto = new VTotalItemCategory();

            DtoMapper.readTotalCategory(cs, dto);

            dtos.add(dto);
        }

        return dtos;

    }

    @Override
    public VItemCategory addItemCategory(CategoryWrapper cw) throws Exception {

        // The category DTO is converted into a new model, added, and the added category is read
        // back into a fresh DTO.
        ItemCategory c = new ItemCategory();

        DtoMapper.writeCategory(cw.getCategory(), c);

        ItemCategory result = this.repository.addItemCategory(c);

        VItemCategory dto = new VItemCategory();

        DtoMapper.readCategory(result, dto);

        return dto;
    }

    /**
     * Not declared in BudgetService, so it is reachable only through a LocalBudgetService
     * reference. It stores one event through saveRepeatingEvent and returns the stored result as a
     * DTO.
     */
    public VRecurrentDateEvent saveRecurrentDateEvent(RecurrentDateHolder rdh) throws Exception {

        RecurrentDateEvent rde = new RecurrentDateEvent();

        DtoMapper.writeEvent(rdh.getEvent(), rde);

        RecurrentDateEvent result = this.repository.saveRepeatingEvent(rde);

        VRecurrentDateEvent dto = new VRecurrentDateEvent();

        DtoMapper.readEvent(result, dto);

        return dto;
    }

    /**
     * Same pattern as saveRecurrentDateEvent, using saveWeeklyEvent, and likewise not part of
     * BudgetService.
     */
    public VRecurrentWeekEvent saveRecurrentWeekEvent(RecurrentWeekHolder rwh) throws Exception {

        RecurrentWeekEvent rwe = new RecurrentWeekEvent();

        DtoMapper.writeEvent(rwh.getEvent(), rwe);

        RecurrentWeekEvent result = this.repository.saveWeeklyEvent(rwe);

        VRecurrentWeekEvent dto = new VRecurrentWeekEvent();

        DtoMapper.readEvent(result, dto);

        return dto;
    }

    /**
     * Same pattern as the other save methods, using saveSingleEvent, and also outside
     * BudgetService.
     */
    public VSingleEvent saveSingleEvent(SingleEventHolder seh) throws Exception {


        SingleEvent se = new SingleEvent();

        DtoMapper.writeEvent(seh.getEvent(), se);

        SingleEvent result = this.repository.saveSingleEvent(se);

        VSingleEvent dto = new VSingleEvent();

        DtoMapper.readEvent(result, dto);

        return dto;
    }

    @Override
    public int getLastNotificationId() throws Exception {
        // Returned unchanged from the repository, and setLastNotificationId writes the same value.
        return this.repository.getLastNotificationId();
    }

    @Override
    public boolean isSynced() throws Exception {
        // Reports the repository's reminders-enabled value, the one deleteRecurrentWeekEvent sets.
        return this.repository.isRemindersEnabled();
    }

    @Override
    public VRecurrentDateEvent getDailyNotificationEvent() throws Exception {

        // A null result is returned as null, so callers must check before using the DTO.
        RecurrentDateEvent rde = this.repository.getDailyNotificationEvent();

        if (rde == null) {
            return null;
        }

        VRecurrentDateEvent dto = new VRecurrentDateEvent();

        DtoMapper.readEvent(rde, dto);

        return dto;
    }

    @Override
    public List<VItemType> getItemTypes() throws Exception {

        // Each item type is copied into a new VItemType in the repository's order.
        List<ItemType> types = this.repository.getItemTypes();

        List<VItemType> result = new ArrayList<>();

        for (ItemType t : types) {

            VItemType dto = new VItemType();

            DtoMapper.readItemType(t, dto);

            result.add(dto);
        }

        return result;
    }

    @Override
    public List<VCustomPeriod> getCustomPeriods() throws Exception {

        // Each stored period becomes one VCustomPeriod in the same order.
        List<CustomPeriod> periods = this.repository.getCustomPeriods();

        List<VCustomPeriod> dtos = new ArrayList<>();

        for (CustomPeriod p : periods) {

            VCustomPeriod dto = new VCustomPeriod();

            DtoMapper.readPeriod(p, dto);

            dtos.add(dto);
        }

        return dtos;
    }

    @Override
    public Date getStartDate() throws Exception {

        // Returns the selected date that deleteCustomPeriod stores.
        return this.repository.getSelectedDate();
    }

    @Override
    public Date getEarliestEventDate() throws Exception {

        return this.repository.getEarliestEventDate();
    }

    @Override
    public boolean deleteCustomPeriodByKey(NameHolder n) throws Exception {

        // The holder's name is the key, and the repository's boolean is returned as is.
        return this.repository.deleteCustomPeriod(n.getName());
    }

    @Override
    public void createDefaultItemCategories() throws Exception {
        // Creation is left entirely to the repository, and nothing is returned to the caller.
        this.repository.createDefaultItemCategories();
    }

    @Override
    public List<VBaseEvent> getEvents() throws Exception {

        List<ActualEvent> events = this.repository.getAllEvents();

        List<VBaseEvent> dtos = new ArrayList<>();

        // Uses the same three-way mapping as getTemplatesByType, and other subtypes are dropped here
        // as well.
        for (ActualEvent e : events) {

            if (e instanceof SingleEvent) {

                VSingleEvent dto = new VSingleEvent();
                DtoMapper.readEvent(e, dto);
                dtos.add(dto);

            } else if (e instanceof RecurrentWeekEvent) {

                VRecurrentWeekEvent dto = new VRecurrentWeekEvent();
                DtoMapper.readEvent(e, dto);
                dtos.add(dto);

            } else if (e instanceof RecurrentDateEvent) {

                VRecurrentDateEvent dto = new VRecurrentDateEvent();
                DtoMapper.readEvent(e, dto);
                dtos.add(dto);
            }
        }

        return dtos;
    }

    @Override
    public void createDefaultItemTypes() throws Exception {

        // Delegates in the same way as createDefaultItemCategories.
        this.repository.createDefaultItemTypes();
    }

    @Override
    public VRecurrentWeekEvent mergeRecurrentWeekEvent(RecurrentWeekQuad rwq) throws java.lang.Exception {

        // Uses the same two-model pattern as mergeRecurrentDateEvent, with the quad's reminder id
        // list added to the call.
        RecurrentWeekEvent firstEvent = new RecurrentWeekEvent();

        DtoMapper.writeEvent(rwq.getFirstEvent(), firstEvent);

        RecurrentWeekEvent secondEvent = new RecurrentWeekEvent();

        DtoMapper.writeEvent(rwq.getSecondEvent(), secondEvent);

        // The repository's argument order is first, reminder ids, kept reminder id, second.
        RecurrentWeekEvent rwe = this.repository.updateWeeklyEvent(
                firstEvent, rwq.getReminderIds(), rwq.getKeptReminderId(), secondEvent);

        VRecurrentWeekEvent dto = new VRecurrentWeekEvent();

        DtoMapper.readEvent(rwe, dto);

        return dto;
    }

    @Override
    public VItemCategory updateItemCategory(CategoryHolder ch) throws java.lang.Exception {

        // The updated category is read back from the repository's result, not from c.
        ItemCategory c = new ItemCategory();

        DtoMapper.writeCategory(ch.getCategory(), c);

        ItemCategory result = this.repository.updateItemCategory(c);

        VItemCategory dto = new VItemCategory();

        DtoMapper.readCategory(result, dto);

        return dto;
    }

    @Override
    public boolean removeEvent(EventFlagPair ef) throws java.lang.Exception {

        // createActualEvent takes the DTO and returns the model object that writeEvent then fills.
        // The flag is passed to the repository unchanged, together with that object.
        ActualEvent e = EventHelper.createActualEvent(ef.getEvent());

        DtoMapper.writeEvent(ef.getEvent(), e);

        return this.repository.removeEvent(e, ef.getFlag());
    }

    @Override
    public VSingleEvent getSingleEvent(LabelHolder l) throws Exception {

        SingleEvent se = this.repository.getSingleEvent(l.getLabel());

        VSingleEvent dto = new VSingleEvent();

        DtoMapper.readEvent(se, dto);

        return dto;
    }

    @Override
    public void scheduleReminder(BaseEventCell bec) throws Exception {

        // The DTO's runtime type selects the model type. A null event fails every instanceof test
        // and ends in the exception below.
        if (bec.getEvent() instanceof VSingleEvent) {

            SingleEvent e = new SingleEvent();

            DtoMapper.writeEvent(bec.getEvent(), e);

            // A single event's reminder is only scheduled when a next reminder date exists.
            if (this.hasNextReminderDate(e)) {

                this.repository.scheduleReminder(e);
            }

        } else if (bec.getEvent() instanceof VRecurrentWeekEvent) {

            // Weekly and date-recurring events go straight to the repository once mapped.
            RecurrentWeekEvent e = new RecurrentWeekEvent();

            DtoMapper.writeEvent(bec.getEvent(), e);

            // Recurrent events are scheduled without the check that single events go
            // through.
            this.repository.scheduleReminder(e);

        } else if (bec.getEvent() instanceof VRecurrentDateEvent) {

            RecurrentDateEvent e = new RecurrentDateEvent();

            DtoMapper.writeEvent(bec.getEvent(), e);

            this.repository.scheduleReminder(e);

        } else {

            // Thrown for any event DTO outside the three handled types, including null.
            throw new Exception("Is not supported");
        }
    }

    @Override
    public void updateReminder(BaseEventRef ber) throws Exception {

        // All three branches call the same updateReminder. They differ only in which model type the
        // DTO is written into.
        if (ber.getEvent() instanceof VSingleEvent) {

            // Each branch builds a new model of the matching type, so the repository never
            // receives the caller's DTO.
            SingleEvent e = new SingleEvent();
            DtoMapper.writeEvent(ber.getEvent(), e);
            this.repository.updateReminder(e);

        } else if (ber.getEvent() instanceof VRecurrentWeekEvent) {

            RecurrentWeekEvent e = new RecurrentWeekEvent();
            DtoMapper.writeEvent(ber.getEvent(), e);
            this.repository.updateReminder(e);

        } else if (ber.getEvent() instanceof VRecurrentDateEvent) {

            RecurrentDateEvent e = new RecurrentDateEvent();
            DtoMapper.writeEvent(ber.getEvent(), e);
            this.repository.updateReminder(e);
        } else {

            // As in scheduleReminder, an unsupported or null event ends here.
            throw new Exception("Is not supported");
        }

    }

    @Override
    public boolean hasChangedOccurrences(TokenHolder th) throws java.lang.Exception {

        // The holder's token is passed through, and the repository's answer is returned unchanged.
        return this.repository.hasChangedOccurrences(th.getToken());
    }

    @Override
    public VCustomPeriod updateCustomPeriod(PeriodWrapper pw) throws java.lang.Exception {

        // The period DTO is written into a new model, updated, and the repository's result is
        // mapped back.
        CustomPeriod p = new CustomPeriod();
        DtoMapper.writePeriod(pw.getPeriod(), p);
        CustomPeriod result = this.repository.updateCustomPeriod(p);

        VCustomPeriod dto = new VCustomPeriod();
        DtoMapper.readPeriod(result, dto);

        return dto;
    }

    @Override
    public VBaseEvent getParentEvent(BaseEventWrapper bew) throws java.lang.Exception {

        // The argument's DTO type chooses the model used for the lookup. EventHelper.toDtoEvent
        // then chooses the DTO type from the found parent, not from the argument, before readEvent
        // fills it.
        ActualEvent e = EventHelper.createActualEvent(bew.getEvent());
        DtoMapper.writeEvent(bew.getEvent(), e);
        ActualEvent result = this.repository.findParentEvent(e);
        VBaseEvent event = EventHelper.toDtoEvent(result);
        DtoMapper.readEvent(result, event);

        return event;
    }

    @Override
    public boolean isEventPending(BaseEventBox b) throws java.lang.Exception {

        // Uses the same createActualEvent then writeEvent order as removeEvent, and writeEvent
        // needs the object that createActualEvent returns.
        ActualEvent e = EventHelper.createActualEvent(b.getEvent());
        DtoMapper.writeEvent(b.getEvent(), e);

        return this.repository.isEventPending(e);
    }

    @Override
    public boolean completeEvent(BaseEventHolder b) throws java.lang.Exception {

        // Converts the DTO the same way as isEventPending, and the repository's boolean is
        // returned as is.
        ActualEvent e = EventHelper.createActualEvent(b.getEvent());
        DtoMapper.writeEvent(b.getEvent(), e);

        return this.repository.completeEvent(e);
    }

    @Override
    public void setLastNotificationId(IntHolder ih) throws java.lang.Exception {

        // Stores the holder's int, which getLastNotificationId returns later.
        this.repository.setLastNotificationId(ih.getValue());
    }

    @Override
    public boolean removeItemCategory(TitleHolder th) throws java.lang.Exception {

        // Categories are removed by the holder's title, and the repository's boolean is returned.
        return this.repository.removeItemCategory(th.getTitle());
    }

    @Override
    public VRecurrentDateEvent getRecurrentDateEventById(KeyHolder kh) throws java.lang.Exception {

        // The holder's key is the lookup id, and a null result is returned as null before any
        // mapping.
        RecurrentDateEvent rde = this.repository.getRepeatingEvent(kh.getKey());

        if (rde == null) {

            return null;
        }

        VRecurrentDateEvent dto = new VRecurrentDateEvent();

        DtoMapper.readEvent(rde, dto);

        return dto;
    }

    @Override
    public List<VItemCategory> getItemCategoriesByType(VItemType.Type type) throws java.lang.Exception {

        // The DTO type is converted with toItemKind, and each category is mapped in the
        // repository's order.
        List<ItemCategory> categories = this.repository.getItemCategories(DtoMapper.toItemKind(type));

        List<VItemCategory> dtos = new ArrayList<>();

        for (ItemCategory c : categories) {

            VItemCategory dto = new VItemCategory();

            DtoMapper.readCategory(c, dto);

            dtos.add(dto);
        }

        return dtos;
    }
}
