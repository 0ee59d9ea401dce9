/*
 * Shows one day's events and the account balance, with paging to neighbouring days and swipe
 * gestures on the list. onCreateView inflates the layout and calls initializeDay, which wires the
 * listeners, creates service and asks for a load; loadData then starts two worker threads. The
 * events loader fills calendarDay and posts refreshDayView, whose updateCalendar joins both
 * threads before binding the list and date views. The balance loader fills rangeEvents and posts
 * showBalance. The event menu, the delete menu and the date picker report back through
 * onActivityResult.
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ads.export.BalanceToast;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.error.ErrorLogger;
import app.events.BudgetServiceFactory;
import app.holder.DateRange;
import app.holder.DateWindow;
import app.holder.EventFlagPair;
import app.settings.AppState;
import app.settings.SettingsStore;
import app.ui.adapter.EventAdapter;
import app.ui.dialog.DatePickerLauncher;
import app.ui.swipe.SwipeTouchListener;
import app.util.errors.DialogHelper;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.an.easybudget.ui.activities.MainActivity2;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayOverviewFragment extends AbstractEventFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled by the events loader thread; updateCalendar reads it only after waitForLoaders has
     * joined that thread.
     */
    protected VCalendarDay calendarDay;
    private boolean blockPastDates = false;
    /**
     * Replaced on each startLoading with a new events loader and balance loader; waitForLoaders
     * joins whatever list is current.
     */
    private ArrayList<Thread> loaderThreads;
    private final int listType = 1;
    /**
     * Events from the start of the balance window up to today, written by the balance loader
     * thread and read by showBalance and by the balance help toast.
     */
    private List<VTotalBaseEvent> rangeEvents;

    /**
     * The new event screen receives the currently shown day under "DATE", so it opens on that day.
     */
    private void openAddEvent() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATE", getCalendar().getTime());
        Fragment addEventFragment = new AdvancedEventFragment();
        addEventFragment.setArguments(bundle);
        showFragment(addEventFragment);
    }

    /**
     * The window starts at the earlier of the earliest stored event date and today at 00:00, and
     * ends at today 00:00. If the earliest event lies two weeks ahead, startDate is today and the
     * window covers today only; if it lies a year back, the window covers that whole year. The
     * result is posted to the main looper because views must not be touched from this thread.
     */
    private Thread createBalanceLoader() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date firstAvailableEventDate = service.getEarliestEventDate();
                    Date currentDate = DateUtils.setTimeOfDay(new Date(),0,0);
                    Date startDate = firstAvailableEventDate.after(currentDate) ?
                            currentDate : firstAvailableEventDate;
                    rangeEvents = service.getTotalEvents(
                            new DateWindow(startDate, currentDate));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showBalance(rangeEvents);
                        }
                    });
                } catch (Exception ex) {
                    ErrorLogger.logAndThrow(ex);
                }
            }
        });
    }

    /**
     * Calendar.MONTH is zero-based, so one is added before DateUtils.createDate; a day in March
     * gives MONTH 2 and month 3. Both range ends are built from the same year, month and day, so
     * the service is asked for the shown day only. refreshDayView is posted to the main looper
     * because its view work must not run on this thread.
     */
    private Thread createEventsLoader() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int year = getCalendar().get(Calendar.YEAR);
                    int month = getCalendar().get(Calendar.MONTH) + 1;
                    int day = getCalendar().get(Calendar.DAY_OF_MONTH);

                    Date dayStart = DateUtils.createDate(year, month, day);
                    Date dayEnd = DateUtils.createDate(year, month, day);

                    calendarDay = service.getCalendarDay(new DateRange(dayStart, dayEnd));
                } catch (Exception ex) {
                    ErrorLogger.logAndThrow(ex);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDayView();
                    }
                });
            }
        });
    }

    /**
     * Each view getter looks its view up in rootView on every call, so rootView must already be
     * inflated, as onCreateView ensures before initializeDay runs.
     */
    private ImageButton getAddEventButton() {
        return (ImageButton) rootView.findViewById(R.id.imgBtnAddEvent);
    }

    private LinearLayout getCalendarDateLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llCalendarDate);
    }

    private ListView getEventsList() {
        return (ListView) rootView.findViewById(R.id.lstEvents);
    }

    private TextView getBalanceText() {
        return (TextView) rootView.findViewById(R.id.tvAccountBalance);
    }

    private TextView getBalanceHelpText() {
        return (TextView) rootView.findViewById(R.id.tvAccountBalanceHelpText);
    }

    /**
     * Runs from onCreateView and again on every reload. Each run reattaches the listeners,
     * creates a new service and requests a reload. selectedDate starts at AppState.selectedDate when that
     * is set, otherwise at the current moment.
     */
    private void initializeDay() {
        initialize();
        selectedDate = AppState.selectedDate == null ? new Date() : AppState.selectedDate;
        setupListeners();
    }

    /**
     * Item taps open the event for editing and long presses open the delete menu; a left swipe
     * moves to the next day and a right swipe to the previous one.
     */
    private void setupEventsList() {
        getEventsList().setOnItemClickListener(this);
        getEventsList().setOnItemLongClickListener(this);
        getEventsList().setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSwipeLeft() {
                DayOverviewFragment.this.onNextClicked();
            }

            @Override
            public void onSwipeRight() {
                DayOverviewFragment.this.onPreviousClicked();
            }
        });
    }

    private void setupListeners() {
        getPreviousButton().setOnClickListener(this);
        getNextButton().setOnClickListener(this);
        getAddEventButton().setOnClickListener(this);

        getBalanceHelpText().setOnClickListener(this);
        // ORing in UNDERLINE_TEXT_FLAG keeps the paint flags already set on the help text and only
        // adds the underline.
        getBalanceHelpText().setPaintFlags(getBalanceHelpText().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setupEventsList();

        // Both loader threads call service, so it must exist before refreshDay requests a
        // reload.
        service = BudgetServiceFactory.createService();

        refreshDay();
    }

    /**
     * The text is the balance followed, in parentheses, by the balance plus the total save amount;
     * a balance of 100 with 20 saved shows as 100 (120) in the format formatAmount produces.
     */
    private void showBalance(List<VTotalBaseEvent> rangeEvents) {
        VTotalEventValuesAndBalance accountBalance = EventHelper.totalBaseEvents(rangeEvents);
        getBalanceText().setText(EventHelper.formatAmount(accountBalance.getBalance()) + " (" +
                EventHelper.formatAmount(accountBalance.getBalance() + accountBalance.getTotalSaveAmount()) + ")");
    }

    /**
     * A fresh adapter replaces the previous one on each load, and it is given the shown day's date
     * along with the events.
     */
    private void showEvents(ArrayList<VBaseEvent> events) {
        EventAdapter eventAdapter = new EventAdapter(activity, events);
        eventAdapter.setDate(getCalendar().getTime());
        getEventsList().setAdapter(eventAdapter);
        eventAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the working calendar to selectedDate before asking for a load, so the loaders read the
     * day that should be shown.
     */
    private void refreshDay() {
        try {
            getCalendar().setTime(selectedDate);
            scheduleLoad();
        } catch (Exception ex) {
            ErrorLogger.logAndThrow(ex);
        }
    }

    private void showDatePicker() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment targetFragment = fragmentManager.findFragmentById(R.id.flContent);
        new DatePickerLauncher().show(fragmentManager, targetFragment);
    }

    /**
     * A missing MENU_ITEM_ID extra yields -1, which matches no case, so the result is ignored; 51
     * opens the selected event and 50 edits it.
     */
    private void onEventMenuResult(Intent data) {
        int menuItemId = data.getIntExtra("MENU_ITEM_ID", -1);

        switch (menuItemId) {
            case 51:
                openEventFromList(selectedEvent);
                break;
            case 50:
                editSelectedEvent();
                break;
        }
    }

    /**
     * Each action works on contextEvent, set by the long press or the context menu, and on the
     * list's current EventAdapter; 53 and 52 differ only in the deleteRemaining flag passed on. A
     * missing id, read as -1, or any other id does nothing.
     */
    private void onDeleteMenuResult(Intent data) {
        int menuItemId = data.getIntExtra("MENU_ITEM_ID", -1);
        switch (menuItemId) {
            case 53:
                deleteEvent(contextEvent, false, (EventAdapter) getEventsList().getAdapter());
                break;
            case 52:
                deleteEvent(contextEvent, true, (EventAdapter) getEventsList().getAdapter());
                break;
            case 68:
                endEvent(contextEvent, (EventAdapter) getEventsList().getAdapter());
                break;
        }
    }

    /**
     * The picker result must carry extras, or a RuntimeException is thrown. When blockPastDates is
     * set and the chosen date lies before the current month, a message is shown and the picker
     * reopens instead of loading.
     */
    private void onDateSelected(Intent data) {
        Bundle extras = data.getExtras();

        if (extras != null) {
            Date date = DateUtils.createDate(
                    extras.getInt("YEAR"),
                    extras.getInt("MONTH"),
                    extras.getInt("DAY"));

            if (blockPastDates && DateUtils.isBeforeCurrentMonth(date)){
                DialogHelper.showMessage(R.string.old_month, null);
                showDatePicker();
                return;
            }
            calendar.setTime(date);
            scheduleLoad();
        } else {
            throw new RuntimeException("No bundle");
        }
    }

    /**
     * For the three handled request codes, results other than RESULT_OK are dropped; any other
     * request code is passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 52:
                if (resultCode == Activity.RESULT_OK) {
                    onEventMenuResult(data);
                }
                break;
            case 54:
                if (resultCode == Activity.RESULT_OK) {
                    onDeleteMenuResult(data);
                }
                break;
            case 64:
                if (resultCode == Activity.RESULT_OK) {
                    onDateSelected(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Blocks until every loader thread has finished.
    private void waitForLoaders() {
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
     * The event is removed from the service before the adapter, so an exception there leaves the
     * list untouched. The balance loader started here is not added to loaderThreads, so
     * waitForLoaders does not wait for it; its result reaches the screen through its own post of
     * showBalance.
     */
    protected void deleteEvent(VBaseEvent event, boolean deleteRemaining, ArrayAdapter adapter) {
        try {
            service.removeEvent(new EventFlagPair(event, deleteRemaining));
            adapter.remove(event);
            adapter.notifyDataSetChanged();
            // MonthViewFragment clears this flag again each time it sets up its controls.
            AppState.dataChanged = true;

            createBalanceLoader().start();
        } catch (Exception ex1) {
            ErrorLogger.logAndThrow(ex1);
        }
    }

    protected LinearLayout getCalendarInfoLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llCalendarInfo);
    }

    protected TextView getCalendarDateText() {
        return (TextView) rootView.findViewById(R.id.tvCalendarDate);
    }

    protected TextView getWeekDayText() {
        return (TextView) rootView.findViewById(R.id.tvWeekDay);
    }

    /**
     * The menu info must be an AdapterContextMenuInfo, whose position picks the row from the
     * list's adapter. Only item id 1 opens the delete menu, yet true is returned for every item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        contextEvent = ((EventAdapter) getEventsList().getAdapter()).getItem(menuInfo.position);
        switch (item.getItemId()) {
            case 1:
                showDeleteMenu();
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before initializeDay because every view getter and listener setup
        // reads rootView.
        rootView = layoutInflater.inflate(R.layout.fragment_day_overview, container, false);
        initializeDay();
        return rootView;
    }

    /**
     * Both threads are added before either starts, so loaderThreads already holds both by the time
     * the events loader's post reaches waitForLoaders.
     */
    public void startLoading() {
        try {
            showLoading();
            loaderThreads = new ArrayList<Thread>();

            loaderThreads.add(createEventsLoader());
            loaderThreads.add(createBalanceLoader());

            for (Thread thread : loaderThreads) {
                thread.start();
            }

        } catch (Exception ex1) {
            ErrorLogger.logAndThrow(ex1);
        }
    }

    @Override
    public void reload() {
        initializeDay();
    }

    /**
     * Shows the search control and hides the sub menu; activity must be a MainActivity2 or the
     * cast fails.
     */
    @Override
    public void setupActionBar() {
        ((MainActivity2) activity).setSearchVisibility(View.VISIBLE);
        ((MainActivity2) activity).setSubMenuVisibility(View.GONE);
    }

    public void openDrawer(){
        ((MainActivity2) activity).openDrawer();
    }

    /**
     * Only the back key is handled; when the stored preferred view equals 2100 it goes back,
     * otherwise it opens the drawer.
     */
    public void onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SettingsStore.getPreferredView() == 2100)
                handleBackPress();
            else
                openDrawer();
        }
    }

    /**
     * Posted to the main looper by the events loader once calendarDay is set.
     */
    public void refreshDayView() {
        updateCalendar();
    }

    @Override
    public void loadData() {
        startLoading();
    }

    /**
     * Joins the loaders before calendarDay and rangeEvents are read. Reached through refreshDayView,
     * this join blocks the main thread until the balance loader has also finished. Events are
     * sorted in place before the adapter gets them.
     */
    public void updateCalendar() {
        try {
            waitForLoaders();

            listener.onDateChanged(getCalendar().getTime());
            EventHelper.sortEventsByDate(calendarDay.getEvents());
            showEvents((ArrayList) calendarDay.getEvents());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(getCalendar().getTime());

            int theYear = calendar.get(Calendar.YEAR);
            int theMonth = calendar.get(Calendar.MONTH) + 1;
            int theDay = calendar.get(Calendar.DAY_OF_MONTH);

            // bindDay also receives calendarDay, unlike refreshContent's bindDate, which fills
            // only the date views.
            CalendarDayViews.bindDay(activity, theYear, theMonth, theDay,
                    getCalendarDateText(), getWeekDayText(), getCalendarInfoLayout(), getCalendarDateLayout(),
                    calendarDay);

            hideLoading();
        } catch (Exception ex) {
            ErrorLogger.logAndThrow(ex);
        }
    }

    /**
     * The clicked view is matched by identity against the add button and the balance help text;
     * every click, including those two, is then passed to the superclass.
     */
    @Override
    public void onClick(View v) {
        if(v == rootView.findViewById(R.id.imgBtnAddEvent))
            openAddEvent();
        else if(v == rootView.findViewById(R.id.tvAccountBalanceHelpText))
            BalanceToast.showBalanceToast(activity, rangeEvents);

        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the events list itself, so findViewById returns it; the tapped event is stored
        // in selectedEvent before editEvent is called.
        selectedEvent = (VBaseEvent) ((ListView)parent.findViewById(R.id.lstEvents)).getAdapter().getItem(position);
        try {
            editEvent();
        }catch(Exception ex){
            ErrorLogger.logAndThrow(ex);
        }
    }

    /**
     * Returning true marks the long press as handled, so ListView does not also open a context
     * menu for the row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        contextEvent = (VBaseEvent) getEventsList().getItemAtPosition(position);
        showDeleteMenu();
        return true;
    }

    /**
     * Binds only the date texts and layouts for the calendar's current day, leaving the event list
     * as it is.
     */
    @Override
    protected void refreshContent() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.calendar.getTime());

        int theYear = calendar.get(Calendar.YEAR);
        int theMonth = calendar.get(Calendar.MONTH) + 1;
        int theDay = calendar.get(Calendar.DAY_OF_MONTH);

        CalendarDayViews.bindDate(activity, theYear, theMonth, theDay,
                getCalendarDateText(), getWeekDayText(), getCalendarInfoLayout(), getCalendarDateLayout());
    }
}
