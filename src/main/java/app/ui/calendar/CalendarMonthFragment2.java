/*
 * Shows one month as an eight-column grid, a week number followed by seven days per row, with an
 * account-balance line above it. Loading runs in a fixed order: refreshMonth measures a sample day
 * cell (or reuses the cached height), then the grid itself, derives the cell size, and schedules a
 * load. loadMonthData starts two worker threads, one building the month's day cells and one
 * totalling events up to today. Each worker posts its UI update back to the main looper. The
 * `events` field is shared: the worker writes it, and the balance text, help toast and balance
 * dialog read it.
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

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

import app.calendar.view.DayHolder;
import app.calendar.view.DayViewBuilder;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.CalendarPadding;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.holder.DateSpan;
import app.holder.DateWindow;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.error.ErrorLogger;
import app.ui.adapter.CalendarOverviewAdapter;
import app.ui.adapter.WeekDayAdapter;
import app.ui.dialog.AccountBalanceDialog;
import app.ui.dialog.DatePickerLauncher;
import app.util.errors.DialogHelper;
import app.ui.swipe.SwipeTouchListener;

public class CalendarMonthFragment2 extends MonthPagerFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	
	private CalendarOverviewAdapter dayAdapter;
	
	private WeekDayAdapter weekDayAdapter;
	
	/**
	 * Height of a sample day cell, cached in SettingsStore, where -1 means it has not been
	 * measured yet; it is passed to every DayViewBuilder.
	 */
	private int dummyHeight;
	
	/**
	 * Set in measureGridAndLoad as grid height / 6 and grid width / 8, so they stay 0 until the
	 * grid has been laid out.
	 */
	private int cellHeight;
	
	private int cellWidth;
	
	private Date startDate;
	
	private Date endDate;
	
	/**
	 * One DayHolder per grid item in grid order, week-number items included, so holder index
	 * equals adapter position; the list is cleared and refilled on each load.
	 */
	private List<DayHolder> dayCells = null;
	
	/**
	 * Workers of the current load, joined by waitForLoaders; replaced on every loadMonthData call.
	 */
	private ArrayList<Thread> loadThreads;
	
	/**
	 * Written on the events worker thread and read on the UI thread; it stays null until that
	 * worker has run.
	 */
	private List<VTotalBaseEvent> events;
	
	/**
	 * When set, onDateSelected rejects dates before the current month and reopens the picker;
	 * refreshMonth resets it to false.
	 */
	private boolean pastMonthLocked = false;
	
	private ViewGroup createDummyDayView() {
		VCalendarDay day = new VCalendarDay();
		day.setDate(AppUtils.now());
		return CalendarDayViews.createDayCell(activity, day);
	}
	
	/**
	 * Builds, but does not start, a worker that loads events from the earliest event date up to
	 * today's midnight and then refreshes the balance on the main thread.
	 */
	private Thread createEventsLoader() {
			return new Thread(new Runnable() {
				public void run() {
					try {
						Date firstDate = service.getEarliestEventDate();
						Date today = DateUtils.setTimeOfDay(new Date(), 0, 0);
						// The window never ends before it starts: if the earliest event lies after
						// today, e.g. a single future event next week, the window collapses to
						// today..today.
						Date startDate = firstDate.after(today) ? today : firstDate;
						events = service.getTotalEvents(new DateWindow(startDate, today));
						// Views may only be touched on the main thread, so the balance update is
						// posted there rather than run on the worker.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								updateAccountBalance(events);
							}
						});
					}
					catch (Exception e) {
						ErrorLogger.logAndThrow(e);
					}
				}			
			});
		}

	/**
	 * Builds, but does not start, a worker that fetches the days between startDate and endDate and
	 * then, on the main thread, fills the grid, attaches the adapters and updates the title.
	 */
	private Thread createDayCellsLoader() {
			return new Thread(new Runnable() {
				public void run() {
					try {
						// The cast throws ClassCastException unless the service returns an
						// ArrayList; startDate and endDate must already be set by loadMonthData.
						final ArrayList<VCalendarDay> dayList = (ArrayList<VCalendarDay>)service.getCalendarDays(new DateSpan(startDate, endDate));
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									populateWithEvents(dayList, getEventsGrid(), getWeekDaysGrid());
									// Registers the grid for context menus only after its items
									// exist.
									registerForContextMenu(getEventsGrid());			
									applyAdapters();
									updateDateLabels();
								}
								catch (Exception e) {
									ErrorLogger.logAndThrow(e);
								}
							}
						});
					}
					catch (Exception e) {
						ErrorLogger.logAndThrow(e);
					}
				}
			});	
		}
	
	private GridView getEventsGrid() {
		return (GridView)rootView.findViewById(R.id.gvEvents);
	}
	
	private GridView getWeekDaysGrid() {
		return (GridView)rootView.findViewById(R.id.gvWeekDays);
	}
	
	private TextView getAccountBalanceView() {
		return (TextView)rootView.findViewById(R.id.tvAccountBalance);
	}
	
	private TextView getAccountBalanceHelpView() {
		return (TextView)rootView.findViewById(R.id.tvAccountBalanceHelpText);
	}
	
	/**
	 * Rebuilds dayCells from scratch for the given days; the padded list supplies both the day
	 * items and one week number per row.
	 */
	private void populateDayCells(ArrayList<VCalendarDay> days, int cellHeight, int cellWidth, GridView eventsGrid, GridView weekDaysGrid) {
		ArrayList<VCalendarDay> paddedDays = CalendarPadding.padToWeeks(days);
		if (dayCells == null) {
			dayCells = new ArrayList<DayHolder>();
		}
		else {
			dayCells.clear();
		}
		ArrayList<Integer> weekNumbers = CalendarPadding.getWeekNumbers(paddedDays);
		// mixed list of day cells and week numbers
		List<Object> itemsList = new ArrayList<Object>();
		itemsList.addAll(paddedDays);
		buildGridAdapters(cellHeight, cellWidth, eventsGrid, weekDaysGrid, paddedDays, weekNumbers, itemsList, 0);
	}
	
	private void buildGridAdapters(int cellHeight, int cellWidth,
			GridView eventsGrid, GridView weekDaysGrid,
			ArrayList<VCalendarDay> paddedDays, ArrayList<Integer> weekNumbers,
			List<Object> itemsList, int weekPos) {
		// the grid has eight columns: a week number in front of each row of days
		for (int i = 0; i < paddedDays.size(); i=i+8) {
			itemsList.add(i, weekNumbers.get(weekPos));  						
			weekPos++;
		}
		DayHolder holder;
		for (int i=0; i<itemsList.size(); i++) {
			Object item = itemsList.get(i);
			holder = new DayHolder();
			// A holder is added even for week-number items, so dayCells stays aligned with
			// itemsList positions; only day items get a view built.
			dayCells.add(holder);
			if (item instanceof VCalendarDay) {
				DayViewBuilder builder = new DayViewBuilder(activity, holder, i, (VCalendarDay)item, cellWidth, cellHeight, dummyHeight);
				builder.updateHolder();
			}
		}

		// The adapters are only created here; applyAdapters attaches them to the grids.
		dayAdapter = new CalendarOverviewAdapter(activity, itemsList, dayCells.toArray(new DayHolder[dayCells.size()]), cellHeight);
		eventsGrid.setNumColumns(8);
		ArrayList<String> weekDayNames = DateUtils.getShortWeekdayNames();
		// The extra first header label sits over the week-number column, which matches
		// setNumColumns(8) on both grids.
		weekDayNames.add(0, DateUtils.getShortWeekNoDot(activity));
		weekDayAdapter = new WeekDayAdapter(activity, weekDayNames);
		weekDaysGrid.setNumColumns(8);
	}
	
	private void applyAdapters() {
		getWeekDaysGrid().setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));
		getEventsGrid().setAdapter(dayAdapter);
			dayAdapter.notifyDataSetChanged();
		getWeekDaysGrid().setAdapter(weekDayAdapter);
		weekDayAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the month range from the calendar, starts both workers, then finishLoading blocks the
	 * calling thread until both have finished. The posted UI updates run only after this returns
	 * to the looper.
	 */
	private void loadMonthData() {
		try {
			cancelLoad();
			int year = getCalendar().get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so adding 1 gives the 1-based month passed to
			// DateUtils, e.g. March is 2 + 1 = 3.
			int month = getCalendar().get(Calendar.MONTH) + 1;
			startDate = DateUtils.createDate(year, month, 1);
			// The end date is the last day of the month, e.g. 30 for April.
			endDate = DateUtils.createDate(year, month, DateUtils.getMonthLength(year, month));
			loadThreads = new ArrayList<Thread>();
			// create worker threads that load the day cells and the totals
			// asynchronously
			loadThreads.add(createDayCellsLoader());
			loadThreads.add(createEventsLoader());
			for (Thread loader: loadThreads) {
				loader.start();
			}
			finishLoading();
		}
		catch (Exception e) {
			ErrorLogger.logAndThrow(e);
		}
	}
	
	/**
	 * The shown text is the balance followed by balance plus saved amount in parentheses, e.g. a
	 * balance of 100 and savings of 50 read as "100 (150)" in the formatter's format.
	 */
	private void updateAccountBalance(List<VTotalBaseEvent> events) {
		VTotalEventValuesAndBalance totals = EventHelper.totalBaseEvents(events);
		getAccountBalanceView().setText(EventHelper.formatAmount(totals.getBalance()) + " (" + EventHelper.formatAmount(totals.getBalance()+totals.getTotalSaveAmount()) + ")");
	}
		
	private void populateWithEvents(ArrayList<VCalendarDay> days, GridView eventsGrid, GridView weekDaysGrid) {		
		populateDayCells(days, cellHeight, cellWidth, eventsGrid, weekDaysGrid);
	}
	
	/**
	 * Unlocks past months, moves the calendar to selectedDate and starts the measure-then-load
	 * chain.
	 */
	private void refreshMonth() {
		try {
			setPastMonthLocked(false);
			getCalendar().setTime(selectedDate);
			setupMeasurement();
		}
		catch (Exception e) {
			ErrorLogger.logAndThrow(e);
		}
	}
	
	private ViewGroup getDummyContainer() {
		return (ViewGroup)rootView.findViewById(R.id.llDummyContainer);
	}
	
	/**
	 * Adds a throwaway day cell so its height can be read after layout; the height is cached so
	 * later visits skip this step.
	 */
	private void measureDummyHeight() {
		final ViewGroup dummy = createDummyDayView();
		getDummyContainer().addView(dummy);
		dummy.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() { 
				dummyHeight = dummy.getHeight();
				SettingsStore.setOverviewHeaderHeight(dummyHeight);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					// The listener removes itself so it runs once per measurement; the removal
					// method depends on the API level.
					dummy.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				}
				else {
					dummy.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				}
				// The sample cell is emptied after measuring; only then is the grid measured and
				// the load started.
				dummy.removeAllViews();
				measureGridAndLoad();
			}
		});
		
	}
	
	/**
	 * Waits for the grid's first layout to get its real size, derives the cell size from it, then
	 * schedules the load.
	 */
	private void measureGridAndLoad() {
		getEventsGrid().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() { 
				int height = getEventsGrid().getHeight();
				int width = getEventsGrid().getWidth();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					getEventsGrid().getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				}
				else {
					getEventsGrid().getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				}
				// Six rows of eight columns, e.g. a 720 x 600 grid gives cells 90 wide and 100
				// high.
				cellHeight = height / 6;
				cellWidth = width/8;
				updateDateLabels();
				scheduleLoad();			
			}
		});
		
	}
	
	/**
	 * selectedDate falls back to now when AppState has none; setupListeners then ends in
	 * refreshMonth, so every call also reloads the month.
	 */
	private void initViews() {
		initialize();
		if (AppState.selectedDate != null) {
			selectedDate = AppState.selectedDate;
		}
		else {
			selectedDate = new Date();
		}
		setupListeners();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_calendar_month_plus_overlapping_day_overview_view, container, false);
		initViews();
		return rootView;
	}
	
	/**
	 * -1 in SettingsStore means no cached header height yet, so the sample cell must be measured
	 * first.
	 */
	private void setupMeasurement() {
		dummyHeight = SettingsStore.getOverviewHeaderHeight();
		if (dummyHeight == -1) {
			measureDummyHeight();
		}
		else {
			measureGridAndLoad();
		}
	}
	
	private void setupEventsGrid() {
		getEventsGrid().setOnItemClickListener(this);
		// A left swipe moves forward and a right swipe moves back.
		getEventsGrid().setOnTouchListener(new SwipeTouchListener(activity) {
			public void onSwipeLeft() {
				onSwipeForward();
	        }
			public void onSwipeRight() {
				onSwipeBack();
	        }
		});		
		getEventsGrid().setVerticalScrollBarEnabled(false);
	}
	
	private void setupListeners() {
		// Clears the data-changed flag that other screens set, such as SettingsFragment on save,
		// because the month is rebuilt right after this.
		AppState.dataChanged = false;
		getPreviousButton().setOnClickListener(this);
		getNextButton().setOnClickListener(this);
		getAccountBalanceHelpView().setOnClickListener(this);
		setupEventsGrid();
		getWeekDaysGrid().setVerticalScrollBarEnabled(false);
		refreshMonth();
	}
	
			
	/**
	 * month is 1-based, as passed by updateDateLabels.
	 */
	protected void updateMonthTitle(int year, int month) {
		String title = EventHelper.getMonthName(activity, month) + " " + Integer.toString(year);
			getMonthTitleView().setTextColor(Color.DKGRAY);
		getMonthTitleView().setText(title);
	}

	protected TextView getMonthTitleView() {
		return (TextView)rootView.findViewById(R.id.tvCalendarMonth);
	}

	
	@Override
	public void reload() {
		initViews();
	}


	@Override
	public void setupActionBar() {
		((MainActivity2)activity).setSubMenuVisibility(View.VISIBLE);
	}

	public void onSubMenuClicked(int itemId, View anchor) {
		if (itemId == 1) {
			showOverflowMenu(anchor);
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
	
	/**
	 * Joins the workers on the calling thread, then reports the month's date to the listener and
	 * hides the loading display.
	 */
	private void awaitMonthLoad() {
		waitForLoaders();
		listener.onDateChanged(getCalendar().getTime());
		hideLoading();
	}
	
	private void showDatePicker() {
		DatePickerLauncher launcher = new DatePickerLauncher();
		androidx.fragment.app.FragmentManager manager = this.getFragmentManager();
		Fragment contentFragment = manager.findFragmentById(R.id.flContent);
		launcher.show(manager, contentFragment);		
	}
	
	private void showOverflowMenu(View anchor) {
		PopupMenu popup = new PopupMenu(activity, anchor);
        // This fragment implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.menu_sub_menu, popup.getMenu());
        popup.show();
	}
	
	/**
	 * Logs an analytics event, then opens the balance dialog with totals computed from `events`.
	 * Request code 10000 routes its result back to onActivityResult, which reloads the screen.
	 */
	private void showSetBalanceDialog() {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getAppContext());
	    Bundle params = new Bundle();
	    params.putString("did_press", "yes");
	    firebaseAnalytics.logEvent("set_current_account_balance", params);
		Bundle args = new Bundle();
		args.putSerializable("ACCOUNT_BALANCE", EventHelper.totalBaseEvents(events));
		androidx.fragment.app.FragmentManager manager = getFragmentManager();
		AccountBalanceDialog frag = new AccountBalanceDialog();
		frag.setArguments(args);
		frag.setTitle(AppUtils.getResourceString(R.string.quick_set_account_balance));
	    frag.setTargetFragment(this, 10000);
	    frag.show(manager, "fragment_set_current_account_balance_dialog");
	}

	
	@Override
	protected void updateDateLabels() {
		updateMonthTitle(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1);
	}
	
	private void onBalanceDialogResult(Intent data) {
		reload();
	}
	
	/**
	 * Extras carry YEAR, MONTH and DAY; a locked past-month date shows a message and reopens the
	 * picker instead of loading.
	 */
	private void onDateSelected(Intent data) {
		Bundle extras = data.getExtras();
		if (extras == null) {
			throw new RuntimeException("No bundle");
		}
		Date date = DateUtils.createDate(extras.getInt("YEAR"), extras.getInt("MONTH"), extras.getInt("DAY"));
		if (pastMonthLocked && DateUtils.isBeforeCurrentMonth(date)) {
			DialogHelper.showMessage(R.string.old_month, null);
			showDatePicker();
		}
		else {
			calendar.setTime(date);
			scheduleLoad();
		}
	}
	

	/**
	 * Code 64 carries a picked date and 10000 the balance dialog result; only RESULT_OK is acted
	 * on, and other codes go to the parent class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Check which request we're responding to
	    switch (requestCode) {
	    case 64:
	        // Make sure the request was successful
	        if (resultCode == Activity.RESULT_OK) {
	        	onDateSelected(data);
	        }
	        break;
	    case 10000:
	        // Make sure the request was successful
	        if (resultCode == Activity.RESULT_OK) {
	        	onBalanceDialogResult(data);
	        }
	        break;
	    default:
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public void loadData() {
		loadMonthData();
	}

	/**
	 * An interrupted join is logged and the next thread is still joined; a null list means no load
	 * has started yet.
	 */
	private void waitForLoaders() {
		if (loadThreads != null) {
			for (int i=0; i < loadThreads.size(); i++) {
				try {
					loadThreads.get(i).join();
				} catch (InterruptedException e) {
					Log.e("Test", Log.getStackTraceString(e));
				}
			}
		}
	}
	
	public void setPastMonthLocked(boolean pastMonthLocked) {
		this.pastMonthLocked = pastMonthLocked;
	}
	
	@Override
	public void onClick(View v) {
		// The help text is handled here, and every click, that one included, is still passed to
		// super.onClick.
		if (v == rootView.findViewById(R.id.tvAccountBalanceHelpText)) {
			// show help display for account balance
			showAccountBalanceHelp();
		}
		super.onClick(v);
	}

	private void showAccountBalanceHelp() {
		VTotalEventValuesAndBalance totals = EventHelper.totalBaseEvents(events);
		String dataText = AppUtils.getResourceString(R.string.account_balance_help_text).replace("{0}", EventHelper.formatAmount(totals.getBalance() + totals.getTotalSaveAmount())).
			replace("{1}", EventHelper.formatAmount(totals.getBalance()));
		// Queues the same long toast three times, so it is shown three times in a row.
		for (int i = 0; i < 3; i++) {
				Toast.makeText(activity, dataText, Toast.LENGTH_LONG).show();
		}
	}
			
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items come from the adapter by position; week-number items are not VCalendarDay and are
		// ignored.
		GridView gv = (GridView)parent.findViewById(R.id.gvEvents);
    	Object item = gv.getAdapter().getItem(position);
        if (item instanceof VCalendarDay) {
        	VCalendarDay day = (VCalendarDay)item;
        	// Reports the tapped date before opening that day's overview, which receives it under
        	// "DATE".
        	listener.onDateChanged(day.getDate());
        	Bundle args = new Bundle();
        	args.putSerializable("DATE", day.getDate());
        	Fragment frag = new DayOverviewFragment();
        	frag.setArguments(args);
            showFragment(frag);
        }
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		// Only the quick-set balance item is handled here; any other item returns false.
		case R.id.quick_set_account_balance:
			showSetBalanceDialog();
			return true;		
	   }
	   return false;
	}
}
