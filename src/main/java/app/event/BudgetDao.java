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

    CalendarDay getDayEvent(Date fromDate, Date toDate) throws Exception;

    void setRemindersEnabled(boolean enable) throws Exception;

    boolean hasActualsFor(String id) throws Exception;

    List<CalendarDay> getDayEventsRange(Date fromDate, Date toDate) throws Exception;

    boolean completeEvent(ActualEvent event) throws Exception;

    List<ActualEvent> getEventsOfGroup(ItemType.CategoryType group) throws Exception;

    void setSelectedDate(Date date) throws Exception;

    boolean isEventPending(ActualEvent event) throws Exception;

    ActualEvent findActualEvent(ActualEvent baseevent) throws Exception;

    SingleEvent saveSingleEvent(SingleEvent event) throws Exception;

    List<CategorySummary> getCategoryTotals(Date fromDate, Date toDate) throws Exception;

    void setReminderOffset(int minutes) throws Exception;

    RecurrentDateEvent saveRepeatingEvent(RecurrentDateEvent event) throws Exception;

    SingleEvent updateSingleEvent(SingleEvent previousEvent, SingleEvent newEvent) throws Exception;

    RecurrentDateEvent updateRepeatingEvent(RecurrentDateEvent previousEvent, int previousWeekday, RecurrentDateEvent newEvent) throws Exception;

    int getReminderOffset() throws Exception;

    boolean isRemindersEnabled() throws Exception;

    RecurrentDateEvent getLastRecurrentDateEvent() throws Exception;

    List<ItemType> getItemTypes() throws Exception;

    List<CustomPeriod> getCustomPeriods() throws Exception;

    Date getSelectedDate() throws Exception;

    Date getEarliestEventDate() throws Exception;

    RecurrentDateEvent getRepeatingEvent(String id) throws Exception;

    void createDefaultItemCategories() throws Exception;

    List<ActualEvent> getAllEvents() throws Exception;

    void createDefaultItemTypes() throws Exception;

    ItemCategory addItemCategory(ItemCategory thing) throws Exception;

    CustomPeriod updateCustomPeriod(CustomPeriod period) throws Exception;

    boolean removeItemCategory(String id) throws Exception;

    RecurrentWeekEvent getWeeklyEvent(String id) throws Exception;

    boolean deleteEvent(String id) throws Exception;

    ItemCategory updateItemCategory(ItemCategory thing) throws Exception;

    List<ItemCategory> getItemCategories(ItemType.CategoryType group) throws Exception;

    SingleEvent getSingleEvent(String id) throws Exception;

    CustomPeriod addCustomPeriod(CustomPeriod period) throws Exception;

    void updateReminder(ActualEvent event) throws Exception;

    boolean saveChangedEvent(ActualEvent toSavedEvent, boolean singleChange) throws Exception;

    RecurrentWeekEvent updateWeeklyEvent(RecurrentWeekEvent mainevent, String rnn, int previousWeekday, RecurrentWeekEvent daysevent) throws Exception;

    void scheduleReminder(ActualEvent daysevent) throws Exception;

    List<CategoryTotal> getItemTotals(Date fromDate, Date toDate) throws Exception;

    RecurrentWeekEvent saveWeeklyEvent(RecurrentWeekEvent event) throws Exception;

}
