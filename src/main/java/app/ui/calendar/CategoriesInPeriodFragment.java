/*
 * Shows per-category totals and a balance summary, either for the month of the selected date or
 * for a fixed period passed in the arguments. Creating the view runs setupData, which chooses the
 * selected date, decides between month mode and custom mode, and calls refreshPeriod to position
 * the shared calendar and schedule a load. The scheduled loadData starts one background thread
 * that queries the service for the interval and posts onDataLoaded to the main thread. There,
 * updateUi fills the list, totals and date labels and then hides the loading dialog. In custom
 * mode the previous and next buttons are hidden; otherwise they and the list swipes are wired up.
 */
package app.ui.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.an.easybudget.sl.dto.VTotalItemCategory;
import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.error.ErrorLogger;
import app.events.BudgetServiceFactory;
import app.holder.DateInterval;
import app.settings.AppState;
import app.ui.adapter.TotalCategoryAdapter;
import app.ui.swipe.SwipeTouchListener;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;

public class CategoriesInPeriodFragment extends MonthPagerFragment {
    /**
     * Written on the load thread; updateUi reads it on the main thread only after joining that
     * thread.
     */
    private List<VTotalItemCategory> categoryTotals;
    /**
     * Holds only the threads from the latest startLoadThreads call, and those are the ones
     * updateUi joins.
     */
    private ArrayList<Thread> loadThreads;

    private boolean customPeriod = false;
    /**
     * In custom mode, the fixed bounds read from the arguments. In month mode,
     * computePeriodFromDate overwrites them with the month's first and last day.
     */
    private Date startDate;
    private Date endDate;

    public void onBackKey(int keyCode, KeyEvent event) {
        // Other key codes are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories_in_period, container, false);

        setupData();

        return rootView;
    }

    /**
     * The thread works out the period when it runs. Custom mode uses the stored bounds, and month
     * mode derives them from the shared calendar. Example: a calendar in April gives the 1st to
     * the 30th.
     */
    private Thread createLoadThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date start;
                    Date end;

                    if (isCustomPeriod()) {
                        start = startDate;
                        end = endDate;
                    } else {
                        int year = getCalendar().get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so April (3) is passed on as 4.
                        int month = getCalendar().get(Calendar.MONTH) + 1;
                        start = DateUtils.createDate(year, month, 1);
                        end = DateUtils.createDate(year, month, DateUtils.getMonthLength(year, month));
                    }

                    categoryTotals = service.getTotalItemCategories(new DateInterval(start, end));
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }

                // The views may only be touched on the main thread, so the result is handed over
                // through a main-looper Handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded();
                    }
                });
            }
        });
    }

    private ListView getListView() {
        return (ListView)rootView.findViewById(R.id.lstEvents);
    }

    private TextView getToDateView() {
        return (TextView)rootView.findViewById(R.id.tvToDate);
    }

    private TextView getFromDateView() {
        return (TextView)rootView.findViewById(R.id.tvFromDate);
    }

    private TextView getTotalIncomeView() {
        return (TextView)rootView.findViewById(R.id.tvTotalIncome);
    }

    private TextView getTotalExpenseView() {
        return (TextView)rootView.findViewById(R.id.tvTotalExpense);
    }

    private TextView getTotalSaveView() {
        return (TextView)rootView.findViewById(R.id.tvTotalSave);
    }

    private TextView getBalanceExcludingSavingsView() {
        return (TextView)rootView.findViewById(R.id.tvBalanceExcludingSavings);
    }

    private TextView getBalanceIncludingSavingsView() {
        return (TextView)rootView.findViewById(R.id.tvBalanceIncludingSavings);
    }

    private void setupData() {
        initialize();

        // Starts from AppState.selectedDate when it is set, otherwise from the current date.
        if (AppState.selectedDate == null) {
            selectedDate = new Date();
        } else {
            selectedDate = AppState.selectedDate;
        }

        setupViews();
    }

    private void restoreCalendarDate() {
        getCalendar().setTime(startDate);
    }

    private void computePeriodFromDate() {
        // Example: a selectedDate of 17 April gives startDate 1 April and endDate 30 April, while
        // the calendar itself stays on the 17th.
        getCalendar().setTime(selectedDate);

        int year = getCalendar().get(Calendar.YEAR);
        int month = getCalendar().get(Calendar.MONTH) + 1;

        startDate = DateUtils.createDate(year, month, 1);
        endDate = DateUtils.createDate(year, month, DateUtils.getMonthLength(year, month));
    }

    private void setupListTouch() {
        getListView().setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSwipeLeft() {
                onSwipeForward();
            }

            @Override
            public void onSwipeRight() {
                onSwipeBack();
            }
        });
    }

    private void setupViews() {
        // Custom mode needs both START_DATE and TO_DATE. With only one of them, the fragment stays
        // in month mode and that bound is later overwritten.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            startDate = (Date) bundle.getSerializable("START_DATE");
            endDate = (Date) bundle.getSerializable("TO_DATE");
        }

        if (startDate != null && endDate != null) {
            customPeriod = true;
        }

        if (isCustomPeriod()) {
            getPreviousButton().setVisibility(View.GONE);
            getNextButton().setVisibility(View.GONE);
        } else {
            setupListTouch();
            getPreviousButton().setOnClickListener(this);
            getNextButton().setOnClickListener(this);
        }

        service = BudgetServiceFactory.createService();
        refreshPeriod();
    }

    private void refreshPeriod() {
        try {
            if (isCustomPeriod()) {
                // Custom mode points the shared calendar at the period start, which the adapter
                // and the listener then receive.
                restoreCalendarDate();
            } else {
                computePeriodFromDate();
            }

            // Only schedules the load; loadData starts the thread once the delay has passed.
            scheduleLoad();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private void showBalance(List<VTotalItemCategory> categoryTotals) {
        VTotalEventValuesAndBalance value = EventHelper.totalItemCategories(categoryTotals);

        getTotalIncomeView().setText(EventHelper.formatAmount(value.getTotalIncomeAmount()));
        // The expense total is shown negated: a stored -50.0 displays as 50.0.
        getTotalExpenseView().setText(EventHelper.formatAmount(value.getTotalExpenseAmount() * -1.0));
        getTotalSaveView().setText(EventHelper.formatAmount(value.getTotalSaveAmount()));
        // Example: a balance of 200 and savings of 50 show 250 here and 200 in the next view.
        getBalanceIncludingSavingsView().setText(EventHelper.formatAmount(value.getBalance() + value.getTotalSaveAmount()));
        getBalanceExcludingSavingsView().setText(EventHelper.formatAmount(value.getBalance()));
    }

    private void showList(ArrayList<VTotalItemCategory> categoryTotals) {
        TotalCategoryAdapter adapter = new TotalCategoryAdapter(activity, categoryTotals);
        // The adapter date is the period start in custom mode and the selected day in month mode.
        adapter.setDate(getCalendar().getTime());

        getListView().setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    private boolean isCustomPeriod() {
        return customPeriod;
    }

    private void waitForThreads() {
        if (loadThreads != null) {
            for (int i = 0; i < loadThreads.size(); i++) {
                try {
                    // Joining also makes the thread's write to categoryTotals visible to the main
                    // thread. An interruption is logged, and the remaining threads are still
                    // joined.
                    loadThreads.get(i).join();
                } catch (InterruptedException e) {
                    Log.e("Test", Log.getStackTraceString(e));
                }
            }
        }
    }

    public void startLoadThreads() {
        try {
            showLoading();

            // A fresh list holding one thread, which replaces the previous call's threads.
            loadThreads = new ArrayList<>();
            loadThreads.add(createLoadThread());

            for (Thread th : loadThreads) {
                th.start();
            }
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    public void onDataLoaded() {
        updateUi();
    }

    public void updateUi() {
        waitForThreads();

        // The listener receives the calendar time, which is the period start in custom mode and
        // the selected date in month mode.
        listener.onDateChanged(getCalendar().getTime());

        // The cast relies on the service returning an ArrayList; any other List type throws
        // ClassCastException here.
        showList((ArrayList<VTotalItemCategory>)categoryTotals);
        showBalance(categoryTotals);

        if (isCustomPeriod()) {
            showPeriodDates();
        } else {
            updateDateLabels();
        }

        // Runs last, so the dialog stays up until the list and labels are filled.
        hideLoading();
    }

    @Override
    protected void updateDateLabels() {
        // Labels show the first and last day of the calendar's month. For example, June gives the
        // 1st and the 30th, each followed by the month name.
        int year = getCalendar().get(Calendar.YEAR);
        int month = getCalendar().get(Calendar.MONTH) + 1;

        Date startDate = DateUtils.createDate(year, month, 1);
        Date endDate = DateUtils.createDate(year, month, DateUtils.getMonthLength(year, month));

        getFromDateView().setText(DateUtils.formatDate(startDate) + " (" + EventHelper.getMonthName(activity, getMonth(startDate)) + ")");
        getFromDateView().setTextColor(Color.DKGRAY);

        getToDateView().setText(DateUtils.formatDate(endDate) + " (" + EventHelper.getMonthName(activity, getMonth(endDate)) + ")");
        getToDateView().setTextColor(Color.DKGRAY);
    }

    protected void showPeriodDates() {
        // Uses the stored bounds, which can span several months, so each label carries its own
        // month name.
        Date startDate = this.startDate;
        Date endDate = this.endDate;

        getFromDateView().setText(DateUtils.formatDate(startDate) + " (" + EventHelper.getMonthName(activity, getMonth(startDate)) + ")");
        getFromDateView().setTextColor(Color.DKGRAY);

        getToDateView().setText(DateUtils.formatDate(endDate) + " (" + EventHelper.getMonthName(activity, getMonth(endDate)) + ")");
        getToDateView().setTextColor(Color.DKGRAY);
    }

    @Override
    public void reload() {
        // Reruns the whole setup: the arguments are read again and a new load is scheduled.
        setupData();
    }

    @Override
    public void setupActionBar() {
        ((MainActivity)activity).setSearchVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        startLoadThreads();
    }
}
