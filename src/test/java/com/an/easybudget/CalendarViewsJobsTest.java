/*
 * Drives the calendar screens of MainActivity under Robolectric the way a user would, after
 * seeding the app's store through BudgetService with a single expense "Lunch" today and a daily
 * expense series "Bus" that covers today and otherDay. The @Before method resets shared state and
 * fixes both dates. Most tests then start the activity, open a screen by drawer id through
 * AppTestSupport, and check what its lists, grids, menus and toasts show; every tap or swipe is
 * followed by AppTestSupport.settle() before anything is read back. The last three tests build
 * day-cell holders, grid adapters and the weekly date helper directly, without opening a screen.
 */
package com.an.easybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calendar.view.CompactDayViewBuilder;
import app.calendar.view.DayHolder;
import app.calendar.view.DayViewBuilder;
import app.calendar.view.SmallDayHolder;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.RecurrentDateTriple;
import app.holder.SingleEventPair;
import app.settings.SettingsStore;
import app.ui.adapter.CalendarOverviewAdapter;
import app.ui.adapter.CalendarOverviewSecondaryAdapter;
import app.ui.calendar.AdvancedEventFragment;
import app.ui.calendar.CalendarMonthFragment;
import app.ui.calendar.CalendarMonthFragment2;
import app.ui.calendar.DayOverviewFragment;
import app.ui.calendar.MonthCalendarFragment;
import app.ui.calendar.MonthViewFragment;
import app.ui.dialog.MenuDialogFragment;
import app.ui.model.CountedLabel;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.an.easybudget.ui.activities.MainActivity;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.nerenaapps.easybudget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Day overview and the calendar month screens (jobs 4 to 8): each opened as a user does, showing a
 * single item today and a daily series that also has an occurrence on another day of the month.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsJobsTest {

    /**
     * Midnight of the current day; every saved item and every expected row is keyed to this value.
     */
    private Date today;
    /**
     * Midnight of a neighbouring day in the same month; it carries only a Bus occurrence, never
     * Lunch.
     */
    private Date otherDay;

    @Before
    public void freshDatabase() {
        AppTestSupport.resetStaticState();
        // Hours and minutes are zeroed so that sameDay comparisons and the day lookups line up
        // with the start dates the helpers store.
        today = DateUtils.setTimeOfDay(new Date(), 0, 0);
        // Another day in the same month, so every month screen shows both days.
        otherDay = DateUtils.addDays(today, DateUtils.getDayOfMonth(today) == 1 ? 1 : -1);
    }

    /** Starts the app (its first run makes the item categories), then saves the items. */
    private MainActivity startWithItems() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // The items are stored after the activity exists, so callers open a screen from the drawer
        // afterwards and that screen loads with both items already stored.
        saveLunchAndBus();
        return activity;
    }

    /** Saves "Lunch" (expense 50) today and the daily series "Bus" (expense 10) over otherDay and today. */
    private void saveLunchAndBus() throws Exception {
        saveSingle("Lunch", 50, VItemType.Type.Expense);

        // A fresh service per helper; index 0 takes the first expense category of those made on
        // the first run.
        BudgetService service = BudgetServiceFactory.createService();
        VItemCategory expense = service.getItemCategoriesByType(VItemType.Type.Expense).get(0);

        // first and last put the two days in order, so the series always starts on the earlier
        // one: on the 15th it runs from the 14th to the 15th, on the 1st from the 1st to the 2nd.
        Date first = otherDay.before(today) ? otherDay : today;
        Date last = otherDay.before(today) ? today : otherDay;
        VRecurrentDateEvent bus = new VRecurrentDateEvent();
        bus.setHeader("Bus");
        bus.setDescription("");
        bus.setAmount(10);
        bus.setItemCategory(expense);
        bus.setAssociator(expense.getAssociator());
        bus.setReminderInMinutes(-1);
        bus.setIteration(EventType.RecurrentDailyEvent.toString());
        bus.setStartDate(first);
        // The end is set to 23:59 of the last day so that the last day's occurrence still lies
        // inside the series range.
        bus.setToDate(DateUtils.setTimeOfDay(last, 23, 59));
        // Both times come from the first day at 08:00 and 09:00, as epoch milliseconds from
        // Date.getTime().
        bus.setStartTime(DateUtils.setTimeOfDay(first, 8, 0).getTime());
        bus.setToTime(DateUtils.setTimeOfDay(first, 9, 0).getTime());
        service.mergeRecurrentDateEvent(new RecurrentDateTriple(bus, -1, null));
    }

    /** A single item today, 08:00-09:00 as the editor saves it, in the first category of the type. */
    private void saveSingle(String title, double amount, VItemType.Type type) throws Exception {
        BudgetService service = BudgetServiceFactory.createService();
        // get(0) throws IndexOutOfBoundsException when the type has no category, so the test fails
        // before anything is saved.
        VItemCategory category = service.getItemCategoriesByType(type).get(0);
        VSingleEvent item = new VSingleEvent();
        item.setHeader(title);
        item.setDescription("");
        item.setAmount(amount);
        item.setItemCategory(category);
        item.setAssociator(category.getAssociator());
        item.setReminderInMinutes(-1);
        item.setStartDate(today);
        // The item covers today only: from midnight to 23:59 of the same day.
        item.setToDate(DateUtils.setTimeOfDay(today, 23, 59));
        item.setStartTime(DateUtils.setTimeOfDay(today, 8, 0).getTime());
        item.setToTime(DateUtils.setTimeOfDay(today, 9, 0).getTime());
        service.mergeSingleEvent(new SingleEventPair(item, null));
    }

    // ---- helpers

    /** A month-grid day with one expense item per title. */
    private static VCalendarDay day(Date date, String... titles) {
        VCalendarDay day = new VCalendarDay();
        day.setDate(date);
        // A date with no titles is marked not used; recycledMonthCellsShowOnlyTheirOwnDaysItems
        // relies on this to build an empty cell.
        day.setNotUsed(titles.length == 0);
        for (String title : titles) {
            VSingleEvent item = new VSingleEvent();
            item.setHeader(title);
            // Every item gets a new, fixed Food expense category rather than one read from the
            // store, so these days need no database.
            item.setItemCategory(new VItemCategory("1", VItemType.Type.Expense, "Food", ""));
            item.setStartDate(date);
            // The start time is the date's own instant, which is midnight for the dates these
            // tests pass.
            item.setStartTime(date.getTime());
            day.getEvents().add(item);
        }
        return day;
    }

    /** Lunch and the bus occurrences up to today; otherDay lies in the future on the 1st. */
    private double balanceUntilToday() {
        // Worked numbers: Lunch costs 50 and each Bus occurrence 10. When otherDay is yesterday,
        // two occurrences have happened, 50 + 10 + 10 gives -70; on the 1st otherDay is tomorrow,
        // so only today's occurrence counts and 50 + 10 gives -60.
        return otherDay.before(today) ? -70 : -60;
    }

    private static List<String> headers(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        // A list with no adapter yet yields an empty list instead of a NullPointerException.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((VBaseEvent) list.getAdapter().getItem(i)).getHeader());
        }
        // Sorted so the assertions do not depend on the order in which a screen lists its rows.
        java.util.Collections.sort(titles);
        return titles;
    }

    private static boolean sameDay(Date a, Date b) {
        // Both dates are moved to midnight first, so two instants on the same day compare equal.
        return DateUtils.setTimeOfDay(a, 0, 0).equals(DateUtils.setTimeOfDay(b, 0, 0));
    }

    /** Grid position of the day cell for date. */
    private static int cellOf(GridView grid, Date date) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Cells that are not VCalendarDay, such as the Integer week numbers of the month grid,
            // are skipped.
            if (item instanceof VCalendarDay && sameDay(((VCalendarDay) item).getDate(), date)) {
                return i;
            }
        }
        // Fails the test, naming the date, when the shown month has no cell for it.
        throw new AssertionError("no cell for " + date);
    }

    private static int positionOf(AdapterView<?> list, String header) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the first row whose header matches; headers are unique in these tests.
            if (header.equals(((VBaseEvent) list.getAdapter().getItem(i)).getHeader())) {
                return i;
            }
        }
        throw new AssertionError("no row " + header);
    }

    private static void click(AdapterView<?> list, int position) {
        // getChildAt needs the index among laid-out children, so the first visible position is
        // subtracted from the adapter position; a row that is not laid out passes a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        AppTestSupport.settle();
    }

    private static void longClick(AdapterView<?> list, int position) {
        // The long-click listener is called directly, so this works only on a view that has one
        // set.
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        AppTestSupport.settle();
    }

    /** A horizontal fling over the view; towardsLeft shows the next period. */
    private static void swipe(View view, boolean towardsLeft) {
        long t = SystemClock.uptimeMillis();
        // One finger at y = 100: towardsLeft moves it from x 400 to 50, otherwise from 50 to 400,
        // with a move event at the midpoint, 225.
        float from = towardsLeft ? 400 : 50;
        float to = towardsLeft ? 50 : 400;
        // Down, move and up are stamped 10 ms apart and share the same down time t, as one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 100, 0));
        AppTestSupport.settle();
    }

    /** Menu ids offered by the latest MenuDialogFragment. */
    private static List<Integer> menuIds(MainActivity activity, String tag) {
        // The dialog is found by its fragment tag; assertNotNull reports that tag when no such
        // dialog is shown.
        MenuDialogFragment dialog = (MenuDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        List<Integer> ids = new ArrayList<>();
        // The offered entries are read from the dialog's MENU_ITEMS argument, and each
        // CountedLabel's count is taken as the entry id.
        for (Object item : (ArrayList<?>) dialog.getArguments().getSerializable("MENU_ITEMS")) {
            ids.add(((CountedLabel) item).getCount());
        }
        // Dismissed and settled, so a later lookup under the same tag finds only a newly shown
        // dialog.
        dialog.dismiss();
        AppTestSupport.settle();
        return ids;
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static String monthHeader(MainActivity activity, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is zero-based, so 1 is added: March gives MONTH 2 and getMonthName
        // receives 3.
        return EventHelper.getMonthName(activity, cal.get(Calendar.MONTH) + 1) + " " + cal.get(Calendar.YEAR);
    }

    private static Date shiftMonth(Date date, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add keeps the day within the target month, so the 31st moved one month forward
        // into a 30-day month lands on the 30th.
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    /** Live loader threads of the screens (their HandlerThreads are unnamed). */
    private static int loaderThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live HandlerThreads with an empty name are counted; threads with other names
            // are ignored.
            if (thread instanceof HandlerThread && thread.getName().isEmpty() && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    // ---- jobs

    @Test
    public void dayOverviewListsTheDayAndMovesByDay() throws Exception {
        MainActivity activity = startWithItems();
        // Drawer id 2100 leads to DayOverviewFragment, as the cast below requires.
        AppTestSupport.openFromDrawer(activity, 2100);

        DayOverviewFragment screen = (DayOverviewFragment) AppTestSupport.currentScreen(activity);
        ListView list = screen.getView().findViewById(R.id.lstEvents);
        // Today shows both items: Lunch and today's Bus occurrence.
        assertEquals(List.of("Bus", "Lunch"), headers(list));
        assertTrue(text(screen, R.id.tvCalendarDate).startsWith(DateUtils.formatDate(today)));
        String balance = EventHelper.formatAmount(balanceUntilToday());
        // The same formatted amount appears twice, outside and inside the brackets; with no
        // savings stored both amounts match, for example -70 and -70.
        assertEquals(balance + " (" + balance + ")", text(screen, R.id.tvAccountBalance));

        // previous/next buttons and swipes move one day: towards otherDay, then past today
        boolean back = otherDay.before(today);
        View towards = screen.getView().findViewById(back ? R.id.imgBtnPrevious : R.id.imgBtnNext);
        View away = screen.getView().findViewById(back ? R.id.imgBtnNext : R.id.imgBtnPrevious);
        // A swipe towards otherDay shows the day with only the Bus occurrence.
        swipe(list, !back);
        assertEquals(List.of("Bus"), headers(list));
        away.performClick();
        AppTestSupport.settle();
        assertEquals(List.of("Bus", "Lunch"), headers(list));
        swipe(list, back);
        // One day past today in the other direction lies outside the series, so the list is empty.
        assertEquals(List.of(), headers(list));
        towards.performClick();
        AppTestSupport.settle();
        assertEquals(List.of("Bus", "Lunch"), headers(list));

        // tap a single item: its editor; tap a series occurrence: series or this event
        click(list, positionOf(list, "Bus"));
        // A series occurrence opens a choice dialog instead of the editor; it offers exactly ids
        // 50 and 51.
        assertEquals(List.of(50, 51), menuIds(activity, "fragment_change_event_dialog"));
        longClick(list, positionOf(list, "Bus"));
        // containsAll allows the delete dialog to offer entries other than 52 and 53.
        assertTrue(menuIds(activity, "fragment_delete_event_dialog").containsAll(List.of(52, 53)));
        click(list, positionOf(list, "Lunch"));
        Fragment editor = AppTestSupport.currentScreen(activity);
        assertEquals(AdvancedEventFragment.class, editor.getClass());
        // A single item goes straight to AdvancedEventFragment, whose EVENT argument carries the
        // tapped item.
        assertEquals("Lunch", ((VBaseEvent) editor.getArguments().getSerializable("EVENT")).getHeader());
    }

    @Test
    public void dayOverviewAddOpensTheEditorForTheShownDay() throws Exception {
        // No items are stored; only the date handed to the editor is checked.
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 2100);
        Fragment screen = AppTestSupport.currentScreen(activity);

        // Next first moves the shown day to tomorrow, so the editor must receive tomorrow, not
        // today.
        screen.getView().findViewById(R.id.imgBtnNext).performClick();
        AppTestSupport.settle();
        screen.getView().findViewById(R.id.imgBtnAddEvent).performClick();
        AppTestSupport.settle();

        Fragment editor = AppTestSupport.currentScreen(activity);
        assertEquals(AdvancedEventFragment.class, editor.getClass());
        // The DATE argument is compared by day only.
        assertTrue(sameDay(DateUtils.addDays(today, 1), (Date) editor.getArguments().getSerializable("DATE")));
    }

    @Test
    public void monthWithDayListIsTheStartViewAndListsTheTappedDay() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // Before anything is saved, CalendarMonthFragment is the screen shown at start.
        assertEquals(CalendarMonthFragment.class, AppTestSupport.currentScreen(activity).getClass());
        saveLunchAndBus();
        // Drawer id 1600 reopens the same screen type, which now loads the items saved just
        // before.
        AppTestSupport.openFromDrawer(activity, 1600);

        Fragment screen = AppTestSupport.currentScreen(activity);
        assertEquals(CalendarMonthFragment.class, screen.getClass());
        GridView grid = screen.getView().findViewById(R.id.gvEvents);
        // Eight columns: positions 0 and 8 hold Integers, so each row begins with a week number
        // followed by seven days.
        assertEquals(8, grid.getNumColumns());
        assertTrue("week number first", grid.getAdapter().getItem(0) instanceof Integer);
        assertTrue("week number row 2", grid.getAdapter().getItem(8) instanceof Integer);

        // Tapping a day cell fills the list below the grid with that day's items.
        click(grid, cellOf(grid, today));
        ListView list = screen.getView().findViewById(R.id.lstEvents);
        assertEquals(List.of("Bus", "Lunch"), headers(list));
        // The chosen-date text doubles as the failure message and must end with the item count of
        // today.
        assertTrue(text(screen, R.id.tvChosenDate), text(screen, R.id.tvChosenDate).endsWith("(2 items)"));
        click(grid, cellOf(grid, otherDay));
        assertEquals(List.of("Bus"), headers(list));

        // previous / next / swipe change the month
        String header = text(screen, R.id.tvCalendarMonth);
        assertEquals(monthHeader(activity, today), header);
        // Trace from the current month: Next gives +1, two swipes to the right give -1, a swipe to
        // the left gives 0, and Previous gives -1 again.
        screen.getView().findViewById(R.id.imgBtnNext).performClick();
        AppTestSupport.settle();
        assertEquals(monthHeader(activity, shiftMonth(today, 1)), text(screen, R.id.tvCalendarMonth));
        swipe(grid, false);
        swipe(grid, false);
        assertEquals(monthHeader(activity, shiftMonth(today, -1)), text(screen, R.id.tvCalendarMonth));
        swipe(grid, true);
        screen.getView().findViewById(R.id.imgBtnPrevious).performClick();
        AppTestSupport.settle();
        assertEquals(monthHeader(activity, shiftMonth(today, -1)), text(screen, R.id.tvCalendarMonth));

        // the sub-menu button shows and offers the screen's popup
        View subMenu = activity.findViewById(R.id.btnSubMenu);
        assertEquals(View.VISIBLE, subMenu.getVisibility());
        subMenu.performClick();
        // The popup comes from Robolectric's shadow, which records the latest PopupMenu shown.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(activity.getString(R.string.add_advanced_income_or_expense_or_saving),
                popup.getMenu().findItem(3).getTitle().toString());
        // Item id 3 is the one titled for the full editor; choosing it opens
        // AdvancedEventFragment.
        popup.getMenu().performIdentifierAction(3, 0);
        AppTestSupport.settle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
    }

    @Test
    public void monthWithOverlappingDayOpensTheDayDialog() throws Exception {
        MainActivity activity = startWithItems();
        // Drawer id 9000 leads to MonthCalendarFragment, whose day taps open a dialog instead of a
        // list under the grid.
        AppTestSupport.openFromDrawer(activity, 9000);

        Fragment screen = AppTestSupport.currentScreen(activity);
        assertEquals(MonthCalendarFragment.class, screen.getClass());
        GridView grid = screen.getView().findViewById(R.id.gvEvents);
        click(grid, cellOf(grid, today));

        // The dialog class shares its simple name with the imported calendar DayOverviewFragment,
        // so it is written with its full package.
        app.ui.dialog.DayOverviewFragment dialog = (app.ui.dialog.DayOverviewFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment_events_dialog");
        ListView list = dialog.getView().findViewById(R.id.lstEvents);
        assertEquals(List.of("Bus", "Lunch"), headers(list));
        longClick(list, positionOf(list, "Lunch"));
        // A single item's delete dialog must offer id 53, as the series occurrence's dialog does.
        assertTrue(menuIds(activity, "fragment_delete_event_dialog").contains(53));
        click(list, positionOf(list, "Bus"));
        assertEquals(List.of(50, 51), menuIds(activity, "fragment_change_event_dialog"));
    }

    @Test
    public void detailedMonthStaysLockedWithoutAnAd() {
        MainActivity activity = AppTestSupport.start();
        // Without a reward, drawer id 200 shows the please_try_again toast and the screen stays on
        // CalendarMonthFragment.
        AppTestSupport.openFromDrawer(activity, 200);

        assertEquals(activity.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(CalendarMonthFragment.class, AppTestSupport.currentScreen(activity).getClass());
        // nor does it open as the start view on the next launch
        MainActivity next = AppTestSupport.start();
        assertEquals(CalendarMonthFragment.class, AppTestSupport.currentScreen(next).getClass());
    }

    @Test
    public void detailedMonthUnlockedByTheRewardedAdListsDaysAndOpensTheDay() throws Exception {
        MainActivity activity = startWithItems();
        AppTestSupport.openFromDrawer(activity, 2100);
        // The day overview is opened first, then id 200; the ad reward is delivered while the
        // activity is in that state.
        AppTestSupport.openFromDrawer(activity, 200);
        // The ads SDK pays out through the listener that the activity gave its rewarded ad.
        Field ad = MainActivity.class.getDeclaredField("rewardedVideoAd");
        ad.setAccessible(true);
        ((RewardedVideoAd) ad.get(activity)).getRewardedVideoAdListener().onRewarded(null);
        AppTestSupport.animate(activity);
        AppTestSupport.settle();
        // The unlock is kept in SettingsStore, which is what later drawer opens and later starts
        // read.
        assertTrue(SettingsStore.isDetailedCalendarMonthViewUnlocked(activity));

        Fragment screen = AppTestSupport.currentScreen(activity);
        assertEquals(MonthViewFragment.class, screen.getClass());
        ListView days = screen.getView().findViewById(R.id.lstCalendarItems);
        // position stays -1 if no row matches otherDay, and the click below then fails.
        int position = -1;
        // Each row is a VCalendarDay: today has 2 items, otherDay 1, and every other day of the
        // month none.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            VCalendarDay day = (VCalendarDay) days.getAdapter().getItem(i);
            if (sameDay(day.getDate(), today)) {
                assertEquals(2, day.getEvents().size());
            } else if (sameDay(day.getDate(), otherDay)) {
                assertEquals(1, day.getEvents().size());
                position = i;
            } else {
                assertEquals(0, day.getEvents().size());
            }
        }
        click(days, position);

        Fragment day = AppTestSupport.currentScreen(activity);
        assertEquals(DayOverviewFragment.class, day.getClass());
        assertEquals(List.of("Bus"), headers(day.getView().findViewById(R.id.lstEvents)));

        // once unlocked, the drawer opens it at once, and it is the next start's view
        AppTestSupport.openFromDrawer(activity, 200);
        assertEquals(MonthViewFragment.class, AppTestSupport.currentScreen(activity).getClass());
        assertEquals(MonthViewFragment.class, AppTestSupport.currentScreen(AppTestSupport.start()).getClass());
    }

    @Test
    public void monthOverviewGridOpensTheDay() throws Exception {
        // Only the items are needed from this start; its activity is left unused.
        startWithItems();
        // 100 is in no drawer list; the code reaches it as the stored preferred view at start.
        SettingsStore.setPreferredView(100);
        MainActivity activity = AppTestSupport.start();

        Fragment screen = AppTestSupport.currentScreen(activity);
        assertEquals(CalendarMonthFragment2.class, screen.getClass());
        GridView grid = screen.getView().findViewById(R.id.gvEvents);
        activity.findViewById(R.id.btnSubMenu).performClick();
        // The first entry of this screen's popup is quick_set_account_balance.
        assertEquals(activity.getString(R.string.quick_set_account_balance),
                ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        // Tapping otherDay's cell opens the full day overview, which lists only Bus.
        click(grid, cellOf(grid, otherDay));

        Fragment day = AppTestSupport.currentScreen(activity);
        assertEquals(DayOverviewFragment.class, day.getClass());
        assertEquals(List.of("Bus"), headers(day.getView().findViewById(R.id.lstEvents)));
    }

    @Test
    public void aScreenLeftBehindEndsItsLoaderThread() {
        MainActivity activity = AppTestSupport.start();
        // Threads alive before any screen is opened form the baseline.
        int before = loaderThreads();
        // Three rounds of switching between the day overview and the month screen; each screen
        // that is left must end its thread, so the count may not rise above the baseline.
        for (int i = 0; i < 3; i++) {
            AppTestSupport.openFromDrawer(activity, 2100);
            AppTestSupport.openFromDrawer(activity, 1600);
        }
        assertTrue(loaderThreads() + " loader threads", loaderThreads() <= before);
    }

    @Test
    public void balanceHelpTextToastsBalanceAndSavings() throws Exception {
        MainActivity activity = startWithItems();
        // A saving of 20 is added today on top of Lunch and Bus.
        saveSingle("Piggy", 20, VItemType.Type.Saving);
        AppTestSupport.openFromDrawer(activity, 1600);
        Fragment screen = AppTestSupport.currentScreen(activity);

        screen.getView().findViewById(R.id.tvAccountBalanceHelpText).performClick();
        // {1} balance without savings (the saving counts as paid out), {0} with savings
        String expected = activity.getString(R.string.account_balance_help_text)
                .replace("{0}", EventHelper.formatAmount(balanceUntilToday()))
                .replace("{1}", EventHelper.formatAmount(balanceUntilToday() - 20));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // The test checks that exactly three toasts have been shown since it started.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void monthCellTooNarrowForAnyTitleCutsItToOneCharacter() throws Exception {
        DayHolder holder = new DayHolder();
        // built on a worker thread, so a loop that never ends fails the test instead of hanging it
        Thread build = new Thread(() -> new DayViewBuilder(RuntimeEnvironment.getApplication(), holder, 0, day(today, "Lunch"), 5, 500, 0).updateHolder());
        // A daemon thread does not keep the JVM alive if the build never ends.
        build.setDaemon(true);
        build.start();
        // Waits at most 60000 ms, one minute.
        build.join(60000);
        assertFalse("still building after a minute", build.isAlive());
        // The title is cut to its first character, L.
        assertEquals("L", ((TextView) holder.getEventsContainer().findViewById(R.id.tvCategoryTitle)).getText().toString());
    }

    @Test
    public void recycledMonthCellsShowOnlyTheirOwnDaysItems() {
        Context context = RuntimeEnvironment.getApplication();
        // Position 0 is an Integer week-number cell, 1 is today with Lunch, 2 an unused otherDay
        // and 3 otherDay with Bus.
        List<Object> items = new ArrayList<>(List.of(1, day(today, "Lunch"), day(otherDay), day(otherDay, "Bus")));

        // Holder i belongs to item i; holders[0] is never built because position 0 holds no day.
        DayHolder[] holders = {new DayHolder(), new DayHolder(), new DayHolder(), new DayHolder()};
        for (int i = 1; i < 4; i++) {
            // Each day's events container is built into its holder before the adapter uses the
            // holders.
            new DayViewBuilder(context, holders[i], i, (VCalendarDay) items.get(i), 200, 500, 0).updateHolder();
        }
        CalendarOverviewAdapter overview = new CalendarOverviewAdapter(context, items, holders, 50);
        View cell = overview.getView(1, null, null);
        // the grid hands the used day's cell to the unused day
        overview.getView(2, cell, null);
        // The unused day must show no children, so Lunch's container was removed from the recycled
        // cell.
        assertEquals(0, ((ViewGroup) cell.findViewById(R.id.llCalendarInfoContainer)).getChildCount());

        SmallDayHolder[] small = {new SmallDayHolder(), new SmallDayHolder(), new SmallDayHolder(), new SmallDayHolder()};
        for (int i = 1; i < 4; i++) {
            new CompactDayViewBuilder(context, small[i], i, (VCalendarDay) items.get(i), 200, 500, 0).updateHolder();
        }
        CalendarOverviewSecondaryAdapter compact = new CalendarOverviewSecondaryAdapter(context, items, small, 50);
        cell = compact.getView(1, null, null);
        // and the other adapter's cell to another used day
        compact.getView(3, cell, null);
        ViewGroup info = cell.findViewById(R.id.llCalendarInfoContainer);
        assertEquals(1, info.getChildCount());
        // The only child must be position 3's own container, not the one built for today.
        assertEquals(small[3].getEventsContainer(), info.getChildAt(0));
    }

    @Test
    public void weeklySeriesOnMondayAndFridayListsOnlyThoseDays() {
        // The week starts on Monday for this test.
        SettingsStore.setFirstDayInWeek(Calendar.MONDAY);
        Map<Integer, Boolean> flags = new HashMap<>();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            // Calendar.SUNDAY to SATURDAY are 1 to 7; only Monday (2) and Friday (6) are marked.
            flags.put(d, d == Calendar.MONDAY || d == Calendar.FRIDAY);
        }
        List<Integer> weekdays = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (Date date : EventHelper.getWeeklyDates(DateUtils.createDate(2025, 3, 3), DateUtils.createDate(2025, 12, 31),
                flags, 1, DateUtils.createDate(2025, 3, 3), DateUtils.createDate(2025, 3, 23))) {
            cal.setTime(date);
            weekdays.add(cal.get(Calendar.DAY_OF_WEEK));
        }
        // Three weeks of Monday and Friday give six dates: 2, 6, 2, 6, 2, 6.
        assertEquals(List.of(2, 6, 2, 6, 2, 6), weekdays);
    }
}
