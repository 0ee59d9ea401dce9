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

import app.error.ErrorLogger;
import app.events.BudgetServiceFactory;
import app.holder.DateWindow;
import app.settings.AppState;
import app.ui.adapter.TotalEventAdapter;
import app.ui.swipe.SwipeTouchListener;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.an.easybudget.ui.activities.MainActivity2;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Displays all events that fall inside a date range.
 * Supports two operating modes:
 * Month navigation mode
 * Fixed start and end date mode
 * In month mode, the displayed period corresponds to a calendar month; the navigation
 * buttons and swipe gestures on the event list switch between months.
 * In fixed date mode, the period is defined by the start and end dates passed via
 * fragment arguments, and the navigation buttons are hidden.
 * The screen shows the events of the selected period along with summary values such as
 * total income, total expense, total savings, and balance.
 * Events are loaded in a background thread; once available, the event list, the balance
 * values and the date range labels are updated.
 */
public class EventsInPeriodFragment extends MonthPagerFragment {

    private Date startDate = null;
    private Date endDate = null;
    private boolean fixedRange = false;
    private List<VTotalBaseEvent> events;
    private ArrayList<Thread> loadThreads;
    /**
     * The thread reads the range from the fields and the calendar, fetches the events and then hands
     * them back to the main thread, which stores them in the shared events field.
     */
    private Thread createLoadThread() {
        return new Thread(new Runnable() {

            @Override
            public void run(){
                List<VTotalBaseEvent> loaded = null;
                try {

                    Date from, to;
                    if (isFixedRange()) {
                        from = startDate;
                        to = endDate;
                    } else {
                        // In month mode the range is always the whole month held by the calendar.
                        // Calendar.MONTH is zero-based, so March arrives as 2 and becomes 3 here.
                        int year = getCalendar().get(Calendar.YEAR);
                        int month = getCalendar().get(Calendar.MONTH) + 1;

                        from = DateUtils.createDate(year, month, 1);
                        to = DateUtils.createDate(
                                year,
                                month,
                                DateUtils.getMonthLength(year, month)
                        );
                    }

                    // This runs off the main thread. The result is handed to the events field on
                    // the main thread, and only while this thread's load is the latest one.
                    loaded = service.getTotalEvents(
                            new DateWindow(from, to)
                    );

                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }

                // Views may only be touched on the main thread, so the UI update is posted to the
                // main looper rather than run here. A load that a newer one replaced is dropped.
                final List<VTotalBaseEvent> result = loaded;
                final Thread loader = Thread.currentThread();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadThreads.contains(loader)) {
                            events = result;
                            onLoadFinished();
                        }
                    }
                });
            }
        });
    }


    private ListView getEventsList(){
        return (ListView) rootView.findViewById(R.id.lstEvents);
    }
    private int getMonth(Date dt){
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal.get(Calendar.MONTH)+1;
    }
    private TextView getBalanceExcludingSavingsView(){
        return (TextView) rootView.findViewById(R.id.tvBalanceExcludingSavings);
    }
    private TextView getBalanceIncludingSavingsView(){
        return (TextView) rootView.findViewById(R.id.tvBalanceIncludingSavings);
    }
    private TextView getFromDateView(){
        return (TextView) rootView.findViewById(R.id.tvFromDate);
    }
    private TextView getToDateView(){
        return (TextView) rootView.findViewById(R.id.tvToDate);
    }
    private TextView getTotalExpenseView(){
        return (TextView) rootView.findViewById(R.id.tvTotalExpense);
    }
    private TextView getTotalIncomeView(){
        return (TextView) rootView.findViewById(R.id.tvTotalIncome);
    }
    private TextView getTotalSaveView(){ return (TextView) rootView.findViewById(R.id.tvTotalSave);}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        rootView = inflater.inflate(R.layout.fragment_events_in_period, container, false);
        initializePeriod();

        return rootView;
    }

    private void initializePeriod(){
        initialize();
        // The reference month comes from AppState.selectedDate when it is set, otherwise from the
        // current date.
        selectedDate = AppState.selectedDate == null ? new Date(): AppState.selectedDate;
        initFromArguments();
    }
    /**
     * In fixed mode the calendar points at the range start, so the adapter date and dateDisplay
     * follow startDate.
     */
    private void restoreCalendar(){ getCalendar().setTime(startDate);}
    /**
     * This overwrites startDate and endDate with the month of selectedDate. For example, 15 Feb
     * 2024 gives 1 Feb 2024 to 29 Feb 2024.
     */
    private void computeMonthRange(){
        getCalendar().setTime(selectedDate);
        int year = getCalendar().get(Calendar.YEAR);
        int month = getCalendar().get(Calendar.MONTH)+1;
        startDate = DateUtils.createDate(year, month, 1);
        endDate = DateUtils.createDate(year, month, DateUtils.getMonthLength(year, month));
    }

    private void setupTouchListener() {
        ListView transactionsList = getEventsList();

        transactionsList.setOnTouchListener(new SwipeTouchListener(activity) {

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
    private void initFromArguments(){
        Bundle bundle = getArguments();

        if (bundle != null) {
            startDate = (Date) bundle.getSerializable("START_DATE");
            endDate = (Date) bundle.getSerializable("TO_DATE");
        } else {
            // Without arguments the dates a former month range left behind do not count.
            startDate = null;
            endDate = null;
        }

        // Fixed mode needs both arguments. If only one is given, the month mode is used.
        if (startDate != null && endDate != null) {
            fixedRange = true;
        }

        if (isFixedRange()) {
            getPreviousButton().setVisibility(View.GONE);
            getNextButton().setVisibility(View.GONE);
        } else {
            setupTouchListener();
            getPreviousButton().setOnClickListener(this);
            getNextButton().setOnClickListener(this);
        }

        // The service must exist before loadPeriod, because the load thread calls it.
        service = BudgetServiceFactory.createService();
        loadPeriod();
    }
    private void loadPeriod(){
        try{
            if(isFixedRange()) restoreCalendar();
            else computeMonthRange();
            scheduleLoad();
        }catch(Exception e){ ErrorLogger.logAndThrow(e);}
    }
    private void showEvents(ArrayList<VTotalBaseEvent> events){

        TotalEventAdapter adapter = new TotalEventAdapter(activity, events);
        adapter.setDate(getCalendar().getTime());
        getEventsList().setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void showBalance(List<VTotalBaseEvent> events){
        VTotalEventValuesAndBalance v = EventHelper.totalBaseEvents(events);
        getTotalIncomeView().setText(EventHelper.formatAmount(v.getTotalIncomeAmount()));
        // The expense total is shown with its sign inverted.
        getTotalExpenseView().setText(EventHelper.formatAmount( v.getTotalExpenseAmount() * -1.0));
        getTotalSaveView().setText(EventHelper.formatAmount(v.getTotalSaveAmount()));
        // The savings total is added back onto the balance. For example, a balance of 100 with
        // savings of 40 shows 140.
        getBalanceIncludingSavingsView().setText(EventHelper.formatAmount( v.getBalance() +v.getTotalSaveAmount()));
        getBalanceExcludingSavingsView().setText(EventHelper.formatAmount(v.getBalance()));
    }

    private boolean isFixedRange(){ return fixedRange; }
    /**
     * The loader posts back only at its very end, so this join returns almost at once. An
     * interrupt is logged and the remaining threads are still joined.
     */
    private void joinLoadThreads(){

        if(loadThreads!=null){
            for(int i=0; i<loadThreads.size(); i++){
                try {
                    loadThreads.get(i).join();
                } catch (InterruptedException e) {
                    Log.e("Test", Log.getStackTraceString(e));
                }
            }
        }
    }
    protected void showFixedDateLabels(){

        Date fromDate = startDate;
        Date toDate = endDate;

        getFromDateView().setText(DateUtils.formatDate(fromDate) + " (" + EventHelper.getMonthName(activity, getMonth(fromDate))+")");
        getFromDateView().setTextColor(Color.DKGRAY);
        getToDateView().setText(DateUtils.formatDate(toDate) + " (" + EventHelper.getMonthName(activity, getMonth(toDate))+")");
        getToDateView().setTextColor(Color.DKGRAY);
    }



    // EVENTS
    public void startLoading(){

        try {
            showLoading();
            // Each call replaces the list, so only threads from the latest call are joined later.
            loadThreads = new ArrayList<Thread>();
            loadThreads.add(createLoadThread());

            for (Thread th : loadThreads) th.start();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    public void onBackKey(int keyCode, KeyEvent e){
        if(keyCode == KeyEvent.KEYCODE_BACK) handleBackPress();
    }

    public void onLoadFinished(){
        refreshEvents();
    }

    public void refreshEvents(){

        joinLoadThreads();

        listener.onDateChanged(getCalendar().getTime());

        // The cast holds only if getTotalEvents returns an ArrayList.
        showEvents((ArrayList<VTotalBaseEvent>) events);
        showBalance(events);

        if(isFixedRange()) showFixedDateLabels();
        else updateDateLabels();

        hideLoading();
    }



    // OTHERS
    @Override
    public void reload(){
        // Each time the fragment is shown, the date and the arguments are read again, so any month
        // reached by navigation is reset.
        initializePeriod();
    }
    @Override
    public void setupActionBar(){ ((MainActivity2) activity).setSubMenuVisibility(View.GONE); }
    @Override
    public void loadData(){
        startLoading();
    }
    @Override
    protected void updateDateLabels(){

        // The labels cover the whole calendar month. For example, MONTH 0 of 2023 gives 1 Jan to
        // 31 Jan.
        int year = getCalendar().get(Calendar.YEAR);
        int month = getCalendar().get(Calendar.MONTH) + 1;

        Date fromDate = DateUtils.createDate(year, month, 1);
        Date toDate = DateUtils.createDate(
                year,
                month,
                DateUtils.getMonthLength(year, month));

        getFromDateView().setText(DateUtils.formatDate(fromDate) + " (" + EventHelper.getMonthName(activity, getMonth(fromDate))+")");
        getFromDateView().setTextColor(Color.DKGRAY);
        getToDateView().setText(DateUtils.formatDate(toDate) + " (" + EventHelper.getMonthName(activity, getMonth(toDate))+")");
        getToDateView().setTextColor(Color.DKGRAY);
    }

}
