/*
 * Declares the storage operations for single, week-recurring and date-recurring events and for
 * item types, categories, custom periods and parameters. Every method declares throws Exception,
 * so each caller must catch or pass on a checked Exception. Insert and update methods take and
 * return an object of the same model type, and delete methods take only a key string.
 */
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

public interface BudgetDao {

    SingleEvent insertSingleEvent(SingleEvent event) throws Exception;

    List<SingleEvent> getSingleEventTemplates() throws Exception;

    List<RecurrentDateEvent> getDailyEvents() throws Exception;

    /**
     * This method and getChangedOccurrences both take a series key as a String and return a list
     * of SingleEvent.
     */
    List<SingleEvent> getSingleEventsByRecurrentEvent(final String seriesKey) throws Exception;

    List<SingleEvent> getSingleEvents() throws Exception;

    List<RecurrentDateEvent> getYearlyEvents() throws Exception;

    void deleteSingleEvent(String pkey) throws Exception;

    SingleEvent updateSingleEvent(SingleEvent event) throws Exception;

    List<SingleEvent> getChangedOccurrences(String seriesKey) throws Exception;

    List<RecurrentDateEvent> getRecurrentDateEventTemplates() throws Exception;

    RecurrentDateEvent updateRecurrentDateEvent(RecurrentDateEvent event) throws Exception;

    List<RecurrentWeekEvent> getRecurrentWeekEvents() throws Exception;

    List<SingleEvent> getSingleEventsOrderedByStartDate() throws Exception;

    List<SingleEvent> getSingleEventsBetween(Date fromDate, Date toDate) throws Exception;

    RecurrentDateEvent insertRecurrentDateEvent(RecurrentDateEvent event) throws Exception;

    ItemCategory getItemCategory(String id) throws Exception;

    RecurrentWeekEvent insertRecurrentWeekEvent(RecurrentWeekEvent event) throws Exception;

    /**
     * Returns a single RecurrentDateEvent rather than a list and takes no key.
     */
    RecurrentDateEvent getDailyNotificationEvent() throws Exception;

    List<ItemType> getItemTypes() throws Exception;

    List<CustomPeriod> getCustomPeriods() throws Exception;

    Parameters insertParameters(Parameters parameters) throws Exception;

    List<RecurrentDateEvent> getRecurrentDateEventsOrderedByStartDate() throws Exception;

    /**
     * Single lookups take a plain String key here and in getRecurrentWeekEvent and getSingleEvent.
     */
    RecurrentDateEvent getRecurrentDateEvent(String key) throws Exception;

    List<RecurrentDateEvent> getMonthlyEvents() throws Exception;

    /**
     * Parameters are looked up by an id string, matching the parameters table, whose key column is
     * id rather than pk_pkey.
     */
    Parameters getParameters(String id) throws Exception;

    void deleteRecurrentDateEvent(String pkey) throws Exception;

    ItemCategory insertItemCategory(ItemCategory category) throws Exception;

    CustomPeriod updateCustomPeriod(CustomPeriod period) throws Exception;

    void deleteItemCategory(String pkey) throws Exception;

    RecurrentWeekEvent getRecurrentWeekEvent(String pkey) throws Exception;

    void deleteCustomPeriod(String pkey) throws Exception;

    ItemCategory updateItemCategory(ItemCategory category) throws Exception;

    /**
     * The filter argument is the nested enum ItemType.CategoryType, not a key string.
     */
    List<ItemCategory> getItemCategoriesByType(ItemType.CategoryType kind) throws Exception;

    SingleEvent getSingleEvent(String pkey) throws Exception;

    CustomPeriod insertCustomPeriod(CustomPeriod period) throws Exception;

    void deleteRecurrentWeekEvent(String pkey) throws Exception;

    RecurrentWeekEvent updateRecurrentWeekEvent(RecurrentWeekEvent event) throws Exception;

    Parameters updateParameters(Parameters parameters) throws Exception;

    List<ItemCategory> getItemCategories() throws Exception;

    ItemType insertItemType(ItemType type) throws Exception;

    List<RecurrentWeekEvent> getRecurrentWeekEventTemplates() throws Exception;
}
