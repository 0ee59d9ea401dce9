/*
 * Settings screen for the first weekday, 24-hour clock display and a daily reminder time. Choices
 * made through dialogs come back through onActivityResult by request code: 4000 for the reminder
 * action menu, 61 for the picked time and 23 for the first-day menu. The first weekday and the
 * reminder take effect as soon as they are chosen, while the save button stores only the clock
 * flag, marks data as changed and navigates back. A reminder start time of 0 serves throughout as
 * "no reminder".
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.ui.activities.MainActivity2;
import com.an.easybudget.ui.notification.DailyNotificationManager;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.error.ErrorLogger;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.ui.dialog.MenuDialogFragment;
import app.ui.dialog.TimePickerFragment;
import app.ui.model.CountedLabel;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	
	private DailyNotificationManager reminderManager;
		
	private View rootView;
	 
	private boolean hourClockEnabled = false;
	
	/**
	 * The reminder row is offered when SettingsStore.isAlwaysTrue() holds or the service reports
	 * being synced; any failure is rethrown with its stack trace as the message.
	 */
	private boolean isDailyReminderAvailable() {
		try {
			return SettingsStore.isAlwaysTrue() || service.isSynced();
		}
		catch (Exception e) {
			throw new RuntimeException(Log.getStackTraceString(e));
		}
	}
	
	private void showReminderTime() {
		try {
			getStartTimeView().setText(getReminderText());
			getDailyReminderLayout().setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			ErrorLogger.logAndThrow(e);
		}
	}
	
	private CheckBox getHourClockBox() {
		return (CheckBox)rootView.findViewById(R.id.cbHourClock);
	}
	
	private ImageButton getSaveButton() {
		return (ImageButton)rootView.findViewById(R.id.imgBtnSaveSettings);
	}
	
	private LinearLayout getDailyReminderLayout() {
		return (LinearLayout)rootView.findViewById(R.id.llDailyReminder);
	}
	
	private void saveHourClock() {
		SettingsStore.setHourClock(getHourClockBox().isChecked());
	}
	
	/**
	 * Builds a fresh DailyNotificationManager to load the event and returns 0 when there is no
	 * event or its reminder offset is not 0 minutes; callers rely on 0 meaning "not set".
	 */
	private long getReminderStartTime() throws Exception {
    	VRecurrentDateEvent event = new DailyNotificationManager(service).loadEvent();
    	if (!isReminderSet(event)) {
    		return 0;
    	}
    	else {
    		return event.getStartTime();
    	}
	}
	
	private boolean isReminderSet(VRecurrentDateEvent event) {
		return event != null && event.getReminderInMinutes() == 0;
	}
	
	private String getReminderText() throws Exception {
		// hasReminder and the line after it each load the event, so the event is read twice when a
		// reminder exists.
		if (hasReminder()) {
			long reminderTime = getReminderStartTime();
			return DateUtils.formatTime(SettingsStore.isHourClock(), new Date(reminderTime));
		}
		return AppUtils.getResourceString(R.string.not_set);
	}
	
	private TextView getFirstDayView() {
		return(TextView)rootView.findViewById(R.id.tvFirstDayInWeek);
	}
	
	private TextView getLanguageView() {
		return(TextView)rootView.findViewById(R.id.tvLanguage);
	}
	
	private TextView getStartTimeView() {
		return(TextView)rootView.findViewById(R.id.tvStartTime);
	}
	
	private void setupListeners() {
		getStartTimeView().setOnClickListener(this);
		getSaveButton().setOnClickListener(this);
		getFirstDayView().setOnClickListener(this);
		getLanguageView().setOnClickListener(this);
		loadSettings();
	}
	
	/**
	 * Only the clock flag is written here; setting AppState.dataChanged lets the month screen see
	 * that settings changed.
	 */
	private void saveSettings() {
		saveHourClock();
		AppState.dataChanged = true;
		returnToMain();
	}
	
	private boolean hasReminder() throws Exception {
		return getReminderStartTime() != 0;
	}
	
	/**
	 * The label is reset to "not set" right away.
	 */
	private void clearReminder() {
		reminderManager.turnOffReminder();
		getStartTimeView().setText(AppUtils.getResourceString(R.string.not_set));
	}
	
	private void loadSettings() {
		try {
			// initialize runs first so that reminderManager exists before any reminder action.
			initialize();
			getFirstDayView().setText(CalendarDayViews.getWeekdayName(SettingsStore.getFirstDayInWeek()));
			getHourClockBox().setChecked(SettingsStore.isHourClock());
			hourClockEnabled = SettingsStore.isHourClock();
			if (isDailyReminderAvailable()) {
				showReminderTime();
			}
			else {
				getDailyReminderLayout().setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			ErrorLogger.logAndThrow(e);
		}
	}

	/**
	 * The picker opens at the stored start time, or at today 08:00 when none is stored (startTime
	 * <= 0). The result comes back under requestCode.
	 */
	private void showTimePicker(long startTime, int requestCode) {
			androidx.fragment.app.FragmentManager manager = getFragmentManager();
			TimePickerFragment newFragment = new TimePickerFragment();
			long timeInMillis = 0;
			if (startTime <= 0) {
				Date todayWithOffset = DateUtils.setTimeOfDay(new Date(), 8, 0);
				timeInMillis = todayWithOffset.getTime();
			}
			else {
				timeInMillis = startTime;
			}
			newFragment.setDate(new Date(timeInMillis));
			newFragment.set24Hour(SettingsStore.isHourClock());
			newFragment.setDialogTitle(getResources().getString(R.string.start_time_title));
		    newFragment.setTargetFragment(this, requestCode);
		    newFragment.show(manager, "timePicker");
	}
	
	/**
	 * Offers two actions identified by item ids 5000 (set a time) and 6000 (turn off); the choice
	 * returns under request code 4000.
	 */
	private void showReminderOptions() {
		// Create the fragment and show it as a dialog.
		androidx.fragment.app.FragmentManager manager = getFragmentManager();
	    MenuDialogFragment newFragment = new MenuDialogFragment();
	    newFragment.setTitle(activity.getResources().getString(R.string.choose_action));
	    ArrayList<CountedLabel> menuItems = new ArrayList<CountedLabel>();
	    CountedLabel label = new CountedLabel(5000, activity.getResources().getString(R.string.i_want_notification));
	    menuItems.add(label);
	    label = new CountedLabel(6000, activity.getResources().getString(R.string.i_do_not_want_notification));
	    menuItems.add(label);
	    Bundle args = new Bundle();
    	args.putSerializable("MENU_ITEMS", menuItems);
    	newFragment.setArguments(args);
	    
		newFragment.setTargetFragment(this, 4000);
	    newFragment.show(manager, "fragment_select_image_dialog");
	}
	
	/**
	 * Item ids 24, 25 and 26 stand for Saturday, Sunday and Monday and are mapped to Calendar
	 * constants in onFirstDayChosen; the result returns under request code 23.
	 */
	private void showFirstDayPicker() {
			androidx.fragment.app.FragmentManager manager = getFragmentManager();
		    MenuDialogFragment newFragment = new MenuDialogFragment();
		    newFragment.setTitle(activity.getResources().getString(R.string.choose_item));
		    ArrayList<CountedLabel> menuItems = new ArrayList<CountedLabel>();
		    CountedLabel label = new CountedLabel(24, activity.getResources().getString(R.string.saturday));
		    menuItems.add(label);
		    label = new CountedLabel(25, activity.getResources().getString(R.string.sunday));
		    menuItems.add(label);
		    label = new CountedLabel(26, activity.getResources().getString(R.string.monday));
		    menuItems.add(label);
		    Bundle args = new Bundle();
	    	args.putSerializable("MENU_ITEMS", menuItems);
	    	newFragment.setArguments(args);
		    
		    newFragment.setTargetFragment(this, 23);
		    newFragment.show(manager, "fragment_set_first_day_in_week_dialog");
	}
		
	private void showStartTimePicker(int requestCode) {
		try {
			showTimePicker(getReminderStartTime(), requestCode);
		}
		catch (Exception e) {
			ErrorLogger.logAndThrow(e);
		}
	}
	
	/**
	 * Id 5000 opens the time picker with request code 61; a missing id reads as -1 and does
	 * nothing.
	 */
	private void onReminderOptionChosen(Intent data) {
		int itemId = data.getIntExtra("MENU_ITEM_ID", -1);
		switch (itemId) {
		case 5000:
			showStartTimePicker(61);
			break;
		case 6000:
			clearReminder();
			break;
		}
	}
	
	/**
	 * The value is stored as soon as it is chosen, without waiting for save. An id outside 24 to
	 * 26 stores nothing and the label is set from -1.
	 */
	private void onFirstDayChosen(Intent data) {
		try {
			int value = -1;
			int itemId = data.getIntExtra("MENU_ITEM_ID", -1);
			switch (itemId) {
			case 24: 
				value = Calendar.SATURDAY;
				SettingsStore.setFirstDayInWeek(value);
				break;
			case 25: 
				value = Calendar.SUNDAY;
				SettingsStore.setFirstDayInWeek(value);
				break;
			case 26: 
				value = Calendar.MONDAY;
				SettingsStore.setFirstDayInWeek(value);
				break;
			}
			getFirstDayView().setText(CalendarDayViews.getWeekdayName(value));
		}
		catch (Exception e) {
			ErrorLogger.logAndThrow(e);
		}
	}
	
	/**
	 * Only RESULT_OK responses are acted on; unknown request codes go to the parent class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Check which request we're responding to
	    switch (requestCode) {
	    case 61:
	        // Make sure the request was successful
	        if (resultCode == Activity.RESULT_OK) {
	        	onTimeChosen(data);
	        }
	        break;
	    case 4000:
	        // Make sure the request was successful
	        if (resultCode == Activity.RESULT_OK) {
	        	onReminderOptionChosen(data);
	        }
	        break;
	    case 23:
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                onFirstDayChosen(data);
            }
            break;
	    default:
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	private void onTimeChosen(Intent data) {
		applyReminderTime(data, getStartTimeView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_set_settings, container, false);
		setupListeners();
		return rootView;
   }
	
	@Override
	public void setupActionBar() {
		((MainActivity2)activity).setSubMenuVisibility(View.GONE);
	}
	
	public void returnToMain() {
			((MainActivity2)getActivity()).navigateBack();
	}

	public void onBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMain();
		}
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Creates the manager used by clearReminder and applyReminderTime.
		reminderManager = new DailyNotificationManager(service);
	}

	/**
	 * Extras carry HOUR and MINUTE, and the reminder is applied at that time today, e.g. 7 and 30
	 * give today 07:30. The label follows the stored clock setting, not the unsaved checkbox.
	 */
	private void applyReminderTime(Intent data, TextView timeView) {
		try {
			Bundle extras = data.getExtras();
			if (extras == null) {
				throw new RuntimeException("No bundle");
			}
			int hour = extras.getInt("HOUR");
			int minute = extras.getInt("MINUTE");
			Date triggerDate = DateUtils.setTimeOfDay(new Date(), hour, minute);
			reminderManager.applyOrUpdate(triggerDate);
			timeView.setText(DateUtils.formatTime(SettingsStore.isHourClock(), triggerDate));
		}
		catch (Exception e) {
			ErrorLogger.logAndThrow(e);
		}
	}
	
	@Override
	public void reload() {
	}
	
	@Override
	public void onClick(View v) {
		// The ids differ, so at most one branch runs even though the start-time test is a separate
		// if.
		if (v == rootView.findViewById(R.id.imgBtnSaveSettings)) {
			saveSettings();
		}
		else if (v == rootView.findViewById(R.id.tvFirstDayInWeek)) {
			showFirstDayPicker();
		}
		if (v == rootView.findViewById(R.id.tvStartTime)) {
			showReminderOptions();
		}
	}

}
