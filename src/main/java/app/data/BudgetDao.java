package app.data;

import app.entity.CustomPeriod;
import app.entity.ItemCategory;
import app.entity.ItemType;
import app.entity.Parameters;
import app.entity.RecurrentDateEvent;
import app.entity.RecurrentWeekEvent;
import app.entity.SingleEvent;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for events, items, periods and notification sounds. Every method declares
 * Exception, so callers must catch or propagate any storage failure.
 */
public interface BudgetDao {

    SingleEvent insertSingleEvent(SingleEvent event) throws Exception;

    List<SingleEvent> getSingleEvents() throws Exception;

    List<RecurrentDateEvent> getEvents() throws Exception;

    List<SingleEvent> getSingleEventsByCategory(final String pkey) throws Exception;

    List<SingleEvent> getSingleEventTemplates() throws Exception;

    List<RecurrentDateEvent> getRecurringEvents() throws Exception;

    void deleteSingleEvent(String pkey) throws Exception;

    SingleEvent updateSingleEvent(SingleEvent event) throws Exception;

    List<SingleEvent> getSingleEventsByCalendarItem(String pkey) throws Exception;

    List<RecurrentDateEvent> getEventsWithNotifications() throws Exception;

    RecurrentDateEvent updateEvent(RecurrentDateEvent event) throws Exception;

    List<RecurrentWeekEvent> getCalendarItems() throws Exception;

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

    RecurrentDateEvent getEventByKey(String key) throws Exception;

    List<RecurrentDateEvent> getHiddenEvents() throws Exception;

    Parameters getNotificationSound(String name) throws Exception;

    void deleteRecurringEvent(String pkey) throws Exception;

    ItemCategory updateItem(ItemCategory event) throws Exception;

    CustomPeriod insertItemType(CustomPeriod event) throws Exception;

    void deleteCalendarItem(String pkey) throws Exception;

    RecurrentWeekEvent getCalendarItem(String pkey) throws Exception;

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
