/*
 * Declares the operations the app's screens use to read and change budget data. This covers
 * calendar days and totals over date bounds, single and recurring events, item types and
 * categories, custom periods, reminders and the stored notification id. Most methods take one
 * holder object that wraps their real argument, and they return DTOs from the sl.dto package
 * rather than model objects. Every method declares Exception, so callers must handle failures
 * raised while storing or mapping data. LocalBudgetService implements it over a BudgetDao, and
 * BudgetServiceFactory builds that implementation.
 */
package app.events;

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
import app.holder.RecurrentDateTriple;
import app.holder.RecurrentWeekQuad;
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

import java.util.Date;
import java.util.List;

public interface BudgetService {

    /**
     * LocalBudgetService passes the range's start and end to the repository and returns null when
     * no day is found.
     */
    VCalendarDay getCalendarDay(DateRange dr) throws java.lang.Exception;

    /**
     * In LocalBudgetService a missing event gives null rather than an empty DTO.
     */
    VRecurrentWeekEvent getRecurrentWeekEvent(CodeHolder ch) throws java.lang.Exception;

    /**
     * LocalBudgetService only hands the holder's flag to the repository's setRemindersEnabled, the
     * same setting isSynced reads back.
     */
    void deleteRecurrentWeekEvent(FlagHolder fh) throws java.lang.Exception;

    /**
     * Both events in the pair are converted and sent to the repository together, and the DTO
     * returned is built from the repository's result.
     */
    VSingleEvent mergeSingleEvent(SingleEventPair sep) throws java.lang.Exception;

    /**
     * LocalBudgetService stores the holder's date through setSelectedDate, the value getStartDate
     * returns.
     */
    void deleteCustomPeriod(DateHolder dh) throws java.lang.Exception;

    List<VCalendarDay> getCalendarDays(DateSpan dateSpan) throws java.lang.Exception;

    VCustomPeriod addCustomPeriod(PeriodHolder ph) throws java.lang.Exception;

    /**
     * Only single, weekly and date-recurring events reach the result, because LocalBudgetService
     * leaves out any other event subtype.
     */
    List<VBaseEvent> getTemplatesByType(VItemType.Type type) throws java.lang.Exception;

    List<VTotalBaseEvent> getTotalEvents(DateWindow dw) throws java.lang.Exception;

    /**
     * The triple carries two events and the reminder id to keep, which are passed to the repository together.
     */
    VRecurrentDateEvent mergeRecurrentDateEvent(RecurrentDateTriple dt) throws java.lang.Exception;

    List<VTotalItemCategory> getTotalItemCategories(DateInterval ds) throws java.lang.Exception;

    VItemCategory addItemCategory(CategoryWrapper cw) throws java.lang.Exception;

    int getLastNotificationId() throws java.lang.Exception;

    boolean isSynced() throws java.lang.Exception;

    VRecurrentDateEvent getDailyNotificationEvent() throws java.lang.Exception;

    List<VItemType> getItemTypes() throws java.lang.Exception;

    List<VCustomPeriod> getCustomPeriods() throws java.lang.Exception;

    Date getStartDate() throws java.lang.Exception;

    Date getEarliestEventDate() throws java.lang.Exception;

    boolean deleteCustomPeriodByKey(NameHolder n) throws java.lang.Exception;

    void createDefaultItemCategories() throws java.lang.Exception;

    List<VBaseEvent> getEvents() throws java.lang.Exception;

    void createDefaultItemTypes() throws java.lang.Exception;

    /**
     * Works like mergeRecurrentDateEvent, but the quad also carries a list of reminder ids for the
     * repository.
     */
    VRecurrentWeekEvent mergeRecurrentWeekEvent(RecurrentWeekQuad rwq) throws java.lang.Exception;

    VItemCategory updateItemCategory(CategoryHolder ch) throws java.lang.Exception;

    boolean removeEvent(EventFlagPair ef) throws java.lang.Exception;

    VSingleEvent getSingleEvent(LabelHolder l) throws java.lang.Exception;

    /**
     * LocalBudgetService throws for any other event type, and it schedules a single event only
     * while a next reminder date exists.
     */
    void scheduleReminder(BaseEventCell bec) throws java.lang.Exception;

    void updateReminder(BaseEventRef ber) throws java.lang.Exception;

    boolean hasChangedOccurrences(TokenHolder th) throws java.lang.Exception;

    VCustomPeriod updateCustomPeriod(PeriodWrapper pw) throws java.lang.Exception;

    VBaseEvent getParentEvent(BaseEventWrapper bew) throws java.lang.Exception;

    boolean isEventPending(BaseEventBox b) throws java.lang.Exception;

    boolean completeEvent(BaseEventHolder b) throws java.lang.Exception;

    void setLastNotificationId(IntHolder ih) throws java.lang.Exception;

    boolean removeItemCategory(TitleHolder th) throws java.lang.Exception;

    VRecurrentDateEvent getRecurrentDateEventById(KeyHolder kh) throws java.lang.Exception;

    List<VItemCategory> getItemCategoriesByType(VItemType.Type type) throws java.lang.Exception;
}
