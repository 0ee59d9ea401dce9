/*
 * Shows one month as an eight-column grid, in which each row is a week number followed by seven
 * day cells, with an account balance line above it, and opens the day and event dialogs from it. A
 * refresh measures a sample day cell when no height is stored, then measures the grid to size its
 * cells, and then calls refreshCalendar. loadMonth starts two worker threads: one fetches the
 * month's days and builds and binds the grid adapters, and the other totals the events for the
 * balance. Both post their view work to the main looper, and a third thread joins them before it
 * reports the date and hides the loading indicator. Event taps and long clicks store the event and
 * its list adapter in fields and open menu dialogs, and the choice made there comes back through
 * onActivityResult, keyed by request code.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.ads.export.BalanceToast;
import app.calendar.view.DayHolder;
import app.calendar.view.DayViewBuilder;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.CalendarPadding;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.error.ErrorLogger;
import app.holder.DateSpan;
import app.holder.DateWindow;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.ui.adapter.CalendarOverviewAdapter;
import app.ui.adapter.WeekDayAdapter;
import app.ui.callback.EventEditListener;
import app.ui.callback.EventSelectListener;
import app.ui.dialog.DatePickerLauncher;
import app.ui.dialog.DayOverviewFragment;
import app.util.errors.DialogHelper;
import app.ui.swipe.SwipeTouchListener;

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

public class MonthCalendarFragment
  extends BaseMonthFragment
  implements View.OnClickListener, AdapterView.OnItemClickListener, EventEditListener, EventSelectListener
{
  /**
   * Header adapter holding the week label and seven short weekday names; it is built in
   * buildCalendarGrid and attached in bindGridAdapters.
   */
  private WeekDayAdapter weekDaysAdapter;
  
  /**
   * Adapter over the mixed grid items (Integer week numbers and VCalendarDay days), paired by
   * index with dayCells.
   */
  private CalendarOverviewAdapter eventsAdapter;
  
  /**
   * One DayHolder per grid item, week-number positions included, so holder index j matches item
   * index j; the list is reused and cleared on each rebuild.
   */
  private List<DayHolder> dayCells = null;
  /**
   * Cell size from measureGrid; both stay 0 until the grid has had a layout pass.
   */
  private int cellHeight;
  private int cellWidth;
  /**
   * Month bounds set by loadMonth before the day loader thread starts, and read by that thread.
   */
  private Date firstDay;
  private Date lastDay;
  /**
   * Threads of the latest loadMonth call; joinLoadThreads waits on this list.
   */
  private ArrayList<Thread> loadThreads;
  /**
   * Height of a sample day cell, taken from SettingsStore or measured, and passed to every
   * DayViewBuilder.
   */
  private int containerHeight;
  /**
   * List adapter that came with the last selected or long-clicked event; endEvent and deleteEvent
   * act on it when the dialog result arrives.
   */
  private ArrayAdapter adapter;
  private boolean readOnly = false;
  /**
   * Written by the events loader thread, then read on the main thread by updateBalance and the
   * balance help toast; it is null until the first load ends.
   */
  private List<VTotalBaseEvent> totalEvents;
  
  /**
   * Passes the day's date and its events to DayOverviewFragment; request code 10001 has no case in
   * onActivityResult, so results under it go to the superclass.
   */
  private void showEventsDialog(ArrayList<VBaseEvent> events, Date date)
  {
    Bundle args = new Bundle();
    args.putSerializable("DATE", date);
    args.putSerializable("EVENTS", events);
    androidx.fragment.app.FragmentManager fm = getFragmentManager();
    DayOverviewFragment overviewDialog = new DayOverviewFragment();
    overviewDialog.setArguments(args);
    overviewDialog.setTargetFragment(this, 10001);
    overviewDialog.show(fm, "fragment_events_dialog");
  }

  private void refreshMonth()
  {
    try
    {
      // Every refresh clears read-only mode before the calendar is reset to selectedDate.
      setReadOnly(false);
      getCalendar().setTime(selectedDate);
      // Starts the chain that measures the views before loading data: prepareLayout, then
      // measureGrid, then refreshCalendar.
      prepareLayout();
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }
  
  // Lays out a sample day view once to learn its height, then caches it
  private void measureCalendarContainer() {
    // The sample cell is built for today's date and added to an off-screen container, so it can be
    // laid out and measured at its real height.
    final ViewGroup tmp = createMeasureView();
    getDummyContainer().addView(tmp);
    tmp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
          @Override
          public void onGlobalLayout()
          {
            containerHeight = tmp.getHeight();
            SettingsStore.setOverviewHeaderHeight(containerHeight);
            // removeOnGlobalLayoutListener exists from API 16 on, and older devices need the older
            // name; removing the listener makes the measurement run once instead of on every
            // layout pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              tmp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
              tmp.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            // Once the height is saved, the sample views are removed and only then is the grid
            // measured, so containerHeight is set before any cell is built.
            tmp.removeAllViews();
            measureGrid();
          }
        });
  }
  
  /**
   * Example: with 35 padded days, i takes the values 0, 8, 16, 24 and 32, and five week numbers
   * are inserted. Each insert shifts the later days by one, so the stride of 8 (seven days plus
   * the number) always lands at the start of a row, giving 40 items in five rows; weekNumbers
   * needs one entry per row.
   */
  private void buildCalendarGrid(int cellHeight, int cellWidth, GridView eventsGrid, GridView weekDaysGrid, ArrayList<VCalendarDay> paddedDays, ArrayList<Integer> weekNumbers, List<Object> gridItems, int weekNumberIndex) {
    // Each row has 8 columns: the week number followed by seven days
    for (int i = 0; i < paddedDays.size(); ) {
      gridItems.add(i, weekNumbers.get(weekNumberIndex));
      i += 8;
      weekNumberIndex++;
    }
    // Every item gets a holder so the indexes stay aligned, but only day items are filled in;
    // week-number holders stay empty.
    for (int j = 0; j < gridItems.size(); j++) {
      Object item = gridItems.get(j);
      DayHolder holder = new DayHolder();
      dayCells.add(holder);
      if ((item instanceof VCalendarDay)) {
        VCalendarDay day = (VCalendarDay)item;
        new DayViewBuilder(activity, holder, j, day, cellWidth, cellHeight, containerHeight).updateHolder();
      }
    }
    // Only the adapters are built here; bindGridAdapters must run afterwards to attach them.
    eventsAdapter = new CalendarOverviewAdapter(activity, gridItems, dayCells.toArray(new DayHolder[dayCells.size()]), cellHeight);
    eventsGrid.setNumColumns(8);
    
    ArrayList<String> weekDays = DateUtils.getShortWeekdayNames();
    // Index 0 puts the week label above the week-number column, matching the eight columns of the
    // events grid.
    weekDays.add(0, DateUtils.getShortWeekNoDot(activity));
    weekDaysAdapter = new WeekDayAdapter(activity, weekDays);
    weekDaysGrid.setNumColumns(8);
  }
  
  /**
   * The grids show nothing new until this has run after buildGrids, because this is where the
   * freshly built adapters are attached.
   */
  private void bindGridAdapters() {
    getWeekDaysGrid().setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));
    getEventsGrid().setAdapter(eventsAdapter);
    eventsAdapter.notifyDataSetChanged();
    getWeekDaysGrid().setAdapter(weekDaysAdapter);
    weekDaysAdapter.notifyDataSetChanged();
  }
  
  /**
   * join returns once each thread's run method has ended; the main-thread work those threads
   * posted may still be waiting in the queue.
   */
  private void awaitMonthLoad() {
    joinLoadThreads();
    listener.onDateChanged(getCalendar().getTime());
    hideLoading();
  }
  
  private void showDatePicker() {
    androidx.fragment.app.FragmentManager fm = getFragmentManager();
    Fragment fragment = fm.findFragmentById(R.id.flContent);
    DatePickerLauncher pickerLauncher = new DatePickerLauncher();
    pickerLauncher.show(fm, fragment);
  }
  
  /**
   * 50 and 51 are the entries added by showChangeDialog (the series and the single occurrence); a
   * missing extra gives -1, which matches no case and does nothing.
   */
  private void handleEventMenuResult(Intent intent) {
    int eventAction = intent.getIntExtra("MENU_ITEM_ID", -1);
    switch (eventAction) {
      case 51: 
        openEventFromList(selectedEvent);
        break;
      case 50: 
        editSelectedEvent();
        break;
    }
  }
  
  /**
   * The IDs match the entries of showDeleteDialog: 68 ends the event, and 52 and 53 delete with
   * true or false; contextEvent and adapter are the ones saved by onEventLongClicked.
   */
  private void handleDeleteMenuResult(Intent intent) {
    int budgetAction = intent.getIntExtra("MENU_ITEM_ID", -1);
    switch (budgetAction) {
      case 68: 
        endEvent(contextEvent, adapter);
        break;
      case 52: 
        deleteEvent(contextEvent, true, adapter);
        break;
      case 53: 
        deleteEvent(contextEvent, false, adapter);
        break;
    }
  }
  
  /**
   * The intent is ignored, and reload runs the whole initView again, including listener setup and
   * a fresh refreshMonth.
   */
  private void handleRefreshResult(Intent intent) {
    reload();
  }
  
  private void handleDatePickResult(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras == null) {
      throw new RuntimeException("No bundle");
    }
    // This local selectedDate hides the inherited field, so only calendar is moved here; the field
    // keeps its old value.
    Date selectedDate = DateUtils.createDate(extras.getInt("YEAR"), extras
                                       .getInt("MONTH"), extras
                                       .getInt("DAY"));
    // In read-only mode, a date before the current month shows a message and reopens the picker
    // without changing the calendar.
    if ((readOnly) && (DateUtils.isBeforeCurrentMonth(selectedDate))) {
      DialogHelper.showMessage(R.string.old_month, null);
      showDatePicker();
      return;
    }
    calendar.setTime(selectedDate);
    refreshCalendar();
  }
  
  /**
   * Threads are joined in list order; an interrupted join is logged, and the loop goes on to the
   * next thread.
   */
  private void joinLoadThreads() {
    if (loadThreads != null) {
      for (int i = 0; i < loadThreads.size(); i++) {
        try {
          loadThreads.get(i).join();
        }
        catch (InterruptedException e) {
          Log.e("Test", Log.getStackTraceString(e));
        }
      }
    }
  }
  
  private ViewGroup createMeasureView() {
    VCalendarDay tmpDay = new VCalendarDay();
    tmpDay.setDate(AppUtils.now());
    return CalendarDayViews.createDayCell(activity, tmpDay);
  }
  
  private Thread createEventsLoaderThread() {
    return new Thread(new Runnable()
                                        {
                                          @Override
                                          public void run()
                                          {
                                            try {
                                              // The window runs from the earliest event to today
                                              // with its time set to 0 and 0; if the earliest
                                              // event lies after that, the window shrinks to that
                                              // single moment.
                                              Date startDate = service.getEarliestEventDate();
                                              Date endDate = DateUtils.setTimeOfDay(new Date(), 0, 0);
                                              if (startDate.after(endDate)) {
                                                startDate = endDate;
                                              }
                                              DateWindow window = new DateWindow(startDate, endDate);
                                              totalEvents = service.getTotalEvents(window);
                                              // Views may only be touched on the main thread, so
                                              // the balance update is posted to the main looper;
                                              // if the fetch fails, the error is logged and
                                              // nothing is posted.
                                              Handler handler = new Handler(Looper.getMainLooper());
                                              handler.post(new Runnable()
                                                           {
                                                             @Override
                                                             public void run()
                                                             {
                                                               updateBalance(totalEvents);
                                                             }
                                                           });
                                            } catch (Exception e) {
                                              ErrorLogger.log(e); } } });
  }
  
  private Thread createDayLoaderThread() {
    return new Thread(new Runnable()
                                      {
                                        @Override
                                        public void run()
                                        {
                                          try
                                          {
                                            // Uses the firstDay and lastDay that loadMonth set
                                            // before starting this thread.
                                            DateSpan dateSpan = new DateSpan(firstDay, lastDay);
                                            final ArrayList<VCalendarDay> days = (ArrayList)service.getCalendarDays(dateSpan);
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable()
                                                         {
                                                           @Override
                                                           public void run()
                                                           {
                                                             try
                                                             {
                                                               // Order matters: the grids are built first, so that
                                                               // bindGridAdapters attaches the new adapters and not
                                                               // the ones from the previous month.
                                                               buildGrids(days, getEventsGrid(), getWeekDaysGrid());
                                                               registerForContextMenu(getEventsGrid());
                                                               bindGridAdapters();
                                                               updateDateLabels();
                                                             }
                                                             catch (Exception e) {
                                                               ErrorLogger.log(e);
                                                             }
                                                           }
                                                         });
                                          } catch (Exception e) {
                                            ErrorLogger.log(e);
                                          }
                                        }
                                      });
  }
  
  /**
   * Pads the days to whole weeks, resets the holder list and starts gridItems as the padded days,
   * so week numbers can be inserted into it by index.
   */
  private void populateGrids(ArrayList<VCalendarDay> days, int cellHeight, int cellWidth, GridView eventsGrid, GridView weekDaysGrid) {
    ArrayList<VCalendarDay> paddedDays = CalendarPadding.padToWeeks(days);
    if (dayCells == null) {
      dayCells = new ArrayList();
    } else {
      dayCells.clear();
    }
    ArrayList<Integer> weekNumbers = CalendarPadding.getWeekNumbers(paddedDays);
    List<Object> gridItems = new ArrayList();
    gridItems.addAll(paddedDays);
    
    buildCalendarGrid(cellHeight, cellWidth, eventsGrid, weekDaysGrid, paddedDays, weekNumbers, gridItems, 0);
  }
  
  private GridView getEventsGrid() {
    return (GridView)rootView.findViewById(R.id.gvEvents);
  }
  
  private GridView getWeekDaysGrid() {
    return (GridView)rootView.findViewById(R.id.gvWeekDays);
  }
  
  private TextView getBalanceView() {
    return (TextView)rootView.findViewById(R.id.tvAccountBalance);
  }
  
  private TextView getBalanceHelpView() {
    return (TextView)rootView.findViewById(R.id.tvAccountBalanceHelpText);
  }
  
  private void loadMonth() {
    try {
      showLoading();
      // Calendar.MONTH is zero-based, so 1 is added to get months 1 to 12.
      int currentYear = getCalendar().get(Calendar.YEAR);
      int currentMonth = getCalendar().get(Calendar.MONTH) + 1;
      // Example: when the calendar is in March, get(MONTH) is 2, so currentMonth is 3, firstDay is
      // day 1 of month 3, and lastDay is the month's length in days.
      firstDay = DateUtils.createDate(currentYear, currentMonth, 1);
      lastDay = DateUtils.createDate(currentYear, currentMonth, DateUtils.getMonthLength(currentYear, currentMonth));
      // A new list on each call, so joinLoadThreads only waits on this load's threads.
      loadThreads = new ArrayList();
      loadThreads.add(createDayLoaderThread());
      loadThreads.add(createEventsLoaderThread());
      for (Thread t : loadThreads) {
        t.start();
      }
      // This runs right after the threads start and waits for both of them to finish, on a thread
      // of its own so the main thread is not blocked.
      new Thread(new Runnable() {
        @Override
        public void run() {
          finishLoading();
        }
      }).start();
    }
    catch (Exception e) {
      ErrorLogger.log(e);
    }
  }
  
  private ViewGroup getDummyContainer() {
    return (ViewGroup)rootView.findViewById(R.id.llDummyContainer);
  }
  
  // Derives the cell size from the grid: 6 rows, 8 columns
  private void measureGrid() {
    getEventsGrid().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                                                                    {
                                                                      @Override
                                                                      public void onGlobalLayout()
                                                                      {
                                                                        // Example: a grid 600 px high and 800 px wide gives
                                                                        // cells of 100 by 100; integer division drops any
                                                                        // remainder, so the cells can fall a few pixels
                                                                        // short of the grid.
                                                                        int gridHeight = getEventsGrid().getHeight();
                                                                        int gridWidth = getEventsGrid().getWidth();
                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                          getEventsGrid().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                        } else {
                                                                          getEventsGrid().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                        }
                                                                        cellHeight = (gridHeight / 6);
                                                                        cellWidth = (gridWidth / 8);
                                                                        // The listener is already removed, so this sizing
                                                                        // and refresh happen once for each measureGrid call.
                                                                        updateDateLabels();
                                                                        refreshCalendar();
                                                                      }
                                                                    });
  }
  
  private void initView() {
    initialize();
    
    // A set AppState.selectedDate takes priority over today as the month to show.
    selectedDate = AppState.selectedDate != null ? AppState.selectedDate : new Date();

    setupListeners();
  }
  
  /**
   * A stored height of -1 is treated as not yet measured, so a sample cell is laid out first, and
   * that measurement then calls measureGrid itself.
   */
  private void prepareLayout() {
    containerHeight = SettingsStore.getOverviewHeaderHeight();
    if (containerHeight == -1) {
      measureCalendarContainer();
    } else {
      measureGrid();
    }
  }
  
  private void setupEventsGrid() {
    getEventsGrid().setOnItemClickListener(this);
    // A left swipe moves forward and a right swipe moves back, as in a paged calendar.
    getEventsGrid().setOnTouchListener(new SwipeTouchListener(activity)
    {
      @Override
      public void onSwipeLeft()
      {
        onSwipeForward();
      }
      
      @Override
      public void onSwipeRight()
      {
        onSwipeBack();
      }
    });
    getEventsGrid().setVerticalScrollBarEnabled(false);
  }
  
  private void setupListeners() {
    // Each setup clears the data-changed flag that endEvent sets.
    AppState.dataChanged=false;
    getPreviousButton().setOnClickListener(this);
    getNextButton().setOnClickListener(this);
    setupEventsGrid();
    getWeekDaysGrid().setVerticalScrollBarEnabled(false);
    // The help text is registered with this fragment, and onClick answers it with the balance
    // toast.
    getBalanceHelpView().setOnClickListener(this);
    
    // Underline the help text
    getBalanceHelpView().setPaintFlags(getBalanceHelpView()
                                         .getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    refreshMonth();
  }
  
  /**
   * Shows the balance, followed by the balance plus the total saved amount in brackets; for
   * example, a balance of 100 with 50 saved shows the formatted 100 and then (150).
   */
  private void updateBalance(List<VTotalBaseEvent> totalEvents)
  {
    VTotalEventValuesAndBalance totalValues = EventHelper.totalBaseEvents(totalEvents);
    double balance = totalValues.getBalance();
    double savedBalance = totalValues.getBalance() + totalValues.getTotalSaveAmount();
    String displayText = EventHelper.formatAmount(balance) + " (" + EventHelper.formatAmount(savedBalance) + ")";
    getBalanceView().setText(displayText);
  }
  
  private void buildGrids(ArrayList<VCalendarDay> days, GridView eventsGrid, GridView weekDaysGrid) {
    populateGrids(days, cellHeight, cellWidth, eventsGrid, weekDaysGrid);
  }
  
  /**
   * 52 and 54 are the request codes set by showChangeDialog and showDeleteDialog; each result is
   * handled only with RESULT_OK, and every other code goes to the superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 10000: 
        // Results that are cancelled or failed are ignored.
        if (resultCode == Activity.RESULT_OK) {
          handleRefreshResult(data);
        }
        break;
      case 52: 
        if (resultCode == Activity.RESULT_OK) {
          handleEventMenuResult(data);
        }
        break;
      case 54: 
        if (resultCode == Activity.RESULT_OK) {
          handleDeleteMenuResult(data);
        }
        break;
      case 64: 
        if (resultCode == Activity.RESULT_OK) {
          handleDatePickResult(data);
        }
        break;
      default: 
        super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  /**
   * Reloads only the events total and the balance; the day grid is left as it is.
   */
  @Override
  protected void loadData() {
    createEventsLoaderThread().start();
  }
  
  @Override
  public void onEventSelected(VBaseEvent clickedEvent, ArrayAdapter adapter) {
    try {
      this.selectedEvent = clickedEvent;
      this.adapter = adapter;
      editEvent();
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView has to be set before initView, because every view lookup goes through it.
    rootView = inflater.inflate(R.layout.fragment_calendar_month_plus_overlapping_day_overview_view, container, false);
    initView();
    return rootView;
  }
  
  @Override
  public void onEventLongClicked(VBaseEvent event, ArrayAdapter adapter) {
    try {
      contextEvent = event;
      this.adapter = adapter;
      showDeleteMenu();
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }
  
  @Override
  public void reload() {
    initView();
  }
  
  protected void setHeaderText(int currentYear, int currentMonth) {
    // The header is the month name from getMonthName, a space and the year; currentMonth runs from
    // 1 to 12.
    String headerText = EventHelper.getMonthName(activity, currentMonth) + " " + Integer.toString(currentYear);
    getMonthTitleView().setTextColor(Color.DKGRAY);
    getMonthTitleView().setText(headerText);
  }
  
  @Override
  public void setupActionBar() {
    ((MainActivity2)activity).setSearchVisibility(View.VISIBLE);
    ((MainActivity2)activity).setSubMenuVisibility(View.GONE);
  }
  
  protected TextView getMonthTitleView() {
    return (TextView)rootView.findViewById(R.id.tvCalendarMonth);
  }
  
  @Override
  public void reloadData() {
    // Reloads the whole month, both the day grid and the balance, unlike loadData.
    loadMonth();
  }
  
  @Override
  public void onClick(View v) {
    if (v == rootView.findViewById(R.id.tvAccountBalanceHelpText)) {
      BalanceToast.showBalanceToast(activity, totalEvents);
    }
    super.onClick(v);
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    GridView grid = (GridView)parent.findViewById(R.id.gvEvents);
    // Week-number cells hold Integer items, so only a VCalendarDay opens the dialog.
    Object itemObject = grid.getAdapter().getItem(position);
    if ((itemObject instanceof VCalendarDay)) {
      VCalendarDay day = (VCalendarDay)itemObject;
      listener.onDateChanged(day.getDate());
      // The day's event list is sorted in place before it is handed to the dialog.
      EventHelper.sortEventsByDate(day.getEvents());
      showEventsDialog((ArrayList)day.getEvents(), day.getDate());
    }
  }
  
  public void onBackKey(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      handleBackPress();
    }
  }
  
  public void finishLoading() {
    awaitMonthLoad();
  }
  
  @Override
  protected void updateDateLabels() {
    // get(MONTH) is zero-based, so 1 is added to give the 1 to 12 range that setHeaderText
    // expects.
    setHeaderText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
  }
  
  public void setReadOnly(boolean readOnly) {
    // refreshMonth sets this back to false, so read-only mode holds only when set after a refresh.
    this.readOnly = readOnly;
  }
  
  public void onSubMenuClicked(int menuId, View view) {}
}
