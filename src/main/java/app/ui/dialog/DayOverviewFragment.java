/*
 * Shows one day as a dialog: a calendar header and a list of the events passed in its arguments.
 * On creation it inflates the layout, creates the budget service, reads the date and events, binds
 * the header from the service's calendar day for that date, and fills the list. A tap on an event
 * sends it to the target fragment's EventSelectListener, and a long press sends it to its
 * EventEditListener. The add button opens AdvancedEventFragment for the same date; each of these
 * hands-offs then dismisses the dialog, except the long press.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.DateRange;
import app.ui.adapter.EventAdapter;
import app.ui.callback.EventEditListener;
import app.ui.callback.EventSelectListener;
import app.ui.calendar.AdvancedEventFragment;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.ui.activities.MainActivity2;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayOverviewFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    protected BudgetService eventRepository;

    private List<VBaseEvent> events;
    private Date date;
    private View rootView;
    private EventEditListener eventLongClickListener;
    private EventSelectListener eventEditor;


    /**
     * Order matters here. rootView must already be inflated, because every finder searches it, and
     * the service must exist before setupView asks it for the calendar day. The target fragment is
     * cast to both listener interfaces, so it must implement both or a ClassCastException is
     * thrown.
     */
    private void initComponents() {
        initRepository();
        eventLongClickListener = (EventEditListener) getTargetFragment();
        eventEditor = (EventSelectListener) getTargetFragment();
        findAddButton().setOnClickListener(this);
        findEventList().setOnItemLongClickListener(this);
        setupView();
    }

    private ListView findEventList() {
        return rootView.findViewById(R.id.lstEvents);
    }

    private void loadEvents() {
        // The events argument is cast to ArrayList, so the bundle must carry an ArrayList.
        showEvents((ArrayList<VBaseEvent>)events, date);
    }

    private void showEvents(final ArrayList<VBaseEvent> events, Date date) {
        EventAdapter adapter = new EventAdapter(getActivity(), events);

        adapter.setDate(date);
        findEventList().setAdapter(adapter);
        // A tap hands the event at that position to editEvent; any exception from it goes to
        // ErrorLogger.logAndThrow.
        findEventList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                VBaseEvent event = (VBaseEvent) ((ListView) parent.findViewById(R.id.lstEvents)).getAdapter().getItem(position);

                try {
                    editEvent(event);
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }
            }
        });

        adapter.notifyDataSetChanged();
    }

    private void setupView() {
        // Arguments are read first, because both the header and the list depend on the date and
        // events they fill in.
        readArguments();
        updateCalendarHeader();
        loadEvents();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments, events and date keep their current values.
        if(args != null){
            events = (List<VBaseEvent>)args.getSerializable("EVENTS");
            date =  (Date)args.getSerializable("DATE");
        }
    }

    private void updateCalendarHeader() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        try {
            int year = cal.get(Calendar.YEAR);
            // Calendar months are zero-based; adding 1 gives the 1-based month passed to
            // DateUtils.createDate and bindDay, so March becomes 3.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            // from and to are the same date, so the range asks the service for this single day's
            // calendar data.
            Date from = DateUtils.createDate(year,month, day);
            Date to = DateUtils.createDate(year,month, day);
            VCalendarDay calendarDay = eventRepository.getCalendarDay(new DateRange(from,to));

            CalendarDayViews.bindDay(getActivity(), year, month, day, findDateText(), findWeekDayText(), findInfoLayout(), findDateLayout(), calendarDay);
        }
        catch (Exception ex){
            ErrorLogger.logAndThrow(ex);
        }
    }

    private TextView findDateText() {
        return rootView.findViewById(R.id.tvCalendarDate);
    }

    private TextView findWeekDayText() {
        return rootView.findViewById(R.id.tvWeekDay);
    }

    private LinearLayout findInfoLayout() {
        return  rootView.findViewById(R.id.llCalendarInfo);
    }
    private LinearLayout findDateLayout() {
        return  rootView.findViewById(R.id.llCalendarDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initComponents, whose finders all search it.
        rootView = inflater.inflate(R.layout.fragmentdialog_day_overview, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initComponents();
        return rootView;
    }

    private void initRepository() {
        eventRepository = BudgetServiceFactory.createService();
    }

    /**
     * The hosting activity must be a MainActivity2, since it is cast to one to show the new
     * fragment. The dialog is dismissed after that fragment is shown.
     */
    public void openAddEvent(){
        Bundle bundle =  new Bundle();
        bundle.putSerializable("DATE",date);

        AdvancedEventFragment fragment = new AdvancedEventFragment();
        fragment.setArguments(bundle);
        ((MainActivity2)getActivity()).showFragment(fragment);
        dismiss();
    }

    private ImageButton findAddButton() {
        return rootView.findViewById(R.id.imgBtnAddEvent);
    }

    @Override
    public void onClick(View v) {
        if(v == rootView.findViewById(R.id.imgBtnAddEvent)){
            openAddEvent();
        }
    }

    /**
     * Passes the event and the list's adapter to the target's EventSelectListener, then closes
     * this dialog.
     */
    private void editEvent(VBaseEvent event){
        eventEditor.onEventSelected(event, (ArrayAdapter<VBaseEvent>) findEventList().getAdapter());
        dismiss();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        VBaseEvent event = (VBaseEvent)findEventList().getItemAtPosition(position);

        eventLongClickListener.onEventLongClicked(event, (ArrayAdapter<VBaseEvent>) findEventList().getAdapter());
        // Returning true marks the long press as handled, so it does not also fire the item click.
        return true;
    }
}
