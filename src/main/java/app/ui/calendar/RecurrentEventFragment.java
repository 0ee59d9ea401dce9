/*
 * Drives a form for creating or editing a budget event that is single or recurs daily, weekly,
 * monthly or yearly, and hands the entered values to a RecurrentEventSaver through the EventRecord
 * getters. setupViews wires the listeners, reads the fragment arguments, builds the service and
 * saver, then loads an existing event, an override of one master occurrence, or a blank event.
 * Each picker opens with this fragment as target and a request code, and onActivityResult routes
 * its result to a handler that updates the shared fields and the matching label. Changing the
 * event type swaps among four layouts and reseeds the dates from selectedDate.
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.error.ErrorLogger;
import app.events.BudgetServiceFactory;
import app.notify.MainThreadToast;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.ui.callback.RefreshListener;
import app.ui.dialog.DatePickerFragment;
import app.ui.dialog.ItemCategoryPickerFragment;
import app.ui.dialog.MenuDialogFragment;
import app.ui.dialog.ReminderPickerDialog;
import app.util.errors.DialogHelper;
import app.model.label.LabeledEventType;
import app.ui.model.CountedLabel;
import app.event.create.RecurrentEventSaver;
import app.model.slot.SlotCounter;
import app.model.source.EventRecord;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.calendar.view2.EventTypeItems;
import app.calendar.view2.CalendarDayViews;

import com.an.easybudget.common.enums.ActualVEventType;
import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.ui.activities.MainActivity2;
import com.an.easybudget.ui.notification.ReminderItem;
import com.an.easybudget.ui.notification.ReminderUtils;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements EventRecord so the saver reads the form state through this fragment's getters. Every
 * view lookup goes through rootView, so the getters that read views only work after onCreateView
 * has inflated the layout.
 */
public class RecurrentEventFragment extends BaseFragment implements EventRecord,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, RefreshListener {

    /**
     * Request codes passed to setTargetFragment; onActivityResult switches on them to pick the
     * handler. The three recurring end-date codes are also stored in endOption, so the end-option
     * menu can reopen the end-date picker of the layout that asked.
     */
    private static final int CHOOSE_START_DATE = 1;
    private static final int CHOOSE_TO_DATE = 2;
    private static final int CHOOSE_REMINDER_TIME = 6;
    private static final int CHOOSE_ITEM_CATEGORY = 7;
    private static final int CHOOSE_WEEK_START_DATE = 18;
    private static final int CHOOSE_WEEK_END_DATE = 20;
    /**
     * DISMISS_MENU and DISMISS_DIALOG make onActivityResult reopen the category picker, whatever
     * the result code is.
     */
    private static final int DISMISS_MENU = 43;
    private static final int DISMISS_DIALOG = 46;
    private static final int CHOOSE_DATE_START_DATE = 55;
    private static final int CHOOSE_DATE_END_DATE = 56;
    private static final int CHOOSE_DAILY_START = 59;
    private static final int CHOOSE_DAILY_END_DATE = 60;
    private static final int CHOOSE_FREQUENCY = 63;
    private static final int CHOOSE_END_OPTION = 67;
    /**
     * CHOOSE_MONTH and CHOOSE_DAY are request codes for the month and day menus. CHOOSE_DATE and
     * FOREVER are not request codes but item ids in the end-option menu, compared in
     * onEndOptionSelected.
     */
    private static final int CHOOSE_MONTH = 39;
    private static final int CHOOSE_DAY = 40;
    private static final int CHOOSE_DATE = 65;
    private static final int FOREVER = 66;
    /**
     * Bundle key under which an ArrayList of CountedLabel items is handed to MenuDialogFragment.
     */
    private static final String MENU_ITEMS = "MENU_ITEMS";
    private RefreshListener refreshListener;
    /**
     * Maps the selected spinner position to an EventType through EventHelper.getEventTypeByCode
     * and rebuilds the form for it with refreshForType.
     */
    private AdapterView.OnItemSelectedListener eventTypeListener =
            new AdapterView.OnItemSelectedListener() {
                int selectionCount = 0;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // The counter belongs to this listener instance and is never reset, so only
                    // its first callback is ignored. That first call is the one a Spinner delivers
                    // for its initial selection once an adapter is set during loading; acting on
                    // it would run refreshForType, whose resetDates would wipe the dates just
                    // loaded.
                    if (selectionCount >= 1) {
                        try {
                            eventType = EventHelper.getEventTypeByCode(position);
                            refreshForType();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                    selectionCount++;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

    /**
     * On a change of item type, reloads the categories for that type, falls back to the
     * uncategorized entry and sets associator to the drawable key of the type. The drawable key
     * replaces any associator the category selection set. position indexes itemTypes, the list the
     * adapter was built from in populateItemTypes.
     */
    private AdapterView.OnItemSelectedListener itemTypeListener = new AdapterView.OnItemSelectedListener() {
        int selectionCount = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (selectionCount >= 1) {
                try {
                    VItemType.Type type = itemTypes.get(position).getType();
                    populateCategories(type);
                    selectUncategorized();
                    // setDrawableForType throws for types other than Expense, Income and Saving.
                    // The catch below logs it, and by then the categories have already been
                    // repopulated.
                    setDrawableForType(type);
                } catch (Exception e1) {
                    ErrorLogger.log(e1);
                }
            }
            selectionCount++;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Kind of event on the form; refreshForType and updateDateForType switch on it. New events and
     * overrides of a master start as SingleEvent.
     */
    private EventType eventType;
    private String note;
    /**
     * startTime and endTime are epoch milliseconds, since they are wrapped in new Date(...).
     * resetDates puts them at 08:00 and 09:00 of selectedDate.
     */
    private long startTime;
    private long endTime;
    /**
     * -1 for a new event until the reminder dialog or setDefaultReminder stores a number of
     * minutes.
     */
    private int reminderMinutes;
    private boolean use24Hour;
    /**
     * Week interval from 1 to 12, taken from buildWeekFrequencyItems; showWeeklyLayout resets it
     * to 1.
     */
    private int frequency;
    /**
     * Value returned by getAssociator. It comes from the loaded event, from the selected category,
     * or from setDrawableForType after an item type change, whichever ran last.
     */
    private String associator;
    /**
     * Both dates are null until a date is picked or seeded. The recurring date handlers refuse an
     * end strictly before the start, and the weekly forever option sets endDate to
     * DateUtils.getEndOfTime().
     */
    private Date startDate;
    private Date endDate;
    /**
     * event is the event being edited, from the EVENT argument, and null means a new event (see
     * isEditing). masterEvent, used when event is null, is the recurring event whose single
     * occurrence is being overridden.
     */
    private VBaseEvent event;
    private VBaseEvent masterEvent;
    /**
     * When true, loadInitialEvent locks the form through disableEditing after loading.
     */
    private boolean mainEventOverridden;
    /**
     * Master key for an override, the event's recurrent-event foreign key when editing, null for a
     * new event; showSaveMessage uses it to choose between created and saved.
     */
    private String parentKey = null;
    /**
     * -1 until a month is known, which blocks the day picker. Otherwise 1 to 12, because the
     * labels read monthNames[month - 1]. The monthly layout fixes it at 1.
     */
    private int month;
    private int day;
    /**
     * Set by the end-option menu: true after Forever, false after choosing a date; read by the
     * saver through isForever.
     */
    private boolean endForever;
    private RecurrentEventSaver presenter;
    private List<VItemType> itemTypes;
    private List<VItemCategory> categories;
    private VItemCategory category;
    /**
     * Keeps category and associator in step with the category spinner after its first callback.
     * position indexes categories, the list used to build the current adapter.
     */
    private AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
        int selectionCount = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (selectionCount >= 1) {
                try {
                    category = categories.get(position);
                    associator = category.getAssociator();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            selectionCount++;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public boolean isTemplate() {
        return false;
    }

    @Override
    public boolean isTuesday() {
        return getTuesdayBox().isChecked();
    }

    @Override
    public boolean isSunday() {
        return getSundayBox().isChecked();
    }

    @Override
    public boolean isWednesday() {
        return getWednesdayBox().isChecked();
    }

    @Override
    public boolean isThursday() {
        return getThursdayBox().isChecked();
    }

    @Override
    public boolean isFriday() {
        return getFridayBox().isChecked();
    }

    @Override
    public boolean isSaturday() {
        return getSaturdayBox().isChecked();
    }

    @Override
    public boolean isMonday() {
        return getMondayBox().isChecked();
    }

    @Override
    public void reload() {
        setupViews();
    }

    @Override
    public String getAssociator() {
        return associator;
    }

    @Override
    public int getWeekFrequency() {
        return frequency;
    }

    @Override
    public double getAmount() {
        String amountStr = getAmountField().getText().toString();
        return amountStr.equals("") ? 0 : Double.parseDouble(amountStr);
    }

    @Override
    public String getTitle() {
        return (getNameField().getText().toString());
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public int getMonth() {
        return month;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public int getDay() {
        return day;
    }

    @Override
    public VItemCategory getCategory() {
        return category;
    }

    @Override
    public String getDescription() {
        return note;
    }

    @Override
    public int getReminderMinutes() {
        return reminderMinutes;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    public boolean isForever() {
        return endForever;
    }

    @Override
    public final VBaseEvent getBaseEvent() {
        return event;
    }

    @Override
    public String getParentKey() {
        return parentKey;
    }

    /**
     * View getters look the view up in rootView on every call instead of caching it, so they need
     * onCreateView to have run first.
     */
    private CheckBox getMondayBox() {
        return (CheckBox) rootView.findViewById(R.id.chkMonday);
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    private CheckBox getFridayBox() {
        return (CheckBox) rootView.findViewById(R.id.chkFriday);
    }

    private ImageButton getHandleCategoriesButton() {
        return (ImageButton) rootView.findViewById(R.id.imgBtnHandleItemCategories);
    }

    private CheckBox getSaturdayBox() {
        return (CheckBox) rootView.findViewById(R.id.chkSaturday);
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    private TextView getDateStartDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDateEventStartDate);
    }

    private CheckBox getSundayBox() {
        return (CheckBox) rootView.findViewById(R.id.chkSunday);
    }

    private TextView getDateStartMonthView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDateEventStartMonth);
    }

    private CheckBox getTuesdayBox() {
        return (CheckBox) rootView.findViewById(R.id.chkTuesday);
    }

    private TextView getDateStartDayView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDateEventStartDay);
    }

    private CheckBox getWednesdayBox() {
        return (CheckBox) rootView.findViewById(R.id.chkWednesday);
    }

    private CheckBox getThursdayBox() {
        return (CheckBox) rootView.findViewById(R.id.chkThursday);
    }

    protected EditText getNameField() {
        return (EditText) rootView.findViewById(R.id.etItemTitle);
    }

    private Spinner getEventTypeSpinner() {
        return (Spinner) rootView.findViewById(R.id.spnEventTypes);
    }

    private Spinner getCategorySpinner() {
        return (Spinner) rootView.findViewById(R.id.spnItemCategories);
    }

    private TextView getEventEndDateView() {
        return (TextView) rootView.findViewById(R.id.tvEventToDate);
    }

    protected ImageButton getSaveButton() {
        return (ImageButton) rootView.findViewById(R.id.imgBtnSaveEvent);
    }

    protected EditText getAmountField() {
        return (EditText) rootView.findViewById(R.id.etItemAmount);
    }

    private LinearLayout getDateLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llRecurrentDateEventLayout);
    }

    private LinearLayout getDailyLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llRecurrentDailyEventLayout);
    }

    private LinearLayout getWeekdayLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llRecurrentWeekdayEventLayout);
    }

    private int endOption;

    private LinearLayout getSingleLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llSingleEventLayout);
    }

    /**
     * Callers hide all four layouts and then show exactly one, so a type change never leaves two
     * layouts visible at once.
     */
    private void hideAllLayouts() {
        getSingleLayout().setVisibility(View.GONE);
        getDailyLayout().setVisibility(View.GONE);
        getWeekdayLayout().setVisibility(View.GONE);
        getDateLayout().setVisibility(View.GONE);
    }

    private TextView getDailyStartDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDailyEventStartDate);
    }

    private TextView getWeekStartDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentWeekEventStartDate);
    }

    private TextView getDailyEndDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDailyEventEndDate);
    }

    private TextView getWeekEndDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentWeekEventEndDate);
    }

    private TextView getEventStartDateView() {
        return (TextView) rootView.findViewById(R.id.tvEventStartDate);
    }

    private TextView getDateEndDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDateEventEndDate);
    }

    private TextView getOverridingStartDayView() {
        return (TextView) rootView.findViewById(R.id.tvOverridingSingleEventStartDay);
    }

    private TextView getOverridingStartMonthView() {
        return (TextView) rootView.findViewById(R.id.tvOverridingSingleEventStartMonth);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private TextView getWeekFrequencyView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentWeekEventFrequency);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before setupViews, because every view getter reads from it.
        rootView = inflater.inflate(R.layout.fragment_set_recurrent_event, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picker returns here under the request code it was opened with. Every branch except
        // the two dismiss codes acts only on RESULT_OK, so cancelling a picker leaves the fields
        // unchanged. Unknown codes go to the base class.
        switch (requestCode) {
            case CHOOSE_START_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    onSingleStartDateSet(data);
                }
                break;

            case CHOOSE_TO_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    onSingleEndDateSet(data);
                }
                break;

            case CHOOSE_REMINDER_TIME:
                if (resultCode == Activity.RESULT_OK) {
                    onReminderResult(data);
                }
                break;

            case CHOOSE_ITEM_CATEGORY:
                if (resultCode == Activity.RESULT_OK) {
                    onItemCategoryResult(data);
                }
                break;

            case CHOOSE_WEEK_START_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    onWeekStartDateSet(data);
                }
                break;

            case CHOOSE_WEEK_END_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    onWeekEndDateSet(data);
                }
                break;

            case DISMISS_MENU:
                showCategoryPicker();
                break;

            case DISMISS_DIALOG:
                showCategoryPicker();
                break;

            case CHOOSE_FREQUENCY:
                if (resultCode == Activity.RESULT_OK) {
                    onFrequencyResult(data);
                }
                break;

            case CHOOSE_END_OPTION:
                if (resultCode == Activity.RESULT_OK) {
                    onEndOptionSelected(data);
                }
                break;

            case CHOOSE_MONTH:
                if (resultCode == Activity.RESULT_OK) {
                    onMonthSelected(data);
                }
                break;

            case CHOOSE_DAY:
                if (resultCode == Activity.RESULT_OK) {
                    onDaySelected(data);
                }
                break;

            case CHOOSE_DATE_START_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    onDateStartDateSet(data);
                }
                break;

            case CHOOSE_DATE_END_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    onRecurrentEndDateSet(data);
                }
                break;

            case CHOOSE_DAILY_START:
                if (resultCode == Activity.RESULT_OK) {
                    onDailyStartDateSet(data);
                }
                break;

            case CHOOSE_DAILY_END_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    onDailyEndDateSet(data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void onDaySelected(Intent data) {
        // The item id is the day number itself, since buildDayItems uses i as both id and label. A
        // missing extra yields -1.
        int menuId = data.getIntExtra("MENU_ITEM_ID", -1);
        day = menuId;
        getDateStartDayView().setText(DateUtils.formatDayOfMonth(menuId));
    }

    private void onEndOptionSelected(Intent data) {
        int itemId = data.getIntExtra("MENU_ITEM_ID", -1);
        // CHOOSE_DATE clears endForever and opens the date picker with the request code that
        // showEndOptionDialog saved in endOption, so the date reaches the end-date handler of the
        // layout that asked. FOREVER goes through handleEndOption.
        switch (itemId) {
            case CHOOSE_DATE:
                endForever = false;
                showEndDatePicker(endOption);
                break;

            case FOREVER:
                handleEndOption();
        }
    }

    private void handleEndOption() {
        // Marks the event as open-ended, then updates the end label of the layout recorded in
        // endOption. Only the weekly case also sets endDate, to the end-of-time value, and
        // recomputes the weekday boxes. The daily and date cases change only the label, and any
        // other stored code sets only the flag.
        endForever = true;
        switch (endOption) {
            case CHOOSE_DAILY_END_DATE:
                setDailyForever();
                break;

            case CHOOSE_DATE_END_DATE:
                setDateForever();
                break;

            case CHOOSE_WEEK_END_DATE:
                setWeekForever();
                break;

            default:
                break;
        }
    }

    private void onMonthSelected(Intent data) {
        try {
            int itemId = data.getIntExtra("MENU_ITEM_ID", -1);
            // DateUtils.getMonthFromId turns the menu id, 27 to 38 from showMonthPicker, into a
            // month. The label reads monthNames[monthId - 1], so a result outside 1 to 12 throws
            // ArrayIndexOutOfBoundsException. The catch logs it after month has already been
            // stored.
            int monthId = DateUtils.getMonthFromId(itemId);
            month = monthId;

            String[] monthNames = activity.getResources().getStringArray(
                    R.array.months);
            getDateStartMonthView().setText(monthNames[monthId - 1]);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void onFrequencyResult(Intent data) {
        try {
            int itemId = data.getIntExtra("MENU_ITEM_ID", -1);
            // The id, 1 to 12, is stored directly as the week interval, and EventHelper supplies
            // the matching label.
            frequency = itemId;
            getWeekFrequencyView().setText(
                    EventHelper.getFrequencyName(activity, itemId));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void onItemCategoryResult(Intent data) {
        // Categories are reloaded from the service before the selection, so a category created or
        // renamed inside the picker is in the list. The returned category is then matched by
        // title, not by object identity.
        try {
            VItemType itemType = (VItemType) getItemTypeSpinner().getSelectedItem();
            populateCategories(itemType.getType());
            selectCategoryByTitle(((VItemCategory) data.getSerializableExtra("ITEM_CATEGORY")).getTitle());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void onReminderResult(Intent data) {
        try {
            // ReminderUtils.toMinutes converts the picked item's id to minutes. If the extra is
            // absent, the cast yields null and getId throws; the catch logs it and reminderMinutes
            // keeps its value.
            ReminderItem menuItem = (ReminderItem) data
                    .getSerializableExtra("REMINDER_ITEM ");
            int durationInMinutes = ReminderUtils.toMinutes(menuItem.getId());
            reminderMinutes = durationInMinutes;
        } catch (Exception e1) {
            ErrorLogger.log(e1);
        }
    }

    private void onWeekStartDateSet(Intent data) {
        // Date pickers return YEAR, MONTH and DAY ints in the extras, and a result without extras
        // throws. A start after the current endDate is refused with a message and the label goes
        // back to its placeholder, leaving startDate unchanged. When both ends are known, the
        // weekday boxes are recomputed, which also unchecks them all.
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");
        Date date = DateUtils.createDate(year, month, day);
        if ((endDate != null) && (endDate.before(date))) {
            DialogHelper.showMessage(
                    R.string.to_date_cannot_be_before_start_date, null);
            getWeekStartDateView().setText(getResources().getString(R.string.start_date));
            return;
        }
        startDate = date;
        getWeekStartDateView().setText(DateUtils.formatDate(startDate));
        if (endDate != null) {
            updateWeekdayCheckboxes();
        }
    }

    private void onWeekEndDateSet(Intent data) {
        // Symmetric to the start handler. The check uses the strict before, so an end on the same
        // day as the start is accepted. The weekday boxes are recomputed only once a start exists.
        Bundle bundle = data.getExtras();

        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }

        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");

        Date date = DateUtils.createDate(year, month, day);

        if ((startDate != null) && (date.before(startDate))) {
            DialogHelper.showMessage(R.string.to_date_cannot_be_before_start_date, null);
            getWeekEndDateView().setText(getResources().getString(R.string.start_date));
            return;
        }

        endDate = date;

        getWeekEndDateView().setText(DateUtils.formatDate(endDate));

        if (startDate != null) {
            updateWeekdayCheckboxes();
        }
    }

    private void setDateForever() {
        // Changes the label only; endDate keeps whatever value it had.
        getDateEndDateView().setText(getResources().getString(R.string.forever));
    }

    private void onSingleEndDateSet(Intent data) {
        Bundle bundle = data.getExtras();

        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }

        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");

        // The end is placed at 23:59 of the chosen day, so the whole day is covered.
        // showEndDatePicker only opens once startDate is set, and the before check relies on that.
        // A refused pick leaves the label unchanged.
        Date date = DateUtils.createDateTime(year, month, day, 23, 59);

        if (date.before(startDate)) {
            DialogHelper.showMessage(R.string.to_date_cannot_be_before_start_date, null);
            return;
        }

        endDate = date;

        getEventEndDateView().setText(DateUtils.formatDate(endDate));
    }

    /**
     * When the data changed, the service is recreated before the picker opens.
     */
    private void showCategoryPicker() {
        if (AppState.dataChanged) {
            refreshService();
        }

        Bundle bundle = new Bundle();
        // The selected item type is passed so that the picker works on that type's categories. Its
        // result comes back under CHOOSE_ITEM_CATEGORY to onItemCategoryResult.
        VItemType selected = (VItemType) getItemTypeSpinner().getSelectedItem();
        bundle.putSerializable("ITEM_TYPE", selected);

        FragmentManager ft = getFragmentManager();
        ItemCategoryPickerFragment dialog = new ItemCategoryPickerFragment();
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, CHOOSE_ITEM_CATEGORY);
        dialog.show(ft, "fragment_pick_event_template_dialog");
    }

    /**
     * End date of the daily layout. It makes the same strict check against startDate as the weekly
     * handler but does not touch the weekday boxes.
     */
    private void onDailyEndDateSet(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");
        Date date = DateUtils.createDate(year, month, day);
        if ((startDate != null) && (date.before(startDate))) {
            DialogHelper.showMessage(
                    R.string.to_date_cannot_be_before_start_date, null);
            getWeekEndDateView().setText(getResources().getString(R.string.start_date));
            return;
        }
        endDate = date;
        getDailyEndDateView().setText(DateUtils.formatDate(endDate));
    }

    /**
     * End date for the monthly and yearly events, which share the date layout's views.
     */
    private void onRecurrentEndDateSet(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");
        Date date = DateUtils.createDate(year, month, day);
        if ((startDate != null) && (date.before(startDate))) {
            DialogHelper.showMessage(
                    R.string.to_date_cannot_be_before_start_date, null);
            getWeekEndDateView().setText(getResources().getString(R.string.start_date));
            return;
        }
        endDate = date;
        getDateEndDateView().setText(DateUtils.formatDate(endDate));
    }

    /**
     * Start date of the daily layout. A start after an existing endDate is refused, so the order
     * of the two dates is kept.
     */
    private void onDailyStartDateSet(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");
        Date date = DateUtils.createDate(year, month, day);
        if ((endDate != null) && (endDate.before(date))) {
            DialogHelper.showMessage(
                    R.string.to_date_cannot_be_before_start_date, null);
            getWeekStartDateView().setText(getResources().getString(R.string.start_date));
            return;
        }
        startDate = date;
        getDailyStartDateView().setText(DateUtils.formatDate(startDate));
    }

    /**
     * Start date shared by the monthly and yearly events. It has the same rule as the other start
     * handlers: refused when it falls after the current endDate.
     */
    private void onDateStartDateSet(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");
        Date date = DateUtils.createDate(year, month, day);
        if ((endDate != null) && (endDate.before(date))) {
            DialogHelper.showMessage(
                    R.string.to_date_cannot_be_before_start_date, null);
            getWeekStartDateView().setText(getResources().getString(R.string.start_date));
            return;
        }
        startDate = date;
        getDateStartDateView().setText(DateUtils.formatDate(startDate));
    }

    private void onSingleStartDateSet(Intent data) {
        Bundle bundle = data.getExtras();

        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }

        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");

        // Picking a single event's start sets it to 00:00 and also moves the end to 23:59 of the
        // same day. Any earlier end on another day is replaced without a check.
        startDate = DateUtils.createDateTime(year, month, day, 0, 0);
        endDate = DateUtils.setTimeOfDay(startDate, 23, 59);

        getEventStartDateView().setText(DateUtils.formatDate(startDate));
    }

    private void showReminderDialog() {
        // For single events a reminder needs a start time that is set, meaning non-zero, and still
        // in the future. Recurring events skip both checks, and their dialog gets no
        // START_DATETIME.
        Date now = new Date();
        if ((eventType == EventType.SingleEvent)
                && (startTime == 0)) {
            DialogHelper.showMessage(R.string.start_time_is_not_set, null);
            return;
        }
        if ((eventType == EventType.SingleEvent)
                && (new Date(startTime).before(now))) {
            DialogHelper.showMessage(R.string.start_time_has_passed, null);
            return;
        }
        FragmentManager ft = getFragmentManager();
        ReminderPickerDialog dialog = new ReminderPickerDialog();
        Bundle bundle = new Bundle();
        if (eventType == EventType.SingleEvent) {
            Date startDateTime = new Date(startTime);
            bundle.putSerializable("START_DATETIME", startDateTime);
        }
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, CHOOSE_REMINDER_TIME);
        dialog.show(ft, "fragment_reminder_dialog");
    }

    @Override
    public void onClick(View v) {
        // Identifies the clicked view by comparing it with fresh findViewById lookups, and the
        // first match wins. Each branch either opens a picker, shows the reminder dialog, saves,
        // or opens the category picker.
        if (v == rootView.findViewById(R.id.tvEventStartDate)) {
            showStartDatePicker(CHOOSE_START_DATE);
        } else if (v == rootView.findViewById(R.id.tvEventToDate)) {
            showEndDatePicker(CHOOSE_TO_DATE);
        } else if (v == rootView.findViewById(R.id.tvRecurrentWeekEventStartDate)) {
            showStartDatePicker(CHOOSE_WEEK_START_DATE);
        } else if (v == rootView.findViewById(R.id.tvRecurrentWeekEventEndDate)) {
            showEndOptionDialog(CHOOSE_WEEK_END_DATE);
        } else if (v == rootView.findViewById(R.id.tvRecurrentWeekEventFrequency)) {
            showFrequencyDialog();
        } else if (v == rootView.findViewById(R.id.tvRecurrentDailyEventStartDate)) {
            showStartDatePicker(CHOOSE_DAILY_START);
        } else if (v == rootView.findViewById(R.id.tvRecurrentDailyEventEndDate)) {
            showEndOptionDialog(CHOOSE_DAILY_END_DATE);
        } else if (v == rootView.findViewById(R.id.tvRecurrentDateEventStartDate)) {
            showStartDatePicker(CHOOSE_DATE_START_DATE);
        } else if (v == rootView.findViewById(R.id.tvRecurrentDateEventEndDate)) {
            showEndOptionDialog(CHOOSE_DATE_END_DATE);
        } else if (v == rootView.findViewById(R.id.tvRecurrentDateEventStartMonth)) {
            showMonthPicker();
        } else if (v == rootView.findViewById(R.id.tvRecurrentDateEventStartDay)) {
            showDayPicker();
        } else if (v == rootView.findViewById(R.id.tvChooseReminder)) {
            showReminderDialog();
        } else if (v == rootView.findViewById(R.id.imgBtnSaveEvent)) {
            saveEvent();
        } else if (v == rootView.findViewById(R.id.imgBtnHandleItemCategories)) {
            showCategoryPicker();
        }
    }

    /**
     * The picker opens on startDate when one is set, otherwise on selectedDate from the DATE
     * argument.
     */
    private void showStartDatePicker(int requestCode) {
        FragmentManager ft = getFragmentManager();
        DatePickerFragment dialog = new DatePickerFragment();

        Bundle bundle = new Bundle();
        Date dateToUse = startDate == null ? selectedDate : startDate;
        bundle.putSerializable("DATE", dateToUse);
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, requestCode);
        dialog.show(ft, "datePicker");
    }

    /**
     * End pickers need a start first, both to seed the dialog and because the end handlers compare
     * against startDate. The dialog opens on endDate if set, else on startDate.
     */
    private void showEndDatePicker(int requestCode) {
        if (startDate == null) {
            DialogHelper.showMessage(R.string.start_date_is_not_set, null);
            return;
        }
        FragmentManager ft = getFragmentManager();
        DatePickerFragment dialog = new DatePickerFragment();

        Bundle bundle = new Bundle();
        Date dateToUse = endDate == null ? startDate : endDate;
        bundle.putSerializable("DATE", dateToUse);
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, requestCode);
        dialog.show(ft, "datePicker");
    }

    private void showDayPicker() {
        // month stays -1 from loadInitialEvent until a month is known. The length of the day list
        // depends on the month, so it cannot be built before that.
        if (month == -1) {
            DialogHelper.showMessage(R.string.choose_month_first, null);
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable(MENU_ITEMS, buildDayItems());
        FragmentManager fm = getFragmentManager();
        MenuDialogFragment dialog = new MenuDialogFragment();
        dialog.setTitle(activity.getResources().getString(R.string.choose_item));
        dialog.setArguments(args);
        dialog.setTargetFragment(this, CHOOSE_DAY);
        dialog.show(fm, "fragment_set_day_dialog");
    }

    /**
     * The chosen item returns under CHOOSE_MONTH to onMonthSelected.
     */
    private void showMonthPicker() {
        FragmentManager fm = getFragmentManager();
        MenuDialogFragment dialog = new MenuDialogFragment();
        dialog.setTitle(getResources().getString(R.string.choose_item));

        String[] monthNames = getResources().getStringArray(R.array.months);
        ArrayList<CountedLabel> menuItems = new ArrayList<CountedLabel>();
        // Item ids 27 to 38 stand for the twelve entries of R.array.months in order.
        // onMonthSelected turns them back into a month through DateUtils.getMonthFromId.
        menuItems.add(new CountedLabel(27, monthNames[0]));
        menuItems.add(new CountedLabel(28, monthNames[1]));
        menuItems.add(new CountedLabel(29, monthNames[2]));
        menuItems.add(new CountedLabel(30, monthNames[3]));
        menuItems.add(new CountedLabel(31, monthNames[4]));
        menuItems.add(new CountedLabel(32, monthNames[5]));
        menuItems.add(new CountedLabel(33, monthNames[6]));
        menuItems.add(new CountedLabel(34, monthNames[7]));
        menuItems.add(new CountedLabel(35, monthNames[8]));
        menuItems.add(new CountedLabel(36, monthNames[9]));
        menuItems.add(new CountedLabel(37, monthNames[10]));
        menuItems.add(new CountedLabel(38, monthNames[11]));
        Bundle args = new Bundle();
        args.putSerializable(MENU_ITEMS, menuItems);
        dialog.setArguments(args);
        dialog.setTargetFragment(this, CHOOSE_MONTH);
        dialog.show(fm, "fragment_set_month_dialog");
    }

    /**
     * endOption is the only link back to the layout that asked, since the menu result returns
     * under CHOOSE_END_OPTION whichever layout opened it.
     */
    private void showEndOptionDialog(int requestCode) {
        endOption = requestCode;
        FragmentManager fm = getFragmentManager();
        MenuDialogFragment dialog = new MenuDialogFragment();
        dialog.setTitle(getResources().getString(R.string.choose_item));
        ArrayList<CountedLabel> menuItems = new ArrayList<CountedLabel>();
        menuItems.add(new CountedLabel(CHOOSE_DATE, getResources().getString(R.string.to)));
        menuItems.add(new CountedLabel(FOREVER, getResources().getString(R.string.forever)));
        Bundle args = new Bundle();
        args.putSerializable(MENU_ITEMS, menuItems);
        dialog.setArguments(args);
        dialog.setTargetFragment(this, CHOOSE_END_OPTION);
        dialog.show(fm, "fragment_set_month_dialog");
    }

    private void showFrequencyDialog() {
        // Ids 1 to 12 come back under CHOOSE_FREQUENCY and become frequency in onFrequencyResult.
        Bundle mArgs = new Bundle();
        mArgs.putSerializable(MENU_ITEMS, buildWeekFrequencyItems());
        FragmentManager fm = getFragmentManager();
        MenuDialogFragment dialog = new MenuDialogFragment();
        dialog.setTitle(getResources().getString(R.string.choose_item));
        dialog.setArguments(mArgs);
        dialog.setTargetFragment(this, CHOOSE_FREQUENCY);
        dialog.show(fm, "fragment_set_month_dialog");
    }

    private void setupViews() {
        // Runs from onCreateView and reload. The spinner listeners are attached before
        // loadInitialEvent gives the spinners their adapters, so the initial selection callback
        // reaches the listeners, which skip their first call.
        getSaveButton().setOnClickListener(this);
        getHandleCategoriesButton().setOnClickListener(this);
        getEventStartDateView().setOnClickListener(this);
        getEventEndDateView().setOnClickListener(this);
        getOverridingStartMonthView().setOnClickListener(this);
        getOverridingStartDayView().setOnClickListener(this);
        getDailyStartDateView().setOnClickListener(this);
        getDailyEndDateView().setOnClickListener(this);
        getWeekStartDateView().setOnClickListener(this);
        getWeekEndDateView().setOnClickListener(this);
        getWeekFrequencyView().setOnClickListener(this);
        getDateStartDateView().setOnClickListener(this);
        getDateEndDateView().setOnClickListener(this);
        getDateStartMonthView().setOnClickListener(this);
        getDateStartDayView().setOnClickListener(this);
        getEventTypeSpinner().setOnItemSelectedListener(eventTypeListener);
        getItemTypeSpinner().setOnItemSelectedListener(itemTypeListener);
        getCategorySpinner().setOnItemSelectedListener(categoryListener);
        // Without arguments, event, masterEvent and selectedDate keep their current values.
        // resetDates and the start-date seeders dereference selectedDate, so a DATE argument must
        // be present for new events.
        Bundle bundle = getArguments();
        if (bundle != null) {
            event = (VBaseEvent) bundle.getSerializable("EVENT");
            masterEvent = (VBaseEvent) bundle.getSerializable("MASTER_EVENT");
            mainEventOverridden = bundle.getBoolean("MAIN_EVENT_IS_OVERRIDDEN");
            selectedDate = (Date) bundle.getSerializable("DATE");
        }
        service = BudgetServiceFactory.createService();
        // The saver is built with this fragment as its EventRecord and with the fresh service.
        // saveEvent later runs it through execute.
        presenter = new RecurrentEventSaver(this, service);
        refreshListener = (RefreshListener) getTargetFragment();
        loadInitialEvent();
    }

    /**
     * Seeds startDate at 00:00 of selectedDate for the current type and shows it in that layout's
     * start view; single events also get endDate at 23:59. It must run after the show step of
     * refreshForType, whose resetDates nulls both dates.
     */
    private void updateDateForType() {
        switch (eventType) {
            case SingleEvent:
                setSingleDates();
                break;

            case RecurrentDailyEvent:
                setDailyStartDate();
                break;

            case RecurrentWeeklyEvent:
                setWeeklyStartDate();
                break;

            case RecurrentMonthlyEvent:
                setMonthlyStartDate();
                break;

            case RecurrentYearlyEvent:
                setYearlyStartDate();
                break;

            default:
                break;
        }
    }

    private void applyReminderIfSingle() {
        if (eventType == EventType.SingleEvent) {
            setDefaultReminder();
        }
    }

    /**
     * Displays the stored start and end dates of the edited single event and builds the type
     * spinner for the SingleEvent kind.
     */
    private void showSingleEvent() throws Exception {
        getSingleLayout().setVisibility(View.VISIBLE);
        getEventStartDateView().setText(DateUtils.formatDate(event.getStartDate()));
        getEventEndDateView().setText(DateUtils.formatDate(event.getToDate()));
        EventHelper.getEndTimeText(activity, SettingsStore.isHourClock(),
                eventType, masterEvent, startDate, endDate, startTime, endTime);
        populateTypeSpinner(ActualVEventType.SingleEvent);
    }

    /**
     * The monthly and yearly seeders both write to the date layout's start view, since the two
     * types share that layout.
     */
    private void setYearlyStartDate() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        getDateStartDateView().setText(DateUtils.formatDate(startDate));
    }

    private void setMonthlyStartDate() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        getDateStartDateView().setText(DateUtils.formatDate(startDate));
    }

    private void setWeeklyStartDate() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        getWeekStartDateView().setText(DateUtils.formatDate(startDate));
    }

    private void setDailyStartDate() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        getDailyStartDateView().setText(DateUtils.formatDate(startDate));
    }

    private void setSingleDates() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        endDate = DateUtils.setTimeOfDay(selectedDate, 23, 59);
        getEventStartDateView().setText(DateUtils.formatDate(startDate));
        getEventEndDateView().setText(DateUtils.formatDate(endDate));
    }

    /**
     * Builds ids and labels from 1 to the length that DateUtils.getDaysInMonth gives for month. If
     * that call throws, max stays 0 and the menu is empty. Monthly events fix month at 1, so their
     * list is as long as getDaysInMonth(1) returns.
     */
    private ArrayList<CountedLabel> buildDayItems() {
        ArrayList<CountedLabel> menuItems = new ArrayList<CountedLabel>();
        int max = 0;
        try {
            max = DateUtils.getDaysInMonth(month);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        for (int i = 1; i <= max; i++) {
            menuItems.add(new CountedLabel(i, Integer.toString(i)));
        }
        return menuItems;
    }

    /**
     * Each id matches the week count of its label, for example 2 for every_second_week, and
     * onFrequencyResult stores the id unchanged.
     */
    private ArrayList<CountedLabel> buildWeekFrequencyItems() {
        ArrayList<CountedLabel> menuItems = new ArrayList<CountedLabel>();
        menuItems
                .add(new CountedLabel(1, getResources().getString(R.string.every_week)));
        menuItems.add(new CountedLabel(2, getResources()
                .getString(R.string.every_second_week)));
        menuItems.add(new CountedLabel(3, getResources().getString(R.string.every_3_week)));
        menuItems.add(new CountedLabel(4, getResources().getString(R.string.every_4_week)));
        menuItems.add(new CountedLabel(5, getResources().getString(R.string.every_5_week)));
        menuItems.add(new CountedLabel(6, getResources().getString(R.string.every_6_week)));
        menuItems.add(new CountedLabel(7, getResources().getString(R.string.every_7_week)));
        menuItems.add(new CountedLabel(8, getResources().getString(R.string.every_8_week)));
        menuItems.add(new CountedLabel(9, getResources().getString(R.string.every_9_week)));
        menuItems.add(new CountedLabel(10, getResources()
                .getString(R.string.every_10_week)));
        menuItems.add(new CountedLabel(11, getResources()
                .getString(R.string.every_11_week)));
        menuItems.add(new CountedLabel(12, getResources()
                .getString(R.string.every_12_week)));
        return menuItems;
    }

    /**
     * Selects the first category whose title exactly equals categoryTitle, case included, and
     * stores it in category. With no match, both the spinner and category stay as they were.
     */
    private void selectCategoryByTitle(String categoryTitle) {
        for (int i = 0; i < categories.size(); i++) {
            VItemCategory category = categories.get(i);
            if (category.getTitle().equals(categoryTitle)) {
                Spinner spinner = getCategorySpinner();
                spinner.setSelection(i);
                this.category = categories.get(i);
                break;
            }
        }
    }

    private Spinner getItemTypeSpinner() {
        return (Spinner) rootView.findViewById(R.id.spnItemTypes);
    }

    /**
     * Selects the first item type of the given kind. With no match, the spinner keeps its current
     * selection.
     */
    private void selectItemType(VItemType.Type type) {
        for (int i = 0; i < itemTypes.size(); i++) {
            VItemType itemType = itemTypes.get(i);
            if (itemType.getType() == type) {
                getItemTypeSpinner().setSelection(i);
                break;
            }
        }
    }

    private void selectExpenseType() {
        selectItemType(VItemType.Type.Expense);
    }

    /**
     * Calendar.MONTH counts from zero, hence the + 1: a selectedDate in March gives month 3, which
     * matches monthNames[month - 1]. day is taken from the same date.
     */
    private void showYearlyLayout() {
        getDateStartMonthView().setVisibility(View.VISIBLE);
        getDateLayout().setVisibility(View.VISIBLE);
        resetDates();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(selectedDate);
        month = mCalendar.get(Calendar.MONTH) + 1;
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Chooses the load path. An EVENT argument means editing; otherwise a MASTER_EVENT means
     * overriding one occurrence; otherwise the form starts blank. Any exception, including the
     * ones thrown for unsupported types, is logged and leaves the form partly filled. When the
     * main event is overridden, editing is locked after loading, so the loaded values stay
     * visible.
     */
    private void loadInitialEvent() {
        try {
            use24Hour = SettingsStore.isHourClock();
            month = -1;
            if (isEditing()) {
                loadEvent(event, true);
            } else if (masterEvent != null) {
                loadMasterOverride(masterEvent, true);
            } else {
                loadNewEvent();
            }
            applyTextSize();
            if (mainEventOverridden) {
                disableEditing();
            }
        } catch (Exception e1) {
            ErrorLogger.log(e1);
        }
    }

    /**
     * The match is on the localized uncategorized string, so a category with exactly that title
     * must exist in the current list for anything to be selected.
     */
    private void selectUncategorized() {
        String uncategorized = AppUtils
                .getResourceString(R.string.uncategorized);
        selectCategoryByTitle(uncategorized);
    }

    private void showDailyLayout() {
        getDailyLayout().setVisibility(View.VISIBLE);
        resetDates();
    }

    /**
     * Hides the month view and fixes month at 1, so monthly events carry only a day of the month,
     * taken from selectedDate.
     */
    private void showMonthlyLayout() {
        getDateStartMonthView().setVisibility(View.GONE);
        getDateLayout().setVisibility(View.VISIBLE);
        resetDates();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(selectedDate);
        month = 1;
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    private void showSingleLayout() {
        getSingleLayout().setVisibility(View.VISIBLE);
        resetDates();
    }

    /**
     * All weekday boxes start disabled, because resetDates has just removed any date range.
     * updateWeekdayCheckboxes enables them once both start and end are known. The frequency resets
     * to every week.
     */
    private void showWeeklyLayout() {
        getWeekdayLayout().setVisibility(View.VISIBLE);
        resetDates();
        setWeekdaysEnabled(false);
        frequency = 1;
        getWeekFrequencyView().setText(getResources().getString(R.string.every_week));
    }

    private void setAllWeekdays(boolean b) {
        getFridayBox().setChecked(b);
        getTuesdayBox().setChecked(b);
        getWednesdayBox().setChecked(b);
        getThursdayBox().setChecked(b);
        getSaturdayBox().setChecked(b);
        getSundayBox().setChecked(b);
        getMondayBox().setChecked(b);
    }

    // Only the weekdays that occur between start and end date can be chosen.
    private void updateWeekdayCheckboxes() {
        // Walks the dates from startDate to endDate and stops at the first repeated weekday, so at
        // most eight list entries are examined. A Wednesday-to-Friday range enables Wednesday,
        // Thursday and Friday, and a range of seven or more days enables all seven. Every box is
        // unchecked first, so earlier choices are dropped whenever either end changes.
        List<Date> daysBetween = DateUtils.getDatesBetween(startDate, endDate);
        Map<Integer, String> checkedDays = new HashMap<Integer, String>();
        Calendar calendar = Calendar.getInstance();
        for (Date day : daysBetween) {
            calendar.setTime(day);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            if (checkedDays.containsKey(weekday)) {
                break;
            }
            checkedDays.put(weekday, "");
        }
        setAllWeekdays(false);
        setWeekdaysEnabled(false);
        for (Map.Entry<Integer, String> day : checkedDays.entrySet()) {
            enableWeekday(day.getKey());
        }
    }

    /**
     * Takes Calendar.DAY_OF_WEEK numbers, SUNDAY being 1 through SATURDAY 7; any other value is
     * ignored.
     */
    private void enableWeekday(int weekday) {
        switch (weekday) {
            case Calendar.SUNDAY:
                getSundayBox().setEnabled(true);
                break;
            case Calendar.MONDAY:
                getMondayBox().setEnabled(true);
                break;
            case Calendar.TUESDAY:
                getTuesdayBox().setEnabled(true);
                break;
            case Calendar.WEDNESDAY:
                getWednesdayBox().setEnabled(true);
                break;
            case Calendar.THURSDAY:
                getThursdayBox().setEnabled(true);
                break;
            case Calendar.FRIDAY:
                getFridayBox().setEnabled(true);
                break;
            case Calendar.SATURDAY:
                getSaturdayBox().setEnabled(true);
                break;

            default:
                break;
        }
    }

    /**
     * Uses the end-of-time value as endDate, so the weekday range covers every weekday once the
     * start is set.
     */
    private void setWeekForever() {
        getWeekEndDateView().setText(getResources().getString(R.string.forever));
        endDate = DateUtils.getEndOfTime();
        updateWeekdayCheckboxes();
    }

    private void setDailyForever() {
        getDailyEndDateView().setText(getResources().getString(R.string.forever));
    }

    /**
     * For any selectedDate, startTime becomes 08:00 of that day and endTime 09:00, one hour apart.
     * Both dates are cleared and must be seeded again, which updateDateForType does in
     * refreshForType.
     */
    private void resetDates() {
        startDate = null;
        endDate = null;
        startTime = DateUtils.setTimeOfDay(selectedDate, 8, 0).getTime();
        endTime = DateUtils.setTimeOfDay(selectedDate, 9, 0).getTime();
    }

    /**
     * Removes key listeners and focus from the title and amount fields, hides the save button and
     * detaches the date, frequency, month and day click handlers. The three spinner listeners are
     * not detached.
     */
    private void disableEditing() {
        getSaveButton().setVisibility(View.GONE);
        getNameField().setKeyListener(null);
        getNameField().setFocusable(false);
        getAmountField().setKeyListener(null);
        getAmountField().setFocusable(false);
        getEventStartDateView().setOnClickListener(null);
        getEventEndDateView().setOnClickListener(null);
        getOverridingStartMonthView().setOnClickListener(null);
        getOverridingStartDayView().setOnClickListener(null);
        getDailyStartDateView().setOnClickListener(null);
        getDailyEndDateView().setOnClickListener(null);
        getWeekStartDateView().setOnClickListener(null);
        getWeekEndDateView().setOnClickListener(null);
        getWeekFrequencyView().setOnClickListener(null);
        getDateStartDateView().setOnClickListener(null);
        getDateEndDateView().setOnClickListener(null);
        getDateStartMonthView().setOnClickListener(null);
        getDateStartDayView().setOnClickListener(null);
        setWeekdaysEnabled(false);
        DialogHelper.showMessage(R.string.main_event_is_overridden, null);
    }

    /**
     * Applies the saved default only when the service is synced and the alarm still lies ahead.
     * With startTime at 08:00 and 30 saved minutes, the alarm is 07:30, and it is applied only if
     * 07:30 is still after now. A saved -1 means no default. Failures are rethrown as
     * RuntimeException carrying the stack trace text.
     */
    private void setDefaultReminder() {
        try {
            if (service.isSynced()) {
                int savedReminderMinutes = SettingsStore.getReminderInMinutes();
                if (savedReminderMinutes != -1) {
                    Date alarmTime = DateUtils.addMinutes(new Date(startTime),
                            savedReminderMinutes * (-1));
                    Date now = new Date();
                    if ((eventType == EventType.SingleEvent) && alarmTime.after(now)) {
                        reminderMinutes = savedReminderMinutes;
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(Log.getStackTraceString(e));
        }
    }

    /**
     * Order matters here. Item types are loaded before the expense type is selected, and
     * categories before the uncategorized entry is picked, because both selections search the
     * lists just loaded. refreshForType then shows the single layout and seeds the dates.
     * associator comes last from category, which needs selectUncategorized to have found a match.
     */
    private void loadNewEvent() throws Exception {
        eventType = EventType.SingleEvent;
        reminderMinutes = -1;
        note = "";
        startTime = DateUtils.setTimeOfDay(selectedDate, 8, 0).getTime();
        endTime = DateUtils.setTimeOfDay(selectedDate, 9, 0).getTime();
        resetDates();
        populateTypeSpinner(ActualVEventType.AllBaseEvents);
        populateItemTypes();
        selectExpenseType();
        populateCategories(VItemType.Type.Expense);
        selectUncategorized();
        refreshForType();
        associator = category.getAssociator();
    }

    /**
     * Maps each supported item type to a fixed drawable key stored in associator. Any other type
     * throws.
     */
    private void setDrawableForType(VItemType.Type type) {
        switch (type) {
            case Expense:
                associator = "/DRAWABLE_EXPENSE";
                break;

            case Income:
                associator = "/DRAWABLE_INCOME";
                break;

            case Saving:
                associator = "/DRAWABLE_SAVE";
                break;

            default:
                throw new RuntimeException("Not yet implemented");
        }
    }

    /**
     * Only the back key closes the editor, and other codes are ignored. Nothing is saved on the
     * way out.
     */
    public void onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeEditor();
        }
    }

    /**
     * Turns the master recurring event into a single-event draft through EventHelper and fills the
     * single layout with its values. parentKey becomes the master's key, so showSaveMessage
     * reports saved rather than created. The date views lose their click listeners, so the
     * occurrence's dates cannot be changed. useHeader decides whether the title starts from the
     * master's header.
     */
    private void loadMasterOverride(VBaseEvent ev, boolean useHeader) throws Exception {
        parentKey = ev.getPk_key();
        ActualVEventType actualType = EventHelper.getVEventType(ev);
        VBaseEvent singleEvent = null;
        VRecurrentWeekEvent wEv;
        VRecurrentDateEvent dEv;
        switch (actualType) {
            // Weekly masters are VRecurrentWeekEvent, while daily, monthly and yearly masters are
            // VRecurrentDateEvent and share one conversion. Any other type throws.
            case RecurrentWeeklyEvent:// week
                wEv = (VRecurrentWeekEvent) ev;
                singleEvent = EventHelper.recurrentWeekToSingle(wEv);
                break;

            case RecurrentDailyEvent:// day
                dEv = (VRecurrentDateEvent) ev;
                singleEvent = EventHelper.recurrentDateToSingle(dEv);
                break;

            case RecurrentMonthlyEvent:// month
                dEv = (VRecurrentDateEvent) ev;
                singleEvent = EventHelper.recurrentDateToSingle(dEv);
                break;

            case RecurrentYearlyEvent:// year
                dEv = (VRecurrentDateEvent) ev;
                singleEvent = EventHelper.recurrentDateToSingle(dEv);
                break;

            default:
                throw new Exception("Is not supported");
        }

        eventType = EventType.SingleEvent;

        this.startDate = singleEvent.getStartDate();
        endDate = singleEvent.getToDate();
        startTime = singleEvent.getStartTime();
        endTime = singleEvent.getToTime();
        endTime = singleEvent.getToTime();
        reminderMinutes = singleEvent.getReminderInMinutes();
        associator = singleEvent.getAssociator();
        populateItemTypes();
        selectItemType(ev.getItemCategory().getType());
        populateCategories(ev.getItemCategory().getType());
        selectCategoryByTitle(ev.getItemCategory().getTitle());
        // The type spinner is built from the master's recurring kind, while eventType stays
        // SingleEvent.
        populateTypeSpinner(EventHelper.getVEventType(ev));
        getNameField().setText(useHeader ? ev.getHeader() : "");
        hideAllLayouts();
        getSingleLayout().setVisibility(View.VISIBLE);
        getAmountField().setText(Double.toString(singleEvent.getAmount()));
        getEventStartDateView().setText(DateUtils.formatDate(startDate));
        getEventStartDateView().setOnClickListener(null);
        getEventEndDateView().setText(DateUtils.formatDate(endDate));
        getEventEndDateView().setOnClickListener(null);
    }

    /**
     * Changed occurrences of daily, monthly and yearly events are displayed like single events
     * with fixed dates and a type spinner built for their own kind.
     */
    private void showChangedEventDates() throws Exception {
        getSingleLayout().setVisibility(View.VISIBLE);
        getEventStartDateView().setText(DateUtils.formatDate(event.getStartDate()));
        getEventStartDateView().setOnClickListener(null);
        getEventEndDateView().setText(DateUtils.formatDate(event.getToDate()));
        getEventEndDateView().setOnClickListener(null);
        populateTypeSpinner(EventHelper.getVEventType(event));
    }

    /**
     * Checks the stored weekdays, then enables only the weekdays that fall between startDate and
     * endDate, which loadEvent set from the event. Boxes stay checked even if the range leaves
     * them disabled. The range walk matches updateWeekdayCheckboxes but does not clear the checked
     * state.
     */
    private void loadWeeklyRecurrent(VBaseEvent ev) throws Exception {
        getWeekdayLayout().setVisibility(View.VISIBLE);
        VRecurrentWeekEvent wEv = (VRecurrentWeekEvent) ev;
        Map<Integer, Boolean> weekdays = EventHelper.parseWeekdays(wEv.getWeekdays());
        setWeekdaysEnabled(false);
        frequency = wEv.getFrequency();
        getWeekFrequencyView().setText(EventHelper.getFrequencyName(activity, frequency));
        // The keys from parseWeekdays are compared against 1 to 7, the Calendar.DAY_OF_WEEK
        // numbers that enableWeekday and checkWeekday expect.
        for (int weekday = 1; weekday <= 7; weekday++) {
            if (weekdays.containsKey(weekday) && weekdays.get(weekday).booleanValue()) {
                enableWeekday(weekday);
                checkWeekday(weekday);
            }
        }
        startTime = wEv.getStartTime();
        endTime = wEv.getToTime();
        List<Date> daysBetween = DateUtils.getDatesBetween(startDate, endDate);
        Map<Integer, String> occurringDays = new HashMap<Integer, String>();
        Calendar calendar = Calendar.getInstance();
        for (Date date : daysBetween) {
            calendar.setTime(date);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            if (occurringDays.containsKey(weekday)) {
                break;
            }
            occurringDays.put(weekday, "");
        }
        setWeekdaysEnabled(false);
        for (Map.Entry<Integer, String> entry : occurringDays.entrySet()) {
            enableWeekday(entry.getKey());
        }
        getWeekStartDateView().setText(DateUtils.formatDate(wEv.getStartDate()));
        // An end date equal to the end-of-time value is shown as forever rather than as a date.
        if (DateUtils.isEndOfTime(wEv.getToDate())) {
            getWeekEndDateView().setText(getResources().getString(R.string.forever));
        } else {
            getWeekEndDateView().setText(DateUtils.formatDate(wEv.getToDate()));
        }
        populateTypeSpinner(ActualVEventType.RecurrentWeeklyEvent);
    }

    private void loadChangedDailyEvent() throws Exception {
        showChangedEventDates();
    }

    private void loadChangedMonthlyEvent() throws Exception {
        showChangedEventDates();
    }

    private void loadChangedYearlyEvent() throws Exception {
        showChangedEventDates();
    }

    /**
     * Daily events reuse VRecurrentDateEvent, so month and day are copied too, even though the
     * daily layout shows only the start and end dates.
     */
    private void loadDailyRecurrent(VBaseEvent ev) throws Exception {
        VRecurrentDateEvent dEv = (VRecurrentDateEvent) ev;
        month = dEv.getMonth();
        day = dEv.getDay();
        startTime = dEv.getStartTime();
        startDate = dEv.getStartDate();
        endDate = dEv.getToDate();
        getDailyLayout().setVisibility(View.VISIBLE);
        populateTypeSpinner(ActualVEventType.RecurrentDailyEvent);
        getDailyStartDateView().setText(DateUtils.formatDate(startDate));
        if (DateUtils.isEndOfTime(dEv.getToDate())) {
            setDailyForever();
        } else {
            getDailyEndDateView().setText(DateUtils.formatDate(endDate));
        }
    }

    /**
     * The month view is hidden because a monthly event is fixed by its day of the month alone.
     */
    private void loadMonthlyRecurrent(VBaseEvent ev) throws Exception {
        VRecurrentDateEvent dEv = (VRecurrentDateEvent) ev;
        month = dEv.getMonth();
        day = dEv.getDay();
        startTime = dEv.getStartTime();
        startDate = dEv.getStartDate();
        endDate = dEv.getToDate();
        getDateLayout().setVisibility(View.VISIBLE);
        populateTypeSpinner(ActualVEventType.RecurrentMonthlyEvent);
        getDateStartDateView().setText(DateUtils.formatDate(startDate));
        getDateStartMonthView().setVisibility(View.GONE);
        getDateStartDayView().setText(DateUtils.formatDayOfMonth(day));
        DateUtils.formatTimeMillis(use24Hour, dEv.getStartTime());
        if (DateUtils.isEndOfTime(dEv.getToDate())) {
            setDateForever();
        } else {
            getDateEndDateView().setText(DateUtils.formatDate(endDate));
        }
    }

    /**
     * The event's month must be 1 to 12, because the label reads monthNames[month - 1].
     */
    private void loadYearlyRecurrent(VBaseEvent ev) throws Exception {
        VRecurrentDateEvent dEv = (VRecurrentDateEvent) ev;
        month = dEv.getMonth();
        day = dEv.getDay();
        startTime = dEv.getStartTime();
        startDate = dEv.getStartDate();
        endDate = dEv.getToDate();
        getDateLayout().setVisibility(View.VISIBLE);
        populateTypeSpinner(ActualVEventType.RecurrentYearlyEvent);
        String[] monthNames = getResources().getStringArray(R.array.months);
        getDateStartMonthView().setText(monthNames[month - 1]);
        getDateStartDateView().setText(DateUtils.formatDate(startDate));
        getDateStartDayView().setText(DateUtils.formatDayOfMonth(day));
        if (DateUtils.isEndOfTime(dEv.getToDate())) {
            setDateForever();
        } else {
            getDateEndDateView().setText(DateUtils.formatDate(endDate));
        }
    }

    @Override
    public void onRefresh() {
        try {
            VItemType itemType = (VItemType) getItemTypeSpinner().getSelectedItem();
            populateCategories(itemType.getType());
            selectCategoryByTitle(category.getTitle());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Counterpart of enableWeekday for the checked state, using the same Calendar numbering.
     */
    private void checkWeekday(int day) {
        switch (day) {
            case Calendar.SUNDAY:
                getSundayBox().setChecked(true);
                break;
            case Calendar.MONDAY:
                getMondayBox().setChecked(true);
                break;
            case Calendar.TUESDAY:
                getTuesdayBox().setChecked(true);
                break;
            case Calendar.WEDNESDAY:
                getWednesdayBox().setChecked(true);
                break;
            case Calendar.THURSDAY:
                getThursdayBox().setChecked(true);
                break;
            case Calendar.FRIDAY:
                getFridayBox().setChecked(true);
                break;
            case Calendar.SATURDAY:
                getSaturdayBox().setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.getItemId();
        return false;
    }

    private boolean isEditing() {
        return event != null;
    }

    /**
     * Copies dates, times, reminder and associator from the event, rebuilds the item type,
     * category and type spinners, then shows the layout for the event's actual type. The category
     * lookups use this.event; loadInitialEvent passes that same event as ev, so both refer to one
     * object.
     */
    private void loadEvent(VBaseEvent ev, boolean useHeader) throws Exception {
        parentKey = ev.getFk_recurrentEvent();
        eventType = EventHelper.getEventType(ev);
        startDate = ev.getStartDate();
        endDate = ev.getToDate();
        startTime = ev.getStartTime();
        endTime = ev.getToTime();
        reminderMinutes = ev.getReminderInMinutes();
        associator = ev.getAssociator();
        populateItemTypes();
        selectItemType(this.event.getItemCategory().getType());
        populateCategories(this.event.getItemCategory().getType());
        selectCategoryByTitle(this.event.getItemCategory().getTitle());
        populateTypeSpinner(EventHelper.getVEventType(ev));
        getNameField().setText(useHeader ? ev.getHeader() : "");
        hideAllLayouts();
        getAmountField().setText(Double.toString(ev.getAmount()));
        ActualVEventType actualType = EventHelper.getVEventType(ev);
        // The Changed kinds are single occurrences of a recurring event and are displayed with
        // fixed dates. Kinds not listed throw, and loadInitialEvent logs the exception.
        switch (actualType) {
            case ChangedRecurrentWeeklyEvent:
                loadChangedWeeklyEvent();
                break;

            case ChangedRecurrentDailyEvent:
                loadChangedDailyEvent();
                break;

            case ChangedRecurrentMonthlyEvent:
                loadChangedMonthlyEvent();
                break;

            case ChangedRecurrentYearlyEvent:
                loadChangedYearlyEvent();
                break;

            case SingleEvent:
                showSingleEvent();
                break;

            case RecurrentWeeklyEvent:
                loadWeeklyRecurrent(ev);
                break;

            case RecurrentDailyEvent:
                loadDailyRecurrent(ev);
                break;

            case RecurrentMonthlyEvent:
                loadMonthlyRecurrent(ev);
                break;

            case RecurrentYearlyEvent:
                loadYearlyRecurrent(ev);
                break;

            default:
                throw new Exception("Is not supported");
        }
    }

    /**
     * Sets the enabled state of all seven boxes and leaves their checked state alone.
     */
    private void setWeekdaysEnabled(boolean enable) {
        getMondayBox().setEnabled(enable);
        getTuesdayBox().setEnabled(enable);
        getWednesdayBox().setEnabled(enable);
        getThursdayBox().setEnabled(enable);
        getFridayBox().setEnabled(enable);
        getSaturdayBox().setEnabled(enable);
        getSundayBox().setEnabled(enable);
    }

    /**
     * Displays a changed weekly occurrence like a single event whose dates cannot be clicked, with
     * the type spinner built for its own kind.
     */
    private void loadChangedWeeklyEvent() throws Exception {
        getSingleLayout().setVisibility(View.VISIBLE);
        getEventStartDateView().setText(DateUtils.formatDate(event.getStartDate()));
        getEventStartDateView().setOnClickListener(null);
        getEventEndDateView().setText(DateUtils.formatDate(event.getToDate()));
        getEventEndDateView().setOnClickListener(null);
        populateTypeSpinner(EventHelper.getVEventType(event));
    }

    /**
     * Runs in a fixed order: hide all layouts, reset the date labels for the spinner's selection,
     * show the layout for eventType (which calls resetDates), seed the dates from selectedDate,
     * then apply the default reminder. Seeding must follow the show step, because resetDates nulls
     * both dates. The reminder step uses the startTime that resetDates has just set to 08:00.
     */
    private void refreshForType() {
        hideAllLayouts();
        updateDateViews();
        switch (eventType) {
            case SingleEvent:
                showSingleLayout();
                break;

            case RecurrentDailyEvent:
                showDailyLayout();
                break;

            case RecurrentWeeklyEvent:
                showWeeklyLayout();
                break;

            case RecurrentMonthlyEvent:
                showMonthlyLayout();
                break;

            case RecurrentYearlyEvent:
                showYearlyLayout();
                break;

            default:
                break;
        }
        updateDateForType();
        applyReminderIfSingle();
    }

    private void updateDateViews() {
        try {
            // The label choice follows the spinner's selected item, not eventType. All the
            // single-like kinds share the single layout's views. Unknown kinds throw and are
            // logged, which leaves the labels unchanged.
            final LabeledEventType selection = (LabeledEventType) getEventTypeSpinner()
                    .getSelectedItem();
            switch (selection.getEventType()) {
                case RecurrentYearlyEvent:
                    setDateLabels(getDateStartDateView(), getDateEndDateView());
                    break;

                case RecurrentMonthlyEvent:
                    setDateLabels(getDateStartDateView(), getDateEndDateView());
                    break;

                case RecurrentDailyEvent:
                    setDateLabels(getDailyStartDateView(), getDailyEndDateView());
                    break;

                case RecurrentWeeklyEvent:
                    setDateLabels(getWeekStartDateView(), getWeekEndDateView());
                    break;

                case ChangedRecurrentYearlyEvent:
                    setDateLabels(getEventStartDateView(), getEventEndDateView());
                    break;

                case ChangedRecurrentMonthlyEvent:
                    setDateLabels(getEventStartDateView(), getEventEndDateView());
                    break;

                case ChangedRecurrentDailyEvent:
                    setDateLabels(getEventStartDateView(), getEventEndDateView());
                    break;

                case ChangedRecurrentWeeklyEvent:
                    setDateLabels(getEventStartDateView(), getEventEndDateView());
                    break;

                case SingleEvent:
                    setDateLabels(getEventStartDateView(), getEventEndDateView());
                    break;

                case AllBaseEvents:
                    setDateLabels(getEventStartDateView(), getEventEndDateView());
                    break;

                default:
                    throw new Exception("Is not supported");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * While a master occurrence is being overridden only the single layout is used, so its start
     * and end views replace the passed ones before the placeholders are written.
     */
    private void setDateLabels(TextView start, TextView end) {
        if (masterEvent != null) {
            start = getEventStartDateView();
            end = getEventEndDateView();
        }
        start.setText(getResources().getString(R.string.start_date));
        end.setText(getResources().getString(R.string.end_date));
    }

    /**
     * The only check is that the text parses as a double. An empty field fails too, because
     * Double.parseDouble throws on an empty string, and the toast names the problem.
     */
    private boolean isAmountValid() {
        String amountStr = getAmountField().getText().toString();
        try {
            Double.parseDouble(amountStr);
            return true;
        } catch (Exception e) {
            showToast(R.string.invalid_value_for_amount);
            return false;
        }
    }

    /**
     * The saver reads the form through this fragment's EventRecord getters and returns a
     * SlotCounter. An unset result takes the success path: a message, setting
     * AppState.dataChanged, which showCategoryPicker checks, and leaving the editor. Any other
     * result shows an error toast built from its count.
     */
    private void saveEvent() {
        if (!isAmountValid())
            return;

        SlotCounter result = presenter.execute();

        if (result.isUnset()) {
            showSaveMessage(getBaseEvent(), isTemplate(), getParentKey());
            AppState.dataChanged = true;
            closeEditor();
        } else {
            MainThreadToast.showErrorToast(result.getCount(), null);
        }
    }

    /**
     * Created is reported only when there is neither an edited event nor a parent key, that is,
     * for a new standalone event. An override carries the master's key and so reports saved.
     */
    private void showSaveMessage(VBaseEvent savedEvent, boolean template, String key) {
        if (savedEvent == null && key == null) {
            if (!template) {
                showToast(R.string.item_created);
            } else {
                showToast(R.string.event_template_created);
            }
        } else if (!template) {
            showToast(R.string.item_saved);
        } else {
            showToast(R.string.event_template_saved);
        }
    }

    /**
     * Needs the hosting activity to be MainActivity2, since it casts to that class to navigate
     * back.
     */
    public void closeEditor() {
        ((MainActivity2) activity).navigateBack();
    }

    @Override
    protected void refreshService() {
        service = BudgetServiceFactory.createService();
    }

    private void showToast(int messageId) {
        Toast.makeText(activity, activity.getResources().getString(messageId),
                Toast.LENGTH_LONG).show();
    }

    /**
     * The entries come from EventTypeItems for the given kind, so the types offered depend on what
     * was loaded. A new adapter replaces the old list and its selection.
     */
    private void populateTypeSpinner(ActualVEventType type) throws Exception {
        Spinner spinner = getEventTypeSpinner();
        ArrayAdapter<LabeledEventType> adapter;
        adapter = new ArrayAdapter<LabeledEventType>(activity,
                R.layout.spinner_item, EventTypeItems.getEventTypeItems(activity, type));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * itemTypes is kept so that listener positions and selectItemType index the same list the
     * adapter shows.
     */
    private void populateItemTypes() throws Exception {
        Spinner spinner = getItemTypeSpinner();
        itemTypes = service.getItemTypes();
        ArrayAdapter<VItemType> adapter = new ArrayAdapter<VItemType>(
                activity, R.layout.spinner_item, itemTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Replaces categories on every call, so the category listener and selectCategoryByTitle always
     * work on the list the spinner currently shows.
     */
    private void populateCategories(VItemType.Type type) throws Exception {
        Spinner spinner = getCategorySpinner();
        categories = service.getItemCategoriesByType(type);
        ArrayAdapter<VItemCategory> adapter = new ArrayAdapter<VItemCategory>(
                activity, R.layout.spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Gives the title and amount fields the medium_text size, converted through
     * CalendarDayViews.getDimensionDp.
     */
    private void applyTextSize() {
        getNameField().setTextSize(CalendarDayViews.getDimensionDp(activity, R.dimen.medium_text));
        getAmountField().setTextSize(CalendarDayViews.getDimensionDp(activity, R.dimen.medium_text));
    }

    @Override
    public void setupActionBar() {
        ((MainActivity2) activity).setSearchVisibility(View.GONE);
    }

}
