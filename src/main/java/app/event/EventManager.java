/*
 * Implements the budget data interface on top of a lower-level event store and a notification
 * scheduler. It turns stored single, weekly and date-based recurring events into per-day calendar
 * pages, category and item totals, and reminder schedules. Reads go through loadEventCollection,
 * which builds one map per event kind keyed by DateUtils.formatDate strings. collectDayEvents
 * merges those maps for each day and rechecks date-based recurrences, then cloneEventsForDay
 * clones the items and drops occurrences replaced by a single event with that parent id, as well
 * as hidden singles. Saves validate and then insert or update by id, and the update methods cancel
 * old reminders before saving a copy with new reminder ids and scheduling it; settings live in one
 * Parameters record under a fixed id.
 */
package app.event;

import android.util.Log;

import app.calendar.view2.DateUtils;
import app.calendar.view2.DayNotificationMapper;
import app.calendar.view2.EventHelper;
import app.calendar.view2.ResourcePaths;
import app.calendar.view2.UniqueKeys;
import app.country.CountryFactory;
import app.country.model.DayInfo;
import app.error.CodedException;
import app.error.ErrorLogger;
import app.event.write.EventConflictChecker;
import app.event.write.EventWriter;
import app.model.ActualEvent;
import app.model.CalendarDay;
import app.model.CategorySummary;
import app.model.CategoryTotal;
import app.model.CustomPeriod;
import app.model.EventCollection;
import app.model.ItemCategory;
import app.model.ItemType;
import app.model.Parameters;
import app.model.RecurrentDateEvent;
import app.model.RecurrentWeekEvent;
import app.model.SingleEvent;
import app.settings.AppUtils;
import app.settings.SettingsStore;

import com.an.easybudget.common.enums.ActualEventType;
import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.ui.notification.NotificationScheduler;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every public method either reads through eventStore or builds on the loaders below, and
 * EventWriter instances are created per call for removal and completion, sharing the same store
 * and notifier.
 */
public class EventManager implements BudgetDao {

    /**
     * Lower-level store that every read and write in this class goes through; the class keeps no
     * events of its own between calls, only these two references.
     */
    private final app.data.BudgetDao eventStore;
    /**
     * Hands out reminder ids through getNextId, schedules reminders at a date and cancels them by
     * id; the same instance is passed to each EventWriter created here.
     */
    private final NotificationScheduler notifier;

    public EventManager(app.data.BudgetDao eventStore, NotificationScheduler notifier) {
        this.eventStore = eventStore;
        this.notifier = notifier;
    }


    // =============== Service methods

    // Groups the totals per category type, in the order income, expense, saving
    private List<CategoryTotal> groupTotalsByType(List<CategoryTotal> totals) {
        // The fixed order of this array decides the order of the result, and a category type
        // outside these three never reaches the output. The loop bound 3 matches this array's
        // length.
        ItemType.CategoryType[] types = new ItemType.CategoryType[]{ItemType.CategoryType.Income, ItemType.CategoryType.Expense, ItemType.CategoryType.Saving};
        List<CategoryTotal> groups = new ArrayList<>();
        for (int i=0; i < 3; i++) {
            ItemType.CategoryType currentType = types[i];
            // Each call also merges totals with equal lowercased titles inside the type, so the
            // result holds one entry per title per type.
            List<CategoryTotal> totalsforgroup = totalsForType(totals, currentType);
            groups.addAll(totalsforgroup);
        }
        return groups;
    }

    @Override
    public CalendarDay getCalendarDay(Date fromDate, Date toDate) throws Exception {
        // Only the day for fromDate is built and returned; toDate only widens what
        // loadEventCollection loads, and holidays come from fromDate's year.
        return loadDayEvent(fromDate, toDate);
    }

    @Override
    public void setRemindersEnabled(boolean enable) throws Exception {
        // Reads, changes one field and writes back the whole Parameters record; the flag is kept
        // in the subscription field of that record, which isRemindersEnabled reads back.
        Parameters p = loadParameters();
        p.setHasSubscription(enable);
        saveParameters(p);
    }

    @Override
    public boolean hasChangedOccurrences(String id) throws Exception {
        // One single event linked to this recurring id is enough to return true; an empty list
        // returns false.
        List<SingleEvent> actuals = eventStore.getSingleEventsByRecurrentEvent(id);
        if (actuals.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<CalendarDay> getCalendarDays(Date fromDate, Date toDate) throws Exception {
        // Returns one CalendarDay per date from fromDate to toDate inclusive, in date order, all
        // built from one shared loaded collection.
        return loadDayEventsRange(fromDate, toDate);
    }

    @Override
    public boolean completeEvent(ActualEvent event) throws Exception {
        // The event type decides the path: singles are ended today by rewriting their stored end,
        // and every recurring kind is handled through EventWriter. The method returns true on
        // every path that does not throw.
        ActualEventType actualType = EventHelper.getActualEventType(event);
        if (actualType == ActualEventType.SingleEvent) {
            markSingleDone(event);
        } else {
            markRecurringDone(event, actualType);
        }

        return true;
    }

    @Override
    public List<ActualEvent> getTemplatesByType(ItemType.CategoryType group) throws Exception {
        // Templates of all three kinds are filtered by the type of their category, keeping the
        // order in which getAllTemplates lists them.
        List<ActualEvent> items = getAllTemplates();
        List<ActualEvent> filteredItems = new ArrayList<>();
        for (ActualEvent item : items) {
            ItemType.CategoryType t = item.getCategory().getType();
            if (t == group) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    @Override
    public void setSelectedDate(Date date) throws Exception {
        Parameters p = loadParameters();
        // Stored in the subscription verification date of the Parameters record; getSelectedDate
        // reads back the same field.
        p.setSubscriptionVerificationDate(date);
        saveParameters(p);
    }

    @Override
    public boolean isEventPending(ActualEvent event) throws Exception {
        // A single event is pending when now lies strictly between its stored start and end times;
        // a recurring one when now lies strictly between the start of its first day and the end of
        // its last day.
        Date now = AppUtils.now();

        ActualEventType actualType = EventHelper.getActualEventType(event);

        // The event is reloaded from the store, by parent id for changed occurrences, so the check
        // uses the stored definition rather than the values carried by the passed object.
        ActualEvent equivalentEvent = loadEventByType(event, actualType);
        if (actualType == ActualEventType.SingleEvent) {
            // Start and end times are epoch milliseconds. Example: start 09:00 and end 17:00 today
            // with now at 12:00 gives true, while now exactly at 17:00 gives false because after
            // is strict.
            Date entryDate = new Date(equivalentEvent.getStartTime());
            Date doneDate = new Date(equivalentEvent.getEndTime());

            if (entryDate.before(now) && doneDate.after(now)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Setting the display date to the start date first and to the end date second makes
            // the helpers compute the series' first start and last end; this changes the display
            // date of the loaded object.
            equivalentEvent.setDisplayDate(equivalentEvent.getStartDate());
            Date rangeFrom = EventHelper.getStartDateTime(equivalentEvent);
            equivalentEvent.setDisplayDate(equivalentEvent.getEndDate());
            Date rangeTo = EventHelper.getEndDateTime(equivalentEvent);
            if (rangeTo.after(now) && rangeFrom.before(now)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public ActualEvent findParentEvent(ActualEvent event) throws Exception {
        // The prefix of the parent id chooses the week table or the date table; a parent id that
        // starts with neither prefix makes this throw.
        if (event.getParentId().startsWith("RWE")) {
            return getWeeklyEvent(event.getParentId());
        } else if (event.getParentId().startsWith("RDE")) {
            return getRepeatingEvent(event.getParentId());
        } else {
            throw new Exception("Is not supported");
        }
    }

    @Override
    public SingleEvent saveSingleEvent(SingleEvent event) throws Exception {
        // Validation runs before any id is assigned, so an event that fails a check is never given
        // an id or stored.
        validateSingle(event);

        // A null id means a new event and gets a fresh key; an id that is set but unknown to the
        // store is inserted under that same id, so copies can carry their id across.
        if (event.getId() == null) {
            event.setId(UniqueKeys.newSingleEventId());
            return eventStore.insertSingleEvent(event);
        } else {
            SingleEvent oldEvent = eventStore.getSingleEvent(event.getId());
            if (oldEvent == null) {
                return eventStore.insertSingleEvent(event);
            } else {
                return eventStore.updateSingleEvent(event);
            }
        }
    }

    /**
     * This method gets all the events reoccurring and single.
     *
     * @return it returns the collection
     */
    private EventCollection loadEventCollection(Date fromDate, Date toDate) throws Exception {

        // Holidays are loaded only for the year of fromDate, keyed in the same date-string format
        // as the event maps.
        Map<String, DayInfo> holidays = mapEntriesByDate(DateUtils.getYear(fromDate));
        // Each loader returns a map from a DateUtils.formatDate key to the events on that day;
        // collectDayEvents later looks up all five maps with the same key.
        Map<String, List<ActualEvent>> singleEvents = loadSingleEvents(fromDate, toDate);
        Map<String, List<ActualEvent>> recurringDailyEvents = loadDailyEvents(fromDate, toDate);
        Map<String, List<ActualEvent>> recurringWeeklyEvents = loadWeeklyEvents(fromDate, toDate);
        Map<String, List<ActualEvent>> recurringMonthlyEvents = loadMonthlyEvents(fromDate, toDate);
        Map<String, List<ActualEvent>> recurringYearlyEvents = loadYearlyEvents(fromDate, toDate);
        EventCollection eventCollection = new EventCollection();
        eventCollection.setHolidays(holidays);
        eventCollection.setSingleEvents(singleEvents);
        eventCollection.setDailyEvents(recurringDailyEvents);
        eventCollection.setWeeklyEvents(recurringWeeklyEvents);
        eventCollection.setMonthlyEvents(recurringMonthlyEvents);
        eventCollection.setYearlyEvents(recurringYearlyEvents);
        return eventCollection;
    }

    @Override
    public List<CategorySummary> getCategoryTotals(Date fromDate, Date toDate) throws Exception {
        // Every occurrence on every day of the range counts once, so a daily event seen on five
        // days adds five to its category's count and five times its amount to the total.
        List<CalendarDay> days = loadDayEventsRange(fromDate, toDate);

        List<ActualEvent> items = new ArrayList<>();
        for (CalendarDay d : days) {
            items.addAll(d.getEvents());
        }

        // Create a map for every category you are interested in
        Map<String, CategorySummary> result = new HashMap<>();
        for (ActualEvent item : items) {
            String category = item.getCategory().getId();
            // The first item of a category creates its summary with count 1 and its amount; later
            // items add 1 and their amount. Example: amounts 20 and 30 in one category give count
            // 2 and total 50.
            if (!result.containsKey(category)) {
                CategorySummary summary = new CategorySummary(item.getCategory(), 1, item.getAmount());
                result.put(category, summary);
            } else {
                CategorySummary summary = result.get(category);
                summary.setCount(summary.getCount() + 1);
                summary.setTotal(summary.getTotal() + item.getAmount());
                result.put(category, summary);
            }
        }
        List<CategorySummary> summaries = new ArrayList<>();
        // HashMap key order is not defined, so the order of the returned summaries is not fixed.
        for (String key : result.keySet()) {
            CategorySummary summary = result.get(key);
            summaries.add(summary);
        }
        return summaries;
    }

    @Override
    public void setLastNotificationId(int id) throws Exception {
        Parameters p = loadParameters();
        // Kept in the Parameters record so getLastNotificationId can read the same value back
        // later.
        p.setNotificationId(id);
        saveParameters(p);
    }

    @Override
    public RecurrentDateEvent saveRepeatingEvent(RecurrentDateEvent event) throws Exception {
        // Any failed check throws and stops the save before an id is assigned.
        validateRepeating(event);

        // Same insert-or-update rule as saveSingleEvent, with keys from the recurrent date event
        // generator.
        if (event.getId() == null) {
            event.setId(UniqueKeys.newRecurrentDateEventId());
            return eventStore.insertRecurrentDateEvent(event);
        } else {
            RecurrentDateEvent oldEvent = eventStore.getRecurrentDateEvent(event.getId());
            if (oldEvent == null) {
                return eventStore.insertRecurrentDateEvent(event);
            } else {
                return eventStore.updateRecurrentDateEvent(event);
            }
        }
    }

    /**
     * The reminder id held by storedEvent is cancelled only when event has an id and storedEvent
     * has a non-empty reminder id. The saved copy and the reminder decision both come from
     * event.
     */
    @Override
    public SingleEvent updateSingleEvent(SingleEvent event, SingleEvent storedEvent) throws Exception {
        // We cancel the old one
        if (hasReminderTarget(event.getId(), storedEvent)) {
            // Cancellation uses the reminder id stored on storedEvent, which must parse as an
            // integer; it runs before the save, so the old alarm is already gone when the save is
            // attempted.
            cancelSingleReminder(storedEvent);
        }
        // Insert new one and send new alarm
        boolean wantsreminder = EventHelper.hasReminder(event.isDateless(), event.getReminderSetting());
        // A copy is saved rather than event itself, carrying a reminder id freshly taken from the
        // notifier when a reminder is wanted and an empty id otherwise.
        SingleEvent savedEvent = saveSingleEvent(copySingle(event, wantsreminder));
        if (wantsreminder) {
            // Scheduling uses the saved copy, so its new reminder id is the one the alarm is
            // registered under.
            scheduleReminder(savedEvent);
        }
        return savedEvent;
    }

    @Override
    public RecurrentDateEvent updateRepeatingEvent(RecurrentDateEvent event, int keptReminderId, RecurrentDateEvent storedEvent) throws Exception {
        // We cancel the old one
        if (hasReminderTarget(event.getId(), storedEvent)) {
            // The reminder id is cancelled unless it equals keptReminderId. Callers that pass -1
            // cancel any id other than -1.
            cancelOtherRepeatingReminder(keptReminderId, storedEvent);
        }
        // Insert new one and send new alarm
        boolean wantsreminder = EventHelper.hasReminder(event.isDateless(), event.getReminderSetting());
        // copyRepeating draws a new notifier id whenever a reminder is wanted, so keptReminderId
        // only spares the old alarm from cancellation.
        RecurrentDateEvent savedEvent = saveRepeatingEvent(copyRepeating(event, wantsreminder));
        if (wantsreminder) {
            scheduleReminder(savedEvent);
        }
        return savedEvent;
    }

    @Override
    public int getLastNotificationId() throws Exception {
        // When nothing is stored yet, this returns whatever a new Parameters holds.
        return loadParameters().getNotificationId();
    }

    @Override
    public boolean isRemindersEnabled() throws Exception {
        // Reads the same subscription field that setRemindersEnabled writes.
        return loadParameters().hasSubscription();
    }

    @Override
    public RecurrentDateEvent getDailyNotificationEvent() throws Exception {
        return eventStore.getDailyNotificationEvent();
    }

    @Override
    public List<ItemType> getItemTypes() throws Exception {
        return eventStore.getItemTypes();
    }

    @Override
    public List<CustomPeriod> getCustomPeriods() throws Exception {
        return eventStore.getCustomPeriods();
    }

    @Override
    public Date getSelectedDate() throws Exception {
        return loadParameters().getSubscriptionVerificationDate();
    }

    @Override
    public Date getEarliestEventDate() throws Exception {
        // 1) The earliest single event date
        List<SingleEvent> singleEventsList = eventStore.getSingleEventsOrderedByStartDate();
        // Each store list is read by its first element; an empty list gives null, which
        // earliestDate treats as absent.
        Date earliestSingle = singleEventsList.size() > 0 ? singleEventsList.get(0).getStartDate() : null;

        // 2) The earliest weekly event day
        List<RecurrentWeekEvent> weeklyEventsList = eventStore.getRecurrentWeekEvents();
        // The weekly list comes from the plain getter, and its first entry is taken as the list
        // gives it.
        Date earliestWeekly = weeklyEventsList.size() > 0 ? weeklyEventsList.get(0).getStartDate() : null;

        // 3) The earliest repeating event day
        List<RecurrentDateEvent> repeatingEventsList  = eventStore.getRecurrentDateEventsOrderedByStartDate();
        Date earliestRepeating = repeatingEventsList.size() > 0 ? repeatingEventsList.get(0).getStartDate() : null;

        // Picks the earliest of the three non-null dates; if all three are null, the current time
        // is returned.
        return earliestDate(earliestSingle, earliestWeekly, earliestRepeating);
    }

    @Override
    public RecurrentDateEvent getRepeatingEvent(String id) throws Exception {
        return eventStore.getRecurrentDateEvent(id);
    }

    @Override
    public void createDefaultItemCategories() throws Exception {
        List<ItemCategory> categories = eventStore.getItemCategories();
        // Defaults are inserted only when no category exists, so calling this again once any
        // category exists does nothing. The three ids containing UnCategorized are the ones
        // isUncategorized protects from removal and renaming.
        if (categories.size() == 0) {
            // Create default categories
            eventStore.insertItemCategory(new ItemCategory("ItemCategorySalary", ItemType.CategoryType.Income, AppUtils.getResourceString(R.string.salary), "/DRAWABLE_INCOME"));
            eventStore.insertItemCategory(new ItemCategory("ItemCategoryPassiveIncome", ItemType.CategoryType.Income, AppUtils.getResourceString(R.string.passive_income), "/DRAWABLE_INCOME"));
            eventStore.insertItemCategory(new ItemCategory("ItemCategoryUnCategorizedIncome", ItemType.CategoryType.Income, AppUtils.getResourceString(R.string.uncategorized), "/DRAWABLE_INCOME"));

            eventStore.insertItemCategory(new ItemCategory("ItemCategoryRent", ItemType.CategoryType.Expense, AppUtils.getResourceString(R.string.rent), "/DRAWABLE_EXPENSE"));
            eventStore.insertItemCategory(new ItemCategory("ItemCategoryFood", ItemType.CategoryType.Expense, AppUtils.getResourceString(R.string.food), "/DRAWABLE_EXPENSE"));
            eventStore.insertItemCategory(new ItemCategory("ItemCategoryTransport", ItemType.CategoryType.Expense, AppUtils.getResourceString(R.string.transport), "/DRAWABLE_EXPENSE"));
            eventStore.insertItemCategory(new ItemCategory("ItemCategoryUnCategorizedExpense", ItemType.CategoryType.Expense, AppUtils.getResourceString(R.string.uncategorized), "/DRAWABLE_EXPENSE"));

            eventStore.insertItemCategory(new ItemCategory("ItemCategorySave", ItemType.CategoryType.Saving, AppUtils.getResourceString(R.string.saving), "/DRAWABLE_SAVE"));
            eventStore.insertItemCategory(new ItemCategory("ItemCategoryUnCategorizedSave", ItemType.CategoryType.Saving, AppUtils.getResourceString(R.string.uncategorized), "/DRAWABLE_SAVE"));
        }
    }

    @Override
    public  List<ActualEvent> getAllEvents() throws Exception {
        List<ActualEvent> finalList = new ArrayList<>();
        finalList.addAll(eventStore.getSingleEvents());
        finalList.addAll(eventStore.getRecurrentWeekEvents());
        finalList.addAll(eventStore.getDailyEvents());
        finalList.addAll(eventStore.getMonthlyEvents());
        finalList.addAll(eventStore.getYearlyEvents());
        return finalList;
    }

    @Override
    public void createDefaultItemTypes() throws Exception {
        // Same only-when-empty rule as the default categories; the three types carry fixed ids.
        if (eventStore.getItemTypes().size() == 0) {
            eventStore.insertItemType(new ItemType("111-222", ItemType.CategoryType.Income, AppUtils.getResourceString(R.string.income), "/DRAWABLE_INCOME"));
            eventStore.insertItemType(new ItemType("333-444", ItemType.CategoryType.Expense, AppUtils.getResourceString(R.string.expense), "/DRAWABLE_EXPENSE"));
            eventStore.insertItemType(new ItemType("555-666", ItemType.CategoryType.Saving, AppUtils.getResourceString(R.string.saving), "/DRAWABLE_SAVE"));
        }
    }

    @Override
    public ItemCategory addItemCategory(ItemCategory category) throws Exception {
        // Any id already on the category is replaced by a new one, so this always creates a new
        // record.
        category.setId(UniqueKeys.newId());
        return eventStore.insertItemCategory(category);
    }

    @Override
    public CustomPeriod updateCustomPeriod(CustomPeriod period) throws Exception {
        return eventStore.updateCustomPeriod(period);
    }

    @Override
    public boolean removeItemCategory(String id) throws Exception {
        // Protected ids are refused before any event data is read.
        if (isUncategorized(id)) {
            throw new CodedException(R.string.category_uncategorized_can_not_be_removed);
        }

        List<SingleEvent> singleEvents = eventStore.getSingleEvents();
        List<RecurrentWeekEvent> weeklyEvents = eventStore.getRecurrentWeekEvents();
        List<RecurrentDateEvent> dailyEvents = eventStore.getDailyEvents();
        List<RecurrentDateEvent> monthlyEvents = eventStore.getMonthlyEvents();
        List<RecurrentDateEvent> yearlyEvents = eventStore.getYearlyEvents();

        // Dated events of every kind and the single event templates are scanned. The first event
        // using the category stops the removal with a coded error, so the delete runs only when
        // none match.
        List<ActualEvent> allEvents = new ArrayList<>();
        allEvents.addAll(singleEvents);
        allEvents.addAll(eventStore.getSingleEventTemplates());
        allEvents.addAll(weeklyEvents);
        allEvents.addAll(dailyEvents);
        allEvents.addAll(monthlyEvents);
        allEvents.addAll(yearlyEvents);

        for (ActualEvent ae : allEvents) {
            if (ae.getCategory().getId().equals(id)) {
                throw new CodedException(R.string.item_category_is_used_by_at_least_one_item_and_can_therefore_not_be_removed);
            }
        }
        eventStore.deleteItemCategory(id);
        return true;
    }

    @Override
    public RecurrentWeekEvent getWeeklyEvent(String id) throws Exception {
        return eventStore.getRecurrentWeekEvent(id);
    }

    @Override
    public boolean deleteCustomPeriod(String id) throws Exception {
        eventStore.deleteCustomPeriod(id);
        return true;
    }

    @Override
    public ItemCategory updateItemCategory(ItemCategory category) throws Exception {
        // Uncategorized categories may change their other fields, but a title different from the
        // stored one is refused; all other categories are updated as given.
        if (isUncategorized(category.getId())) {
            // The uncategorized categories keep their name
            ItemCategory c = eventStore.getItemCategory(category.getId());
            if (!c.getTitle().equals(category.getTitle())) {
                throw new CodedException(R.string.category_uncategorized_can_not_be_renamed);
            }
        }
        return eventStore.updateItemCategory(category);
    }

    @Override
    public List<ItemCategory> getItemCategories(ItemType.CategoryType group) throws Exception {
        return eventStore.getItemCategoriesByType(group);
    }

    @Override
    public SingleEvent getSingleEvent(String id) throws Exception {
        return eventStore.getSingleEvent(id);
    }

    @Override
    public CustomPeriod addCustomPeriod(CustomPeriod period) throws Exception {
        // A fresh key replaces any key already set, so this always inserts a new period.
        period.setKey(UniqueKeys.newId());
        return eventStore.insertCustomPeriod(period);
    }

    @Override
    public void updateReminder(ActualEvent event) throws Exception {
        // Each branch calls the matching update with the event as both the new and the stored
        // value, which cancels its current reminder and schedules a fresh one when its setting
        // still asks for it.
        if (event instanceof SingleEvent) {
            updateSingleReminder(event);
        } else if (event instanceof RecurrentWeekEvent) {
            updateWeeklyReminder(event);
        } else if (event instanceof RecurrentDateEvent) {
            updateRepeatingReminder(event);
        } else {
            throw new Exception("Is not supported");
        }
    }

    @Override
    public boolean removeEvent(ActualEvent event, boolean wholeSeries) throws Exception {
        // A new EventWriter is built per call over the same store and notifier; wholeSeries picks
        // removeSeries over removeEvent.
        EventWriter ew = new EventWriter(eventStore, notifier);
        if (wholeSeries) {
            ew.removeSeries(event);
        } else {
            ew.removeEvent(event);
        }

        return true;

    }

    @Override
    public RecurrentWeekEvent updateWeeklyEvent(RecurrentWeekEvent event, String reminderIds, int keptReminderId, RecurrentWeekEvent storedEvent) throws Exception {
        // Runs before anything else, so an event with no weekday chosen throws before any old
        // reminder is cancelled.
        checkWeekdaySelected(event.getWeekdays());

        // We just cancel the old one !
        if (hasReminderTarget(event.getId(), storedEvent)) {
            // Every weekday reminder id in the stored list is cancelled except one equal to
            // keptReminderId; with -1 from updateWeeklyReminder, only an id of -1 would be spared.
            cancelOtherWeeklyReminders(keptReminderId, storedEvent);
        }
        // Insert new one and send new alarm
        boolean wantsreminder = EventHelper.hasReminder(event.isDateless(), event.getReminderSetting());
        // With a reminder wanted and reminderIds null, new weekday ids are drawn from the
        // notifier; a non-null reminderIds is stored as given.
        RecurrentWeekEvent savedEvent = saveWeeklyEvent(copyWeekly(event, wantsreminder, reminderIds));
        if (wantsreminder) {
            scheduleReminder(savedEvent);
        }
        return savedEvent;
    }

    @Override
    public void scheduleReminder(ActualEvent event) throws Exception {
        // Throws when the event's setting asks for no reminder, so callers check hasReminder
        // first, as the update methods here do.
        if (EventHelper.hasReminder(event.isDateless(), event.getReminderSetting())) {
            if (event instanceof SingleEvent) {
                scheduleSingleReminder((SingleEvent) event);
            } else if (event instanceof RecurrentWeekEvent) {
                scheduleWeeklyReminder((RecurrentWeekEvent) event);
            } else if (event instanceof RecurrentDateEvent) {
                scheduleRepeatingReminder((RecurrentDateEvent) event);
            } else {
                throw new Exception("Not yet implemented");
            }
        } else {
            throw new Exception("User does not want a reminder for this event");
        }
    }

    /**
     * Counts the occurrences of every event in the range and returns their totals grouped by category type.
     */
    @Override
    public List<CategoryTotal> getItemTotals(Date fromDate, Date toDate) throws Exception {
        // The range is expanded to per-day occurrences first, so the counts below are occurrences,
        // not events.
        List<CalendarDay> days = loadDayEventsRange(fromDate, toDate);
        List<ActualEvent> items = new ArrayList<>();
        for (CalendarDay d : days) {
            items.addAll(d.getEvents());
        }

        // Count the occurrences per event id
        Map<String, Integer> countsById = new HashMap<>();
        Map<String, ActualEvent> firstItemById = new HashMap<>();
        for (ActualEvent item : items) {
            String itemId = item.getId();
            // The first occurrence of an id is kept as the one whose amount and category are used.
            // Example: an event of amount 12 seen on 3 days gives count 3 and total 36.
            if (!countsById.containsKey(itemId)) {
                countsById.put(itemId, 1);
                firstItemById.put(itemId, item);
            } else {
                int newcount = countsById.get(itemId) + 1;
                countsById.put(itemId, newcount);
            }
        }
        List<CategoryTotal> totals = new ArrayList<>();
        for (String key : firstItemById.keySet()) {
            int count = countsById.get(key);
            ActualEvent item = firstItemById.get(key);
            totals.add(new CategoryTotal(item, count, count * item.getAmount()));
        }
        // The totals are then ordered by category type and merged by lowercased title within each
        // type.
        return groupTotalsByType(totals);
    }

    @Override
    public RecurrentWeekEvent saveWeeklyEvent(RecurrentWeekEvent event) throws Exception {
        validateWeekly(event);

        // Checked after the shared validation, so a missing title is reported before a zero
        // frequency.
        if (event.getFrequency() == 0) {
            throw new CodedException(R.string.week_frequency_is_not_set);
        }

        if (event.getId() == null) {
            event.setId(UniqueKeys.newRecurrentWeekEventId());
            return eventStore.insertRecurrentWeekEvent(event);
        } else {
            RecurrentWeekEvent oldEvent = eventStore.getRecurrentWeekEvent(event.getId());
            if (oldEvent == null) {
                return eventStore.insertRecurrentWeekEvent(event);
            } else {
                return eventStore.updateRecurrentWeekEvent(event);
            }
        }
    }

    // ------- Validation

    private boolean validateRepeating(RecurrentDateEvent event) throws Exception {
        // Checks run in a fixed order and the first failure throws, so only one message is
        // reported at a time.
        checkTitleSet(event.getTitle());
        checkAmountSet(event.getAmount());
        checkHeaderOrImage(event.getTitle(), event.getCover());
        checkDatesSet(event.isDateless(), event.getStartDate(),
                event.getEndDate(), event.getStartTime(), event.getEndTime(), event.isEndless());

        // The frequency is compared with EventType names: yearly needs a month, and yearly or
        // monthly need a day, where 0 counts as not set.
        if (event.getFrequency().equals(EventType.RecurrentYearlyEvent.toString())) {
            if (event.getMonth() == 0) {
                throw new CodedException(R.string.month_is_not_set);
            }
        }

        if (event.getFrequency().equals(EventType.RecurrentYearlyEvent.toString()) ||
                event.getFrequency().equals(EventType.RecurrentMonthlyEvent.toString())) {
            if (event.getDay() == 0) {
                throw new CodedException(R.string.day_is_not_set);
            }
        }

        // The final frequency check goes to EventHelper with the same dates, month, day and
        // endless flag, and its result is returned.
        return EventHelper.isValidFrequency(event.getStartDate(), event.getEndDate(), event.getFrequency(),
                event.getMonth(), event.getDay(), event.isEndless());
    }

    private void validateWeekly(RecurrentWeekEvent event) throws CodedException {
        checkTitleSet(event.getTitle());
        checkAmountSet(event.getAmount());
        checkHeaderOrImage(event.getTitle(), event.getCover());
        checkDatesSet(event.isDateless(), event.getStartDate(),
                event.getEndDate(), event.getStartTime(), event.getEndTime(), event.isEndless());
    }

    private void validateSingle(SingleEvent event) throws CodedException {
        checkTitleSet(event.getTitle());
        checkAmountSet(event.getAmount());
        checkHeaderOrImage(event.getTitle(), event.getCover());
        // A single event is never endless, so passing false makes the end date and the
        // end-not-before-start check required unless the event is dateless.
        checkDatesSet(event.isDateless(), event.getStartDate(), event.getEndDate(),
                event.getStartTime(), event.getEndTime(), false);
    }

    // ------- Reminders

    private void updateRepeatingReminder(ActualEvent daysevent) {
        // The same object is passed as both the event and the stored event, and -1 is passed as
        // keptReminderId.
        try {
            // As a result, the event's current reminder id is cancelled whenever it is non-empty
            // and the event has an id, and a new id is drawn if the event still wants a reminder.
            RecurrentDateEvent item = (RecurrentDateEvent) daysevent;
            updateRepeatingEvent(item, -1, item);
        } catch (Exception e) {
            // Any exception, including a failed cast, is passed to ErrorLogger.logAndThrow.
            ErrorLogger.logAndThrow(e);
        }
    }

    private void updateWeeklyReminder(ActualEvent daysEvent) {
        try {
            RecurrentWeekEvent item = (RecurrentWeekEvent) daysEvent;
            // A null reminder list makes copyWeekly build a fresh weekday list, and -1 as the kept
            // id lets every old weekday id be cancelled unless one equals -1.
            updateWeeklyEvent(item, null, -1, item);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private void updateSingleReminder(ActualEvent daysevent) {
        try {
            SingleEvent item = (SingleEvent) daysevent;
            // Passing the event twice cancels its stored reminder id and reschedules under a new
            // one when the setting still asks for it.
            updateSingleEvent(item, item);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    // ------- Parameters

    private Parameters saveParameters(Parameters p) throws Exception {
        // A Parameters without an id is inserted under the fixed id that loadParameters reads, so
        // only one record is used; later saves update it.
        if (p.getId() == null) {
            p.setId("PARAMETERS_ID");
            return eventStore.insertParameters(p);
        } else {
            return eventStore.updateParameters(p);
        }
    }

    // ------- Schedule methods

    private void scheduleRepeatingReminder(final RecurrentDateEvent newevent) throws Exception {
        // The reminder id string must parse as an integer; copyRepeating stores the notifier id in
        // decimal form.
        int reminderId = Integer.parseInt(newevent.getReminderId());
        EventConflictChecker cr = new EventConflictChecker();
        // A null date means the checker found no next reminder date, and nothing is scheduled.
        Date test = cr.getNextReminderDate(newevent);
        if (test != null) {
            notifier.schedule(newevent, reminderId, test);
        }
    }

    private void scheduleWeeklyReminder(final RecurrentWeekEvent newevent) throws Exception {
        // Weekday keys 1 to 7 follow Calendar.DAY_OF_WEEK numbering, with 1 for Sunday.
        Map<Integer, Boolean> weekdaydata = EventHelper.parseWeekdays(newevent.getWeekdays());
        // Keeps the ids of the weekdays, and so we can cancel them.
        Map<Integer, Integer> weekdaystring = EventHelper.parseIntegerMap(newevent.getReminderId());
        // The next dates are searched from the device's current time.
        Date today = new Date();

        EventConflictChecker cr = new EventConflictChecker();
        for (int i=1; i <= 7; i++) {
            if (weekdaydata.containsKey(i) && weekdaydata.get(i)) {
                // Each selected weekday gets its own alarm under the id stored for that weekday in
                // the reminder list; for example, with the list 1:12,3:13, weekday 3 is scheduled
                // under id 13.
                Date test = cr.getNextWeekdayReminderDate(newevent, toWeekday(i), today);
                if (test != null) {
                    notifier.schedule(newevent, weekdaystring.get(i), test);
                }
            }
        }
    }

    private void scheduleSingleReminder(SingleEvent newevent) throws Exception {
        int reminderId = Integer.parseInt(newevent.getReminderId());
        EventConflictChecker cr = new EventConflictChecker();
        // Unlike the weekly path, the search starts at AppUtils.now().
        Date test = cr.getNextSingleReminderDate(newevent, AppUtils.now());
        if (test != null) {
            notifier.schedule(newevent, reminderId, test);
        }
    }

    // ------- Helper methods

    private void keepRepeatingInRange(Date fromDate, Date toDate, List<RecurrentDateEvent> items) {
        // Items with a daily, monthly or yearly type are kept when in range; any other type falls
        // through the switch and is dropped.
        List<RecurrentDateEvent> finalList = new ArrayList<>();
        for (RecurrentDateEvent item : items) {
            try {
                // Check the user's frequency definition against the given range
                ActualEventType actualType = EventHelper.getActualEventType(item);
                switch (actualType) {
                    case RecurrentDailyEvent:
                        addDailyIfInRange(fromDate, toDate, item, finalList);
                        break;
                    case RecurrentMonthlyEvent:
                        addMonthlyIfInRange(fromDate, toDate, item, finalList);
                        break;
                    case RecurrentYearlyEvent:
                        addYearlyIfInRange(fromDate, toDate, item, finalList);
                        break;
                }
            } catch (Exception e) {
                ErrorLogger.logAndThrow(e);
            }
        }
        // The caller's list is rewritten in place, so the loaders see only the kept items
        // afterwards.
        items.clear();
        items.addAll(finalList);
    }

    private void addDailyIfInRange(Date fromDate, Date toDate, RecurrentDateEvent item, List<RecurrentDateEvent> finalList) {
        // The daily range test uses only the item's start date, end date and endless flag.
        boolean t = EventHelper.isInDailyRange(fromDate, toDate, item.getStartDate(), item.getEndDate(), item.isEndless());
        if (t) {
            finalList.add(item);
        }
    }

    // ------- Copy helpers


    private RecurrentDateEvent copyRepeating(RecurrentDateEvent newitem, boolean reminder) throws Exception {
        // A notifier id is used up only when a reminder is wanted; otherwise the stored reminder
        // id is empty.
        Integer newHash = reminder ? notifier.getNextId() : -1;
        RecurrentDateEvent nextOne = new RecurrentDateEvent();
        // The id is carried over, so a known id makes saveRepeatingEvent update the record and a
        // null id makes it insert one.
        nextOne.setId(newitem.getId());
        nextOne.setTitle(newitem.getTitle());
        nextOne.setLocation(newitem.getLocation());
        nextOne.setDescription(newitem.getDescription());
        nextOne.setFrequency(newitem.getFrequency());
        nextOne.setStartDate(newitem.getStartDate());
        nextOne.setEndDate(newitem.getEndDate());
        nextOne.setMonth(newitem.getMonth());
        nextOne.setDay(newitem.getDay());
        nextOne.setStartTime(newitem.getStartTime());
        nextOne.setEndTime(newitem.getEndTime());
        nextOne.setCover(newitem.getCover());
        nextOne.setDateless(newitem.isDateless());
        nextOne.setEndless(newitem.isEndless());
        nextOne.setReminderSetting(newitem.getReminderSetting());
        nextOne.setReminderId(reminder ? Integer.toString(newHash) : "");
        nextOne.setAmount(newitem.getAmount());
        nextOne.setCategory(newitem.getCategory());
        return nextOne;
    }

    private void addMonthlyIfInRange(Date fromDate, Date toDate, RecurrentDateEvent item, List<RecurrentDateEvent> finalList) {
        // Year and month come from fromDate and the day from the item, so only the month
        // containing fromDate is tested; Calendar months are zero based, hence the +1.
        Calendar c = Calendar.getInstance();
        c.setTime(fromDate);
        int currentyear = c.get(Calendar.YEAR);
        int currentmonth = c.get(Calendar.MONTH) + 1;
        int monthday = item.getDay();
        boolean t = EventHelper.isInDateRange(fromDate, toDate, item.getStartDate(), item.getEndDate(), currentyear,
                currentmonth, monthday, item.isEndless());
        if (t) {
            finalList.add(item);
        }
    }

    /**
     * With rm true and lastSavedConfigurationAll null, a new "weekday:reminderId," list is built,
     * for example "1:12,3:13,". With rm true and a non-null lastSavedConfigurationAll, that list
     * is stored as it is.
     */
    private RecurrentWeekEvent copyWeekly(RecurrentWeekEvent newEvent, boolean rm, String lastSavedConfigurationAll) throws Exception {
        // weekday:reminderId pairs, e.g. 1:12,3:13,
        String weekdaysConfiguration = (rm) && lastSavedConfigurationAll == null ? formatWeekdays(DayNotificationMapper.mapReminderIds(notifier, newEvent.getWeekdays())) : lastSavedConfigurationAll;

        // When rm is false, the list computed above is not stored and the reminder id is left
        // empty.
        RecurrentWeekEvent nextOne = new RecurrentWeekEvent();
        nextOne.setId(newEvent.getId());
        nextOne.setTitle(newEvent.getTitle());
        nextOne.setLocation(newEvent.getLocation());
        nextOne.setDescription(newEvent.getDescription());
        nextOne.setStartDate(newEvent.getStartDate());
        nextOne.setStartTime(newEvent.getStartTime());
        nextOne.setEndDate(newEvent.getEndDate());
        nextOne.setEndTime(newEvent.getEndTime());
        nextOne.setWeekdays(newEvent.getWeekdays());
        nextOne.setFrequency(newEvent.getFrequency());
        nextOne.setCover(newEvent.getCover());
        nextOne.setDateless(newEvent.isDateless());
        nextOne.setEndless(newEvent.isEndless());
        nextOne.setReminderSetting(newEvent.getReminderSetting());
        nextOne.setReminderId(rm ? weekdaysConfiguration : "");
        nextOne.setAmount(newEvent.getAmount());
        nextOne.setCategory(newEvent.getCategory());

        return nextOne;
    }

    private void addYearlyIfInRange(Date fromDate, Date toDate, RecurrentDateEvent item, List<RecurrentDateEvent> finalList) {
        // Year from fromDate with the item's month and day: fromDate in 2024 with item month 7 and
        // day 4 tests 4 July 2024.
        Calendar c = Calendar.getInstance();
        c.setTime(fromDate);
        int currentyear = c.get(Calendar.YEAR);
        int currentmonth = item.getMonth();
        int monthday = item.getDay();
        boolean t = EventHelper.isInDateRange(fromDate, toDate, item.getStartDate(), item.getEndDate(), currentyear,
                currentmonth, monthday, item.isEndless());
        if (t) {
            finalList.add(item);
        }
    }

    private SingleEvent copySingle(SingleEvent newevent, boolean reminder) throws Exception {
        // Same reminder-id rule as copyRepeating; the parent id is copied, so a changed occurrence
        // keeps its link to its series.
        Integer newHash = reminder ? notifier.getNextId() : -1;

        SingleEvent nextOne = new SingleEvent();
        nextOne.setId(newevent.getId());
        nextOne.setParentId(newevent.getParentId());
        nextOne.setTitle(newevent.getTitle());
        nextOne.setLocation(newevent.getLocation());
        nextOne.setDescription(newevent.getDescription());
        nextOne.setStartDate(newevent.getStartDate());
        nextOne.setStartTime(newevent.getStartTime());
        nextOne.setEndDate(newevent.getEndDate());
        nextOne.setEndTime(newevent.getEndTime());
        nextOne.setCover(newevent.getCover());
        nextOne.setDateless(newevent.isDateless());
        nextOne.setReminderSetting(newevent.getReminderSetting());
        nextOne.setAmount(newevent.getAmount());
        nextOne.setCategory(newevent.getCategory());
        nextOne.setReminderId(reminder ? Integer.toString(newHash) : "");
        return nextOne;
    }

    // ------- Check methods

    private void checkAmountSet(double amount) throws CodedException {
        // Only exactly zero is refused; negative amounts pass.
        if (amount == 0) {
            throw new CodedException(R.string.amount_is_not_set);
        }
    }

    // ------- Generic methods

    private void removeOverriddenEvents(List<ActualEvent> recurrents, List<ActualEvent> finalList) {
        // A recurring occurrence is dropped when a single event on the same day names its id as
        // parent, so the changed copy replaces it on that page.
        for (ActualEvent mc : recurrents) {
            if (mc.getParentId() != null) {
                removeEventsById(mc.getParentId(), finalList);
            }
        }
    }

    private void checkDatesSet(boolean dateless, Date fromDate, Date toDate, long fromTime, long toTime, boolean infinite) throws CodedException {
        // Dateless events skip every date and time check.
        if (!dateless) {
            if (fromDate == null) {
                throw new CodedException(R.string.start_date_is_not_set);
            }
            // It also means, there is no end date
            if (toDate == null) {
                // A null end date is allowed only for endless events, and endless events also skip
                // the order check below, which needs an end date.
                if (!infinite) {
                    throw new CodedException(R.string.to_date_is_not_set);
                }
            }
            // Times are epoch millisecond values, and 0 counts as not set.
            if (fromTime == 0) {
                throw new CodedException(R.string.start_time_is_not_set);
            }
            if (toTime == 0) {
                throw new CodedException(R.string.to_time_is_not_set);
            }
            if (!infinite) {
                // Equal start and end dates pass; only an end strictly before the start fails.
                if (toDate.before(fromDate)) {
                    throw new CodedException(R.string.to_date_cannot_be_before_start_date);
                }
            }
        }
    }


    private void cancelSingleReminder(SingleEvent event) {
        // Determine the existing id
        int previousId = Integer.parseInt(event.getReminderId());
        // The stored reminder id must parse as an integer; hasReminderTarget has already made sure
        // it is not empty.
        notifier.cancel(previousId, event);
    }

    private void checkHeaderOrImage(String name, String cover) throws CodedException {
        // A title is needed only when the cover is not a valid resource path.
        if (!ResourcePaths.isValidPath(cover)) {
            if (name == null || name.equals("")) {
                throw new CodedException(R.string.either_header_or_image_or_color_must_be_set);
            }
        }
    }

    private void removeEventsById(String hash, List<ActualEvent> finalList) {
        Iterator<ActualEvent> it = finalList.iterator();
        while (it.hasNext()) {
            ActualEvent me = it.next();
            // Every match is removed, not only the first.
            if (me.getId().equals(hash)) {
                it.remove();
            }
        }
    }

    private void cancelOtherRepeatingReminder(int keptReminderId, RecurrentDateEvent event) {
        int newId = Integer.parseInt(event.getReminderId());
        // Example: stored id 12 with kept id 12 leaves the alarm in place, while kept id -1
        // cancels 12.
        if (newId != keptReminderId) {
            notifier.cancel(newId, event);
        }
    }

    /**
     * Every reminder id in the weekday list is cancelled except one equal to keptReminderId.
     */
    private void cancelOtherWeeklyReminders(int keptReminderId, RecurrentWeekEvent event) {
        // Example: the stored list 1:12,3:13, with kept id 13 cancels only 12.
        for (Integer id : parseReminderIds(event.getReminderId())) {
            int reminderId = id;
            if (reminderId != keptReminderId) {
                notifier.cancel(reminderId, event);
            }
        }
    }

    // Reads the reminder ids out of "weekday:reminderId," pairs
    private ArrayList<Integer> parseReminderIds(String reminderIds) {
        // String.split drops trailing empty strings, so the final comma adds no entry: 1:12,3:13,
        // gives the entries 1:12 and 3:13 and then the ids 12 and 13. Each entry must contain a
        // colon.
        String[] entries = reminderIds.split(",");
        ArrayList<Integer> ids = new ArrayList<>();
        for (String entry : entries) {
            ids.add(Integer.parseInt(entry.split(":")[1]));
        }
        return ids;
    }

    // True if the event has a reminder that belongs to a saved event
    private boolean hasReminderTarget(String id, ActualEvent event) {
        // Without a stored event there is nothing to cancel.
        if (event == null) {
            return false;
        }
        if (event instanceof SingleEvent || event instanceof RecurrentWeekEvent || event instanceof RecurrentDateEvent) {
            // A null id means the event was never saved, and an empty reminder id means no alarm
            // was set; either case gives false.
            return id != null && !event.getReminderId().equals("");
        }
        return false;
    }

    private Date earliestDate(Date first, Date second, Date third) {
        // With all three present, the smaller of the first two is compared with the third; on a
        // tie, the earlier argument is kept.
        if (first != null && second != null && third != null) {
            if (first.after(second)) {
                first = second;
            }
            return !first.after(third) ? first : third;
        }
        if (first != null && third != null) {
            return first.after(third) ? third : first;
        }
        if (second != null && third != null) {
            return second.after(third) ? third : second;
        }
        if (first != null && second != null) {
            return first.after(second) ? second : first;
        }
        if (first != null) {
            return first;
        }
        if (second != null) {
            return second;
        }
        if (third != null) {
            return third;
        }
        // Reached only when all three are null.
        return new Date();
    }


    private void checkTitleSet(String text) throws CodedException {
        // Empty and null titles are treated alike.
        if (text == null || text.equals("")) {
            throw new CodedException(R.string.title_is_not_set);
        }
    }

    private void markRecurringDone(ActualEvent event, ActualEventType actualType) throws Exception {
        // today is the day of now, while now itself keeps the time of day for the comparison
        // below.
        Date now = AppUtils.now();
        Date today = DateUtils.truncateToDay(now);
        // Looks for this event's occurrence on today's calendar page.
        ActualEvent param = findActualForType(event, actualType, today);
        EventWriter ew = new EventWriter(eventStore, notifier);
        if (param == null) {
            // No occurrence today: the series is completed up to today.
            ew.completeUntil(event, today);
        } else {
            Date newNextDate = EventHelper.getStartDateTime(param);
            // Example: an occurrence starting at 18:00 with now at 14:00 is still ahead, so
            // completion stops at yesterday and today's occurrence is completed on its own; one
            // starting at 09:00 has passed, so today is included in completeUntil.
            if (newNextDate.after(now)) {
                ew.completeUntil(event, DateUtils.addDays(today, -1));
                ew.completeOccurrence(param);
            } else {
                ew.completeUntil(event, today);
            }
        }
    }

    private void markSingleDone(ActualEvent event) throws Exception {
        Date now = AppUtils.now();
        Date today = DateUtils.truncateToDay(now);
        // Only an occurrence that appears on today's page is changed; otherwise nothing is stored.
        ActualEvent param = findActualById(today, event.getId());
        if (param != null) {
            // The display date is set before getEndDateTime, which computes the end for that
            // page's date.
            param.setDisplayDate(today);
            Date newNextDate = EventHelper.getEndDateTime(param);

            // The stored record is reloaded, so the update writes the stored fields plus the new
            // end rather than the cloned page item.
            SingleEvent undoneClone = eventStore.getSingleEvent(param.getId());

            // A done date cannot be bigger than now
            if (newNextDate.after(now)) {
                // The end date is moved to today at 23:59 on both branches; only an end still in
                // the future also has its end time changed.
                undoneClone.setEndDate(DateUtils.setTimeOfDay(today, 23, 59));

                // We retrieve the time from [now]
                Calendar c = Calendar.getInstance();
                c.setTime(now);
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);

                // Example: now 14:30 with a planned end of 18:00 sets the end time to 14:30 on the
                // start time's date, so the recorded done moment is not after now.
                Date newNextDateTime = DateUtils.setTimeOfDay(new Date(undoneClone.getStartTime()), hours, minutes);
                undoneClone.setEndTime(newNextDateTime.getTime());
            } else {
                undoneClone.setEndDate(DateUtils.setTimeOfDay(today, 23, 59));
            }
            this.eventStore.updateSingleEvent(undoneClone);
        }
    }

    /**
     * Changed occurrences are matched through their parent id and plain recurring events through
     * their own id; SingleEvent reaches the default and throws, which is why completeEvent routes
     * singles elsewhere.
     */
    private ActualEvent findActualForType(ActualEvent event, ActualEventType actualType, Date today) throws Exception {
        ActualEvent param = null;
        // For changed recurrents, we have to identify the item based on his parent id
        switch (actualType) {
            case ChangedRecurrentWeeklyEvent:
                param = findActualById(today, event.getParentId());
                break;
            case ChangedRecurrentDailyEvent:
                param = findActualById(today, event.getParentId());
                break;
            case ChangedRecurrentMonthlyEvent:
                param = findActualById(today, event.getParentId());
                break;
            case ChangedRecurrentYearlyEvent:
                param = findActualById(today, event.getParentId());
                break;
            case RecurrentWeeklyEvent:
                param = findActualById(today, event.getId());
                break;
            case RecurrentDailyEvent:
                param = findActualById(today, event.getId());
                break;
            case RecurrentMonthlyEvent:
                param = findActualById(today, event.getId());
                break;
            case RecurrentYearlyEvent:
                param = findActualById(today, event.getId());
                break;
            default:
                throw new Exception("Actual event type is not supported");
        }
        return param;
    }

    private ActualEvent findActualById(Date today, String id) throws Exception {
        // Builds today's full page through the same loading path as the calendar, so each call
        // loads every event kind.
        CalendarDay cd = getCalendarDay(today, today);
        List<ActualEvent> items = cd.getEvents();
        for (ActualEvent item : items) {
            // A changed occurrence on the page is identified by its parent id and every other
            // supported kind by its own id, matching how findActualForType picks the id to search
            // for; the first match is returned.
            String idToUse = null;
            ActualEventType actualType = EventHelper.getActualEventType(item);
            switch (actualType) {
                case ChangedRecurrentWeeklyEvent:
                    idToUse = item.getParentId();
                    break;
                case ChangedRecurrentDailyEvent:
                    idToUse = item.getParentId();
                    break;
                case ChangedRecurrentMonthlyEvent:
                    idToUse = item.getParentId();
                    break;
                case ChangedRecurrentYearlyEvent:
                    idToUse = item.getParentId();
                    break;
                case SingleEvent:
                    idToUse = item.getId();
                    break;
                case RecurrentWeeklyEvent:
                    idToUse = item.getId();
                    break;
                case RecurrentDailyEvent:
                    idToUse = item.getId();
                    break;
                case RecurrentMonthlyEvent:
                    idToUse = item.getId();
                    break;
                case RecurrentYearlyEvent:
                    idToUse = item.getId();
                    break;
                default:
                    throw new Exception("Is not supported");
            }
            // null is returned when no item on today's page matches.
            if (idToUse.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private ActualEvent loadEventByType(ActualEvent event, ActualEventType actualType) throws Exception {
        ActualEvent equivalentEvent;
        // Changed occurrences resolve to their parent series; weekly kinds read the week table,
        // and daily, monthly and yearly kinds read the date table.
        switch (actualType) {
            case ChangedRecurrentWeeklyEvent:
                equivalentEvent = eventStore.getRecurrentWeekEvent(event.getParentId());
                break;
            case ChangedRecurrentDailyEvent:
                equivalentEvent = eventStore.getRecurrentDateEvent(event.getParentId());
                break;
            case ChangedRecurrentMonthlyEvent:
                equivalentEvent = eventStore.getRecurrentDateEvent(event.getParentId());
                break;
            case ChangedRecurrentYearlyEvent:
                equivalentEvent = eventStore.getRecurrentDateEvent(event.getParentId());
                break;
            case SingleEvent:
                equivalentEvent = eventStore.getSingleEvent(event.getId());
                break;
            case RecurrentWeeklyEvent:
                equivalentEvent = eventStore.getRecurrentWeekEvent(event.getId());
                break;
            case RecurrentDailyEvent:
                equivalentEvent = eventStore.getRecurrentDateEvent(event.getId());
                break;
            case RecurrentMonthlyEvent:
                equivalentEvent = eventStore.getRecurrentDateEvent(event.getId());
                break;
            case RecurrentYearlyEvent:
                equivalentEvent = eventStore.getRecurrentDateEvent(event.getId());
                break;
            default:
                throw new Exception("Is not supported");
        }
        return equivalentEvent;
    }

    private void checkWeekdaySelected(String val) throws CodedException {
        // Checks whether the user did select at least one day.
        Map<Integer, Boolean> weekdaydata = EventHelper.parseWeekdaySelection(val);
        // Each value is unboxed, so the parsed map must hold all seven weekday keys.
        boolean two = weekdaydata.get(2);
        boolean three = weekdaydata.get(3);
        boolean four = weekdaydata.get(4);
        boolean five = weekdaydata.get(5);
        boolean six = weekdaydata.get(6);
        boolean seven = weekdaydata.get(7);
        boolean one = weekdaydata.get(1);

        // Throws only when all seven weekdays are false.
        if (!two && !three && !four && !five && !six && !seven && !one) {
            throw new CodedException(R.string.at_least_one_weekday_must_be_chosen);
        }
    }

    private void removeDailyNotifications(List<RecurrentDateEvent> finalList) {
        Iterator<RecurrentDateEvent> it = finalList.iterator();
        while (it.hasNext()) {
            ActualEvent me = it.next();
            // An event counts as the daily notification when both its title and its description
            // equal that resource string, and it is then left out of the daily event lists.
            if (me.getTitle().equals(AppUtils.getResourceString(R.string.daily_notification)) && me.getDescription().equals(AppUtils.getResourceString(R.string.daily_notification))) {
                it.remove();
            }
        }
    }

    private void addAllForKey(Map<String, List<ActualEvent>> availableSingle, String s, List<ActualEvent> allItemsForThisDay) {
        // A missing key adds nothing, so a day with no events of one kind is simply skipped.
        if (availableSingle.containsKey(s)) {
            allItemsForThisDay.addAll(availableSingle.get(s));
        }
    }

    private Map<String, DayInfo> mapEntriesByDate(int year) {
        // The country code comes from SettingsStore and selects the holiday list for the year.
        String countrycode = SettingsStore.getUnsetString();
        List<DayInfo> days = CountryFactory.forCountryIso(countrycode).getDays(year, true);
        Map<String, DayInfo> entries = new HashMap<>();
        for (DayInfo day : days) {
            // Keys use DateUtils.formatDate, the same format as the event maps; if two entries
            // share a date, the last one wins.
            entries.put(DateUtils.formatDate(day.getDate()), day);
        }
        return entries;
    }

    // 1:12,2:13,3:14..
    private String formatWeekdays(Map<Integer, Integer> weekdaysChoosen) {
        StringBuilder sb = new StringBuilder();
        // Iterating 1 to 7 sorts the list by weekday whatever the map order: a map of 3 to 13 and
        // 1 to 12 gives 1:12,3:13,.
        for (int i = 1; i <= 7; i++) {
            if (weekdaysChoosen.containsKey(i)) {
                sb.append(i);
                sb.append(":");
                sb.append(weekdaysChoosen.get(i));
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private Parameters loadParameters() throws Exception {
        Parameters p = eventStore.getParameters("PARAMETERS_ID");
        // When nothing is stored, a new Parameters is returned, and saveParameters inserts it on
        // its first save.
        return p == null ? new Parameters() : p;
    }

    /**
     * Maps every day of the range to the daily events occurring on it.
     */
    public Map<String, List<ActualEvent>> loadDailyEvents(Date fromDate, Date toDate) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(toDate);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);

        // The daily notification event is removed first, and then only the daily items in range
        // remain.
        List<RecurrentDateEvent> items = eventStore.getDailyEvents();
        removeDailyNotifications(items);
        keepRepeatingInRange(fromDate, toDate, items);

        Map<String, List<ActualEvent>> resultMap = new HashMap<>();

        // Every date of the range is tested for each item, and the item's display date is set as
        // each matching date is added.
        List<Date> dates = DateUtils.getDatesInclusive(fromDate, toDate);

        for (RecurrentDateEvent item : items) {
            item.setEventType(EventType.RecurrentDailyEvent);
            for (Date testDay : dates) {
                cal.setTime(testDay);
                // Each date is tested as a one-day range with the item's start date, end date and
                // endless flag.
                boolean occurring = EventHelper.isInDailyRange(testDay, testDay, item.getStartDate(), item.getEndDate(), item.isEndless());
                if (occurring) {
                    // The key uses the same date format as every other map, so collectDayEvents
                    // can merge them.
                    String key = DateUtils.formatDate(cal.getTime());
                    if (resultMap.containsKey(key)) {
                        List<ActualEvent> dayresult = resultMap.get(key);
                        item.setDisplayDate(cal.getTime());
                        dayresult.add(item);
                        resultMap.put(key, dayresult);
                    } else {
                        List<ActualEvent> dayresult = new ArrayList<>();
                        item.setDisplayDate(cal.getTime());
                        dayresult.add(item);
                        resultMap.put(key, dayresult);
                    }
                }
            }
        }
        return resultMap;
    }

    public Map<String, List<ActualEvent>> loadMonthlyEvents(Date fromDate, Date toDate) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(toDate);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);

        // An item is kept only if its day in fromDate's month passes the range test in
        // addMonthlyIfInRange.
        List<RecurrentDateEvent> items = eventStore.getMonthlyEvents();
        keepRepeatingInRange(fromDate, toDate, items);

        Map<String, List<ActualEvent>> resultMap = new HashMap<>();

        // One date per month from DateUtils.getMonthsBetween, and the item's day is set on each.
        List<Date> months = DateUtils.getMonthsBetween(fromDate, toDate);
        for (RecurrentDateEvent item : items) {
            item.setEventType(EventType.RecurrentMonthlyEvent);
            int localday = item.getDay();
            for (Date testMonth : months) {
                cal.setTime(testMonth);
                // Calendar is lenient by default, so a day past the end of the month moves into
                // the next month; for example, day 31 in April gives 1 May.
                cal.set(Calendar.DAY_OF_MONTH, localday);
                String key = DateUtils.formatDate(cal.getTime());
                if (resultMap.containsKey(key)) {
                    List<ActualEvent> dayresult = resultMap.get(key);
                    item.setDisplayDate(cal.getTime());
                    dayresult.add(item);
                    resultMap.put(key, dayresult);
                } else {
                    List<ActualEvent> dayresult = new ArrayList<>();
                    item.setDisplayDate(cal.getTime());
                    dayresult.add(item);
                    resultMap.put(key, dayresult);
                }
            }
        }
        return resultMap;
    }

    public Map<String, List<ActualEvent>> loadWeeklyEvents(Date fromDate, Date toDate) throws Exception {
        // Weekly events are not filtered in advance; EventHelper.getWeeklyDates receives the range
        // together with the series bounds.
        List<RecurrentWeekEvent> items = eventStore.getRecurrentWeekEvents();

        Map<String, List<ActualEvent>> resultMap = new HashMap<>();

        for (RecurrentWeekEvent item : items) {
            item.setEventType(EventType.RecurrentWeeklyEvent);

            Date itemStartDate = item.getStartDate();
            Date itemEndDate = item.getEndDate();

            // Parse the chosen weekdays
            String[] weekdaysChoosen = item.getWeekdays().split(",");
            // The weekdays string is a comma list of weekday:flag pairs where flag 1 means chosen,
            // and the first entry for a weekday wins. Example: 2:1,3:0 chooses Monday only.
            Map<Integer, Boolean> weekdaysChoosenResult = new HashMap<>();
            for (String weekdayEntry : weekdaysChoosen) {
                String[] weekdayParts = weekdayEntry.split(":");
                Log.e("Test", "setWeekdayData:" + weekdayParts[0] + " : " + weekdayParts[1]);
                int weekday = Integer.parseInt(weekdayParts[0]);
                boolean value = weekdayParts[1].equals("1");
                if (!weekdaysChoosenResult.containsKey(weekday)) {
                    weekdaysChoosenResult.put(weekday, value);
                }
            }

            // Candidate dates come from the helper, using the series start and end, the chosen
            // weekdays, the frequency and the requested range.
            List<Date> upcomingDates = EventHelper.getWeeklyDates(itemStartDate, itemEndDate, weekdaysChoosenResult, item.getFrequency(), fromDate, toDate);

            Calendar tempCal = Calendar.getInstance();
            for (Date upcomingDate : upcomingDates) {
                tempCal.setTime(upcomingDate);
                int day = tempCal.get(Calendar.DAY_OF_WEEK);
                // Dates are checked again against the chosen weekdays using Calendar.DAY_OF_WEEK,
                // which uses the same numbering with 1 for Sunday.
                if (weekdaysChoosenResult.containsKey(day) && weekdaysChoosenResult.get(day)) {
                    String key = DateUtils.formatDate(upcomingDate);
                    if (resultMap.containsKey(key)) {
                        List<ActualEvent> dayresult = resultMap.get(key);
                        // Each date gets its own clone, so every weekly occurrence keeps its own
                        // display date.
                        RecurrentWeekEvent cloneItem = (RecurrentWeekEvent) item.clone();
                        cloneItem.setDisplayDate(upcomingDate);
                        dayresult.add(cloneItem);
                        resultMap.put(key, dayresult);
                    } else {
                        List<ActualEvent> dayresult = new ArrayList<>();
                        RecurrentWeekEvent cloneItem = (RecurrentWeekEvent) item.clone();
                        cloneItem.setDisplayDate(upcomingDate);
                        dayresult.add(cloneItem);
                        resultMap.put(key, dayresult);
                    }
                }
            }
        }
        return resultMap;
    }

    public Map<String, List<ActualEvent>> loadYearlyEvents(Date fromDate, Date toDate) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(toDate);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);

        List<RecurrentDateEvent> items = eventStore.getYearlyEvents();

        keepRepeatingInRange(fromDate, toDate, items);

        Map<String, List<ActualEvent>> resultMap = new HashMap<>();

        // The helper returns year numbers, and each kept item gets one entry per year.
        List<Integer> months = DateUtils.getYearsBetween(fromDate, toDate);
        for (RecurrentDateEvent item : items) {
            item.setEventType(EventType.RecurrentYearlyEvent);
            int month = item.getMonth();
            int day = item.getDay();
            for (Integer year : months) {
                // Only year, month and day are set, so the other fields come from toDate, the last
                // date set on cal.
                cal.set(Calendar.YEAR, year);

                // Item months are 1 based and Calendar months 0 based, so month 3 becomes
                // Calendar.MARCH.
                cal.set(Calendar.MONTH, month - 1);
                cal.set(Calendar.DAY_OF_MONTH, day);

                String key = DateUtils.formatDate(cal.getTime());
                if (resultMap.containsKey(key)) {
                    List<ActualEvent> dayresult = resultMap.get(key);
                    item.setDisplayDate(cal.getTime());
                    dayresult.add(item);
                    resultMap.put(key, dayresult);
                } else {
                    List<ActualEvent> dayresult = new ArrayList<>();
                    item.setDisplayDate(cal.getTime());
                    dayresult.add(item);
                    resultMap.put(key, dayresult);
                }
            }
        }
        return resultMap;
    }


    /**
     * This method creates for every SingleEvent entry a date for the list.
     */
    public Map<String, List<ActualEvent>> loadSingleEvents(Date fromDate, Date toDate) throws Exception {
        // The store query already limits the single events to the range.
        List<SingleEvent> events = eventStore.getSingleEventsBetween(fromDate, toDate);
        Map<String, List<ActualEvent>> returnevents = new HashMap<>();
        Calendar c = Calendar.getInstance();

        Iterator<SingleEvent> i = events.iterator();
        while (i.hasNext()) {
            SingleEvent me = i.next();
            me.setEventType(EventType.SingleEvent);
            // Days are stepped from the truncated start day while they are before the truncated
            // end day, and each becomes a key.
            c.setTime(DateUtils.truncateToDay(me.getStartDate()));

            List<Date> dates = new ArrayList<>();
            while (c.getTime().before(DateUtils.truncateToDay(me.getEndDate()))) {
                dates.add(c.getTime());
                c.add(Calendar.DATE, 1);
            }
            // The last day is only added if the end time is not at midnight
            if (DateUtils.truncateToDay(c.getTime()).equals(DateUtils.truncateToDay(me.getEndDate())) && !DateUtils.isMidnight(new Date(me.getEndTime()))) {
                // Example: with a start on day 1 and an end on day 3, the loop adds days 1 and 2,
                // and day 3 is added only when the end time is not midnight.
                dates.add(c.getTime());
                c.add(Calendar.DATE, 1);
            }

            // The same event object goes into every day's list, so its display date ends up as the
            // last day added; cloneEventsForDay later clones it for each page.
            for (Date d : dates) {
                String key = DateUtils.formatDate(d);
                if (returnevents.containsKey(key)) {
                    List<ActualEvent> dayresult = returnevents.get(key);
                    me.setDisplayDate(d);
                    dayresult.add(me);
                    returnevents.put(key, dayresult);
                } else {
                    List<ActualEvent> dayresult = new ArrayList<>();
                    me.setDisplayDate(d);
                    dayresult.add(me);
                    returnevents.put(key, dayresult);
                }
            }
        }
        return returnevents;
    }

    /**
     * There is no restriction regarding the size of the range.
     */
    private CalendarDay loadDayEvent(Date fromDate, Date toDate) throws Exception {
        // A fresh map means the day is always built new here.
        return buildDayEvents(loadEventCollection(fromDate, toDate), new HashMap<String, CalendarDay>(),
                fromDate);
    }

    /**
     * There is no restriction regarding the size of the range.
     */
    private List<CalendarDay> loadDayEventsRange(Date fromDate, Date toDate) throws Exception {
        // The collection is loaded once for the whole range and shared by every day built from it.
        return buildDayEventsRange(loadEventCollection(fromDate, toDate), fromDate, toDate);
    }

    /**
     * Calendar.SUNDAY = 1
     * Calendar.MONDAY = 2 ..
     */
    private int toWeekday(int i) throws Exception {
        // Returns its input for 1 to 7, since Calendar.SUNDAY to Calendar.SATURDAY are 1 to 7; any
        // other value throws.
        int id;
        switch (i) {
            case 1:
                id = Calendar.SUNDAY;
                break;
            case 2:
                id = Calendar.MONDAY;
                break;
            case 3:
                id = Calendar.TUESDAY;
                break;
            case 4:
                id = Calendar.WEDNESDAY;
                break;
            case 5:
                id = Calendar.THURSDAY;
                break;
            case 6:
                id = Calendar.FRIDAY;
                break;
            case 7:
                id = Calendar.SATURDAY;
                break;
            default:
                throw new Exception("Value \'" + i + "' not supported.");
        }
        return id;
    }

    private CalendarDay buildDayEvents(EventCollection ec, Map<String, CalendarDay> existingDays,
                                       Date firstday) throws CloneNotSupportedException {
        // Retrieve day for [date]. If it already exists, modify it. Else, create new one.
        String key = DateUtils.formatDate(firstday);
        CalendarDay day;

        // A day reused from existingDays has its holidays and events replaced, not added to.
        if (existingDays.containsKey(key)) {
            day = existingDays.get(key);
        } else {
            day = new CalendarDay(firstday);
        }

        // Create a new HashMap
        day.setHolidays(new HashMap<>());

        // Get all items for this specific day and store them in the list
        List<ActualEvent> itemList = collectDayEvents(ec, key);

        // Add everything to the day
        day.setEvents(cloneEventsForDay(ec.getSingleEvents(), firstday, day, itemList));
        return day;
    }

    private List<CalendarDay> buildDayEventsRange(EventCollection ec, Date fromDate, Date toDate) throws CloneNotSupportedException {
        Map<String, CalendarDay> existingDays = new HashMap<>();
        // Dates run from fromDate to toDate inclusive, and each gets its own day built from the
        // shared collection.
        List<Date> dates = DateUtils.getDatesInclusive(fromDate, toDate);
        List<CalendarDay> ranges = new ArrayList<>();
        for (Date range : dates) {
            CalendarDay day = buildDayEvents(ec, existingDays, range);
            ranges.add(day);
        }
        return ranges;
    }

    private List<ActualEvent> collectDayEvents(EventCollection ec, String key) {
        List<ActualEvent> itemList = new ArrayList<>();
        // The merge order is single, daily, weekly, monthly, yearly, which is the order items keep
        // on the page.
        addAllForKey(ec.getSingleEvents(), key, itemList);
        addAllForKey(ec.getDailyEvents(), key, itemList);
        addAllForKey(ec.getWeeklyEvents(), key, itemList);
        addAllForKey(ec.getMonthlyEvents(), key, itemList);
        addAllForKey(ec.getYearlyEvents(), key, itemList);

        List<ActualEvent> itemsToDelete = new ArrayList<>();
        List<ActualEvent> finalList = new ArrayList<>();

        for (ActualEvent possibleRecurrent : itemList) {
            // Only date-based recurring items are rechecked for the exact day; singles and weekly
            // clones pass straight through.
            if (possibleRecurrent instanceof RecurrentDateEvent) {
                try {
                    // This checks if the day we are currently looking at is due for the recurrent event
                    RecurrentDateEvent recurrent = (RecurrentDateEvent) possibleRecurrent;

                    // The map key is parsed back into the date that the due checks compare.
                    Date testday = DateUtils.parseDate(key);
                    ActualEventType actualType = EventHelper.getActualEventType(possibleRecurrent);
                    // A date item whose type is none of these three falls through and is dropped.
                    switch (actualType) {
                        case RecurrentDailyEvent:
                            if (isDailyDue(testday, recurrent)) {
                                finalList.add(possibleRecurrent);
                            }
                            break;
                        case RecurrentMonthlyEvent:
                            if (isMonthlyDue(testday, recurrent)) {
                                finalList.add(possibleRecurrent);
                            }
                            break;
                        case RecurrentYearlyEvent:
                            if (isYearlyDue(testday, recurrent)) {
                                finalList.add(possibleRecurrent);
                            }
                            break;
                    }
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }

            } else {
                finalList.add(possibleRecurrent);
            }
        }
        finalList.addAll(itemsToDelete);
        return finalList;
    }

    private List<ActualEvent> cloneEventsForDay(Map<String, List<ActualEvent>> recurrents, Date firstday, CalendarDay day,
                                                List<ActualEvent> itemList) throws CloneNotSupportedException {
        List<ActualEvent> newItems = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            // Cloning is needed because the loaders put the same object into several days; setting
            // the display date on the clone keeps each page's date separate.
            ActualEvent item = (ActualEvent) itemList.get(i).clone();
            // This is just a cross reference attribute to the calendar page
            item.setDisplayDate(day.getDate());
            newItems.add(item);
        }

        // We need to check if the given item is not already overloaded by its copy for that day
        removeReplacedOn(recurrents, firstday, newItems);
        // Hidden single events are removed after the replacement step, so a hidden changed copy
        // still removes the series occurrence it replaces.
        removeCancelledSingles(newItems);

        return newItems;
    }

    private void removeReplacedOn(Map<String, List<ActualEvent>> recurrents, Date firstday, List<ActualEvent> newItems) {
        // Only the single events of this day are looked at, since the caller passes the single
        // events map.
        String keyOfTheDay = DateUtils.formatDate(firstday);
        if (recurrents.containsKey(keyOfTheDay)) {
            List<ActualEvent> hashesToRemove = recurrents.get(keyOfTheDay);
            removeOverriddenEvents(hashesToRemove, newItems);
        }
    }

    private void removeCancelledSingles(List<ActualEvent> itemList) {
        Iterator<ActualEvent> it = itemList.iterator();
        while (it.hasNext()) {
            ActualEvent me = it.next();
            if (me instanceof SingleEvent) {
                SingleEvent se = (SingleEvent) me;
                if (se.isHidden()) {
                    it.remove();
                }
            }
        }
    }

    // ------- Due checks

    private boolean isDailyDue(Date choosenday, RecurrentDateEvent event) {
        // Example: with start 1 March 10:00 and end 31 March, 1 March passes because the start is
        // compared at 00:00, and 1 April fails because it is after the end.
        Calendar c2 = Calendar.getInstance();
        c2.setTime(choosenday);
        c2.get(Calendar.YEAR);
        c2.get(Calendar.MONTH);
        event.getDay();
        // Due on or after the start date at 00:00, up to the end date.
        if ((choosenday.equals(DateUtils.setTimeOfDay(event.getStartDate(), 0, 0)) || choosenday.after(DateUtils.setTimeOfDay(event.getStartDate(), 0, 0))) && !choosenday.after(event.getEndDate())) {
            return true;
        } else {
            return false;
        }
    }


    private boolean isMonthlyDue(Date choosenday, RecurrentDateEvent event) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(choosenday);
        int yearcurrent = c1.get(Calendar.YEAR);
        int monthcurrent = c1.get(Calendar.MONTH) + 1;
        // Example: day 15, start 1 March 2024 and chosen day 10 May 2024 build 15 May, which is
        // after 1 March at 00:00, so the event is due if 10 May is not after the end date.
        int daycurrent = event.getDay();
        // A date is built from the chosen day's year and month with the event's day, then compared
        // with the start date at 00:00. The chosen day must not be after the end date.
        if ((DateUtils.createDate(yearcurrent, monthcurrent, daycurrent).equals(DateUtils.setTimeOfDay(event.getStartDate(), 0, 0)) ||
                DateUtils.createDate(yearcurrent, monthcurrent, daycurrent).after(DateUtils.setTimeOfDay(event.getStartDate(), 0, 0))) && !choosenday.after(event.getEndDate())) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isUncategorized(String cfn) {
        // These categories can not be removed.
        if (cfn.equals("ItemCategoryUnCategorizedIncome") || cfn.equals("ItemCategoryUnCategorizedExpense") || cfn.equals("ItemCategoryUnCategorizedSave")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isYearlyDue(Date choosenday, RecurrentDateEvent event) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(choosenday);
        int yearcurrent = c1.get(Calendar.YEAR);
        // Same rule as isMonthlyDue, but with the item's month in place of the chosen day's month,
        // so only the year comes from the chosen day.
        int monthcurrent = event.getMonth();
        int daycurrent = event.getDay();
        if ((DateUtils.createDate(yearcurrent, monthcurrent, daycurrent).equals(DateUtils.setTimeOfDay(event.getStartDate(), 0, 0)) ||
                DateUtils.createDate(yearcurrent, monthcurrent, daycurrent).after(DateUtils.setTimeOfDay(event.getStartDate(), 0, 0))) && !choosenday.after(event.getEndDate())) {
            return true;
        } else {
            return false;
        }
    }


    // ------- Utility methods

    private List<CategoryTotal> totalsForType(List<CategoryTotal> totals, ItemType.CategoryType type) {

        // Get all items of this group
        List<CategoryTotal> totalsOfThisGroup = new ArrayList<>();
        for (CategoryTotal mit : totals) {
            ItemType.CategoryType currentGroup = mit.getEvent().getCategory().getType();
            if (currentGroup == type) {
                totalsOfThisGroup.add(mit);
            }
        }

        // Group the totals by title
        Map<String, CategoryTotal> totalsPerCategory = new HashMap<>();
        for (CategoryTotal mit : totalsOfThisGroup) {
            // Titles are lowercased, so Rent and rent merge into one entry.
            String category = mit.getEvent().getTitle().toLowerCase();
            if (!totalsPerCategory.containsKey(category)) {
                totalsPerCategory.put(category, mit);
            } else {
                // The first total of a title is reused as the running sum, so that object's count
                // and total change in place. Example: counts 2 and 3 with totals 40 and 60 give 5
                // and 100.
                CategoryTotal sum = totalsPerCategory.get(category);
                int total1 = sum.getCount() + mit.getCount();
                double total2 = sum.getTotal() + mit.getTotal();
                sum.setCount(total1);
                sum.setTotal(total2);
                totalsPerCategory.put(category, sum);
            }
        }

        // Convert the map into a list
        List<CategoryTotal> totalsForType = new ArrayList<>();
        // HashMap value order is not defined, so the order within a type is not fixed.
        for (CategoryTotal mit : totalsPerCategory.values()) {
            totalsForType.add(mit);
        }

        return totalsForType;
    }

    /**
     * Combines the single, week and date templates from the store, in that order.
     */
    public List<ActualEvent> getAllTemplates() throws Exception {
        List<ActualEvent> allItems = new ArrayList<>();
        // Only templates are read here, never dated events.
        allItems.addAll(eventStore.getSingleEventTemplates());
        allItems.addAll(eventStore.getRecurrentWeekEventTemplates());
        allItems.addAll(eventStore.getRecurrentDateEventTemplates());
        return allItems;
    }
}
