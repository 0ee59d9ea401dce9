/*
 * Shows one month as a grid of week rows next to a list of the selected day's events and an
 * account balance. Start-up first finds cell sizes: a sample day cell is measured once and its
 * height is cached in SettingsStore, then the events grid is measured and split into six rows of
 * eight columns, and refreshCalendar runs. loadMonthData starts two threads, one for the month's
 * days and one for the balance up to today, and each posts its view updates to the main looper.
 * The calling thread then joins both threads before it notifies the listener and hides loading.
 * Menus, dialogs and the date picker report back through request codes handled in
 * onActivityResult.
 */
package app.ui.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.an.easybudget.ui.activities.MainActivity2;
import app.holder.DateSpan;
import app.holder.DateWindow;
import app.error.ErrorLogger;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.ui.adapter.CalendarOverviewSecondaryAdapter;
import app.ui.adapter.EventAdapter;
import app.ui.adapter.WeekDayAdapter;
import app.ui.callback.ReloadListener;
import app.calendar.view.CompactDayViewBuilder;
import app.calendar.view.SmallDayHolder;
import app.ui.dialog.AccountBalanceDialog;
import app.ui.dialog.DatePickerLauncher;
import app.ads.export.BalanceToast;
import app.util.errors.DialogHelper;
import app.ui.swipe.SwipeTouchListener;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.CalendarPadding;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for clicks, grid taps, list long presses, reloads and popup menu items,
 * so each handler below must tell its sources apart.
 */
public class CalendarMonthFragment extends BaseMonthFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, ReloadListener, PopupMenu.OnMenuItemClickListener {


    /**
     * Grid adapter that buildCellGrid creates from the interleaved cell list and the matching
     * holder array; applyAdapters attaches it.
     */
    private CalendarOverviewSecondaryAdapter eventAdapter;
    private WeekDayAdapter weekDaysAdapter;
    /**
     * Set in loadMonthData before the events thread starts, because that thread reads monthStart
     * and monthEnd as its query range.
     */
    private Date monthEnd;
    private Date monthStart;
    /**
     * Derived in waitForGridMeasure: a 600 by 800 pixel grid gives cellHeight 600 / 6 = 100 and
     * cellWidth 800 / 8 = 100.
     */
    private int cellHeight;
    private int cellWidth;
    /**
     * Height of the sample day cell; a stored value of -1 means it has not been measured yet.
     */
    private int layoutHeight;
    /**
     * Written by the balance thread and read on the main thread by updateBalance, the set-balance
     * dialog and the balance toast; it is null until that thread has assigned it.
     */
    private List<VTotalBaseEvent> balanceEvents;
    /**
     * Threads of the latest loadMonthData call; waitForThreads joins them in list order.
     */
    private ArrayList<Thread> loaderThreads;
    /**
     * One holder per grid cell, week-number cells included; populateGrids reuses the list and
     * clears it. In buildCellGrid a parameter of the same name hides it, so there the field is
     * written as this.cellItems.
     */
    private List<SmallDayHolder> cellItems = null;
    /**
     * While true, handleDateResult rejects picked dates before the current month.
     */
    private boolean oldMonthLocked = false;

    /**
     * The result is appended directly after a formatted date, hence the leading space; for
     * example, 3 gives " (3 items)".
     */
    private String formatItemCount(int itemCount) {
        if (itemCount == 1) return " (1 item)";
        else if (itemCount == 0) return " (no items)";
        else return " (" + itemCount + " items)";
    }

    /**
     * Shows the balance, then in brackets the balance plus the total saved amount: a balance of
     * 100 with 50 saved shows the formatted 100 followed by the formatted 150 in brackets.
     */
    private void updateBalance(List<VTotalBaseEvent> events) {
        VTotalEventValuesAndBalance totalEvents = EventHelper.totalBaseEvents(events);
        getBalanceView().setText(EventHelper.formatAmount(totalEvents.getBalance()) + " " + "(" +
                EventHelper.formatAmount(totalEvents.getBalance() + totalEvents.getTotalSaveAmount()) + ")");
    }

    /**
     * Uses the cell sizes from waitForGridMeasure, so it only lays out correctly after that
     * measurement has run; before it, both sizes are 0.
     */
    private void fillGridsFromDays(ArrayList<VCalendarDay> results, GridView eventsGrid, GridView weekDaysGrid) {
        populateGrids(results, cellHeight, cellWidth, eventsGrid, weekDaysGrid);
    }

    /**
     * A new EventAdapter replaces the list's adapter on every call. A tap stores the tapped event
     * in selectedEvent, which editEvent then works on, and any failure goes to ErrorLogger.
     */
    private void showDayEvents(ArrayList<VBaseEvent> eventList, Date date) {
        EventAdapter eventAdapter = new EventAdapter(activity, eventList);
        eventAdapter.setDate(date);
        getEventsList().setAdapter(eventAdapter);

        getEventsList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView eventsList = (ListView) parent.findViewById(R.id.lstEvents);
                selectedEvent = (VBaseEvent) eventsList.getAdapter().getItem(position);
                try {
                    editEvent();
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }
            }
        });
        eventAdapter.notifyDataSetChanged();

    }

    /**
     * Unlocks past months, moves the calendar back to selectedDate and then starts the measuring
     * chain, which ends in refreshCalendar.
     */
    private void restoreMonth() {
        try {
            setOldMonthLocked(false);
            getCalendar().setTime(selectedDate);

            checkLayoutHeight();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }

    }

    /**
     * Lays out a throwaway cell for today in the dummy container so its real height can be read.
     * The listener removes itself after the first pass, so the measurement, the stored value and
     * the next step each happen once.
     */
    private void waitForLayout() {
        final ViewGroup dayView = createDayView();
        getDummyContainer().addView(dayView);
        ViewTreeObserver vto = dayView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                layoutHeight = dayView.getHeight();
                // The height is cached so later starts can skip this sample layout (see
                // checkLayoutHeight).
                SettingsStore.setOverviewHeaderHeight(layoutHeight);


                // removeOnGlobalLayoutListener exists from API 16; older devices only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    dayView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Empties the sample cell once it has been measured, then moves on to measuring
                // the grid.
                dayView.removeAllViews();
                waitForGridMeasure();

            }

        });
    }


    /**
     * Interleaves week numbers into the day list so that every row holds eight cells, builds one
     * holder per cell, and creates both adapters. The cellHeight, cellWidth and cellItems
     * parameters hide the fields of the same names.
     */
    private void buildCellGrid(int cellHeight, int cellWidth, GridView eventsGrid, GridView weekDaysGrid, ArrayList<VCalendarDay> weekGrid, ArrayList<Integer> weekNumbers, List<Object> cellItems, int weekNum) {

        int weekIndex = 7;
        int weekCount = weekNum;

        // Each grid row has eight cells: the week number followed by seven days.
        for (int j = 0; j < weekGrid.size(); j++) {
            // Because the loop also adds 7, inserts land at 0, 8, 16 and so on. For 35 days j
            // takes the values 0, 8, 16, 24 and 32, which adds 5 week numbers and gives 40 cells.
            cellItems.add(j, weekNumbers.get(weekCount));
            // The extra 7 plus the loop's own increment skips the week-number cell just inserted
            // and the seven day cells after it.
            j = j + weekIndex;
            weekCount++;
        }

        // Week-number cells also get a holder, though an empty one, so holder indexes keep
        // matching cell positions in the adapter.
        for (int i = 0; i < cellItems.size(); i++) {
            Object object = cellItems.get(i);
            SmallDayHolder smallDayHolder = new SmallDayHolder();
            this.cellItems.add(smallDayHolder);
            if (object instanceof VCalendarDay) {
                VCalendarDay calendarDay = (VCalendarDay) object;

                CompactDayViewBuilder builder = new CompactDayViewBuilder(activity, smallDayHolder, i, calendarDay, cellWidth, cellHeight, layoutHeight);
                builder.updateHolder();
            }
        }

        // Receives the cells and the holders in the same order, so position i in one list belongs
        // with position i in the other.
        eventAdapter = new CalendarOverviewSecondaryAdapter(activity, cellItems, this.cellItems.toArray(new SmallDayHolder[this.cellItems.size()]), cellHeight);

        eventsGrid.setNumColumns(8);

        ArrayList<String> weekDays = DateUtils.getShortWeekdayNames();
        // Adds a week label in front of the weekday names so the header row also has eight columns
        // and lines up with the grid.
        weekDays.add(0, DateUtils.getShortWeekNoDot(activity));
        weekDaysAdapter = new WeekDayAdapter(activity, weekDays);
        weekDaysGrid.setNumColumns(8);
    }


    /**
     * Must run after buildCellGrid, because both adapters are null until that method has built
     * them.
     */
    private void applyAdapters() {
        getWeekDaysGrid().setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));
        getEventsGrid().setAdapter(eventAdapter);
        eventAdapter.notifyDataSetChanged();
        getWeekDaysGrid().setAdapter(weekDaysAdapter);
        weekDaysAdapter.notifyDataSetChanged();
    }


    /**
     * Blocks the calling thread until both loader threads finish. The threads do not update views
     * themselves; their grid and balance changes are posted separately to the main looper.
     */
    private void awaitMonthLoad() {
        waitForThreads();

        listener.onDateChanged(getCalendar().getTime());
        hideLoading();

    }


    /**
     * Inflates the shared sub menu and adds an item with id 3 for the advanced add; clicks on it
     * reach onMenuItemClick.
     */
    private void showAddMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_sub_menu, popupMenu.getMenu());
        popupMenu.getMenu().add(Menu.FIRST, 3, 3, R.string.add_advanced_income_or_expense_or_saving);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * Passes the fragment currently shown in flContent to the launcher.
     */
    private void showDatePicker() {
        FragmentManager fm = this.getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.flContent);
        new DatePickerLauncher().show(fm, fragment);
    }

    /**
     * Logs an analytics event, then opens the balance dialog with the current balance totals. The
     * target request code 10000 matches the case in onActivityResult that reloads the view.
     */
    private void showSetBalanceDialog() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getAppContext());
        Bundle event = new Bundle();
        event.putString("did_press", "yes");
        firebaseAnalytics.logEvent("set_current_account_balance", event);

        Bundle bundle = new Bundle();
        bundle.putSerializable("ACCOUNT_BALANCE", EventHelper.totalBaseEvents(balanceEvents));

        FragmentManager fm = this.getFragmentManager();
        final AccountBalanceDialog accountBalanceDialog = new AccountBalanceDialog();
        accountBalanceDialog.setArguments(bundle);
        accountBalanceDialog.setTitle(AppUtils.getResourceString(R.string.quick_set_account_balance));
        accountBalanceDialog.setTargetFragment(this, 10000);
        accountBalanceDialog.show(fm, "fragment_set_current_account_balance_dialog");
    }

    /**
     * Item 50 edits the selected event and 51 opens it; any other id, including the default of -1,
     * does nothing.
     */
    private void handleEventMenuResult(Intent data) {
        int itemId = data.getIntExtra("MENU_ITEM_ID", -1);

        switch (itemId) {
            case 50:
                editSelectedEvent();
                break;
            case 51:
                openEventFromList(selectedEvent);
                break;
        }
    }

    /**
     * Ids 68, 52 and 53 act on contextEvent, which onItemLongClick set. The day's list is cleared
     * whatever the id is.
     */
    private void handleDeleteMenuResult(Intent data) {
        int itemId = data.getIntExtra("MENU_ITEM_ID", -1);
        switch (itemId) {
            case 68:
                endEvent(contextEvent, (EventAdapter) getEventsList().getAdapter());
                break;
            case 52:
                deleteEvent(contextEvent, true, (EventAdapter) getEventsList().getAdapter());
                break;
            case 53:
                deleteEvent(contextEvent, false, (EventAdapter) getEventsList().getAdapter());
                break;
        }
        clearEventAdapter();
    }

    /**
     * The returned data is not read; reload rebuilds the whole view, so the balance is fetched
     * again.
     */
    private void handleBalanceResult(Intent data) {
        reload();
    }

    /**
     * A missing extras bundle throws. MONTH is passed to createDate unchanged, and loadMonthData
     * feeds createDate with Calendar.MONTH + 1, so the same 1-based month applies here.
     */
    private void handleDateResult(Intent data) {

        Bundle bundle = data.getExtras();

        if (bundle == null)
            throw new RuntimeException("No bundle");

        int year = bundle.getInt("YEAR");
        int monthOfYear = bundle.getInt("MONTH");
        int dayOfMonth = bundle.getInt("DAY");
        Date chosenDate = DateUtils.createDate(year, monthOfYear, dayOfMonth);

        // A past month while locked shows a message and reopens the picker, so the user must pick
        // again.
        if (oldMonthLocked && DateUtils.isBeforeCurrentMonth(chosenDate)) {
            DialogHelper.showMessage(R.string.old_month, null);
            showDatePicker();
        } else {
            calendar.setTime(chosenDate);
            refreshCalendar();
        }
    }

    /**
     * An interruption is logged and the loop goes on to join the next thread.
     */
    private void waitForThreads() {
        if (loaderThreads != null) {
            for (int i = 0; i < loaderThreads.size(); i++) {
                try {
                    loaderThreads.get(i).join();
                } catch (InterruptedException e) {
                    Log.e("Test", Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * The list has no adapter until showDayEvents has run, for example on the first initView,
     * hence the null check.
     */
    private void clearEventAdapter() {
        EventAdapter eventAdapter = (EventAdapter) getEventsList().getAdapter();
        if (eventAdapter != null) {
            eventAdapter.clear();
            eventAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The cell is built for today and only serves to be measured in waitForLayout.
     */
    private ViewGroup createDayView() {
        final VCalendarDay dayToUpdate = new VCalendarDay();
        dayToUpdate.setDate(AppUtils.now());

        return CalendarDayViews.createDayCell(activity, dayToUpdate);
    }

    /**
     * Totals events from the earliest stored event date up to today at time (0, 0), off the main
     * thread; the view update is posted to the main looper, because Android views may only be
     * changed on the main thread.
     */
    private Thread createBalanceThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date startDate = service.getEarliestEventDate();
                    final Date endDate = DateUtils.setTimeOfDay(new Date(), 0, 0);
                    // An earliest date later than today would give an inverted range, so it
                    // becomes an empty range at today.
                    if (startDate.after(endDate)) startDate = endDate;
                    balanceEvents = service.getTotalEvents(new DateWindow(startDate, endDate));
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {

                            updateBalance(balanceEvents);
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }
            }
        });
    }


    /**
     * Fetches every calendar day from monthStart to monthEnd off the main thread, then on the main
     * looper builds the grid cells, registers the grid for context menus, attaches the adapters
     * and sets the month header.
     */
    private Thread createEventsThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The cast requires getCalendarDays to return an ArrayList.
                    final ArrayList<VCalendarDay> results = (ArrayList<VCalendarDay>) service.getCalendarDays(new DateSpan(monthStart, monthEnd));

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            try
                            {


                                fillGridsFromDays(results, getEventsGrid(), getWeekDaysGrid());

                                registerForContextMenu(getEventsGrid());

                                applyAdapters();
                                updateDateLabels();
                            }
                            catch (Exception e)
                            {
                                ErrorLogger.logAndThrow(e);
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    ErrorLogger.logAndThrow(e);
                }

            }
        });
    }


    /**
     * Pads the days so that only whole weeks remain, reads one week number for each row, and
     * copies the days into an Object list so that buildCellGrid can insert Integer week numbers
     * between them.
     */
    private void populateGrids(ArrayList<VCalendarDay> days, int cellHeight, int cellWidth, GridView eventsGrid, GridView weekDaysGrid) {
        days = CalendarPadding.padToWeeks(days);
        if (cellItems == null) {
            cellItems = new ArrayList<>();
        } else {
            cellItems.clear();
        }

        ArrayList<Integer> weekNums = CalendarPadding.getWeekNumbers(days);
        List<Object> list = new ArrayList<>();
        list.addAll(days);
        buildCellGrid(cellHeight, cellWidth, eventsGrid, weekDaysGrid, days, weekNums, list, 0);
    }


    /**
     * Each getter looks the view up in rootView again on every call, so none of them can be used
     * before onCreateView has inflated rootView.
     */
    private GridView getEventsGrid() {
        return (GridView) rootView.findViewById(R.id.gvEvents);
    }

    private GridView getWeekDaysGrid() {
        return (GridView) rootView.findViewById(R.id.gvWeekDays);
    }

    private ImageButton getAddButton() {
        return (ImageButton) rootView.findViewById(R.id.imgBtnAddEvent);
    }

    private ListView getEventsList() {
        return (ListView) rootView.findViewById(R.id.lstEvents);
    }

    private TextView getBalanceView() {
        return (TextView) rootView.findViewById(R.id.tvAccountBalance);
    }

    private TextView getBalanceHelpView() {
        return (TextView) rootView.findViewById(R.id.tvAccountBalanceHelpText);
    }

    private TextView getChosenDateView() {
        return (TextView) rootView.findViewById(R.id.tvChosenDate);
    }

    /**
     * Cancels any earlier load, then derives the month range. Calendar.MONTH 0 becomes month 1, so
     * the range runs from day 1 to day getMonthLength(year, 1). The fields are set before the
     * threads start, and finishLoading then waits for both threads.
     */
    private void loadMonthData() {
        try
        {
            cancelLoad();
            int currentYear = getCalendar().get(Calendar.YEAR);
            int currentMonth = getCalendar().get(Calendar.MONTH) + 1;
            monthStart = DateUtils.createDate(currentYear, currentMonth, 1);
            monthEnd = DateUtils.createDate(currentYear, currentMonth, DateUtils.getMonthLength(currentYear, currentMonth));
            loaderThreads = new ArrayList<Thread>();
            loaderThreads.add(createEventsThread());

            loaderThreads.add(createBalanceThread());

            for (int i = 0; i < loaderThreads.size(); i++)
            {
                loaderThreads.get(i).start();
            }

            finishLoading();
        }
        catch (Exception e)
        {
            ErrorLogger.logAndThrow(e);
        }
    }

    private ViewGroup getDummyContainer() {
        return (ViewGroup) rootView.findViewById(R.id.llDummyContainer);
    }

    /**
     * Reads the grid's size after its first layout, one time only. Integer division drops
     * remainders: a width of 803 gives cellWidth 100. A 6 by 8 layout is assumed for every month.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void waitForGridMeasure() {
        ViewTreeObserver vto = getEventsGrid().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int gridHeight = getEventsGrid().getHeight();
                int gridWidth = getEventsGrid().getWidth();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getEventsGrid().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getEventsGrid().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Six rows cover the most weeks a month can span, and eight columns hold the week
                // number and seven days.
                cellHeight = gridHeight / 6;
                cellWidth = gridWidth / 8;
                updateDateLabels();

                refreshCalendar();
            }

        });
    }


    /**
     * reload also runs this method, so every call rebinds the listeners and starts the measuring
     * chain again.
     */
    private void initView() {
        initialize();
        // A set AppState.selectedDate takes the place of today as the starting selection.
        selectedDate = AppState.selectedDate == null ? new Date() : AppState.selectedDate;
        clearEventAdapter();
        bindListeners();
    }

    /**
     * With no cached header height, the sample cell is measured first; otherwise the code goes
     * straight to measuring the grid.
     */
    private void checkLayoutHeight() {
        layoutHeight = SettingsStore.getOverviewHeaderHeight();
        if (layoutHeight == -1) {
            waitForLayout();
        } else {
            waitForGridMeasure();
        }
    }

    /**
     * A tap selects a day; a left swipe moves forward and a right swipe moves back, through the
     * base class's handlers.
     */
    private void setupGridTouch() {
        getEventsGrid().setOnItemClickListener(this);

        getEventsGrid().setOnTouchListener(new SwipeTouchListener(activity) {

            @Override
            public void onSwipeLeft() {
                onSwipeForward();
            }

            @Override
            public void onSwipeRight() {
                onSwipeBack();
            }
        });
        getEventsGrid().setVerticalScrollBarEnabled(false);
    }

    /**
     * Clears AppState.dataChanged and sets up every listener before restoreMonth starts loading,
     * so the views can respond as soon as data arrives.
     */
    private void bindListeners() {
        AppState.dataChanged = false;
        getPreviousButton().setOnClickListener(this);
        getNextButton().setOnClickListener(this);
        getEventsList().setOnItemLongClickListener(this);
        getAddButton().setOnClickListener(this);
        setupGridTouch();

        getWeekDaysGrid().setVerticalScrollBarEnabled(false);
        getBalanceHelpView().setOnClickListener(this);
        getBalanceHelpView().setPaintFlags(getBalanceHelpView().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        restoreMonth();
    }

    public void onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
    }

    /**
     * Restarts the host activity with the intent it was launched with, rebuilding everything.
     */
    @Override
    public void onReload() {
        Intent intent = activity.getIntent();
        activity.finish();
        startActivity(intent);
    }

    public void finishLoading() {
        awaitMonthLoad();
    }

    public void setOldMonthLocked(boolean val) {
        oldMonthLocked = val;
    }


    /**
     * Results other than RESULT_OK are ignored for the four codes handled here; any other request
     * code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 54:
                if (resultCode == Activity.RESULT_OK)
                    handleDeleteMenuResult(data);
                break;
            case 52:
                if (resultCode == Activity.RESULT_OK)
                    handleEventMenuResult(data);
                break;
            case 64:
                if (resultCode == Activity.RESULT_OK)
                    handleDateResult(data);
                break;
            case 10000:
                if (resultCode == Activity.RESULT_OK)
                    handleBalanceResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Refreshes only the balance; the month grid is not reloaded here.
     */
    @Override
    protected void loadData() {
        createBalanceThread().start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar_month_plus_day_overview_view, container, false);
        initView();

        return rootView;
    }


    /**
     * Opens the advanced event screen with selectedDate as "DATE"; the host activity must be a
     * MainActivity2.
     */
    public void openAddEvent() {
        Bundle args = new Bundle();
        args.putSerializable("DATE", selectedDate);
        Fragment frag = new AdvancedEventFragment();
        frag.setArguments(args);
        ((MainActivity2) activity).showFragment(frag);
    }

    @Override
    public void reload() {
        initView();
    }

    @Override
    public void setupActionBar() {

        ((MainActivity2) activity).setSearchVisibility(View.VISIBLE);
        ((MainActivity2) activity).setSubMenuVisibility(View.VISIBLE);

    }

    /**
     * chosenMonth is 1-based, as updateDateLabels passes Calendar.MONTH + 1.
     */
    protected void setHeaderText(int chosenYear, int chosenMonth) {
        String monthName = EventHelper.getMonthName(activity, chosenMonth);
        String strChosenDate = monthName + " " + Integer.toString(chosenYear);
        getMonthHeader().setTextColor(Color.DKGRAY);
        getMonthHeader().setText(strChosenDate);
    }

    @Override
    public void reloadData() {
        loadMonthData();
    }

    /**
     * Views are matched by identity. The previous and next buttons are also bound to this listener
     * but are not handled here; they, like every other click, reach the base class's onClick.
     */
    @Override
    public void onClick(View v) {
        if (v == rootView.findViewById(R.id.imgBtnAddEvent)) {
            openAddEvent();

        } else if (v == rootView.findViewById(R.id.tvAccountBalanceHelpText)) {
            BalanceToast.showBalanceToast(activity, balanceEvents);
        }
        super.onClick(v);
    }

    /**
     * Only day cells react; a tap on an Integer week-number cell does nothing. A tapped day
     * becomes selectedDate, and its events are sorted before they are shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        GridView eventsGrid = (GridView) parent.findViewById(R.id.gvEvents);
        Object selected = eventsGrid.getAdapter().getItem(position);
        if (selected instanceof VCalendarDay) {
            VCalendarDay day = ((VCalendarDay) selected);
            listener.onDateChanged(day.getDate());
            selectedDate = day.getDate();

            getChosenDateView().setText(DateUtils.formatDate(day.getDate()) + formatItemCount(day.getEvents().size()));
            EventHelper.sortEventsByDate(day.getEvents());
            showDayEvents((ArrayList<VBaseEvent>) day.getEvents(), day.getDate());
            getChosenDateView().setText(DateUtils.formatDate(day.getDate()) + formatItemCount(day.getEvents().size()));
        }
    }

    /**
     * Stores the pressed event for handleDeleteMenuResult. Returning true consumes the press, so
     * no item click follows it.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                   int position, long id) {
        contextEvent = (VBaseEvent) getEventsList().getItemAtPosition(position);
        showDeleteMenu();
        return true;
    }


    /**
     * The quick balance item is handled here; the else branch requires the activity to implement
     * PopupMenu.OnMenuItemClickListener.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.quick_set_account_balance) {
            showSetBalanceDialog();
            return true;
        } else {
            // The add menu's entries are the activity's.
            return ((PopupMenu.OnMenuItemClickListener) activity).onMenuItemClick(menuItem);
        }
    }

    protected TextView getMonthHeader() {
        return (TextView) rootView.findViewById(R.id.tvCalendarMonth);
    }

    @Override
    protected void updateDateLabels() {
        setHeaderText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Only menu id 1 opens the add menu; other ids are ignored.
     */
    public void onSubMenuClicked(int menuId, View anchorView) {
        if (menuId == 1) {
            showAddMenu(anchorView);
        }
    }
}
