/*
 * Shows one month as a list of rendered day rows with the account balance, paged by swipes or the
 * previous and next buttons. startLoading computes monthStart and monthEnd, starts a days loader
 * and a balance loader, and then waits for both in finishLoading. The days loader fetches the
 * month's days and posts the list building to the main looper: rendered cells, a new
 * CalendarDayAdapter, selection of today, the title and a one-time cell width measurement that
 * reloads the view. The balance loader fills monthEvents, which the balance toast and the balance
 * dialog also read. Date picker and balance dialog results come back through onActivityResult.
 */
package app.ui.calendar;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ads.export.BalanceToast;
import app.calendar.view.CompactDayHolder;
import app.calendar.view.DayCellRenderer;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.error.ErrorLogger;
import app.holder.DateSpan;
import app.holder.DateWindow;
import app.settings.AppState;
import app.settings.SettingsStore;
import app.ui.adapter.CalendarDayAdapter;
import app.ui.dialog.AccountBalanceDialog;
import app.ui.dialog.DatePickerLauncher;
import app.ui.swipe.SwipeTouchListener;
import app.settings.AppUtils;
import app.util.errors.DialogHelper;

import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.an.easybudget.ui.activities.MainActivity2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthViewFragment extends MonthPagerFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        PopupMenu.OnMenuItemClickListener {
    /**
     * One holder per day, in the same order as the day list; the list is reused and cleared on
     * each build.
     */
    private List<CompactDayHolder> dayItems = null;
    private ArrayList<Thread> loaderThreads;
    private CalendarDayAdapter monthAdapter;
    /**
     * Set by startLoading before the threads start, since the days loader reads both.
     */
    private Date monthStart, monthEnd;
    /**
     * Events from the start of the balance window up to today, written by the balance loader
     * thread.
     */
    private List<VTotalBaseEvent> monthEvents;
    private boolean blockPastDates = false;

    /**
     * The window runs from the earlier of the earliest event date and today at 00:00 up to today
     * at 00:00, as in the day view. showBalance is posted to the main looper because views must
     * not be touched from this thread.
     */
    private Thread createBalanceLoader() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date firstAvailableEventDate = service.getEarliestEventDate();
                    Date currentDate = DateUtils.setTimeOfDay(new Date(),0,0);
                    Date startDate = firstAvailableEventDate.after(currentDate) ? currentDate : firstAvailableEventDate;
                    monthEvents = service.getTotalEvents(new DateWindow(startDate, currentDate));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showBalance(monthEvents);
                        }
                    });
                } catch (Exception ex) {
                    ErrorLogger.logAndThrow(ex);
                }
            }
        });
    }

    private Thread createDaysLoader() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cast requires the service to return an ArrayList.
                    final ArrayList<VCalendarDay> days = (ArrayList<VCalendarDay>) service.getCalendarDays(
                            new DateSpan(monthStart, monthEnd));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // buildDayItems creates monthAdapter before setAdapter installs it,
                            // and selectToday runs after that so the rows it selects exist; the
                            // width measurement comes last so it observes the filled list.
                            try {
                                buildDayItems(days);
                                registerForContextMenu(getDaysList());
                                getDaysList().setAdapter(monthAdapter);
                                selectToday(days);
                                updateDateLabels();
                                measureColumnWidth();
                            } catch (Exception ex) {
                                ErrorLogger.logAndThrow(ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ErrorLogger.logAndThrow(ex);
                }
            }
        });
    }

    // Stores the width of a day cell once the list has been laid out, then rebuilds the view.
    private void measureColumnWidth() {
        // A stored width of -1 means no cell has been measured yet, so the layout listener is
        // added only then.
        if (SettingsStore.getDetailedCalendarItemWidth() == -1) {
            getDaysList().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            SettingsStore.setDetailedCalendarItemWidth(getDaysList()
                                    .findViewById(R.id.llCalendarInfoContainer)
                                    .getWidth());
                            // removeOnGlobalLayoutListener exists from API 16; older versions only
                            // have removeGlobalOnLayoutListener. Removing the listener on its
                            // first call makes the measurement run once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                getDaysList().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getDaysList().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            // The reload renders the cells again, and buildDayItems now reads the
                            // stored width.
                            MonthViewFragment.this.reload();
                        }
                    });
        }
    }

    private ListView getDaysList() {
        return (ListView) rootView.findViewById(R.id.lstCalendarItems);
    }

    private TextView getBalanceText() {
        return (TextView) rootView.findViewById(R.id.tvAccountBalance);
    }

    private TextView getBalanceHelpText() {
        return (TextView) rootView.findViewById(R.id.tvAccountBalanceHelpText);
    }

    private void startLoading() {
        try {
            showLoading();
            int year = getCalendar().get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added to get the 1-based month DateUtils
            // expects here.
            int month = getCalendar().get(Calendar.MONTH) + 1;

            monthStart = DateUtils.createDate(year, month, 1);
            // The range runs from day 1 to the month's last day; for month 2 of a leap year
            // getMonthLength gives 29, so monthEnd is day 29.
            monthEnd = DateUtils.createDate(year, month, DateUtils.getMonthLength(year, month));

            loaderThreads = new ArrayList<Thread>();
            loaderThreads.add(createDaysLoader());
            loaderThreads.add(createBalanceLoader());

            for (Thread thread : loaderThreads) {
                thread.start();
            }

            // finishLoading ends in waitForLoaders, so this call returns only after both loaders
            // have finished. If startLoading runs on the main thread, the runnables the loaders
            // posted run after it. In that case hideLoading comes before the list is filled.
            finishLoading();
        } catch (Exception ex1) {
            ErrorLogger.logAndThrow(ex1);
        }
    }

    /**
     * Runs from onCreateView, reload, the width measurement and a balance update, and each run
     * requests a reload. selectedDate starts at AppState.selectedDate when that is set, otherwise at the
     * current moment.
     */
    private void initView() {
        initialize();
        selectedDate = AppState.selectedDate == null ? new Date() : AppState.selectedDate;
        setupControls();
    }

    /**
     * Item taps open the day screen; a left swipe moves forward and a right swipe moves back.
     */
    private void setupDaysList() {
        getDaysList().setOnItemClickListener(this);

        getDaysList().setOnTouchListener(new SwipeTouchListener(activity) {

            @Override
            public void onSwipeLeft() {
                MonthViewFragment.this.onSwipeForward();
            }

            @Override
            public void onSwipeRight() {
                MonthViewFragment.this.onSwipeBack();
            }
        });
    }

    private void setupControls() {
        // Clears the AppState.dataChanged flag that DayOverviewFragment.deleteEvent sets, on every
        // setup pass.
        AppState.dataChanged = false;

        getPreviousButton().setOnClickListener(this);
        getNextButton().setOnClickListener(this);

        setupDaysList();

        getBalanceHelpText().setOnClickListener(this);
        getBalanceHelpText().setPaintFlags(getBalanceHelpText().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        refreshMonth();
    }

    /**
     * Shows the balance and, in parentheses, the balance plus the total save amount; a balance of
     * 50 with 30 saved shows as 50 (80) in the format formatAmount produces.
     */
    private void showBalance(List<VTotalBaseEvent> rangeEvents) {
        VTotalEventValuesAndBalance accountBalance = EventHelper.totalBaseEvents(rangeEvents);
        getBalanceText().setText(EventHelper.formatAmount(accountBalance.getBalance()) + " (" +
                EventHelper.formatAmount(accountBalance.getBalance() + accountBalance.getTotalSaveAmount()) + ")");
    }

    /**
     * Each day's events are sorted when there are at least two, and a DayCellRenderer fills that
     * day's holder using its index. The cell width is the stored measurement, or the max_width
     * dimension in dp before the first measurement. The adapter gets the days and the holders as
     * an array, so index i in one matches index i in the other.
     */
    private void buildDayItems(ArrayList<VCalendarDay> calDays) {
        if (dayItems == null) {
            dayItems = new ArrayList<CompactDayHolder>();
        } else {
            dayItems.clear();
        }

        for (int i = 0; i < calDays.size(); i++) {
            VCalendarDay day = calDays.get(i);
            if (day.getEvents().size() >= 2)
                EventHelper.sortEventsByDate(day.getEvents());
            CompactDayHolder dayHolder = new CompactDayHolder();
            dayItems.add(dayHolder);

            int containerWidth = SettingsStore.getDetailedCalendarItemWidth() == -1 ?
                    (int) CalendarDayViews.getDimensionDp(activity, R.dimen.max_width) :
                    SettingsStore.getDetailedCalendarItemWidth();

            DayCellRenderer dayBuilder = new DayCellRenderer(activity, dayHolder, i, day, containerWidth);
            dayBuilder.render();
        }

        monthAdapter = new CalendarDayAdapter(
                activity, calDays, dayItems.toArray(new CompactDayHolder[dayItems.size()]));
    }

    /**
     * Selects the first row whose date is today; when the month does not contain today, or calDays
     * is null, the selection is left as it is.
     */
    private void selectToday(ArrayList<VCalendarDay> calDays) {
        if (calDays != null) {
            for (int i = 0; i < calDays.size(); i++) {
                VCalendarDay day = calDays.get(i);
                if (DateUtils.isToday(day.getDate())) {
                    getDaysList().setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * The title is updated before the load is requested, so it shows the new month while loading.
     */
    private void refreshMonth() {
        try {
            getCalendar().setTime(selectedDate);
            updateDateLabels();
            scheduleLoad();
        } catch (Exception ex) {
            ErrorLogger.logAndThrow(ex);
        }
    }

    /**
     * The date change is reported after the join, so listener sees the month that was loaded;
     * hideLoading then ends the loading state.
     */
    private void awaitMonthLoad() {
        waitForLoaders();
        listener.onDateChanged(getCalendar().getTime());
        hideLoading();
    }

    private void showDatePicker() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment targetFragment = fragmentManager.findFragmentById(R.id.flContent);
        new DatePickerLauncher().show(fragmentManager, targetFragment);
    }

    /**
     * The popup has a single entry, quick set account balance, which onMenuItemClick handles.
     */
    private void showOptionsMenu(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.setOnMenuItemClickListener(this);
        popup.getMenu().add(0, R.id.quick_set_account_balance, 1, R.string.quick_set_account_balance);
        popup.show();
    }

    /**
     * Logs an analytics event, then opens AccountBalanceDialog with the totals of monthEvents
     * under "ACCOUNT_BALANCE". The target request code 10000 is the one onActivityResult routes to
     * onBalanceUpdated.
     */
    private void showBalanceDialog() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getAppContext());
        Bundle analyticsParams = new Bundle();
        analyticsParams.putString("did_press","yes");
        mFirebaseAnalytics.logEvent("set_current_account_balance", analyticsParams);

        Bundle params = new Bundle();
        params.putSerializable("ACCOUNT_BALANCE",
                EventHelper.totalBaseEvents(monthEvents));
        FragmentManager fragmentManager = getFragmentManager();
        AccountBalanceDialog newFragment = new AccountBalanceDialog();
        newFragment.setArguments(params);
        newFragment.setTitle(AppUtils.getResourceString(R.string.quick_set_account_balance));
        newFragment.setTargetFragment(MonthViewFragment.this, 10000);
        newFragment.show(fragmentManager, "fragment_set_current_account_balance_dialog");
    }

    /**
     * The returned data is not read; the whole view is set up again so the new balance is loaded.
     */
    private void onBalanceUpdated(Intent data) {
        reload();
    }

    /**
     * Extras must be present or a RuntimeException is thrown. When blockPastDates is set and the
     * date lies before the current month, a message is shown and the picker reopens instead of
     * loading.
     */
    private void onDateSelected(Intent data) {
        Bundle extras = data.getExtras();

        if (extras != null) {
            Date date = DateUtils.createDate(
                    extras.getInt("YEAR"),
                    extras.getInt("MONTH"),
                    extras.getInt("DAY"));

            if (blockPastDates && DateUtils.isBeforeCurrentMonth(date)) {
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
     * For request codes 64 and 10000, results other than RESULT_OK are dropped; every other code
     * goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 64:
                if (resultCode == Activity.RESULT_OK) {
                    onDateSelected(data);
                }
                break;
            case 10000:
                if (resultCode == Activity.RESULT_OK) {
                    onBalanceUpdated(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The title is the month name EventHelper returns for the 1-based month, a space and the year,
     * so month 3 and year Y give that name followed by Y, drawn in dark gray.
     */
    protected void showMonthTitle(int year, int month) {
        String monthName = EventHelper.getMonthName(activity, month);
        String title = monthName + " " + Integer.toString(year);
        getMonthTitleText().setTextColor(Color.DKGRAY);
        getMonthTitleText().setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detailed_calendar_month_view, container, false);
        initView();
        return rootView;
    }

    protected TextView getMonthTitleText() {
        return (TextView) rootView.findViewById(R.id.tvCalendarMonth);
    }

    /**
     * Only sub menu position 1 opens the options popup; other positions do nothing.
     */
    public void onSubMenuClicked(int position, View view) {
        if (position == 1)
            showOptionsMenu(view);
    }

    /**
     * The back key always goes back here, unlike the day view, which checks the preferred view
     * first.
     */
    public void onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
    }

    /**
     * Sets the shown date before waiting, and awaitMonthLoad sets it again after the join.
     */
    public void finishLoading() {
        listener.onDateChanged(getCalendar().getTime());
        awaitMonthLoad();
    }

    @Override
    public void reload() {
        initView();
    }

    /**
     * Shows both the search control and the sub menu; activity must be a MainActivity2 or the cast
     * fails.
     */
    @Override
    public void setupActionBar() {
        ((MainActivity2) activity).setSearchVisibility(View.VISIBLE);
        ((MainActivity2) activity).setSubMenuVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        startLoading();
    }

    /**
     * Only the balance help text is handled here; every click is also passed to the superclass.
     */
    @Override
    public void onClick(View v) {
        if(v == rootView.findViewById(R.id.tvAccountBalanceHelpText)) {
            BalanceToast.showBalanceToast(activity, monthEvents);
        }

        super.onClick(v);
    }

    /**
     * The tapped day is passed to listener and passed under "DATE" to the new day screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the days list itself, so findViewById returns it and the row's VCalendarDay is
        // read from its adapter.
        VCalendarDay calendarDate = (VCalendarDay) ((ListView)parent.findViewById(R.id.lstCalendarItems)).getAdapter().getItem(position);
        listener.onDateChanged(calendarDate.getDate());
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATE", calendarDate.getDate());
        Fragment dayFragment = new DayOverviewFragment();
        dayFragment.setArguments(bundle);
        showFragment(dayFragment);
    }

    /**
     * Any other item returns false, so it is not marked as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.quick_set_account_balance:
                showBalanceDialog();
                return true;
        }
        return false;
    }

    /**
     * Calendar.MONTH is zero-based, so one is added to get the 1-based month that showMonthTitle
     * passes to getMonthName.
     */
    @Override
    protected void updateDateLabels() {
        showMonthTitle(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }
}
