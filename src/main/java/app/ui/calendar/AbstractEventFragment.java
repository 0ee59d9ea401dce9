package app.ui.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.an.easybudget.app.App;
import com.an.easybudget.common.enums.ActualVEventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.error.ErrorLogger;
import app.holder.BaseEventBox;
import app.holder.BaseEventHolder;
import app.holder.BaseEventWrapper;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.ui.dialog.MenuDialogFragment;
import app.ui.model.CountedLabel;
import app.calendar.view2.EventHelper;

/**
 * Shared event actions: open, edit and delete dialogs, and a back-press exit over its own set of
 * top-level screens.
 */
public abstract class AbstractEventFragment extends PeriodNavigationFragment implements View.OnClickListener {
    private Date exitDeadline;

    private boolean pressedBackOnce = false;

    // A second back press within three seconds closes the activity.
    @Override
    public void handleBackPress() {
        // This list includes DayOverviewFragment but not CustomPeriodsFragment. It keeps its own
        // pressedBackOnce, separate from the base class.
        Fragment frgThisView = this.getFragmentManager().findFragmentById(R.id.flContent);

        Date now = AppUtils.now();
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
            calendar.add(Calendar.SECOND, 3);

            exitDeadline = calendar.getTime();

            Toast.makeText(App.getAppContext(), getResources().getString(R.string.press_again_to_quit), Toast.LENGTH_SHORT).show();
        }
        else
        {
            pressedBackOnce = false;
        }
    }
}
