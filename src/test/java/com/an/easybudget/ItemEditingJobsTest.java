/*
 * Records, changes, ends and removes items through the quick editor, the full editor and the menu
 * dialogs of the day overview under Robolectric, and checks the results twice: in the rows the
 * screen shows and in what BudgetService returns for each day. Each test starts MainActivity,
 * seeds items through the service where needed, and opens the day overview with drawer id 2100.
 * The helpers type into fields, pick spinner entries and dates, tap or long-press rows by title
 * and choose dialog entries by label, settling the main looper after each step. Dates are counted
 * in days from today's midnight.
 */
package com.an.easybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.calendar.view2.DateUtils;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.DateRange;
import app.holder.RecurrentDateTriple;
import app.holder.SingleEventPair;
import app.ui.calendar.AdvancedEventFragment;
import app.ui.calendar.DayOverviewFragment;
import app.ui.calendar.SimpleEventFragment;
import app.ui.model.CountedLabel;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Jobs 12, 13, 18, 19 and 20: items recorded in the quick and the full editor, changed, ended and
 * removed from the day overview (2100) the way a user does, and read back from that screen and
 * from the app's own service.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemEditingJobsTest {

    /**
     * Midnight of the current day; every offset such as addDays(today, -1) counts from it.
     */
    private Date today;

    @Before
    public void setToday() {
        today = DateUtils.setTimeOfDay(new Date(), 0, 0);
    }

    @Test
    public void quickItemIsSavedWithTypeCategoryAndDate() throws Exception {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 2100);
        // Menu item 1 opens the quick editor, SimpleEventFragment, as the next assertion checks.
        activity.onMenuItemClick(new RoboMenuItem(1));
        AppTestSupport.settle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof SimpleEventFragment);

        type(activity, R.id.etItemTitle, "Pay");
        selectType(activity, VItemType.Type.Income);
        selectCategory(activity, "Salary");
        pickDate(activity, R.id.tvEventStartDate, DateUtils.addDays(today, 1));
        // "12a" is not a number, so saving shows invalid_value_for_amount and the editor stays
        // open.
        type(activity, R.id.etItemAmount, "12a");
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();
        assertEquals(activity.getString(R.string.invalid_value_for_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.currentScreen(activity) instanceof SimpleEventFragment);

        type(activity, R.id.etItemAmount, "1500");
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();

        assertEquals(activity.getString(R.string.item_created), ShadowToast.getTextOfLatestToast());
        // The item was dated tomorrow, so today's list is still empty after saving.
        assertEquals(List.of(), shownTitles(activity));
        activity.findViewById(R.id.imgBtnNext).performClick();
        AppTestSupport.settle();
        assertEquals(List.of("Pay"), shownTitles(activity));
        // The only item stored tomorrow must carry the amount, the Income type and the Salary
        // category chosen above.
        VBaseEvent pay = stored(DateUtils.addDays(today, 1)).get(0);
        assertEquals(1500, pay.getAmount(), 0);
        assertEquals(VItemType.Type.Income, pay.getItemCategory().getType());
        assertEquals("Salary", pay.getItemCategory().getTitle());
    }

    @Test
    public void quickItemTakesTheCategoryChosenInThePicker() throws Exception {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 2100);
        activity.onMenuItemClick(new RoboMenuItem(1));
        AppTestSupport.settle();
        type(activity, R.id.etItemTitle, "Taxi");
        type(activity, R.id.etItemAmount, "30");
        // The category button opens a picker dialog found by its tag.
        activity.findViewById(R.id.imgBtnHandleItemCategories).performClick();
        AppTestSupport.settle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_pick_event_template_dialog");
        ListView rows = picker.getDialog().findViewById(R.id.lstItemCategories);
        int transport = 0;
        // Moves through the rows until the one whose text is Transport; with no such row the
        // adapter's getItem ends the loop with an exception.
        while (!rows.getAdapter().getItem(transport).toString().equals("Transport")) {
            transport++;
        }
        // A fresh view is made from the adapter for the click, and the position doubles as the row
        // id.
        rows.performItemClick(rows.getAdapter().getView(transport, null, rows), transport, transport);
        picker.getDialog().findViewById(R.id.imgBtnChooseItemCategory).performClick();
        AppTestSupport.settle();
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();

        // With no date picked, the item is stored today, under the category chosen in the picker.
        assertEquals("Transport", titled(stored(today), "Taxi").getItemCategory().getTitle());
    }

    @Test
    public void fullEditorSavesSingleItemOverChosenDays() throws Exception {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 2100);
        // The add button of the day overview opens the full editor, AdvancedEventFragment.
        activity.findViewById(R.id.imgBtnAddEvent).performClick();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);

        type(activity, R.id.etItemTitle, "Trip");
        type(activity, R.id.etEventDescription, "train and hotel");
        type(activity, R.id.etItemAmount, "420.5");
        selectType(activity, VItemType.Type.Expense);
        selectCategory(activity, "Transport");
        pickDate(activity, R.id.tvEventStartDate, DateUtils.addDays(today, 1));
        // The item runs from tomorrow to the day after, two days in total.
        pickDate(activity, R.id.tvEventToDate, DateUtils.addDays(today, 2));
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();

        assertEquals(activity.getString(R.string.item_created), ShadowToast.getTextOfLatestToast());
        // After saving, the editor closes back to the day overview, which still shows today.
        assertTrue(AppTestSupport.currentScreen(activity) instanceof DayOverviewFragment);
        assertEquals(List.of(), shownTitles(activity));
        // Each Next moves one day; both days of the item list Trip.
        activity.findViewById(R.id.imgBtnNext).performClick();
        AppTestSupport.settle();
        assertEquals(List.of("Trip"), shownTitles(activity));
        activity.findViewById(R.id.imgBtnNext).performClick();
        AppTestSupport.settle();
        assertEquals(List.of("Trip"), shownTitles(activity));

        VBaseEvent trip = stored(DateUtils.addDays(today, 2)).get(0);
        assertEquals("train and hotel", trip.getDescription());
        assertEquals(420.5, trip.getAmount(), 0);
        assertEquals("Transport", trip.getItemCategory().getTitle());
        assertEquals(DateUtils.addDays(today, 1), trip.getStartDate());
        // The end is stored as 23:59 of the last chosen day, while the start stays at midnight.
        assertEquals(DateUtils.setTimeOfDay(DateUtils.addDays(today, 2), 23, 59), trip.getToDate());
        // The day after the last chosen day has no item.
        assertEquals(List.of(), stored(DateUtils.addDays(today, 3)));
    }

    @Test
    public void fullEditorChecksShowTheirMessages() throws Exception {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 2100);
        activity.findViewById(R.id.imgBtnAddEvent).performClick();
        AppTestSupport.settle();

        // "1,5" is refused as an amount, and this check comes before the missing title is
        // reported.
        type(activity, R.id.etItemAmount, "1,5");
        assertEquals(activity.getString(R.string.invalid_value_for_amount), saveAndToast(activity));
        type(activity, R.id.etItemAmount, "15");
        // With a valid amount but no title, title_is_not_set is shown.
        assertEquals(activity.getString(R.string.title_is_not_set), saveAndToast(activity));
        type(activity, R.id.etItemTitle, "Gift");
        type(activity, R.id.etItemAmount, "0");
        // An amount of 0 counts as not set once the title is present.
        assertEquals(activity.getString(R.string.amount_is_not_set), saveAndToast(activity));
        pickDate(activity, R.id.tvEventStartDate, DateUtils.addDays(today, 3));
        pickDate(activity, R.id.tvEventToDate, DateUtils.addDays(today, 2));
        // A to-date before the start date is refused as soon as it is picked, with no save.
        assertEquals(activity.getString(R.string.to_date_cannot_be_before_start_date),
                ShadowToast.getTextOfLatestToast());

        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
        // None of the failed saves stored anything on any of the days 0 to 3.
        for (int day = 0; day <= 3; day++) {
            assertEquals(List.of(), stored(DateUtils.addDays(today, day)));
        }
    }

    @Test
    public void tappedItemIsChangedInTheEditor() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // Lunch is stored today from 08:00 to 09:00, so a tap on its row opens the editor
        // directly.
        saveSingle("Lunch", 50, 8, 0, 9, 0);
        AppTestSupport.openFromDrawer(activity, 2100);

        tapRow(activity, "Lunch");
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
        // The editor opens filled with the tapped item's title.
        assertEquals("Lunch", ((EditText) activity.findViewById(R.id.etItemTitle)).getText().toString());
        type(activity, R.id.etItemTitle, "Dinner");
        type(activity, R.id.etItemAmount, "65");
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();

        assertEquals(activity.getString(R.string.item_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Dinner"), shownTitles(activity));
        List<VBaseEvent> items = stored(today);
        // Exactly one item remains today: the edit replaced Lunch instead of adding a second item.
        assertEquals(1, items.size());
        assertEquals(65, items.get(0).getAmount(), 0);
    }

    @Test
    public void changedOccurrenceReplacesTheSeriesOnThatDay() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // The series runs from yesterday to tomorrow at 10 per day.
        saveDailySeries("Bus", DateUtils.addDays(today, -1), DateUtils.addDays(today, 1));
        AppTestSupport.openFromDrawer(activity, 2100);

        tapRow(activity, "Bus");
        // change_event edits only today's occurrence.
        chooseMenu(activity, "fragment_change_event_dialog", R.string.change_event);
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
        type(activity, R.id.etItemTitle, "Taxi");
        type(activity, R.id.etItemAmount, "30");
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();

        assertEquals(List.of("Taxi"), shownTitles(activity));
        // Today's item is now a VSingleEvent that points back to its series through
        // fk_recurrentEvent.
        VSingleEvent taxi = (VSingleEvent) stored(today).get(0);
        assertEquals(30, taxi.getAmount(), 0);
        assertTrue(taxi.getFk_recurrentEvent() != null);
        // Yesterday and tomorrow still list the unchanged series.
        assertEquals(List.of("Bus"), titles(stored(DateUtils.addDays(today, -1))));
        assertEquals(List.of("Bus"), titles(stored(DateUtils.addDays(today, 1))));

        // A series with a changed occurrence opens read-only.
        activity.findViewById(R.id.imgBtnNext).performClick();
        AppTestSupport.settle();
        tapRow(activity, "Bus");
        // change_series on another day opens the series, which now has a changed occurrence.
        chooseMenu(activity, "fragment_change_event_dialog", R.string.change_series);
        assertEquals(activity.getString(R.string.main_event_is_overridden), ShadowToast.getTextOfLatestToast());
        // The save button is hidden, so the series cannot be saved from here.
        assertEquals(View.GONE, activity.findViewById(R.id.imgBtnSaveEvent).getVisibility());
    }

    @Test
    public void changeSeriesRenamesEveryOccurrence() throws Exception {
        MainActivity activity = AppTestSupport.start();
        saveDailySeries("Bus", DateUtils.addDays(today, -1), DateUtils.addDays(today, 1));
        AppTestSupport.openFromDrawer(activity, 2100);

        tapRow(activity, "Bus");
        chooseMenu(activity, "fragment_change_event_dialog", R.string.change_series);
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
        // Only the title is changed; the amount and dates stay as stored.
        type(activity, R.id.etItemTitle, "Tram");
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();

        assertEquals(activity.getString(R.string.item_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Tram"), shownTitles(activity));
        // Every day of the series, yesterday, today and tomorrow, now shows Tram.
        assertEquals(List.of("Tram"), titles(stored(DateUtils.addDays(today, -1))));
        assertEquals(List.of("Tram"), titles(stored(DateUtils.addDays(today, 1))));
        // The series ends tomorrow at 23:59, so the day after has nothing.
        assertEquals(List.of(), stored(DateUtils.addDays(today, 2)));
    }

    @Test
    public void removeEventAndRemoveSeriesRemoveWhatTheySay() throws Exception {
        MainActivity activity = AppTestSupport.start();
        saveSingle("Lunch", 50, 8, 0, 9, 0);
        saveDailySeries("Bus", DateUtils.addDays(today, -1), DateUtils.addDays(today, 1));
        AppTestSupport.openFromDrawer(activity, 2100);

        longPressRow(activity, "Lunch");
        // remove_event on a single item removes it; on the Bus occurrence it removes only today's
        // occurrence.
        chooseMenu(activity, "fragment_delete_event_dialog", R.string.remove_event);
        longPressRow(activity, "Bus");
        chooseMenu(activity, "fragment_delete_event_dialog", R.string.remove_event);
        assertEquals(List.of(), shownTitles(activity));
        assertEquals(List.of(), stored(today));
        // The series still has its occurrences yesterday and tomorrow.
        assertEquals(List.of("Bus"), titles(stored(DateUtils.addDays(today, -1))));
        assertEquals(List.of("Bus"), titles(stored(DateUtils.addDays(today, 1))));

        activity.findViewById(R.id.imgBtnNext).performClick();
        AppTestSupport.settle();
        longPressRow(activity, "Bus");
        // remove_series on tomorrow's occurrence removes the whole series, so each day from
        // yesterday to tomorrow is then empty.
        chooseMenu(activity, "fragment_delete_event_dialog", R.string.remove_series);
        assertEquals(List.of(), shownTitles(activity));
        for (int day = -1; day <= 1; day++) {
            assertEquals(List.of(), stored(DateUtils.addDays(today, day)));
        }
    }

    @Test
    public void endEventEndsTheItemAndTheRestOfTheSeries() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // A series from two days ago to two days ahead, so there are occurrences on both sides of
        // today.
        saveDailySeries("Bus", DateUtils.addDays(today, -2), DateUtils.addDays(today, 2));
        AppTestSupport.openFromDrawer(activity, 2100);
        activity.findViewById(R.id.imgBtnAddEvent).performClick();
        AppTestSupport.settle();
        type(activity, R.id.etItemTitle, "Parking");
        type(activity, R.id.etItemAmount, "5");
        // Parking runs from yesterday to tomorrow, made in the full editor with the default times.
        pickDate(activity, R.id.tvEventStartDate, DateUtils.addDays(today, -1));
        pickDate(activity, R.id.tvEventToDate, DateUtils.addDays(today, 1));
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();
        VBaseEvent saved = titled(stored(today), "Parking");
        // The editor stores 08:00 on the start day and 09:00 on the last day as the item's times.
        assertEquals(DateUtils.setTimeOfDay(DateUtils.addDays(today, -1), 8, 0).getTime(), saved.getStartTime());
        assertEquals(DateUtils.setTimeOfDay(DateUtils.addDays(today, 1), 9, 0).getTime(), saved.getToTime());

        longPressRow(activity, "Parking");
        // end_event on Parking ends the item at the present time, so its end no longer lies after
        // now.
        chooseMenu(activity, "fragment_delete_event_dialog", R.string.end_event);
        longPressRow(activity, "Bus");
        // remove_future_events_in_series on today's Bus removes the occurrences after today.
        chooseMenu(activity, "fragment_delete_event_dialog", R.string.remove_future_events_in_series);
        AppTestSupport.settle();

        VBaseEvent parking = titled(stored(today), "Parking");
        assertFalse(new Date(parking.getToTime()).after(new Date()));
        // Yesterday keeps both the Bus occurrence and the ended Parking, whose range still starts
        // there.
        assertEquals(List.of("Bus", "Parking"), titles(stored(DateUtils.addDays(today, -1))));
        // From tomorrow on, neither the ended item nor any later series occurrence is stored.
        assertEquals(List.of(), stored(DateUtils.addDays(today, 1)));
        assertEquals(List.of(), stored(DateUtils.addDays(today, 2)));
    }

    // ---- helpers

    private void saveSingle(String title, double amount, int fromHour, int fromMinute, int toHour, int toMinute)
            throws Exception {
        BudgetService service = BudgetServiceFactory.createService();
        // Food is looked up among the expense categories, so the item is always an expense.
        VItemCategory food = category(service, "Food");
        VSingleEvent item = new VSingleEvent();
        item.setHeader(title);
        item.setDescription("");
        item.setAmount(amount);
        item.setItemCategory(food);
        item.setAssociator(food.getAssociator());
        item.setReminderInMinutes(-1);
        item.setStartDate(today);
        item.setToDate(DateUtils.setTimeOfDay(today, 23, 59));
        // From and to times fall on today; the tests use 08:00 to 09:00.
        item.setStartTime(DateUtils.setTimeOfDay(today, fromHour, fromMinute).getTime());
        item.setToTime(DateUtils.setTimeOfDay(today, toHour, toMinute).getTime());
        service.mergeSingleEvent(new SingleEventPair(item, null));
    }

    private void saveDailySeries(String title, Date first, Date last) throws Exception {
        BudgetService service = BudgetServiceFactory.createService();
        // Transport, an expense category; every occurrence costs 10.
        VItemCategory transport = category(service, "Transport");
        VRecurrentDateEvent series = new VRecurrentDateEvent();
        series.setHeader(title);
        series.setDescription("");
        series.setAmount(10);
        series.setItemCategory(transport);
        series.setAssociator(transport.getAssociator());
        series.setReminderInMinutes(-1);
        series.setIteration(EventType.RecurrentDailyEvent.toString());
        series.setStartDate(first);
        // The series includes last, up to 23:59, and the daily times are taken from the first day.
        series.setToDate(DateUtils.setTimeOfDay(last, 23, 59));
        series.setStartTime(DateUtils.setTimeOfDay(first, 8, 0).getTime());
        series.setToTime(DateUtils.setTimeOfDay(first, 9, 0).getTime());
        service.mergeRecurrentDateEvent(new RecurrentDateTriple(series, -1, null));
    }

    private static VItemCategory category(BudgetService service, String title) throws Exception {
        // Only expense categories are searched; the first with a matching title is returned.
        for (VItemCategory category : service.getItemCategoriesByType(VItemType.Type.Expense)) {
            if (category.getTitle().equals(title)) {
                return category;
            }
        }
        // Fails the test, naming the title, when no expense category has it.
        throw new AssertionError("no category " + title);
    }

    /** The items the app's service gives for one day. */
    private static List<VBaseEvent> stored(Date day) throws Exception {
        // The day is moved to midnight and passed as both ends of the range, asking the service
        // for that one day.
        Date start = DateUtils.setTimeOfDay(day, 0, 0);
        return BudgetServiceFactory.createService().getCalendarDay(new DateRange(start, start)).getEvents();
    }

    private static VBaseEvent titled(List<VBaseEvent> items, String title) {
        for (VBaseEvent item : items) {
            if (item.getHeader().equals(title)) {
                return item;
            }
        }
        // Fails the test, naming the title, when the day has no item with it.
        throw new AssertionError("no item " + title);
    }

    private static List<String> titles(List<VBaseEvent> items) {
        List<String> result = new ArrayList<>();
        for (VBaseEvent item : items) {
            result.add(item.getHeader());
        }
        // Sorted, so the assertions ignore the order in which the service or the screen returns
        // items.
        Collections.sort(result);
        return result;
    }

    private static List<String> shownTitles(MainActivity activity) {
        // Reads the lstEvents list of the screen shown now; the day overview and the list under
        // the month grid share this id.
        ListView list = activity.findViewById(R.id.lstEvents);
        List<VBaseEvent> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((VBaseEvent) list.getAdapter().getItem(i));
        }
        return titles(items);
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((VBaseEvent) list.getAdapter().getItem(i)).getHeader().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void tapRow(MainActivity activity, String title) {
        ListView list = activity.findViewById(R.id.lstEvents);
        int row = rowOf(list, title);
        // getChildAt(row) takes the adapter position as the child index, which holds while the
        // list starts at its first row; the row also serves as the id.
        list.performItemClick(list.getChildAt(row), row, row);
        AppTestSupport.settle();
    }

    private static void longPressRow(MainActivity activity, String title) {
        ListView list = activity.findViewById(R.id.lstEvents);
        int row = rowOf(list, title);
        // Calls the long-click listener directly, so the list must have one set.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        AppTestSupport.settle();
    }

    /** Taps the entry with the given label in the menu dialog shown under tag. */
    private static void chooseMenu(MainActivity activity, String tag, int label) {
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The dialog's entries live in its lstMenuItems list, each a CountedLabel.
        ListView list = menu.getDialog().findViewById(R.id.lstMenuItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by their shown text against the resource string, not by id.
            if (((CountedLabel) list.getAdapter().getItem(i)).getLabel().equals(activity.getString(label))) {
                // The first matching entry is tapped and the method returns after settling.
                list.performItemClick(list.getChildAt(i), i, i);
                AppTestSupport.settle();
                return;
            }
        }
        // Fails the test, naming the label, when the dialog has no such entry.
        throw new AssertionError("no menu entry " + activity.getString(label));
    }

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the latest toast of the test, which can be an earlier one if the save shows none.
     */
    private static String saveAndToast(MainActivity activity) {
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void selectType(MainActivity activity, VItemType.Type type) {
        Spinner spinner = activity.findViewById(R.id.spnItemTypes);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((VItemType) spinner.getAdapter().getItem(i)).getType() == type) {
                // setSelection is followed by settle, so the spinner's selection handling runs
                // before the next step reads the editor.
                spinner.setSelection(i);
                AppTestSupport.settle();
                return;
            }
        }
        throw new AssertionError("no type " + type);
    }

    private static void selectCategory(MainActivity activity, String title) {
        Spinner spinner = activity.findViewById(R.id.spnItemCategories);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Matches the category by title; the list offered depends on the type chosen before.
            if (((VItemCategory) spinner.getAdapter().getItem(i)).getTitle().equals(title)) {
                spinner.setSelection(i);
                AppTestSupport.settle();
                return;
            }
        }
        throw new AssertionError("no category " + title);
    }

    /** Opens the date picker from the given view and confirms the given day. */
    private static void pickDate(MainActivity activity, int viewId, Date day) {
        activity.findViewById(viewId).performClick();
        AppTestSupport.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(day);
        // Calendar.MONTH is zero-based, as the month argument of DatePickerDialog.updateDate is,
        // so it is passed unchanged.
        picker.updateDate(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH),
                calendar.get(java.util.Calendar.DAY_OF_MONTH));
        // The positive button confirms the date, which the editor then takes into the field that
        // opened the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
    }
}
