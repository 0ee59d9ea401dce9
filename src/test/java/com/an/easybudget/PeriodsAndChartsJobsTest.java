/*
 * Robolectric tests that drive MainActivity through drawer entries, period menus and dialogs, then
 * read list adapters, total text views and line-chart entries to check counts, sums, grouping and
 * dates. Data is seeded through BudgetService: saveMonthItems fills the current month,
 * savePeriodItems fills January and February 2025 plus one December 2024 income, and savePeriod
 * stores the 2025-01-01 to 2025-02-28 period. Period screens are reached by opening the period
 * list (drawer 1700) and calling choosePeriodView, which taps the first period and picks a menu
 * entry by id through chooseMenuEntry. Chart checks go through chartEntries, which builds the
 * started chart activity from the captured intent and remembers its chart in shownChart for axis
 * checks.
 */
package com.an.easybudget;

import static com.an.easybudget.AppTestSupport.currentScreen;
import static com.an.easybudget.AppTestSupport.openFromDrawer;
import static com.an.easybudget.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.PeriodHolder;
import app.holder.SingleEventPair;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.ui.calendar.CategoriesInPeriodFragment;
import app.ui.calendar.CustomPeriodsFragment;
import app.ui.calendar.EventsInPeriodFragment;
import app.ui.dialog.CustomPeriodDialog;

import com.an.easybudget.sl.dto.VCustomPeriod;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalItemCategory;
import com.an.easybudget.ui.activities.LineChartByAccountBalanceActivity;
import com.an.easybudget.ui.activities.LineChartByBalanceActivity;
import com.an.easybudget.ui.activities.LineChartByItemTypeActivity;
import com.an.easybudget.ui.activities.MainActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.nerenaapps.easybudget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month summaries (1400, 1500), custom periods (1700), their summaries and charts, and reopening
 * the latest period (1800). jobs.md 10, 11, 26-31.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodsAndChartsJobsTest {

    /**
     * The first constructor argument is the category key that categoryRows indexes by, and the
     * type decides which total each item counts toward and where its row is grouped.
     */
    private static final VItemCategory SALARY = new VItemCategory("ItemCategorySalary",
            VItemType.Type.Income, "Salary", "/DRAWABLE_INCOME");
    private static final VItemCategory FOOD = new VItemCategory("ItemCategoryFood",
            VItemType.Type.Expense, "Food", "/DRAWABLE_EXPENSE");
    private static final VItemCategory RENT = new VItemCategory("ItemCategoryRent",
            VItemType.Type.Expense, "Rent", "/DRAWABLE_EXPENSE");
    private static final VItemCategory SAVE = new VItemCategory("ItemCategorySave",
            VItemType.Type.Saving, "Saving", "/DRAWABLE_SAVE");

    /** The chart that chartEntries last read. */
    private static LineChart shownChart;

    @Before
    public void freshDatabase() {
        // Runs before every test, so the counts asserted below see only the items and periods that
        // the test itself saved.
        AppTestSupport.resetStaticState();
    }

    /**
     * Drawer entry 1400 opens the current month's items summary. The five saved items become four
     * rows because rows are grouped by title regardless of case. Paging forward to an empty month
     * and back again must rebuild the same rows and totals.
     */
    @Test
    public void itemsSummaryForMonthCountsAndTotalsItemsAndPages() {
        MainActivity activity = AppTestSupport.start();
        int year = thisYear();
        int month = thisMonth();
        saveMonthItems(year, month);

        openFromDrawer(activity, 1400);
        Fragment screen = currentScreen(activity);
        assertTrue(screen instanceof EventsInPeriodFragment);
        View root = screen.getView();

        Map<String, VTotalBaseEvent> rows = itemRows(root);
        // The rows are salary, food (50 + 30 = 80 over 2 items), rent and saving.
        assertEquals(4, rows.size());
        assertRow(rows.get("salary"), 1, 1000);
        assertRow(rows.get("food"), 2, 80);     // "Food" and "food" merge
        assertRow(rows.get("rent"), 1, 400);
        assertRow(rows.get("saving"), 1, 100);
        // grouped: income first, then expenses, then savings
        ListAdapter adapter = ((ListView) root.findViewById(R.id.lstEvents)).getAdapter();
        // Positions 0 and 3 check the grouping order: income comes first and saving last, with the
        // two expense rows between them.
        assertEquals(VItemType.Type.Income, ((VTotalBaseEvent) adapter.getItem(0)).getEvent().getItemCategory().getType());
        assertEquals(VItemType.Type.Saving, ((VTotalBaseEvent) adapter.getItem(3)).getEvent().getItemCategory().getType());
        // Income is 1000 and expenses are 50 + 30 + 400 = 480, shown negative, with saving 100.
        // tvBalanceExcludingSavings must read 1000 − 480 − 100 = 420 and tvBalanceIncludingSavings
        // 1000 − 480 = 520.
        assertTotals(root, 1000, -480, 100, 420, 520);
        // startsWith is used because the label may hold more than the formatted date; the monthly
        // view starts on day 1.
        assertTrue(text(root, R.id.tvFromDate).startsWith(DateUtils.formatDate(DateUtils.createDate(year, month, 1))));

        root.findViewById(R.id.imgBtnNext).performClick();
        settle();
        assertEquals(0, ((ListView) root.findViewById(R.id.lstEvents)).getAdapter().getCount());
        // Calendar.add also rolls the year, so a December run expects January 1 of the next year
        // here.
        Calendar next = Calendar.getInstance();
        next.setTime(DateUtils.createDate(year, month, 1));
        next.add(Calendar.MONTH, 1);
        assertTrue(text(root, R.id.tvFromDate).startsWith(DateUtils.formatDate(next.getTime())));
        // Nothing was saved in the following month, so every total is zero and the list is empty.
        assertTotals(root, 0, 0, 0, 0, 0);

        // Paging back reloads the items of the original month rather than keeping the emptied
        // list.
        root.findViewById(R.id.imgBtnPrevious).performClick();
        settle();
        assertEquals(4, itemRows(root).size());
        assertTotals(root, 1000, -480, 100, 420, 520);
    }

    /**
     * A fragment created without arguments falls back to the monthly view; after reload it must
     * still show the next button, which the chosen-period view hides.
     */
    @Test
    public void itemsSummaryWithoutArgumentsStaysByMonthWhenReloaded() {
        MainActivity activity = AppTestSupport.start();
        activity.showFragment(new EventsInPeriodFragment());
        settle();
        EventsInPeriodFragment screen = (EventsInPeriodFragment) currentScreen(activity);
        screen.reload();
        settle();
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.imgBtnNext).getVisibility());
    }

    /**
     * Drawer entry 1500 groups the same five items by category key, so the two Food items share
     * one row of 80 whatever the case of their titles.
     */
    @Test
    public void categoriesSummaryForMonthCountsAndSumsPerCategory() throws Exception {
        MainActivity activity = AppTestSupport.start();
        saveMonthItems(thisYear(), thisMonth());

        openFromDrawer(activity, 1500);
        Fragment screen = currentScreen(activity);
        assertTrue(screen instanceof CategoriesInPeriodFragment);
        View root = screen.getView();

        Map<String, VTotalItemCategory> rows = categoryRows(root);
        assertEquals(4, rows.size());
        assertCategory(rows.get("ItemCategorySalary"), 1, 1000);
        assertCategory(rows.get("ItemCategoryFood"), 2, 80);
        assertCategory(rows.get("ItemCategoryRent"), 1, 400);
        assertCategory(rows.get("ItemCategorySave"), 1, 100);
        // A clone must carry the same count and total as the row it was copied from.
        assertCategory((VTotalItemCategory) rows.get("ItemCategorySave").clone(), 1, 100);
        assertTotals(root, 1000, -480, 100, 420, 520);
    }

    /**
     * Walks one period through the list's life: the empty view at first, then created through the
     * dialog, changed to a new end date, and removed again.
     */
    @Test
    public void customPeriodIsAddedChangedAndRemoved() {
        MainActivity activity = AppTestSupport.start();
        openFromDrawer(activity, 1700);
        assertTrue(currentScreen(activity) instanceof CustomPeriodsFragment);
        View root = currentScreen(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.llNoCustomPeriods).getVisibility());

        root.findViewById(R.id.imgBtnAddCustomPeriod).performClick();
        settle();
        View dialog = periodDialog(activity).getView();
        pickDate(dialog, R.id.tvStartDate, 2025, 1, 1);
        pickDate(dialog, R.id.tvToDate, 2025, 2, 28);
        dialog.findViewById(R.id.imgBtnSaveAccountBalanceData).performClick();
        settle();
        // Creating shows custom_period_created, while changing an existing period shows
        // custom_period_saved (checked below).
        assertEquals(string(R.string.custom_period_created), ShadowToast.getTextOfLatestToast());

        ListView list = root.findViewById(R.id.lstCustomPeriods);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        VCustomPeriod period = (VCustomPeriod) list.getAdapter().getItem(0);
        // The period is stored from 00:00 of the start day to 23:59 of the end day, whatever time
        // the date picker held.
        assertEquals(DateUtils.createDateTime(2025, 1, 1, 0, 0), period.getStartDate());
        assertEquals(DateUtils.createDateTime(2025, 2, 28, 23, 59), period.getToDate());

        // long-press -> change: the dialog holds the stored dates, a new end date is saved
        longPressAndChoose(activity, list, 0, 95);
        dialog = periodDialog(activity).getView();
        // The change dialog is filled from the stored period, with the start date shown as
        // yyyy-MM-dd text.
        assertEquals("2025-01-01", text(dialog, R.id.tvStartDate));
        pickDate(dialog, R.id.tvToDate, 2025, 3, 31);
        dialog.findViewById(R.id.imgBtnSaveAccountBalanceData).performClick();
        settle();
        assertEquals(string(R.string.custom_period_saved), ShadowToast.getTextOfLatestToast());
        // Changing keeps one row: the stored period is updated, not added a second time.
        assertEquals(1, list.getAdapter().getCount());
        period = (VCustomPeriod) list.getAdapter().getItem(0);
        assertEquals(DateUtils.createDateTime(2025, 1, 1, 0, 0), period.getStartDate());
        assertEquals(DateUtils.createDateTime(2025, 3, 31, 23, 59), period.getToDate());

        // long-press -> remove: the empty view comes back
        longPressAndChoose(activity, list, 0, 94);
        // Removing the last period shows llNoCustomPeriods and hides the list, the same state the
        // screen opened in.
        assertEquals(View.VISIBLE, root.findViewById(R.id.llNoCustomPeriods).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * The dialog's checks fire in a fixed order: a missing start date first, then a missing end
     * date, then an end date before the start date.
     */
    @Test
    public void customPeriodDialogRefusesMissingAndReversedDates() throws Exception {
        MainActivity activity = AppTestSupport.start();
        openFromDrawer(activity, 1700);
        View root = currentScreen(activity).getView();
        root.findViewById(R.id.imgBtnAddCustomPeriod).performClick();
        settle();
        View dialog = periodDialog(activity).getView();

        // With neither date set, saving is refused with the missing-start message.
        dialog.findViewById(R.id.imgBtnSaveAccountBalanceData).performClick();
        settle();
        assertEquals(string(R.string.start_date_is_not_set), ShadowToast.getTextOfLatestToast());

        // The end-date view will not open a picker while the start date is empty: the same toast
        // appears and no fragment tagged datePicker is added.
        dialog.findViewById(R.id.tvToDate).performClick();
        settle();
        assertEquals(string(R.string.start_date_is_not_set), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("datePicker"));

        pickDate(dialog, R.id.tvStartDate, 2025, 3, 10);
        dialog.findViewById(R.id.imgBtnSaveAccountBalanceData).performClick();
        settle();
        assertEquals(string(R.string.to_date_is_not_set), ShadowToast.getTextOfLatestToast());

        // An end date one day before the start date is refused as soon as it is picked, without
        // pressing save, which is why the toast is checked right after pickDate.
        pickDate(dialog, R.id.tvToDate, 2025, 3, 9);
        assertEquals(string(R.string.to_date_cannot_be_before_start_date), ShadowToast.getTextOfLatestToast());

        // the same day for both is a whole-day period
        pickDate(dialog, R.id.tvToDate, 2025, 3, 10);
        dialog.findViewById(R.id.imgBtnSaveAccountBalanceData).performClick();
        settle();
        assertEquals(string(R.string.custom_period_created), ShadowToast.getTextOfLatestToast());
        // Reads the periods through the service, so the check covers what was stored and not only
        // the list on screen.
        List<VCustomPeriod> periods = service().getCustomPeriods();
        assertEquals(1, periods.size());
        assertEquals(DateUtils.createDateTime(2025, 3, 10, 0, 0), periods.get(0).getStartDate());
        assertEquals(DateUtils.createDateTime(2025, 3, 10, 23, 59), periods.get(0).getToDate());
    }

    /**
     * Menu entry 98 of the chosen period opens the items summary and 99 the categories summary,
     * both limited to the period's dates.
     */
    @Test
    public void chosenPeriodShowsItemsAndCategoriesSummaries() throws Exception {
        MainActivity activity = AppTestSupport.start();
        savePeriodItems();
        savePeriod();
        openFromDrawer(activity, 1700);

        choosePeriodView(activity, 98);
        Fragment screen = currentScreen(activity);
        assertTrue(screen instanceof EventsInPeriodFragment);
        View root = screen.getView();
        Map<String, VTotalBaseEvent> rows = itemRows(root);
        assertEquals(4, rows.size());
        assertRow(rows.get("food"), 2, 80);
        // The 200 income of December 2024 lies before the period, so the totals match the monthly
        // test: 1000, −480, 100, 420, 520.
        assertTotals(root, 1000, -480, 100, 420, 520);
        // Unlike the monthly view, the chosen-period view has no next button.
        assertEquals(View.GONE, root.findViewById(R.id.imgBtnNext).getVisibility());
        assertTrue(text(root, R.id.tvFromDate).startsWith("2025-01-01"));
        assertTrue(text(root, R.id.tvToDate).startsWith("2025-02-28"));

        // The drawer is opened again to get back to the period list, because choosing a view
        // replaced it.
        openFromDrawer(activity, 1700);
        choosePeriodView(activity, 99);
        screen = currentScreen(activity);
        assertTrue(screen instanceof CategoriesInPeriodFragment);
        root = screen.getView();
        Map<String, VTotalItemCategory> categories = categoryRows(root);
        assertEquals(4, categories.size());
        assertCategory(categories.get("ItemCategoryFood"), 2, 80);
        assertCategory(categories.get("ItemCategoryRent"), 1, 400);
        assertTotals(root, 1000, -480, 100, 420, 520);
    }

    @Test
    public void chartMenuSavesTheChartAsAPicture() throws Exception {
        MainActivity activity = AppTestSupport.start();
        savePeriodItems();
        savePeriod();
        openFromDrawer(activity, 1700);
        choosePeriodView(activity, 107);
        // The intent the fragment sent is taken from the shadow and built into a running activity,
        // since the started activity is not created on its own here.
        Activity chart = Robolectric.buildActivity(LineChartByBalanceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        assertTrue(shadowOf(chart).clickMenuItem(R.id.save_chart));
        // The picture goes into the app's external Pictures directory as LineChartTime.png. A
        // non-empty file shows the chart was written, and the toast must show that file's path.
        File picture = new File(chart.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "LineChartTime.png");
        assertTrue(picture.length() > 0);
        assertEquals(picture.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemTypeChartsByDayAndMonthHoldTheSavedAmounts() throws Exception {
        MainActivity activity = AppTestSupport.start();
        savePeriodItems();
        savePeriod();
        openFromDrawer(activity, 1700);

        List<Entry> expenseByDay = chartEntries(activity, 101, LineChartByItemTypeActivity.class);
        // By-day charts have one entry for each day of the period: 31 days of January plus 28 of
        // February = 59.
        assertEquals(59, expenseByDay.size());
        assertEquals(50f, yAt(expenseByDay, 2025, 1, 10), 0.001);
        assertEquals(30f, yAt(expenseByDay, 2025, 1, 20), 0.001);
        assertEquals(400f, yAt(expenseByDay, 2025, 2, 5), 0.001);
        // The sum 50 + 30 + 400 = 480 equals the three looked-up days, so no other day carries an
        // expense.
        assertEquals(480f, sum(expenseByDay), 0.001);

        // Menu entry 104 gives expenses per month: January 50 + 30 = 80 and February 400.
        assertEntries(chartEntries(activity, 104, LineChartByItemTypeActivity.class), 80f, 400f);
        // Menu entry 105 gives income per month: January 1000 and February 0, because the December
        // 2024 income falls outside the period.
        assertEntries(chartEntries(activity, 105, LineChartByItemTypeActivity.class), 1000f, 0f);
        // Menu entry 103 gives savings by day: the single 100 on February 6 and nothing on any
        // other day.
        List<Entry> savingByDay = chartEntries(activity, 103, LineChartByItemTypeActivity.class);
        assertEquals(100f, yAt(savingByDay, 2025, 2, 6), 0.001);
        assertEquals(100f, sum(savingByDay), 0.001);
    }

    /**
     * The balance charts (107 by day, 108 by month) leave savings out. The account-balance charts
     * (109 by day, 110 by month) start from the balance before the period and do subtract savings.
     */
    @Test
    public void balanceChartsLeaveOutSavingsAndAccountBalanceRunsFromTheOpeningBalance() throws Exception {
        MainActivity activity = AppTestSupport.start();
        savePeriodItems();
        savePeriod();
        openFromDrawer(activity, 1700);

        List<Entry> balanceByDay = chartEntries(activity, 107, LineChartByBalanceActivity.class);
        assertEquals(59, balanceByDay.size());
        // On January 10 the balance is 1000 income − 50 expense = 950.
        assertEquals(950f, yAt(balanceByDay, 2025, 1, 10), 0.001);
        // February 6 holds only the 100 saving, and the balance there is 0, which shows savings
        // are not counted in this chart.
        assertEquals(0f, yAt(balanceByDay, 2025, 2, 6), 0.001);
        // Per month, January gives 1000 − 80 = 920 and February gives −400.
        assertEntries(chartEntries(activity, 108, LineChartByBalanceActivity.class), 920f, -400f);

        // opening balance: the 200 income of December 2024
        List<Entry> accountByDay = chartEntries(activity, 109, LineChartByAccountBalanceActivity.class);
        // The running total starts at 200. January 10 adds 1000 − 50 to reach 1150, and January 20
        // takes off 30 to reach 1120. February 5 takes off 400 and February 6 takes off 100, so
        // February 28 stands at 620, with the saving counted.
        assertEquals(59, accountByDay.size());
        assertEquals(200f, yAt(accountByDay, 2025, 1, 1), 0.001);
        assertEquals(1150f, yAt(accountByDay, 2025, 1, 10), 0.001);
        assertEquals(1120f, yAt(accountByDay, 2025, 1, 20), 0.001);
        assertEquals(620f, yAt(accountByDay, 2025, 2, 28), 0.001);
        // The monthly account chart shows the month-end balances: 1120 for January and 620 for
        // February.
        assertEntries(chartEntries(activity, 110, LineChartByAccountBalanceActivity.class), 1120f, 620f);
        // the y axis spans 0 and the month-end balances, 25% beyond
        assertEquals(0f, shownChart.getAxisLeft().getAxisMinimum(), 0.001);
        // The top is the larger month-end balance plus 25%: 1120 × 1.25 = 1400. shownChart is the
        // month chart of entry 110, the chart last read.
        assertEquals(1400f, shownChart.getAxisLeft().getAxisMaximum(), 0.001);
    }

    /**
     * Drawer entry 1800 reopens whatever was last chosen from the period menu: a summary fragment,
     * or the chart activity with its intent extras.
     */
    @Test
    public void reopenLatestPeriodOpensTheLastChosenViewOrAsksForOne() throws Exception {
        MainActivity activity = AppTestSupport.start();
        openFromDrawer(activity, 1800);
        // Before any period view has been chosen, 1800 only shows this toast.
        assertEquals(string(R.string.you_must_first_choose_a_custom_period), ShadowToast.getTextOfLatestToast());

        savePeriodItems();
        savePeriod();
        openFromDrawer(activity, 1700);
        choosePeriodView(activity, 98);
        // Choosing a view stores the fragment's simple class name and the period's start and end
        // dates, joined by colons; 1800 reads this setting back.
        assertEquals("EventsInPeriodFragment:2025-01-01:2025-02-28", SettingsStore.getLatestCustomPeriodData());
        // Another screen is opened first, so the check after 1800 cannot pass just because the
        // period view was still showing.
        openFromDrawer(activity, 1600);
        openFromDrawer(activity, 1800);
        Fragment screen = currentScreen(activity);
        assertTrue(screen instanceof EventsInPeriodFragment);
        assertTrue(text(screen.getView(), R.id.tvFromDate).startsWith("2025-01-01"));
        assertTotals(screen.getView(), 1000, -480, 100, 420, 520);

        openFromDrawer(activity, 1700);
        choosePeriodView(activity, 99);
        openFromDrawer(activity, 1600);
        openFromDrawer(activity, 1800);
        assertTrue(currentScreen(activity) instanceof CategoriesInPeriodFragment);

        openFromDrawer(activity, 1700);
        choosePeriodView(activity, 104);
        // Drains the intent from choosing 104 itself, so the next call returns only the one that
        // 1800 sent.
        shadowOf(activity).getNextStartedActivity();
        openFromDrawer(activity, 1800);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineChartByItemTypeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Expense", intent.getStringExtra("ITEM_TYPE"));
        assertEquals("ByMonth", intent.getStringExtra("CHART_INTERVAL"));
        // The chart intent's dates are bare days equal to createDate, not the stored 00:00 and
        // 23:59 times.
        assertEquals(DateUtils.createDate(2025, 1, 1), intent.getSerializableExtra("START_DATE"));
        assertEquals(DateUtils.createDate(2025, 2, 28), intent.getSerializableExtra("TO_DATE"));
    }

    // ---- helpers

    private static BudgetService service() {
        // Every helper call gets its service from the factory; no service is kept in a field.
        return BudgetServiceFactory.createService();
    }

    private static int thisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private static int thisMonth() {
        // Calendar.MONTH is zero-based, while DateUtils.createDate and the helpers here take
        // months 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** The same items, on days 2-5 of the given month. */
    private static void saveMonthItems(int year, int month) {
        // Income is 1000, expenses are 480 spread over three items in two categories, and saving
        // is 100. The two food items differ only in the case of their titles.
        saveItem("Salary", SALARY, 1000, year, month, 2);
        saveItem("Food", FOOD, 50, year, month, 3);
        saveItem("food", FOOD, 30, year, month, 5);
        saveItem("Rent", RENT, 400, year, month, 3);
        saveItem("Saving", SAVE, 100, year, month, 4);
    }

    /** Items of January and February 2025, and one income before that period. */
    private static void savePeriodItems() {
        saveItem("Salary", SALARY, 1000, 2025, 1, 10);
        saveItem("Food", FOOD, 50, 2025, 1, 10);
        saveItem("food", FOOD, 30, 2025, 1, 20);
        saveItem("Rent", RENT, 400, 2025, 2, 5);
        saveItem("Saving", SAVE, 100, 2025, 2, 6);
        // This December 2024 income falls outside the period, so it only shows up as the opening
        // balance of the account chart.
        saveItem("Salary", SALARY, 200, 2024, 12, 15);
    }

    /** A single item of 08:00-09:00 on that day, saved through the app's service. */
    private static void saveItem(String title, VItemCategory category, double amount, int year, int month, int day) {
        // The 08:00 to 09:00 window keeps both times on the given day, so day charts and whole-day
        // periods place the item on that date.
        Date start = DateUtils.createDateTime(year, month, day, 8, 0);
        Date end = DateUtils.createDateTime(year, month, day, 9, 0);
        VSingleEvent event = new VSingleEvent();
        event.setHeader(title);
        event.setStartDate(start);
        event.setToDate(end);
        event.setStartTime(start.getTime());
        event.setToTime(end.getTime());
        event.setAssociator(category.getAssociator());
        event.setReminderInMinutes(-1);
        event.setTemplate(false);
        event.setAmount(amount);
        event.setItemCategory(category);
        try {
            Thread.sleep(2); // item keys are made from the current millisecond
            service().mergeSingleEvent(new SingleEventPair(event, null));
        } catch (Exception e) {
            // Checked failures from the service are rethrown as AssertionError, so callers need no
            // throws clause and the test still fails.
            throw new AssertionError(e);
        }
    }

    /** 2025-01-01 00:00 to 2025-02-28 23:59 */
    private static void savePeriod() throws Exception {
        VCustomPeriod period = new VCustomPeriod();
        period.setStartDate(DateUtils.createDateTime(2025, 1, 1, 0, 0));
        period.setToDate(DateUtils.createDateTime(2025, 2, 28, 23, 59));
        // The period is added through the service and not the dialog, so its end time is set to
        // 23:59 here by hand.
        service().addCustomPeriod(new PeriodHolder(period));
    }

    private static String string(int id) {
        return AppUtils.getResourceString(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Map<String, VTotalBaseEvent> itemRows(View root) {
        ListAdapter adapter = ((ListView) root.findViewById(R.id.lstEvents)).getAdapter();
        Map<String, VTotalBaseEvent> rows = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            VTotalBaseEvent row = (VTotalBaseEvent) adapter.getItem(i);
            // Keys are titles in lower case, so a row titled Food is found under "food". Two rows
            // differing only in case would leave a single map entry, and the size assertions would
            // catch that.
            rows.put(row.getEvent().getHeader().toLowerCase(), row);
        }
        return rows;
    }

    private static Map<String, VTotalItemCategory> categoryRows(View root) {
        ListAdapter adapter = ((ListView) root.findViewById(R.id.lstEvents)).getAdapter();
        Map<String, VTotalItemCategory> rows = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            VTotalItemCategory row = (VTotalItemCategory) adapter.getItem(i);
            // Keyed by the category's key, the first constructor argument of the constants above.
            rows.put(row.getItemCategory().getPk_key(), row);
        }
        return rows;
    }

    private static void assertRow(VTotalBaseEvent row, int count, double total) {
        assertEquals(count, row.getNrOfItems());
        assertEquals(total, row.getTotalAmount(), 0.001);
    }

    private static void assertCategory(VTotalItemCategory row, int count, double total) {
        assertEquals(count, row.getNrOfItems());
        assertEquals(total, row.getTotalAmount(), 0.001);
    }

    private static void assertTotals(View root, double income, double expense, double saving,
                                     double balance, double balanceWithSavings) {
        // Expected values go through the same EventHelper.formatAmount the screens use, so the
        // check does not depend on the number format.
        assertEquals(EventHelper.formatAmount(income), text(root, R.id.tvTotalIncome));
        assertEquals(EventHelper.formatAmount(expense), text(root, R.id.tvTotalExpense));
        assertEquals(EventHelper.formatAmount(saving), text(root, R.id.tvTotalSave));
        assertEquals(EventHelper.formatAmount(balance), text(root, R.id.tvBalanceExcludingSavings));
        assertEquals(EventHelper.formatAmount(balanceWithSavings), text(root, R.id.tvBalanceIncludingSavings));
    }

    private static DialogFragment periodDialog(MainActivity activity) {
        // Searches all of the activity's fragments for the dialog and fails the test when none is
        // showing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomPeriodDialog) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no CustomPeriodDialog");
    }

    /** Taps the date view, and in the date picker it opens sets the day and presses OK. */
    private static void pickDate(View dialog, int viewId, int year, int month, int day) {
        dialog.findViewById(viewId).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, hence month − 1; pressing the positive button
        // passes the date on to the dialog.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Long-presses the period and taps the menu entry with that id. */
    private static void longPressAndChoose(MainActivity activity, ListView list, int position, int menuId) {
        // Calls the list's long-click listener directly with a freshly built row view; the
        // position also serves as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getAdapter().getView(position, null, list), position, position);
        settle();
        chooseMenuEntry(menuId);
    }

    /** Taps the first period, and in the menu it opens the entry with that id. */
    private static void choosePeriodView(MainActivity activity, int menuId) {
        ListView list = currentScreen(activity).getView().findViewById(R.id.lstCustomPeriods);
        // Always the first row, so callers rely on exactly one period being stored.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        chooseMenuEntry(menuId);
    }

    private static void chooseMenuEntry(int menuId) {
        // The menu is the lstMenuItems list of the latest dialog. Each entry carries its id in
        // getNumber (NoteLabel) or in getCount (CountedLabel).
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lstMenuItems);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object label = menu.getAdapter().getItem(i);
            int id = label instanceof app.ui.model.NoteLabel ? ((app.ui.model.NoteLabel) label).getNumber()
                    : ((app.ui.model.CountedLabel) label).getCount();
            if (id == menuId) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                settle();
                return;
            }
        }
        // Fails the test when no entry in the menu has the requested id.
        throw new AssertionError("no menu entry " + menuId);
    }

    /**
     * Chooses the chart in the period menu, starts the activity with the intent the fragment sent
     * and returns the entries its chart holds.
     */
    private static List<Entry> chartEntries(MainActivity activity, int menuId, Class<? extends Activity> type) {
        choosePeriodView(activity, menuId);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Checks that the menu id opened the expected chart activity before building it from the
        // intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity chartActivity = Robolectric.buildActivity(type, intent).setup().get();
        LineChart chart = chartActivity.findViewById(R.id.chart1);
        shownChart = chart;
        // the account-balance chart is drawn when BalanceLoader's background task has finished
        for (int i = 0; i < 40 && chart.getData() == null; i++) {
            settle();
        }
        // Only the first data set is read; its entries are copied in index order.
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        List<Entry> entries = new java.util.ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            entries.add(set.getEntryForIndex(i));
        }
        return entries;
    }

    private static float yAt(List<Entry> entries, int year, int month, int day) {
        // x is the day's millisecond time cast to float. The exact float comparison only matches
        // an entry placed at that same day start, so a day missing from the chart fails loudly.
        float x = DateUtils.createDate(year, month, day).getTime();
        for (Entry e : entries) {
            if (e.getX() == x) {
                return e.getY();
            }
        }
        throw new AssertionError("no entry for " + year + "-" + month + "-" + day);
    }

    private static float sum(List<Entry> entries) {
        // Adds up every y value, which is used to show that no day outside the looked-up ones
        // holds an amount.
        float sum = 0;
        for (Entry e : entries) {
            sum += e.getY();
        }
        return sum;
    }

    /** Month entries sit at x = 0.5, 1.5, ... */
    private static void assertEntries(List<Entry> entries, float... months) {
        // Month charts place the entry at index i at x = i + 0.5, so January sits at 0.5 and
        // February at 1.5; the entry count must equal the number of expected months.
        assertEquals(months.length, entries.size());
        for (int i = 0; i < months.length; i++) {
            assertEquals(i + 0.5f, entries.get(i).getX(), 0.001);
            assertEquals(months[i], entries.get(i).getY(), 0.001);
        }
    }
}
