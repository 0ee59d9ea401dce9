package app.ui.calendar;

import android.widget.ArrayAdapter;

import com.an.easybudget.sl.dto.VBaseEvent;

import app.error.ErrorLogger;
import app.holder.EventFlagPair;
import app.settings.AppState;

/**
 * Month screens with the event actions of MonthNavigationFragment. Subclasses load the month
 * grid in reloadData() and only the balance in loadData().
 */
public abstract class BaseMonthFragment extends MonthPagerFragment {
    /**
     * scheduleLoad also starts the loader handlers that showLoading and cancelLoad need.
     */
    protected void refreshCalendar() {
        scheduleLoad();
        reloadData();
    }

    /**
     * The service removes the event (and with deleteRemaining the rest of its series), then the
     * adapter drops the row and the balance is reloaded.
     */
    protected void deleteEvent(VBaseEvent event, boolean deleteRemaining, ArrayAdapter adapter) {
        try {
            service.removeEvent(new EventFlagPair(event, deleteRemaining));
            adapter.remove(event);
            adapter.notifyDataSetChanged();
            AppState.dataChanged = true;

            scheduleLoad();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }
}
