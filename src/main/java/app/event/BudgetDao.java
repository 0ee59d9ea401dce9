package app.event;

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

import java.util.Date;
import java.util.List;

/**
 * The operations EventManager offers to LocalBudgetService.
 */
public interface BudgetDao {

    CalendarDay getCalendarDay(Date fromDate, Date toDate) throws Exception;

    void setRemindersEnabled(boolean enable) throws Exception;

    boolean hasChangedOccurrences(String id) throws Exception;

    List<CalendarDay> getCalendarDays(Date fromDate, Date toDate) throws Exception;

    boolean completeEvent(ActualEvent event) throws Exception;

    List<ActualEvent> getTemplatesByType(ItemType.CategoryType group) throws Exception;

    void setSelectedDate(Date date) throws Exception;

    boolean isEventPending(ActualEvent event) throws Exception;

    ActualEvent findParentEvent(ActualEvent event) throws Exception;

    SingleEvent saveSingleEvent(SingleEvent event) throws Exception;

    List<CategorySummary> getCategoryTotals(Date fromDate, Date toDate) throws Exception;

    void setLastNotificationId(int id) throws Exception;

    RecurrentDateEvent saveRepeatingEvent(RecurrentDateEvent event) throws Exception;

    SingleEvent updateSingleEvent(SingleEvent event, SingleEvent storedEvent) throws Exception;

    RecurrentDateEvent updateRepeatingEvent(RecurrentDateEvent event, int keptReminderId, RecurrentDateEvent storedEvent) throws Exception;

    int getLastNotificationId() throws Exception;

    boolean isRemindersEnabled() throws Exception;

    RecurrentDateEvent getDailyNotificationEvent() throws Exception;

    List<ItemType> getItemTypes() throws Exception;

    List<CustomPeriod> getCustomPeriods() throws Exception;

    Date getSelectedDate() throws Exception;

    Date getEarliestEventDate() throws Exception;

    RecurrentDateEvent getRepeatingEvent(String id) throws Exception;

    void createDefaultItemCategories() throws Exception;

    List<ActualEvent> getAllEvents() throws Exception;

    void createDefaultItemTypes() throws Exception;

    ItemCategory addItemCategory(ItemCategory category) throws Exception;

    CustomPeriod updateCustomPeriod(CustomPeriod period) throws Exception;

    boolean removeItemCategory(String id) throws Exception;

    RecurrentWeekEvent getWeeklyEvent(String id) throws Exception;

    boolean deleteCustomPeriod(String id) throws Exception;

    ItemCategory updateItemCategory(ItemCategory category) throws Exception;

    List<ItemCategory> getItemCategories(ItemType.CategoryType group) throws Exception;

    SingleEvent getSingleEvent(String id) throws Exception;

    CustomPeriod addCustomPeriod(CustomPeriod period) throws Exception;

    void updateReminder(ActualEvent event) throws Exception;

    boolean removeEvent(ActualEvent event, boolean wholeSeries) throws Exception;

    RecurrentWeekEvent updateWeeklyEvent(RecurrentWeekEvent event, String reminderIds, int keptReminderId, RecurrentWeekEvent storedEvent) throws Exception;

    void scheduleReminder(ActualEvent event) throws Exception;

    List<CategoryTotal> getItemTotals(Date fromDate, Date toDate) throws Exception;

    RecurrentWeekEvent saveWeeklyEvent(RecurrentWeekEvent event) throws Exception;

}
