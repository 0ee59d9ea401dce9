package app.data;

import app.model.CustomPeriod;
import app.model.ItemCategory;
import app.model.ItemType;
import app.model.Parameters;
import app.model.RecurrentDateEvent;
import app.model.RecurrentWeekEvent;
import app.model.SingleEvent;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for events, items, periods and notification sounds. Every method declares
 * Exception, so callers must catch or propagate any storage failure.
 */
public interface BudgetDao {

    SingleEvent insertSingleEvent(SingleEvent event) throws Exception;

    List<SingleEvent> getSingleEvents() throws Exception;

    List<RecurrentDateEvent> getDailyEvents() throws Exception;

    List<SingleEvent> getSingleEventsByCategory(final String pkey) throws Exception;

    List<SingleEvent> getSingleEventTemplates() throws Exception;

    List<RecurrentDateEvent> getYearlyEvents() throws Exception;

    void deleteSingleEvent(String pkey) throws Exception;

    SingleEvent updateSingleEvent(SingleEvent event) throws Exception;

    List<SingleEvent> getSingleEventsByCalendarItem(String pkey) throws Exception;

    List<RecurrentDateEvent> getEventsWithNotifications() throws Exception;

    RecurrentDateEvent updateEvent(RecurrentDateEvent event) throws Exception;

    List<RecurrentWeekEvent> getRecurrentWeekEvents() throws Exception;

    List<SingleEvent> getSingleEventsWithNotifications() throws Exception;

    List<SingleEvent> getSingleEventsBetween(Date fromDate, Date toDate) throws Exception;

    RecurrentDateEvent insertEvent(RecurrentDateEvent event) throws Exception;

    ItemCategory getItem(String id) throws Exception;

    RecurrentWeekEvent insertCalendarItem(RecurrentWeekEvent event) throws Exception;

    RecurrentDateEvent getEvent() throws Exception;

    /**
     * Returns ItemType entries, the same type that saveItemCategory takes and returns.
     */
    List<ItemType> getItemCategories() throws Exception;

    /**
     * Returns CustomPeriod entries, the type also used by insertItemType, updateItemType and
     * deleteItemType.
     */
    List<CustomPeriod> getItemTypes() throws Exception;

    Parameters updateNotificationSound(Parameters event) throws Exception;

    List<RecurrentDateEvent> getActiveEvents() throws Exception;

    RecurrentDateEvent getRecurrentDateEvent(String key) throws Exception;

    List<RecurrentDateEvent> getMonthlyEvents() throws Exception;

    Parameters getNotificationSound(String name) throws Exception;

    void deleteRecurringEvent(String pkey) throws Exception;

    ItemCategory insertItemCategory(ItemCategory event) throws Exception;

    CustomPeriod insertItemType(CustomPeriod event) throws Exception;

    void deleteCalendarItem(String pkey) throws Exception;

    RecurrentWeekEvent getRecurrentWeekEvent(String pkey) throws Exception;

    void deleteItemType(String pkey) throws Exception;

    ItemCategory insertItem(ItemCategory event) throws Exception;

    /**
     * The filter value is an ItemType.CategoryType.
     */
    List<ItemCategory> getItemsByKind(ItemType.CategoryType kind) throws Exception;

    SingleEvent getSingleEvent(String pkey) throws Exception;

    CustomPeriod updateItemType(CustomPeriod event) throws Exception;

    void deleteNotificationSound(String pkey) throws Exception;

    RecurrentWeekEvent updateCalendarItem(RecurrentWeekEvent event) throws Exception;

    Parameters insertNotificationSound(Parameters sound) throws Exception;

    List<ItemCategory> getItems() throws Exception;

    /**
     * Unlike the other entities, ItemType has a single save method and no delete here.
     */
    ItemType saveItemCategory(ItemType category) throws Exception;

    List<RecurrentWeekEvent> getCalendarItemsWithReminders() throws Exception;
}
