/*
 * Base class for the month screen: it routes clicks on the previous and next buttons to the
 * subclass and provides the event edit and delete flows. editEvent and showDeleteMenu either act
 * at once or open a MenuDialogFragment with this fragment as target, using request code 52 or 54.
 * The subclass reads the chosen menu ID and calls back into editSelectedEvent, openEventFromList
 * or endEvent, so selectedEvent and contextEvent must be set before the dialog opens and must stay
 * unchanged until its result arrives. Every path that opens an editor picks RecurrentEventFragment
 * or AdvancedEventFragment by the same settings and sync test.
 */
package app.ui.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.an.easybudget.common.enums.ActualVEventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.calendar.view2.EventHelper;
import app.error.ErrorLogger;
import app.holder.BaseEventBox;
import app.holder.BaseEventHolder;
import app.holder.BaseEventWrapper;
import app.settings.AppState;
import app.settings.SettingsStore;
import app.ui.dialog.MenuDialogFragment;
import app.ui.model.CountedLabel;

/**
 * Sends the previous and next button clicks to the subclass, and holds the event actions (open,
 * edit and delete dialogs) that the day and month screens share.
 */
public abstract class MonthNavigationFragment
        extends BaseEventFragment
{
  /**
   * Shared month position; MonthCalendarFragment moves it on refresh and on a picked date, and
   * reads it for the header.
   */
  protected Calendar calendar = Calendar.getInstance();

    /**
     * Event of the edit flow, read again by editSelectedEvent and openEventFromList once the
     * change dialog returns.
     */
    protected VBaseEvent selectedEvent;
    /**
     * Event of the delete flow, read by showDeleteDialog and again when the delete menu's result
     * arrives.
     */
    protected VBaseEvent contextEvent;

    /**
     * A generated event first shows the series-or-occurrence menu; any other event goes straight
     * to the editor.
     */
    protected void editEvent() throws Exception {
        if (EventHelper.isGeneratedEvent(selectedEvent)) {
            showChangeDialog();
        } else {
            openEventEditor(selectedEvent);
        }
    }

    private void openEventEditor(VBaseEvent event) throws Exception
    {
        // The editor is told whether changed occurrences of this event exist, looked up by its
        // key.
        boolean eventExists = EventHelper.hasChangedOccurrences(event.getPk_key());

        Bundle args = new Bundle();
        args.putSerializable("EVENT", event);
        args.putBoolean("MAIN_EVENT_IS_OVERRIDDEN", eventExists);

        // RecurrentEventFragment is used only when isAlwaysTrue is false and the service is not
        // synced; otherwise AdvancedEventFragment opens.
        if (!SettingsStore.isAlwaysTrue() && !service.isSynced())
        {
            Fragment frgAddEvent = new RecurrentEventFragment();
            frgAddEvent.setArguments(args);

            showFragment(frgAddEvent);
        }
        else
        {
            Fragment frgAddEvent = new AdvancedEventFragment();
            frgAddEvent.setArguments(args);

            showFragment(frgAddEvent);
        }
    }

    /**
     * Same editor choice as openEventEditor, but the event is passed under MASTER_EVENT and
     * without the override flag.
     */
    private void openMasterEvent(VBaseEvent masterEvent) throws Exception
    {
        Bundle args = new Bundle();
        args.putSerializable("MASTER_EVENT", masterEvent);

        if (!SettingsStore.isAlwaysTrue() && !service.isSynced())
        {
            Fragment frgAddEvent = new RecurrentEventFragment();
            frgAddEvent.setArguments(args);

            showFragment(frgAddEvent);
        }
        else
        {
            Fragment frgAddEvent = new AdvancedEventFragment();
            frgAddEvent.setArguments(args);

            showFragment(frgAddEvent);
        }
    }

    private void showChangeDialog() {
        MenuDialogFragment dlgChangeEvent = new MenuDialogFragment();
        dlgChangeEvent.setTitle(activity.getResources().getString(R.string.choose_action));

        ArrayList<CountedLabel> menuItems = new ArrayList<>();
        // ID 50 (series) and ID 51 (this event) come back through request code 52 to
        // handleEventMenuResult.
        menuItems.add(new CountedLabel(50, activity.getResources().getString(R.string.change_series)));
        menuItems.add(new CountedLabel(51, activity.getResources().getString(R.string.change_event)));

        Bundle args = new Bundle();
        args.putSerializable("MENU_ITEMS", menuItems);

        FragmentManager fm = this.getFragmentManager();

        dlgChangeEvent.setArguments(args);
        dlgChangeEvent.setTargetFragment(this, 52);
        dlgChangeEvent.show(fm, "fragment_change_event_dialog");
    }

    protected void openEventFromList(VBaseEvent event) {
        try {
            // A single event linked to a recurrent event is opened as itself under EVENT; every
            // other event, including a single event with no parent, opens as a master event.
            if (event instanceof VSingleEvent && event.getFk_recurrentEvent() != null) {
                Bundle args = new Bundle();
                args.putSerializable("EVENT", event);

                if (!SettingsStore.isAlwaysTrue() && !service.isSynced())
                {
                    Fragment frgAddEvent = new RecurrentEventFragment();
                    frgAddEvent.setArguments(args);

                    showFragment(frgAddEvent);
                }
                else
                {
                    Fragment frgAddEvent = new AdvancedEventFragment();
                    frgAddEvent.setArguments(args);

                    showFragment(frgAddEvent);
                }
            } else {
                openMasterEvent(event);
            }
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    protected void editSelectedEvent() {
        try {
            // For a recurrence exception, the master event is fetched from the service and edited
            // instead of the exception.
            if (EventHelper.isRecurrenceException(selectedEvent)) {
                VBaseEvent masterEvent = getMasterEvent(selectedEvent);
                openEventEditor(masterEvent);
            } else {
                openEventEditor(selectedEvent);
            }
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    protected void showDeleteMenu() {
        try {
            // Only recurrence children get the extra remove-series entry.
            if (EventHelper.isRecurrenceChild(contextEvent)) {
                showDeleteDialog(true);
            } else {
                showDeleteDialog(false);
            }
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    protected void endEvent(VBaseEvent event, ArrayAdapter arrayAdapter) {
        try {
            // The adapter's list is emptied once the service call returns; if the call throws, the
            // clear, the reload and the flag are all skipped.
            service.completeEvent(new BaseEventHolder(event));

            arrayAdapter.clear();
            arrayAdapter.notifyDataSetChanged();

            scheduleLoad();

            // Set last, so it is raised only after the service call and the reload request have
            // succeeded; setupListeners clears it again.
            AppState.dataChanged = true;
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    protected VBaseEvent getMasterEvent(VBaseEvent event) throws Exception {
        return service.getParentEvent(new BaseEventWrapper(event));
    }

    protected void showDeleteDialog(boolean isChildEvent) {
        MenuDialogFragment dlgDeleteEvent = new MenuDialogFragment();
        dlgDeleteEvent.setTitle(activity.getResources().getString(R.string.choose_action));

        ArrayList<CountedLabel> menuItems = new ArrayList<>();

        try {
            // The end entry (68) is offered only for pending events, and its caption depends on
            // whether the event is a single event or part of a series.
            if (service.isEventPending(new BaseEventBox(contextEvent))) {
                String caption;
                if (EventHelper.getVEventType(contextEvent) == ActualVEventType.SingleEvent) {
                    caption = getResources().getString(R.string.end_event);
                } else {
                    caption = getResources().getString(R.string.remove_future_events_in_series);
                }

                menuItems.add(new CountedLabel(68, caption));
            }
        } catch (Exception e) {
            // If the pending check fails, the error goes to ErrorLogger and no dialog is shown.
            ErrorLogger.logAndThrow(e);
            return;
        }

        if (isChildEvent) {
            menuItems.add(new CountedLabel(52, getResources().getString(R.string.remove_series)));
        }

        // Remove-event (53) is always the last entry, whatever the other checks decide.
        menuItems.add(new CountedLabel(53, getResources().getString(R.string.remove_event)));

        Bundle args = new Bundle();
        args.putSerializable("MENU_ITEMS", menuItems);

        FragmentManager fm = getFragmentManager();

        dlgDeleteEvent.setArguments(args);
        dlgDeleteEvent.setTargetFragment(this, 54);
        dlgDeleteEvent.show(fm, "fragment_delete_event_dialog");
    }

  @Override
  public void onClick(View v) {
    // Each click looks the buttons up again through rootView; a click on any other view does
    // nothing here.
    if (v == rootView.findViewById(R.id.imgBtnPrevious)) {
      showPrevious();
    } else if (v == rootView.findViewById(R.id.imgBtnNext)) {
      showNext();
    }
  }

  protected abstract void showNext();

  protected abstract void showPrevious();

  public Calendar getCalendar()
  {
    return calendar;
  }

  /**
   * Looked up through rootView on every call, so rootView must already be inflated.
   */
  protected ImageButton getNextButton() {
    return (ImageButton)rootView.findViewById(R.id.imgBtnNext);
  }

  protected ImageButton getPreviousButton() {
    return (ImageButton)rootView.findViewById(R.id.imgBtnPrevious);
  }
}
