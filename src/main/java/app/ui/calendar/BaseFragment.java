/*
 * Base for the app's screen fragments. On attach it stores the host activity and requires it to be
 * a DateListener. It holds the BudgetService, root view and selected date that subclasses use.
 * handleBackPress applies the same three-second double-press exit to its own list of top-level
 * screens. Subclasses supply reload and setupActionBar, which onDataChanged, refreshView and
 * initialize call.
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.an.easybudget.app.App;
import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import java.util.Calendar;
import java.util.Date;

import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.settings.AppUtils;
import app.ui.callback.DateListener;

public abstract class BaseFragment extends Fragment {
    protected BudgetService service;
    protected View rootView;
    protected Activity activity;
    protected DateListener listener;
    protected Date selectedDate;

    private Date exitDeadline;
    private boolean pressedBackOnce = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        try {
            // A host that is not a DateListener fails at attach time, and the rethrown message
            // includes the host's toString.
            listener = (DateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDateSelectedListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This cast sits outside the try, so a non-Activity context throws ClassCastException with
        // no custom message.
        this.activity = (Activity)context;
        try {
            listener = (DateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDateSelectedListener");
        }
    }

    // A second back press within three seconds closes the activity.
    public void handleBackPress() {
        Fragment frgThisView = this.getFragmentManager().findFragmentById(R.id.flContent);

        Date now = AppUtils.now();
        // Short-circuit keeps the null exitDeadline unread before the first arming.
        if (pressedBackOnce && now.before(exitDeadline))
        {
            activity.finish();
        }
        else if (frgThisView instanceof MonthViewFragment ||
                frgThisView instanceof CalendarMonthFragment2 ||
                frgThisView instanceof EventsInPeriodFragment ||
                frgThisView instanceof CategoriesInPeriodFragment ||
                frgThisView instanceof CalendarMonthFragment ||
                frgThisView instanceof MonthCalendarFragment ||
                frgThisView instanceof CustomPeriodsFragment)
        {
            pressedBackOnce = true;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            calendar.add(Calendar.SECOND, 3);

            // Example: a first press at 12:00:10 allows exit on a second press until 12:00:13.
            exitDeadline = calendar.getTime();

            Toast.makeText(App.getAppContext(), getResources().getString(R.string.press_again_to_quit), Toast.LENGTH_SHORT).show();
        }
        else
        {
            pressedBackOnce = false;
        }
    }

    /**
     * Requires the host to be MainActivity; any other host throws ClassCastException here.
     */
    protected void showFragment(Fragment targetFragment) {
        ((MainActivity)activity).showFragment(targetFragment);
    }

    /**
     * Sets up the action bar first and then creates a fresh service from the factory.
     */
    protected void initialize() {
        setupActionBar();
        service = BudgetServiceFactory.createService();
    }

    /**
     * Replaces the service without touching the action bar.
     */
    protected void refreshService() {
        service = BudgetServiceFactory.createService();
    }

    /**
     * Runs when the screen is shown again after a back step, so it sets up its bars again.
     */
    public void refreshView() {
        setupActionBar();
    }

    /**
     * Runs when the data changed (AppState.dataChanged) while another screen was shown.
     */
    public void onDataChanged() {
        reload();
    }

    public abstract void reload();

    public abstract void setupActionBar();
}
