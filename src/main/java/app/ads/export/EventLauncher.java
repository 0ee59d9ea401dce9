/*
 * Opens the three event-editing fragments with a start date in their arguments under "DATE". The
 * date comes from AppState.selectedDate or the current time. It is moved to day 1 of its month
 * when the fragment in flContent is one of the two month-summary views. It is written back to
 * AppState.selectedDate before the fragment goes to the navigator.
 */
package app.ads.export;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.settings.AppState;
import app.settings.AppUtils;
import app.calendar.view2.ContextUtils;
import app.calendar.view2.DateUtils;
import app.ui.calendar.AdvancedEventFragment;
import app.ui.calendar.CalendarMonthFragment2;
import app.ui.calendar.EventsInPeriodFragment;
import app.ui.calendar.RecurrentEventFragment;
import app.ui.calendar.SimpleEventFragment;
import app.ui.callback.FragmentListener;

import com.nerenaapps.easybudget.R;

import java.util.Calendar;
import java.util.Date;

public class EventLauncher {

    private final Activity activity;
    private final FragmentListener navigator;
    private final FragmentManager fragmentManager;

    public EventLauncher(Activity activity, FragmentManager fragmentManager, FragmentListener navigator) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.navigator = navigator;
    }

    // Month-based views start new events on the first day of the shown month
    private Date resolveDate() {
        Date result = AppState.selectedDate;
        if (result == null) {
            result = AppUtils.now();
        }

        Fragment fragment = fragmentManager.findFragmentById(R.id.flContent);
        Calendar cal = Calendar.getInstance();
        cal.setTime(result);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12: a selected day 17 with MONTH
        // value 3 becomes createDate(year, 4, 1). Any other fragment, or none, keeps the full
        // date.
        int month = cal.get(Calendar.MONTH) + 1;
        if (fragment != null) {
            // Matching is by simple class name, so a subclass of either fragment type does not
            // count.
            if (fragment.getClass().getSimpleName().equals(CalendarMonthFragment2.class.getSimpleName())) {
                result = DateUtils.createDate(year, month, 1);

            } else if (fragment.getClass().getSimpleName().equals(EventsInPeriodFragment.class.getSimpleName())) {
                result = DateUtils.createDate(year, month, 1);
            }
        }
        // Writes the resolved date back, so later factories reading AppState.selectedDate also see the
        // first of the month.
        AppState.selectedDate = result;
        return result;
    }

    private Date getInitialDate() {
        // When the activity is no longer alive the current time is used as is, and
        // AppState.selectedDate is left untouched.
        if (ContextUtils.isContextAlive(activity)) {
            return resolveDate();
        }
        return new Date();
    }


    /**
     * Each open method builds a fresh bundle and fragment, and each call does its own date lookup.
     */
    public void openAdvancedEvent() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getInitialDate());
        Fragment fragment = new AdvancedEventFragment();
        fragment.setArguments(newArgs);
        navigator.onFragmentRequested(fragment);
    }

    public void openRecurrentEvent() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getInitialDate());
        Fragment fragment = new RecurrentEventFragment();
        fragment.setArguments(newArgs);
        navigator.onFragmentRequested(fragment);
    }

    public void openSimpleEvent() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getInitialDate());
        Fragment fragment = new SimpleEventFragment();
        fragment.setArguments(newArgs);
        navigator.onFragmentRequested(fragment);
    }
}
