/*
 * Handles the back key for calendar screens. A first press on one of the listed top-level screens
 * arms a three-second window and shows a toast, and a further press inside that window finishes
 * the activity. The armed flag and the deadline are instance fields, so both presses must reach
 * the same fragment instance.
 */
package app.ui.calendar;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.an.easybudget.app.App;
import com.nerenaapps.easybudget.R;

import java.util.Calendar;
import java.util.Date;

import app.settings.AppUtils;

/**
 * A back-press exit over its own set of top-level screens; the event actions (open, edit and
 * delete dialogs) come from MonthNavigationFragment.
 */
public abstract class AbstractEventFragment extends PeriodNavigationFragment implements View.OnClickListener {
    /**
     * Null until the first arming, and read only while pressedBackOnce is true.
     */
    private Date exitDeadline;

    private boolean pressedBackOnce = false;

    // A second back press within three seconds closes the activity.
    @Override
    public void handleBackPress() {
        // The fragment in the flContent container decides whether a first press arms the exit.
        Fragment frgThisView = this.getFragmentManager().findFragmentById(R.id.flContent);

        Date now = AppUtils.now();
        // pressedBackOnce is tested first, so exitDeadline is never read while it is still null.
        if (pressedBackOnce && now.before(exitDeadline))
        {
            activity.finish();
        }
        else if (frgThisView instanceof MonthViewFragment ||
                 frgThisView instanceof DayOverviewFragment ||
                 frgThisView instanceof CalendarMonthFragment2 ||
                 frgThisView instanceof EventsInPeriodFragment ||
                 frgThisView instanceof CategoriesInPeriodFragment ||
                 frgThisView instanceof CalendarMonthFragment)
        {
            pressedBackOnce = true;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // Example: a press at 10:00:00 sets the deadline to 10:00:03. A second press at
            // 10:00:02 finishes the activity, while one at 10:00:04 re-arms the window instead.
            calendar.add(Calendar.SECOND, 3);

            exitDeadline = calendar.getTime();

            Toast.makeText(App.getAppContext(), getResources().getString(R.string.press_again_to_quit), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // On any other screen a press only disarms, so the next press starts over.
            pressedBackOnce = false;
        }
    }
}
