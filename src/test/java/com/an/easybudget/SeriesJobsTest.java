/*
 * UI tests of the item editor's series types that type a daily, weekly, monthly or yearly series
 * and save it. Each test then checks which days list the series, either by jumping with the search
 * button's date picker to a day overview list, or by tapping a cell in the month grid. Helpers
 * look up views inside the current screen's fragment view and settle the looper after each action.
 * Dates are given with 1-based months and converted in pickDate. The last test saves nothing and
 * checks that each rejected series shows its message and leaves the editor open.
 */
package com.an.easybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import app.calendar.view2.DateUtils;
import app.ui.calendar.AdvancedEventFragment;
import app.ui.calendar.CalendarMonthFragment;
import app.ui.calendar.RecurrentEventFragment;
import app.ui.model.CountedLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily, weekly, monthly and yearly series typed into the full editor and read back from the day
 * overview (2100) and the month view (1600), as jobs 14 to 17 describe, and the series checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesJobsTest {

    @Test
    public void dailySeriesShowsFromStartToEnd() {
        MainActivity activity = openEditor();
        // Position 1 in the type spinner is a daily series.
        chooseType(activity, 1);
        type(activity, "Lunch", "12");
        click(activity, R.id.tvRecurrentDailyEventStartDate);
        // This is 10 March 2031, because pickDate treats its month as 1-based.
        pickDate(2031, 3, 10);
        click(activity, R.id.tvRecurrentDailyEventEndDate);
        chooseMenuItem(65);
        pickDate(2031, 3, 12);
        click(activity, R.id.imgBtnSaveEvent);

        assertToast(activity, R.string.item_created);
        // Both ends of 10 to 12 March are included, and the days just outside them, 9 and 13
        // March, stay empty.
        assertEquals(List.of(), titlesOn(activity, 2031, 3, 9));
        assertEquals(List.of("Lunch"), titlesOn(activity, 2031, 3, 10));
        assertEquals(List.of("Lunch"), titlesOn(activity, 2031, 3, 12));
        assertEquals(List.of(), titlesOn(activity, 2031, 3, 13));
    }

    @Test
    public void weeklySeriesOnChosenWeekdaysEverySecondWeekForever() {
        MainActivity activity = openEditor();
        chooseType(activity, 2);
        type(activity, "Gym", "20");
        click(activity, R.id.tvRecurrentWeekEventStartDate);
        // 3 March 2031 is a Monday. An end of 5 March then limits the enabled weekday boxes to
        // Monday through Wednesday.
        pickDate(2031, 3, 3);
        // Monday to Wednesday: only those three weekdays can be chosen
        click(activity, R.id.tvRecurrentWeekEventEndDate);
        chooseMenuItem(65);
        pickDate(2031, 3, 5);
        // The list is read Monday first, following weekdaysEnabled's order.
        assertEquals(List.of(true, true, true, false, false, false, false), weekdaysEnabled(activity));
        click(activity, R.id.tvRecurrentWeekEventEndDate);
        chooseMenuItem(66);
        // After the other end choice, all seven weekdays are enabled again.
        assertEquals(List.of(true, true, true, true, true, true, true), weekdaysEnabled(activity));
        click(activity, R.id.chkMonday);
        click(activity, R.id.chkWednesday);
        click(activity, R.id.tvRecurrentWeekEventFrequency);
        // Frequency entry 2 makes the series fall every second week.
        chooseMenuItem(2);
        click(activity, R.id.imgBtnSaveEvent);

        assertToast(activity, R.string.item_created);
        assertEquals(List.of("Gym"), titlesOn(activity, 2031, 3, 3));
        // Tuesday is not chosen, and Monday 10 March falls in the skipped week. Wednesday 19 March
        // is two weeks after 5 March.
        assertEquals(List.of(), titlesOn(activity, 2031, 3, 4));
        assertEquals(List.of("Gym"), titlesOn(activity, 2031, 3, 5));
        assertEquals(List.of(), titlesOn(activity, 2031, 3, 10));
        assertEquals(List.of("Gym"), titlesOn(activity, 2031, 3, 19));
        // 1 March 2032 is a Monday 364 days, or 52 weeks, after 3 March 2031. Fifty-two is even,
        // so it is an on week and still within an endless series.
        assertEquals(List.of("Gym"), titlesOn(activity, 2032, 3, 1));
    }

    @Test
    public void monthlySeriesOnItsDayUntilEnd() {
        MainActivity activity = openEditor();
        chooseType(activity, 3);
        type(activity, "Rent", "700");
        click(activity, R.id.tvRecurrentDateEventStartDate);
        // The series runs from 20 January to 20 April 2031 on the 15th.
        pickDate(2031, 1, 20);
        click(activity, R.id.tvRecurrentDateEventEndDate);
        chooseMenuItem(65);
        pickDate(2031, 4, 20);
        click(activity, R.id.tvRecurrentDateEventStartDay);
        chooseMenuItem(15);
        click(activity, R.id.imgBtnSaveEvent);

        assertToast(activity, R.string.item_created);
        // 15 January is before the start, 15 May is after the end, and only the 15th of each month
        // in between lists the item.
        assertEquals(List.of(), titlesOn(activity, 2031, 1, 15));
        assertEquals(List.of("Rent"), titlesOn(activity, 2031, 2, 15));
        assertEquals(List.of(), titlesOn(activity, 2031, 2, 16));
        assertEquals(List.of("Rent"), titlesOn(activity, 2031, 4, 15));
        assertEquals(List.of(), titlesOn(activity, 2031, 5, 15));
    }

    @Test
    public void yearlySeriesOnItsMonthAndDayUntilEnd() {
        MainActivity activity = openEditor();
        chooseType(activity, 4);
        type(activity, "Insurance", "300");
        click(activity, R.id.tvRecurrentDateEventStartDate);
        pickDate(2031, 1, 1);
        click(activity, R.id.tvRecurrentDateEventEndDate);
        chooseMenuItem(65);
        pickDate(2032, 12, 31);
        click(activity, R.id.tvRecurrentDateEventStartMonth);
        chooseMenuItem(32);
        click(activity, R.id.tvRecurrentDateEventStartDay);
        // The day menu for the chosen month has 30 entries.
        assertEquals(30, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstMenuItems)).getAdapter().getCount());
        chooseMenuItem(10);
        click(activity, R.id.imgBtnSaveEvent);

        assertToast(activity, R.string.item_created);
        // The series lists the item on 10 June in 2031 and 2032, not on 10 July, and not in 2033,
        // which is after the 31 December 2032 end.
        assertEquals(List.of("Insurance"), titlesOn(activity, 2031, 6, 10));
        assertEquals(List.of(), titlesOn(activity, 2031, 7, 10));
        assertEquals(List.of("Insurance"), titlesOn(activity, 2032, 6, 10));
        assertEquals(List.of(), titlesOn(activity, 2033, 6, 10));
    }

    @Test
    public void monthlyForeverAndWeeklyWithEndOnTheMonthView() {
        MainActivity activity = AppTestSupport.start();
        // Here the editor opens from the month screen rather than from the day overview, and the
        // test checks afterwards that it returns there.
        assertTrue(AppTestSupport.currentScreen(activity) instanceof CalendarMonthFragment);
        click(activity, R.id.imgBtnAddEvent);
        chooseType(activity, 3);
        type(activity, "Phone", "30");
        click(activity, R.id.tvRecurrentDateEventStartDate);
        pickDate(2031, 1, 3);
        click(activity, R.id.tvRecurrentDateEventEndDate);
        chooseMenuItem(66);
        click(activity, R.id.tvRecurrentDateEventStartDay);
        chooseMenuItem(5);
        click(activity, R.id.imgBtnSaveEvent);
        assertToast(activity, R.string.item_created);

        click(activity, R.id.imgBtnAddEvent);
        chooseType(activity, 2);
        type(activity, "Swim", "5");
        click(activity, R.id.tvRecurrentWeekEventStartDate);
        pickDate(2031, 3, 3);
        click(activity, R.id.tvRecurrentWeekEventEndDate);
        chooseMenuItem(65);
        pickDate(2031, 3, 17);
        click(activity, R.id.chkMonday);
        click(activity, R.id.imgBtnSaveEvent);
        assertToast(activity, R.string.item_created);

        assertTrue(AppTestSupport.currentScreen(activity) instanceof CalendarMonthFragment);
        assertEquals(List.of(), monthViewTitlesOn(activity, 2031, 1, 3));
        assertEquals(List.of("Phone"), monthViewTitlesOn(activity, 2031, 1, 5));
        // A series without an end still lists the item on 5 July 2045, while the next day stays
        // empty.
        assertEquals(List.of("Phone"), monthViewTitlesOn(activity, 2045, 7, 5));
        assertEquals(List.of(), monthViewTitlesOn(activity, 2045, 7, 6));
        assertEquals(List.of("Swim"), monthViewTitlesOn(activity, 2031, 3, 10));
        // The Swim series falls on Mondays from 3 to 17 March. The end date 17 March is included,
        // 24 March is past it, and Tuesday the 11th is empty.
        assertEquals(List.of(), monthViewTitlesOn(activity, 2031, 3, 11));
        assertEquals(List.of("Swim"), monthViewTitlesOn(activity, 2031, 3, 17));
        assertEquals(List.of(), monthViewTitlesOn(activity, 2031, 3, 24));
    }

    @Test
    public void seriesEditorEndsADailySeriesOnTheDateChosenAfterForeverInTheChosenCategory() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 2100);
        // Menu item 2 on the day overview opens the series editor, RecurrentEventFragment, instead
        // of the full editor.
        activity.onMenuItemClick(new RoboMenuItem(2));
        AppTestSupport.settle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof RecurrentEventFragment);
        chooseType(activity, 1);
        type(activity, "Lunch", "12");
        click(activity, R.id.tvRecurrentDailyEventStartDate);
        pickDate(2031, 3, 10);
        click(activity, R.id.tvRecurrentDailyEventEndDate);
        chooseMenuItem(66);
        // The end is first set the other way, then switched to a date, so the saved series must
        // end on 12 March.
        click(activity, R.id.tvRecurrentDailyEventEndDate);
        chooseMenuItem(65);
        pickDate(2031, 3, 12);
        // The category chosen in the picker is the one the spinner shows.
        click(activity, R.id.imgBtnHandleItemCategories);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lstItemCategories);
        // Selects the third category row and confirms it. The spinner must then show the same
        // category.
        rows.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgBtnChooseItemCategory).performClick();
        AppTestSupport.settle();
        assertEquals("Transport", ((Spinner) view(activity, R.id.spnItemCategories)).getSelectedItem().toString());
        click(activity, R.id.imgBtnSaveEvent);

        assertToast(activity, R.string.item_created);
        assertEquals(List.of("Lunch"), titlesOn(activity, 2031, 3, 12));
        assertEquals(List.of(), titlesOn(activity, 2031, 3, 13));
    }

    @Test
    public void seriesChecksShowTheirMessages() {
        MainActivity activity = openEditor();
        chooseType(activity, 2);
        type(activity, "Gym", "20");
        click(activity, R.id.tvRecurrentWeekEventStartDate);
        pickDate(2031, 3, 3);
        click(activity, R.id.tvRecurrentWeekEventEndDate);
        chooseMenuItem(65);
        pickDate(2031, 3, 1);
        // An end of 1 March before the 3 March start is refused with a toast.
        assertToast(activity, R.string.to_date_cannot_be_before_start_date);
        click(activity, R.id.tvRecurrentWeekEventEndDate);
        chooseMenuItem(66);
        click(activity, R.id.imgBtnSaveEvent);
        // Saving a weekly series with no weekday checked is refused.
        assertToast(activity, R.string.at_least_one_weekday_must_be_chosen);

        // "forever" of the weekly form must not carry over to a daily series without an end
        chooseType(activity, 1);
        click(activity, R.id.imgBtnSaveEvent);
        assertToast(activity, R.string.to_date_is_not_set);

        // no 15th between Jan 20 and Feb 10, also after "forever" was chosen first
        chooseType(activity, 3);
        click(activity, R.id.tvRecurrentDateEventStartDate);
        pickDate(2031, 1, 20);
        click(activity, R.id.tvRecurrentDateEventEndDate);
        chooseMenuItem(66);
        click(activity, R.id.tvRecurrentDateEventEndDate);
        chooseMenuItem(65);
        pickDate(2031, 2, 10);
        click(activity, R.id.tvRecurrentDateEventStartDay);
        chooseMenuItem(15);
        click(activity, R.id.imgBtnSaveEvent);
        assertToast(activity, R.string.date_is_not_in_range);

        // no June 1st between Jan 1 and Mar 1
        chooseType(activity, 4);
        click(activity, R.id.tvRecurrentDateEventStartDate);
        pickDate(2031, 1, 1);
        click(activity, R.id.tvRecurrentDateEventEndDate);
        chooseMenuItem(65);
        pickDate(2031, 3, 1);
        click(activity, R.id.tvRecurrentDateEventStartMonth);
        chooseMenuItem(32);
        click(activity, R.id.tvRecurrentDateEventStartDay);
        chooseMenuItem(1);
        click(activity, R.id.imgBtnSaveEvent);
        assertToast(activity, R.string.date_is_not_in_range);

        // Every check refused its save, so the editor is still the current screen.
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
    }

    // ------- helpers: drive the screens as a user would

    /** Starts the app, opens the day overview from the drawer and presses its add button. */
    private static MainActivity openEditor() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 2100);
        click(activity, R.id.imgBtnAddEvent);
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
        return activity;
    }

    private static View view(MainActivity activity, int id) {
        // Searches only the current fragment's view, so views left over from an earlier screen are
        // never found.
        return AppTestSupport.currentScreen(activity).getView().findViewById(id);
    }

    private static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        AppTestSupport.settle();
    }

    /** Picks the series type in the editor's type spinner (0 single, 1 daily, 2 weekly, 3 monthly, 4 yearly). */
    private static void chooseType(MainActivity activity, int position) {
        ((Spinner) view(activity, R.id.spnEventTypes)).setSelection(position);
        AppTestSupport.settle();
    }

    private static void type(MainActivity activity, String title, String amount) {
        ((TextView) view(activity, R.id.etItemTitle)).setText(title);
        ((TextView) view(activity, R.id.etItemAmount)).setText(amount);
    }

    /** Sets the open date picker to the day and presses its OK button. */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Converts the 1-based month to the picker's zero-based month; for example, month 3
        // becomes 2, which is March.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
    }

    private static void assertToast(MainActivity activity, int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static List<Boolean> weekdaysEnabled(MainActivity activity) {
        List<Boolean> enabled = new ArrayList<>();
        // Monday comes first here, unlike Sunday first in Calendar's numbering.
        for (int id : new int[]{R.id.chkMonday, R.id.chkTuesday, R.id.chkWednesday, R.id.chkThursday,
                R.id.chkFriday, R.id.chkSaturday, R.id.chkSunday}) {
            enabled.add(view(activity, id).isEnabled());
        }
        return enabled;
    }

    /** Taps the entry with the given id in the open menu dialog. */
    private static void chooseMenuItem(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lstMenuItems);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Entries are matched by their CountedLabel count, not by their position in the list.
            if (((CountedLabel) list.getAdapter().getItem(position)).getCount() == id) {
                list.performItemClick(null, position, position);
                AppTestSupport.settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + id);
    }

    /** Goes to the month with the search button, taps the day in the grid and reads its list. */
    private static List<String> monthViewTitlesOn(MainActivity activity, int year, int month, int day) {
        // The search button opens a date picker that moves the screen to the picked date's month.
        activity.findViewById(R.id.btnSearch).performClick();
        AppTestSupport.settle();
        pickDate(year, month, day);
        GridView grid = (GridView) view(activity, R.id.gvEvents);
        // Cells are compared by their formatted date. Cells that are not VCalendarDay are skipped,
        // and tapping the matching cell fills lstEvents.
        String wanted = DateUtils.formatDate(DateUtils.createDate(year, month, day));
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            Object cell = grid.getAdapter().getItem(position);
            if (cell instanceof VCalendarDay && DateUtils.formatDate(((VCalendarDay) cell).getDate()).equals(wanted)) {
                grid.performItemClick(null, position, position);
                AppTestSupport.settle();
                return titles((ListView) view(activity, R.id.lstEvents));
            }
        }
        // Fails when the shown month has no cell for the wanted day.
        throw new AssertionError("no cell for " + wanted);
    }

    /** Goes to the day with the search button and reads the titles the day overview lists. */
    private static List<String> titlesOn(MainActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.btnSearch).performClick();
        AppTestSupport.settle();
        pickDate(year, month, day);
        return titles((ListView) view(activity, R.id.lstEvents));
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Each row's header is taken as the item's title.
            titles.add(((VBaseEvent) list.getAdapter().getItem(position)).getHeader());
        }
        return titles;
    }
}
