/*
 * Drives an Android screen for creating or editing a budget item. The item can be a single event,
 * a daily, weekly, monthly or yearly recurrence, or an override of one occurrence of a recurring
 * master. When the view is created, bindListeners reads the EVENT, MASTER_EVENT,
 * MAIN_EVENT_IS_OVERRIDDEN and DATE arguments and builds the budget service and an EventSaver.
 * loadInitialEvent then fills the form from the existing event, from the master, or with defaults
 * for a new item. Taps on the date, month, day, frequency, reminder and category views open dialog
 * fragments targeted back at this fragment with a request code. onActivityResult routes each OK
 * result by that code to an apply method, which updates the shared fields that the EventSaver
 * reads back through the EventSnapshot getters on save.
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.an.easybudget.app.App;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nerenaapps.easybudget.R;

import app.error.ErrorLogger;
import app.notify.MainThreadToast;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.events.BudgetServiceFactory;
import app.ui.adapter.ItemTypeAdapter;
import app.ui.dialog.AccountBalanceDialog;
import app.ui.dialog.DatePickerFragment;
import app.ui.dialog.ItemCategoryPickerFragment;
import app.ui.dialog.ItemTemplatePickerFragment;
import app.ui.dialog.MenuDialogFragment;
import app.ui.dialog.ReminderPickerDialog;
import app.util.errors.DialogHelper;
import app.ui.callback.ActionListener;
import app.ui.callback.RefreshListener;
import app.ui.model.CountedLabel;
import app.event.create.EventSaver;
import app.model.slot.SlotCounter;
import app.model.label.LabeledEventType;
import app.model.source.EventSnapshot;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.calendar.view2.EventTypeItems;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click, popup-menu, refresh and action listener, and as the EventSnapshot
 * handed to the EventSaver. The overridden getters near the end return live field values or
 * checkbox states, so whatever the apply and load methods last wrote is what a save sees.
 */
public class AdvancedEventFragment extends BaseFragment implements EventSnapshot, View.OnClickListener, PopupMenu.OnMenuItemClickListener, RefreshListener, ActionListener {
    /**
     * Key of the recurring event this item belongs to. It is null for a new item, the event's
     * foreign key when editing, and the master's primary key when overriding. It is returned by
     * getParentKey and also decides between the "created" and "saved" toasts.
     */
    private String recurrentEventKey = null;
    /**
     * Reacts to the recurrence-type spinner; bindListeners attaches it before any adapter is set
     * on that spinner.
     */
    private AdapterView.OnItemSelectedListener eventTypeListener = new AdapterView.OnItemSelectedListener() {
        private int selectionCount = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The very first callback on this listener is ignored, so the form is not reset while
            // it is still being filled; only later selections rebuild the layout.
            if (selectionCount >= 1) {
                try {
                    // The spinner position is used directly as the EventType code, so the order of
                    // items produced by EventTypeItems must match the codes EventHelper expects.
                    eventType = EventHelper.getEventTypeByCode(position);
                    refreshForEventType();
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }
            }
            // Counts every callback, including the skipped first one, for the life of this
            // listener instance.
            ++selectionCount;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Handles user changes of the item type (expense, saving, income). Callers attach it only
     * after they have selected a type themselves, which keeps their own selection from running
     * this reset.
     */
    private AdapterView.OnItemSelectedListener itemTypeListener = new AdapterView.OnItemSelectedListener() {
        private int selectionCount = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions index itemTypes, the same list that populateItemTypes gave to the spinner
            // adapter, so the two must stay in step.
            try {
                final VItemType itemType = itemTypes.get(position);
                final VItemType.Type type = itemType.getType();
                // updateTypeIcon overwrites associator with the type's drawable path, so a
                // previously chosen category image or custom colour is replaced when the type
                // changes.
                updateTypeIcon(type);
                populateCategories(type);
                // After the category list has been reloaded for the new type, the localized
                // "uncategorized" entry is selected, if present.
                selectUncategorized();
            } catch (Exception e) {
                ErrorLogger.logAndThrow(e);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Tracks the category chosen in the spinner; selections made in code go through
     * selectCategoryByTitle, which sets selectedCategory itself.
     */
    private AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
        private int selectionCount = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // the first selection comes from filling the spinner, so it is ignored
            if (selectionCount >= 1) {
                try {
                    // categories is the list whose contents the adapter shows, so a spinner
                    // position maps to the same category here.
                    selectedCategory = categories.get(position);
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }
            }
            selectionCount++;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Image source shown for the item and returned by getAssociator. It holds a drawable path set
     * by updateTypeIcon, "/empty" for a fresh item, a category's associator, or a colour int
     * written as a decimal string by applyCustomColor.
     */
    private String associator;
    /**
     * Start and end dates of the event or of the recurrence range. resetDates sets both to null,
     * so any reader must allow for null until the user picks them.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Start and end times in epoch milliseconds (Date.getTime()). resetDates defaults them to
     * 08:00 and 09:00 on selectedDate.
     */
    private long startTime;
    private long endTime;
    /**
     * Request code of the end-date field that opened the "to / forever" menu: 20 weekly, 60 daily,
     * 56 monthly or yearly. The answer to that menu is then applied to the matching layout.
     */
    private int pendingPickerRequest;
    private EventType eventType;
    /**
     * Minutes before start for the reminder, as produced by ReminderUtils.toMinutes or the
     * settings default; prepareNewEvent starts it at -1.
     */
    private int reminderMinutes;
    /**
     * Set from the MAIN_EVENT_IS_OVERRIDDEN argument; when true, loadInitialEvent makes the whole
     * form read-only after loading.
     */
    private boolean mainEventIsOverridden;
    private boolean use24Hour;
    /**
     * Event being edited, or null when creating one; isEditingExisting and showSaveMessage test it
     * for null.
     */
    private VBaseEvent event;
    /**
     * Recurring master for which a single-occurrence override is being created. While it is set,
     * setDefaultDateLabels redirects label updates to the single-event date views.
     */
    private VBaseEvent masterEvent;
    /**
     * Month number used 1-based, as in monthNames[month - 1]. loadInitialEvent sets it to -1 and
     * showDayPicker refuses to open until it changes.
     */
    private int month;
    private int day;

    /**
     * Weekly repeat interval, 1 to 12, matching the ids from buildWeekFrequencyItems;
     * showWeeklyLayout resets it to 1.
     */
    private int frequency;
    private EventSaver presenter;
    private List<VItemType> itemTypes;
    /**
     * Categories of the current item type, sorted, and kept index-aligned with categoryAdapter so
     * spinner positions can be looked up here.
     */
    private List<VItemCategory> categories;
    private VBaseEvent templateEvent;
    private VItemCategory selectedCategory;
    /**
     * Created on the first populateCategories call and reused afterwards, so later reloads refresh
     * the spinner's contents without replacing its adapter.
     */
    private ArrayAdapter<VItemCategory> categoryAdapter;
    /**
     * True only after "forever" is chosen in the end-choice menu; choosing a concrete end date or
     * calling resetDates sets it back to false.
     */
    private boolean isForever;

    /**
     * These view getters look the view up in rootView on each call, so they only work after
     * onCreateView has inflated the layout.
     */
    private CheckBox getThursdayCheckBox() {
        return (CheckBox) rootView.findViewById(R.id.chkThursday);
    }

    /**
     * Fills the monthly/yearly layout from a recurring date event, copying month, day, start time
     * and the date range into the fields. The cast fails with ClassCastException if the event is
     * not a VRecurrentDateEvent.
     */
    private void loadRecurrentYearlyEvent(VBaseEvent event) throws Exception {
        VRecurrentDateEvent ae = (VRecurrentDateEvent) event;

        month = ae.getMonth();
        day = ae.getDay();
        startTime = ae.getStartTime();
        startDate = ae.getStartDate();
        endDate = ae.getToDate();

        getDateEventLayout().setVisibility(View.VISIBLE);

        fillEventTypeSpinner(ActualVEventType.RecurrentYearlyEvent);

        // Update layout elements
        String[] monthNames = getResources().getStringArray(R.array.months);
        // The stored month is 1-based, so month 3 reads monthNames[2]; a value outside 1 to 12
        // throws ArrayIndexOutOfBoundsException.
        getDateStartMonthView().setText(monthNames[month - 1]);

        getDateStartDateView().setText(DateUtils.formatDate(startDate));
        getDateStartDayView().setText(DateUtils.formatDayOfMonth(day));

        // An end date equal to DateUtils' end-of-time marker is shown as "forever" instead of a
        // formatted date.
        if (DateUtils.isEndOfTime(ae.getToDate())) {
            showDateForever();
        } else {
            getDateEndDateView().setText(DateUtils.formatDate(endDate));
        }
    }

    /**
     * Leaves enabled only the weekday checkboxes whose days occur between startDate and endDate,
     * and clears every tick. Both dates must be non-null, which the callers check before calling.
     */
    private void updateWeekdaysFromRange() {
        List<Date> dates = DateUtils.getDatesInclusive(startDate, endDate);
        Map<Integer, String> result = new HashMap<>();

        Calendar cal = Calendar.getInstance();

        for (Date d : dates) {
            cal.setTime(d);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Stops at the first weekday seen a second time, so at most seven weekdays are
            // collected even over a long range. For example, dates falling on Monday, Tuesday and
            // Wednesday enable only those three boxes.
            if (result.containsKey(dayOfWeek)) {
                break;
            }
            result.put(dayOfWeek, "");
        }

        // All boxes are unticked and disabled first, so the user has to re-tick days after
        // changing the range.
        setAllWeekdaysChecked(false);
        setAllWeekdaysEnabled(false);
        for (Map.Entry<Integer, String> entry : result.entrySet()) {
            enableWeekday(entry.getKey());
        }
    }

    private CheckBox getTuesdayCheckBox() {
        return (CheckBox) rootView.findViewById(R.id.chkTuesday);
    }

    /**
     * Reminders are suggested only for single events; recurring types keep whatever
     * reminderMinutes already holds.
     */
    private void suggestReminderIfSingle() {
        if (eventType == EventType.SingleEvent) {
            suggestReminder();
        }
    }

    // Apply the result from the reminder picker.
    private void applyReminderResult(Intent intent) {
        try {
            // The picked ReminderItem's id is converted to minutes by ReminderUtils and the label
            // is rewritten from those minutes; this is the result of request code 6 from
            // showReminderDialog.
            ReminderItem item = (ReminderItem) intent.getSerializableExtra("REMINDER_ITEM ");
            reminderMinutes = ReminderUtils.toMinutes(item.getId());
            getReminderTextView().setText(ReminderUtils.describe(activity, reminderMinutes));
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private CheckBox getWednesdayCheckBox() {
        return (CheckBox) rootView.findViewById(R.id.chkWednesday);
    }

    /**
     * Fills in the reminder with the settings default, but only if the service reports it is
     * synced, a default exists, and the resulting reminder moment is still in the future.
     */
    private void suggestReminder() {
        // create reminder properties for a Single Event
        try {
            if (service.isSynced()) {
                // Default reminder for single events
                int defaultReminderMinutes = SettingsStore.getReminderInMinutes();
                // A setting of -1 means no default reminder, so nothing is suggested.
                if (defaultReminderMinutes != -1) {

                    // Subtract this time
                    // with the default reminder time to get the time
                    // the notification should be sent
                    Date reminderAt = DateUtils.addMinutes(new Date(startTime), -1 * defaultReminderMinutes);
                    Date now = new Date();

                    if (eventType == EventType.SingleEvent && reminderAt.after(now)) {
                        reminderMinutes = defaultReminderMinutes;
                        getReminderTextView().setText(ReminderUtils.describe(activity, reminderMinutes));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here is rethrown unchecked, carrying the full stack trace text as its
            // message.
            throw new RuntimeException(Log.getStackTraceString(e));
        }
    }

    /**
     * Result of request code 5, routed here by onActivityResult.
     */
    private void applyColorResult(Intent intent) {
        applyCustomColor(intent);
    }

    private EditText getAmountEditText() {
        return (EditText) rootView.findViewById(R.id.etItemAmount);
    }

    /**
     * Shows the single-event layout with both dates taken from the edited event, and offers the
     * single-event choices in the recurrence spinner.
     */
    private void loadSingleEvent() throws Exception {
        getSingleEventLayout().setVisibility(View.VISIBLE);

        getStartDateView().setText(DateUtils.formatDate(event.getStartDate()));
        getToDateView().setText(DateUtils.formatDate(event.getToDate()));
        fillEventTypeSpinner(ActualVEventType.SingleEvent);
    }

    /**
     * Result of request code 7 from showCategoryPicker. The category list is reloaded for the
     * selected type before the picked category is applied, so a category added inside the picker
     * can be found by title.
     */
    private void applyCategoryPickerResult(Intent intent) {
        try {
            populateCategories(((VItemType) getItemTypeSpinner().getSelectedItem()).getType());
            applyItemCategoryResult(intent);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * Called by saveEvent before anything is saved. An empty field fails parsing, so saveEvent
     * stops here with a toast before getAmount's empty-string branch can apply.
     */
    private boolean isAmountValid() {
        String amountTxt = getAmountEditText().getText().toString();
        try {
            Double.parseDouble(amountTxt);
        } catch (Exception ex) {
            showToastMessage(R.string.invalid_value_for_amount);
            return false;
        }
        return true;
    }

    private void applyFrequencyResult(Intent intent) {
        try {
            // The id is the CountedLabel id from buildWeekFrequencyItems, 1 to 12; -1 is used when
            // the extra is missing. This is the result of request code 63.
            frequency = intent.getIntExtra("MENU_ITEM_ID", -1);
            getWeekFrequencyView().setText(EventHelper.getFrequencyName(activity, frequency));
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private EditText getTitleEditText() {
        return (EditText) rootView.findViewById(R.id.etItemTitle);
    }

    /**
     * Result of request code 155: the picked template's title, description, amount, type and
     * category are copied into the form.
     */
    private void applyItemTemplateResult(Intent intent) {
        VBaseEvent event = (VBaseEvent) intent.getSerializableExtra("ITEM_TEMPLATE");
        try {
            loadItemTemplate(event);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * Result of request code 59 for the daily layout's start date, built from the picker's YEAR,
     * MONTH and DAY extras.
     */
    private void applyDailyStartDateResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        Date date = DateUtils.createDate(bundle.getInt("YEAR"), bundle.getInt("MONTH"), bundle.getInt("DAY"));
        // Rejects a start later than an already chosen end; the same day is accepted because
        // Date.before is strict.
        if (endDate != null && endDate.before(date)) {
            DialogHelper.show(R.string.to_date_cannot_be_before_start_date, null);
            getWeekStartDateView().setText(getResources().getString(R.string.start_date));
        } else {
            startDate = date;
            getDailyStartDateView().setText(DateUtils.formatDate(startDate));
        }
    }

    private ImageButton getHandleCategoriesButton() {
        return (ImageButton) rootView.findViewById(R.id.imgBtnHandleItemCategories);
    }

    /**
     * Fills the form from an existing event. The order matters: item types must be loaded before
     * one is selected, categories before one is picked by title, and the type listener is attached
     * only after the type has been selected in code.
     */
    private void loadEvent(VBaseEvent event, boolean loadHeader) throws Exception {
        recurrentEventKey = event.getFk_recurrentEvent();
        eventType = EventHelper.getEventType(event);
        startDate = event.getStartDate();
        endDate = event.getToDate();
        startTime = event.getStartTime();
        endTime = event.getToTime();
        reminderMinutes = event.getReminderInMinutes();
        associator = event.getAssociator();
        populateItemTypes();
        selectItemType(this.event.getItemCategory().getType());
        populateCategories(this.event.getItemCategory().getType());
        selectCategoryByTitle(this.event.getItemCategory().getTitle());
        updateTypeIcon(this.event.getItemCategory().getType());
        // Attached only after the item type has been selected in code.
        getItemTypeSpinner().setOnItemSelectedListener(itemTypeListener);

        // Select Recurrent event type
        fillEventTypeSpinner(EventHelper.getVEventType(event));

        // loadHeader false leaves the title empty instead of copying the event's header.
        getTitleEditText().setText(loadHeader ? event.getHeader() : "");

        // Hide all layouts
        hideAllLayouts();

        // The amount is written with Double.toString, so 12.5 shows as "12.5" and 100 as "100.0".
        getAmountEditText().setText(Double.toString(event.getAmount()));

        getDescriptionEditText().setText(event.getDescription());
        CalendarDayViews.setImageFromSource(activity, event.getAssociator(), getCategoryImageView());
        // Update the ui
        getReminderTextView().setText(ReminderUtils.describe(activity, reminderMinutes));

        // Show a layout with elements according to the event type
        final ActualVEventType actualVEventType = EventHelper.getVEventType(event);
        // Dispatches on the event's actual type to the loader for that layout; types not listed
        // end in an exception that loadInitialEvent passes to ErrorLogger.
        switch (actualVEventType) {
            case SingleEvent:
                loadSingleEvent();
                break;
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
            case RecurrentWeeklyEvent:
                loadWeeklyRecurrentEvent(event);
                break;
            case RecurrentDailyEvent:
                loadDailyRecurrentEvent(event);
                break;
            case RecurrentMonthlyEvent:
                loadMonthlyRecurrentEvent(event);
                break;
            case RecurrentYearlyEvent:
                loadRecurrentYearlyEvent(event);
                break;
            default:
                throw new Exception("Is not supported");
        }
    }

    /**
     * Result of request code 55 for the monthly/yearly start date, with the same end-date check as
     * the other start pickers.
     */
    private void applyDateStartDateResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        Date date = DateUtils.createDate(bundle.getInt("YEAR"), bundle.getInt("MONTH"), bundle.getInt("DAY"));
        if (endDate != null && endDate.before(date)) {
            DialogHelper.show(R.string.to_date_cannot_be_before_start_date, null);
            getWeekStartDateView().setText(getResources().getString(R.string.start_date));
        } else {
            startDate = date;
            getDateStartDateView().setText(DateUtils.formatDate(startDate));
        }
    }

    private ImageButton getSaveButton() {
        return (ImageButton) rootView.findViewById(R.id.imgBtnSaveEvent);
    }

    /**
     * Makes a category current. It takes over the category's associator and image and optionally
     * its title as the item title, then reloads categories for the selected item type and selects
     * the one with this title. If no category has that title, the spinner selection and
     * selectedCategory are left as they were.
     */
    private void applyCategory(VItemCategory cat, boolean overrideTitle) throws Exception {
        associator = cat.getAssociator();
        if (overrideTitle) {
            getTitleEditText().setText(cat.getTitle());
        }
        VItemType.Type type = ((VItemType) getItemTypeSpinner().getSelectedItem()).getType();
        populateCategories(type);
        selectCategoryByTitle(cat.getTitle());

        ImageView imgCategory = getCategoryImageView();
        // The drawable and background are cleared first so a previous custom colour does not show
        // behind the new image.
        imgCategory.setImageDrawable(null);
        imgCategory.setBackgroundColor(Color.TRANSPARENT);

        CalendarDayViews.setImageFromSource(activity, cat.getAssociator(), getCategoryImageView());
    }

    /**
     * Result of request code 18 for the weekly start date. Accepting it also moves startTime to
     * 08:00 on that day, and refreshes the weekday boxes once an end date is known.
     */
    private void applyWeekStartDateResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        Date date = DateUtils.createDate(bundle.getInt("YEAR"), bundle.getInt("MONTH"), bundle.getInt("DAY"));
        if (endDate != null && endDate.before(date)) {
            DialogHelper.show(R.string.to_date_cannot_be_before_start_date, null);
            getWeekStartDateView().setText(getResources().getString(R.string.start_date));
        } else {
            startDate = date;
            getWeekStartDateView().setText(DateUtils.formatDate(startDate));
            startTime = DateUtils.setTimeOfDay(startDate, 8, 0).getTime();
            if (endDate != null) {
                updateWeekdaysFromRange();
            }
        }
    }

    /**
     * Copies a template into the form. The type listener is detached while the type is set in
     * code, so its reset to "uncategorized" does not overwrite the template's category, and it is
     * attached again at the end.
     */
    private void loadItemTemplate(VBaseEvent event) throws Exception {
        templateEvent = event;
        ImageView imgCategory = getCategoryImageView();
        imgCategory.setImageDrawable(null);
        imgCategory.setBackgroundColor(Color.TRANSPARENT);
        getItemTypeSpinner().setOnItemSelectedListener(null);
        getTitleEditText().setText(event.getHeader());
        getDescriptionEditText().setText(event.getDescription());
        getAmountEditText().setText(Double.toString(event.getAmount()));
        selectItemType(event.getItemCategory().getType());
        populateCategories(event.getItemCategory().getType());
        selectCategoryByTitle(event.getItemCategory().getTitle());
        // updateTypeIcon sets associator to the type's drawable, so the saved image is the type
        // icon rather than anything carried by the template.
        updateTypeIcon(event.getItemCategory().getType());
        getItemTypeSpinner().setOnItemSelectedListener(itemTypeListener);
    }

    /**
     * Result of request code 1 for the single event. The picked day becomes 00:00 to 23:59, and
     * the times 08:00 to 09:00 on that day.
     */
    private void applySingleStartDateResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");

        // Datepicker starts in a default time of 00:00 so set
        // the time to 00:00 - 23:59 as default.
        startDate = DateUtils.createDateTime(year, month, day, 0, 0);
        endDate = DateUtils.setTimeOfDay(startDate, 23, 59);
        startTime = DateUtils.setTimeOfDay(startDate, 8, 0).getTime();
        endTime = DateUtils.setTimeOfDay(startDate, 9, 0).getTime();

        getStartDateView().setText(DateUtils.formatDate(startDate));
    }

    private LinearLayout getDailyEventLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llRecurrentDailyEventLayout);
    }

    /**
     * Code 1 from the host's sub menu opens the popup anchored at the pressed view; other codes
     * are ignored.
     */
    public void onSubMenuClicked(int buttonPressed, View view) {
        switch (buttonPressed) {
            case 1:
                showPopupMenu(view);
                break;
        }
    }

    private void applyDateDayResult(Intent intent) {
        // buildDayItems uses the day number itself as the item id, so the id is stored directly.
        // Request code 40.
        day = intent.getIntExtra("MENU_ITEM_ID", -1);
        getDateStartDayView().setText(DateUtils.formatDayOfMonth(day));
    }

    /**
     * Result of request code 39. The menu id from showMonthPicker is converted back to a month
     * number by DateUtils.getMonthFromId and then used 1-based to pick the label.
     */
    private void applyMonthResult(Intent intent) {
        try {
            int monthId = intent.getIntExtra("MENU_ITEM_ID", -1);
            month = DateUtils.getMonthFromId(monthId);
            String[] monthNames = activity.getResources().getStringArray(R.array.months);
            getDateStartMonthView().setText(monthNames[month - 1]);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private LinearLayout getDateEventLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llRecurrentDateEventLayout);
    }

    /**
     * Opens the daily layout with dates cleared and default times set from selectedDate.
     */
    private void showDailyLayout() {
        getDailyEventLayout().setVisibility(View.VISIBLE);
        resetDates();
    }

    /**
     * Answer to the "to / forever" menu from showEndChoiceDialog. Id 65 opens a date picker under
     * the stored request code, so the result arrives at that field's end-date handler; id 66
     * applies "forever"; other ids are ignored.
     */
    private void applyRecurrentEndResult(Intent intent) {
        int itemId = intent.getIntExtra("MENU_ITEM_ID", -1);
        switch (itemId) {
            case 65:
                isForever = false;
                showEndDatePicker(pendingPickerRequest);
                break;
            case 66:
                applyPendingEndChoice();
                break;
        }
    }

    private LinearLayout getWeekdayEventLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llRecurrentWeekdayEventLayout);
    }

    /**
     * Monthly recurrences have no month choice, so the month view is hidden and month is fixed to
     * 1. That also lets showDayPicker pass its "choose month first" check. The day is taken from
     * selectedDate.
     */
    private void showMonthlyLayout() {
        getDateStartMonthView().setVisibility(View.GONE);
        getDateEventLayout().setVisibility(View.VISIBLE);
        resetDates();
        // Get selected date
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        month = 1;

        // Get day from selected date
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Result of request code 60 for the daily end date; an end before the chosen start is refused
     * and the dates stay unchanged.
     */
    private void applyDailyEndDateResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        Date date = DateUtils.createDate(bundle.getInt("YEAR"), bundle.getInt("MONTH"), bundle.getInt("DAY"));
        if (startDate != null && date.before(startDate)) {
            DialogHelper.show(R.string.to_date_cannot_be_before_start_date, null);
            getWeekEndDateView().setText(getResources().getString(R.string.start_date));
        } else {
            endDate = date;
            getDailyEndDateView().setText(DateUtils.formatDate(endDate));
        }
    }

    private LinearLayout getSingleEventLayout() {
        return (LinearLayout) rootView.findViewById(R.id.llSingleEventLayout);
    }

    /**
     * Result of request code 56 for the monthly/yearly end date, with the same start-date check.
     */
    private void applyDateEndDateResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        Date date = DateUtils.createDate(bundle.getInt("YEAR"), bundle.getInt("MONTH"), bundle.getInt("DAY"));
        if (startDate != null && date.before(startDate)) {
            DialogHelper.show(R.string.to_date_cannot_be_before_start_date, null);
            getWeekEndDateView().setText(getResources().getString(R.string.start_date));
        } else {
            endDate = date;
            getDateEndDateView().setText(DateUtils.formatDate(endDate));
        }
    }

    /**
     * Each item's id is the repeat interval in weeks, so a pick of "every second week" arrives in
     * applyFrequencyResult as 2.
     */
    private ArrayList<CountedLabel> buildWeekFrequencyItems() {
        ArrayList<CountedLabel> result = new ArrayList<>();

        result.add(new CountedLabel(1, getResources().getString(R.string.every_week)));
        result.add(new CountedLabel(2, getResources().getString(R.string.every_second_week)));
        result.add(new CountedLabel(3, getResources().getString(R.string.every_3_week)));
        result.add(new CountedLabel(4, getResources().getString(R.string.every_4_week)));
        result.add(new CountedLabel(5, getResources().getString(R.string.every_5_week)));
        result.add(new CountedLabel(6, getResources().getString(R.string.every_6_week)));
        result.add(new CountedLabel(7, getResources().getString(R.string.every_7_week)));
        result.add(new CountedLabel(8, getResources().getString(R.string.every_8_week)));
        result.add(new CountedLabel(9, getResources().getString(R.string.every_9_week)));
        result.add(new CountedLabel(10, getResources().getString(R.string.every_10_week)));
        result.add(new CountedLabel(11, getResources().getString(R.string.every_11_week)));
        result.add(new CountedLabel(12, getResources().getString(R.string.every_12_week)));

        return result;
    }

    /**
     * Opens the weekly layout with dates cleared. All weekday boxes stay disabled until a date
     * range enables them, and the interval resets to every week.
     */
    private void showWeeklyLayout() {
        getWeekdayEventLayout().setVisibility(View.VISIBLE);
        resetDates();
        setAllWeekdaysEnabled(false);
        frequency = 1;
        getWeekFrequencyView().setText(getResources().getString(R.string.every_week));
    }

    /**
     * Result of request code 20 for the weekly end date. Accepting it also sets endTime to 09:00
     * on that day, and refreshes the weekday boxes when a start exists.
     */
    private void applyWeekEndDateResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        Date date = DateUtils.createDate(bundle.getInt("YEAR"), bundle.getInt("MONTH"), bundle.getInt("DAY"));
        if (startDate != null && date.before(startDate)) {
            DialogHelper.show(R.string.to_date_cannot_be_before_start_date, null);
            getWeekEndDateView().setText(getResources().getString(R.string.start_date));
        } else {
            endDate = date;
            getWeekEndDateView().setText(DateUtils.formatDate(endDate));
            endTime = DateUtils.setTimeOfDay(endDate, 9, 0).getTime();
            if (startDate != null) {
                updateWeekdaysFromRange();
            }
        }
    }

    /**
     * Result of request code 2. The picked day is taken as 23:59 so that a one-day event can end
     * on its start day.
     */
    private void applySingleEndDateResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }

        int year = bundle.getInt("YEAR");
        int month = bundle.getInt("MONTH");
        int day = bundle.getInt("DAY");

        // Datepicker starts in a default time of 00:00
        // so we need to set the time manually to the
        // end of day
        Date date = DateUtils.createDateTime(year, month, day, 23, 59);

        // startDate is non-null here because showEndDatePicker refuses to open the picker without
        // it.
        if (date.before(startDate)) {
            DialogHelper.show(R.string.to_date_cannot_be_before_start_date, null);
        } else {
            endDate = date;
            endTime = DateUtils.setTimeOfDay(endDate, 9, 0).getTime();
            getToDateView().setText(DateUtils.formatDate(endDate));
        }

    }

    /**
     * Shows the month view for yearly events. Calendar.MONTH is 0-based, so the +1 turns January's
     * 0 into 1, the form used by month elsewhere.
     */
    private void showYearlyLayout() {
        getDateStartMonthView().setVisibility(View.VISIBLE);
        getDateEventLayout().setVisibility(View.VISIBLE);

        resetDates();

        // Get selected date
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        month = cal.get(Calendar.MONTH) + 1;

        // Get day from selected date
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds one menu item per day of the current month, with id and label both equal to the day
     * number, for example 1 to 31 when DateUtils reports 31 days.
     */
    private ArrayList<CountedLabel> buildDayItems() {
        ArrayList<CountedLabel> result = new ArrayList<>();
        int daysInMonth;
        try {
            daysInMonth = DateUtils.getDaysInMonth(month);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
            daysInMonth = 0;
        }
        for (int i = 1; i <= daysInMonth; i++) {
            result.add(new CountedLabel(i, Integer.toString(i)));
        }
        return result;
    }

    private void showSingleLayout() {
        getSingleEventLayout().setVisibility(View.VISIBLE);
        resetDates();
    }

    /**
     * Applies the picked category without replacing the title the user typed.
     */
    private void applyItemCategoryResult(Intent intent) {
        VItemCategory cat = (VItemCategory) intent.getSerializableExtra("ITEM_CATEGORY");
        try {
            applyCategory(cat, false);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private Spinner getEventTypeSpinner() {
        return (Spinner) rootView.findViewById(R.id.spnEventTypes);
    }

    /**
     * Clears the range and the "forever" flag, and resets times to 08:00 and 09:00 on
     * selectedDate; selectedDate must be set or the time calls fail.
     */
    private void resetDates() {
        startDate = null;
        endDate = null;
        isForever = false;
        startTime = DateUtils.setTimeOfDay(selectedDate, 8, 0).getTime();
        endTime = DateUtils.setTimeOfDay(selectedDate, 9, 0).getTime();
    }

    private Spinner getCategorySpinner() {
        return (Spinner) rootView.findViewById(R.id.spnItemCategories);
    }

    /**
     * Resets the start and end labels of the layout that matches the spinner's current
     * LabeledEventType. Changed recurrences and AllBaseEvents share the single-event views. An
     * empty selection or an unlisted type ends in ErrorLogger.
     */
    private void updateDateLabels() {
        try {
            LabeledEventType labeledEventType = (LabeledEventType) getEventTypeSpinner().getSelectedItem();
            ActualVEventType eventType = labeledEventType.getEventType();
            switch (eventType) {
                case SingleEvent:
                    setDefaultDateLabels(getStartDateView(), getToDateView());
                    break;
                case ChangedRecurrentDailyEvent:
                    setDefaultDateLabels(getStartDateView(), getToDateView());
                    break;
                case ChangedRecurrentWeeklyEvent:
                    setDefaultDateLabels(getStartDateView(), getToDateView());
                    break;
                case ChangedRecurrentMonthlyEvent:
                    setDefaultDateLabels(getStartDateView(), getToDateView());
                    break;
                case ChangedRecurrentYearlyEvent:
                    setDefaultDateLabels(getStartDateView(), getToDateView());
                    break;
                case RecurrentWeeklyEvent:
                    setDefaultDateLabels(getWeekStartDateView(), getWeekEndDateView());
                    break;
                case AllBaseEvents:
                    setDefaultDateLabels(getStartDateView(), getToDateView());
                    break;
                case RecurrentDailyEvent:
                    setDefaultDateLabels(getDailyStartDateView(), getDailyEndDateView());
                    break;
                case RecurrentMonthlyEvent:
                    setDefaultDateLabels(getDateStartDateView(), getDateEndDateView());
                    break;
                case RecurrentYearlyEvent:
                    setDefaultDateLabels(getDateStartDateView(), getDateEndDateView());
                    break;
                default:
                    throw new Exception("Is not supported");
            }

        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private Spinner getItemTypeSpinner() {
        return (Spinner) rootView.findViewById(R.id.spnItemTypes);
    }

    /**
     * While an override of a master is being created, the labels of the single-event views are
     * reset whatever views were passed in.
     */
    private void setDefaultDateLabels(TextView fromView, TextView toView) {
        if (masterEvent != null) {
            fromView = getStartDateView();
            toView = getToDateView();
        }
        fromView.setText(getResources().getString(R.string.start_date));
        toView.setText(getResources().getString(R.string.end_date));
    }

    private TextView getReminderTextView() {
        return (TextView) rootView.findViewById(R.id.tvChooseReminder);
    }

    /**
     * Validates the amount, then lets the EventSaver read this snapshot and save. A SlotCounter
     * that is unset means success; otherwise its count is shown as an error toast and the editor
     * stays open.
     */
    private void saveEvent() {
        if (!isAmountValid()) {
            return;
        }

        SlotCounter error = presenter.save();
        if (error.isUnset()) {
            // The toast says "created" only when no event was being edited and no parent key
            // exists; isTemplate is false in this class, so the template messages are not used.
            showSaveMessage(this.event, isTemplate(), getParentKey());

            //update the state & close this window
            AppState.dataChanged = true;
            closeEditor();
        } else {
            MainThreadToast.showErrorToast(error.getCount(), null);
        }
    }

    private TextView getOverridingStartDayView() {
        return (TextView) rootView.findViewById(R.id.tvOverridingSingleEventStartDay);
    }

    /**
     * Maps the item type to its built-in drawable path, stores it as the associator and shows it;
     * a type other than expense, saving or income throws RuntimeException.
     */
    private void updateTypeIcon(VItemType.Type itemType) {
        switch (itemType) {
            case Expense:
                associator = "/DRAWABLE_EXPENSE";
                break;
            case Saving:
                associator = "/DRAWABLE_SAVE";
                break;
            case Income:
                associator = "/DRAWABLE_INCOME";
                break;
            default:
                throw new RuntimeException("Not yet implemented");
        }
        CalendarDayViews.setImageFromSource(getContext(), associator, getCategoryImageView());
    }

    private TextView getOverridingStartMonthView() {
        return (TextView) rootView.findViewById(R.id.tvOverridingSingleEventStartMonth);
    }

    /**
     * Stores a picked colour as the item's image: the drawable is removed and the background
     * painted. If the COLOR extra is missing, Color.TRANSPARENT is used.
     */
    private void applyCustomColor(Intent intent) {
        int selectedColor = intent.getIntExtra("COLOR", Color.TRANSPARENT);

        //clean image resource if one is set
        ImageView imgCategory = getCategoryImageView();
        imgCategory.setImageDrawable(null);
        imgCategory.setBackgroundColor(selectedColor);

        //here the associator holds the color code
        this.associator = Integer.toString(selectedColor);

        getTitleEditText().setHint("");
    }

    private TextView getDailyStartDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDailyEventStartDate);
    }

    /**
     * Makes the form read-only for a master whose occurrence is overridden: the save button is
     * hidden, the text fields lose their key listeners and focus, and the listed views lose their
     * click handlers. A dialog then explains why.
     */
    private void lockOverriddenEvent() {
        getSaveButton().setVisibility(View.GONE);
        getTitleEditText().setKeyListener(null);
        getTitleEditText().setFocusable(false);
        getAmountEditText().setKeyListener(null);
        getAmountEditText().setFocusable(false);
        getDescriptionEditText().setKeyListener(null);
        getDescriptionEditText().setFocusable(false);
        getCategoryImageView().setOnClickListener(null);
        getReminderTextView().setOnClickListener(null);
        getStartDateView().setOnClickListener(null);
        getToDateView().setOnClickListener(null);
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
        setAllWeekdaysEnabled(false);

        DialogHelper.show(R.string.main_event_is_overridden, null);
    }

    private TextView getDailyEndDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDailyEventEndDate);
    }

    /**
     * Replaces the recurrence spinner's adapter with the choices EventTypeItems offers for the
     * given current type; a new adapter is made on each call.
     */
    private void fillEventTypeSpinner(ActualVEventType currentEventType) throws Exception {
        Spinner eventTypeSpinner = getEventTypeSpinner();
        ArrayAdapter<LabeledEventType> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, EventTypeItems.getEventTypeItems(activity, currentEventType));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventTypeSpinner.setAdapter(adapter);
    }

    private TextView getDateStartDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDateEventStartDate);
    }

    private void selectExpenseType() {
        selectItemType(VItemType.Type.Expense);
    }

    private TextView getDateStartDayView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDateEventStartDay);
    }

    /**
     * Applies "forever" to the field that opened the end-choice menu: 56 monthly/yearly, 20
     * weekly, 60 daily. The weekly branch also moves endDate to the end of time and refreshes the
     * weekday boxes.
     */
    private void applyPendingEndChoice() {
        isForever = true;
        switch (pendingPickerRequest) {
            case 56:
                showDateForever();
                break;
            case 20:
                showWeeklyForever();
                break;
            case 60:
                showDailyForever();
                break;
        }
    }

    private TextView getDateStartMonthView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDateEventStartMonth);
    }

    /**
     * Picks one of three ways to fill the form: edit the passed event, build an override from the
     * master, or start a new item. The lock for an overridden master runs after loading so the
     * loaded values stay visible.
     */
    private void loadInitialEvent() {
        try {
            use24Hour = SettingsStore.isHourClock();

            // -1 marks that no month has been chosen yet
            month = -1;
            if (isEditingExisting()) {
                loadEvent(event, true);
            } else if (masterEvent != null) {
                //load an overridden event from its master
                loadOverriddenEvent(this.masterEvent, true);
            } else {
                //prepare a new event
                prepareNewEvent();
            }

            if (mainEventIsOverridden) {
                lockOverriddenEvent();
            }

        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private TextView getDateEndDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentDateEventEndDate);
    }

    /**
     * Loads the categories for a type from the service and sorts them with their natural ordering.
     * The first call creates and attaches the adapter; later calls clear it and add the new list,
     * so adapter positions keep matching categories.
     */
    private void populateCategories(final VItemType.Type selectedType) throws Exception {
        final Spinner spinner = getCategorySpinner();
        categories = service.getItemCategoriesByType(selectedType);
        Collections.sort(categories);

        if (categoryAdapter == null) {
            categoryAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, categories);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        } else {
            categoryAdapter.clear();
            categoryAdapter.addAll(categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private TextView getWeekFrequencyView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentWeekEventFrequency);
    }

    /**
     * Selects the first category whose title equals the given one and sets selectedCategory
     * directly. With no match, both stay as they were; a category with a null title throws
     * NullPointerException.
     */
    private void selectCategoryByTitle(String title) {
        for (int i = 0; i < categories.size(); i++) {
            VItemCategory cat = categories.get(i);
            if (cat.getTitle().equals(title)) {
                Spinner spinner = getCategorySpinner();
                spinner.setSelection(i);
                selectedCategory = categories.get(i);
                break;
            }
        }
    }

    private TextView getWeekStartDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentWeekEventStartDate);
    }

    /**
     * Selects the first entry of the given type without animation; with no match the spinner keeps
     * its current selection.
     */
    private void selectItemType(VItemType.Type type) {
        for (int i = 0; i < itemTypes.size(); i++) {
            VItemType itemType = itemTypes.get(i);
            if (itemType.getType() == type) {
                Spinner spinner = getItemTypeSpinner();
                spinner.setSelection(i, false);
                break;
            }
        }
    }

    private TextView getWeekEndDateView() {
        return (TextView) rootView.findViewById(R.id.tvRecurrentWeekEventEndDate);
    }

    /**
     * The cast requires the service to return an ArrayList, otherwise ClassCastException;
     * itemTypes keeps that list so positions from the spinner index it.
     */
    private void populateItemTypes() throws Exception {
        final Spinner spinner = getItemTypeSpinner();
        itemTypes = service.getItemTypes();
        ItemTypeAdapter adapter = new ItemTypeAdapter(getContext(), (ArrayList<VItemType>) itemTypes);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private TextView getStartDateView() {
        return (TextView) rootView.findViewById(R.id.tvEventStartDate);
    }

    private void showDailyForever() {
        getDailyEndDateView().setText(getResources().getString(R.string.forever));
    }

    private TextView getToDateView() {
        return (TextView) rootView.findViewById(R.id.tvEventToDate);
    }

    private void showDateForever() {
        getDateEndDateView().setText(getResources().getString(R.string.forever));
    }

    /**
     * Hides all four date layouts so that exactly the one shown afterwards is visible.
     */
    private void hideAllLayouts() {
        getSingleEventLayout().setVisibility(View.GONE);
        getDailyEventLayout().setVisibility(View.GONE);
        getWeekdayEventLayout().setVisibility(View.GONE);
        getDateEventLayout().setVisibility(View.GONE);
    }

    /**
     * Unlike the daily and monthly/yearly variants, this also sets endDate so the weekday boxes
     * can be recomputed over an open-ended range.
     */
    private void showWeeklyForever() {
        getWeekEndDateView().setText(getResources().getString(R.string.forever));
        endDate = DateUtils.getEndOfTime();
        updateWeekdaysFromRange();
    }

    /**
     * Runs from onCreateView and reload. Listeners are wired first, then the fragment arguments
     * are read, then the service and EventSaver are created, and only then is the form loaded,
     * because loading needs the service and selectedDate.
     */
    private void bindListeners() {
        getSaveButton().setOnClickListener(this);
        getCategoryImageView().setOnClickListener(this);
        getReminderTextView().setOnClickListener(this);
        getHandleCategoriesButton().setOnClickListener(this);
        getStartDateView().setOnClickListener(this);
        getToDateView().setOnClickListener(this);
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
        // Add a listener to recurrence spinner
        getEventTypeSpinner().setOnItemSelectedListener(eventTypeListener);
        getCategorySpinner().setOnItemSelectedListener(categoryListener);

        Bundle args = getArguments();

        // Without arguments, event and masterEvent stay null and selectedDate keeps its inherited
        // value, so a new item is prepared from it.
        if (args != null) {
            event = (VBaseEvent) args.getSerializable("EVENT");
            masterEvent = (VBaseEvent) args.getSerializable("MASTER_EVENT");
            mainEventIsOverridden = args.getBoolean("MAIN_EVENT_IS_OVERRIDDEN");
            selectedDate = (Date) args.getSerializable("DATE");
        }

        service = BudgetServiceFactory.createService();
        // The EventSaver is given this fragment as its snapshot and the same service used for
        // loading.
        presenter = new EventSaver(this, this.service);

        setupActionBar();
        loadInitialEvent();
    }

    /**
     * Matches by the localized "uncategorized" string, so the stored category title must equal
     * that text in the current language.
     */
    private void selectUncategorized() {
        selectCategoryByTitle(AppUtils.getResourceString(R.string.uncategorized));
    }

    private void loadChangedDailyEvent() throws Exception {
        loadChangedEvent();
    }

    /**
     * Ticks the box for a Calendar weekday constant (SUNDAY is 1 through SATURDAY 7); any other
     * value is ignored.
     */
    private void checkWeekday(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                getSundayCheckBox().setChecked(true);
                break;
            case Calendar.MONDAY:
                getMondayCheckBox().setChecked(true);
                break;
            case Calendar.TUESDAY:
                getTuesdayCheckBox().setChecked(true);
                break;
            case Calendar.WEDNESDAY:
                getWednesdayCheckBox().setChecked(true);
                break;
            case Calendar.THURSDAY:
                getThursdayCheckBox().setChecked(true);
                break;
            case Calendar.FRIDAY:
                getFridayCheckBox().setChecked(true);
                break;
            case Calendar.SATURDAY:
                getSaturdayCheckBox().setChecked(true);
                break;
        }
    }

    /**
     * Shows a changed occurrence in the single-event layout with its dates fixed: click handlers
     * are removed so the dates cannot be picked again.
     */
    private void loadChangedEvent() throws Exception {
        getSingleEventLayout().setVisibility(View.VISIBLE);

        //single event is loaded from the starting event on a changed recurrent
        getStartDateView().setText(DateUtils.formatDate(event.getStartDate()));
        getStartDateView().setOnClickListener(null);
        getToDateView().setText(DateUtils.formatDate(event.getToDate()));
        getToDateView().setOnClickListener(null);
        fillEventTypeSpinner(EventHelper.getVEventType(event));

        EventHelper.isWholeDay(event.getStartTime(), event.getToTime());
    }

    private boolean isEditingExisting() {
        return this.event != null;
    }

    private void loadChangedMonthlyEvent() throws Exception {
        loadChangedEvent();
    }

    // Build and show the frequency selection dialog
    private void showFrequencyDialog() {
        Bundle params = new Bundle();
        params.putSerializable("MENU_ITEMS", buildWeekFrequencyItems());

        FragmentManager frgManager = getFragmentManager();
        MenuDialogFragment dialog = new MenuDialogFragment();
        dialog.setTitle(getResources().getString(R.string.choose_item));
        dialog.setArguments(params);
        dialog.setTargetFragment(AdvancedEventFragment.this, 63);
        dialog.show(frgManager, "fragment_set_month_dialog");
    }

    /**
     * Same steps as loadChangedEvent, kept separate for changed weekly occurrences.
     */
    private void loadChangedWeeklyEvent() throws Exception {
        getSingleEventLayout().setVisibility(View.VISIBLE);

        //single event is loaded from the starting event on a changed recurrent
        getStartDateView().setText(DateUtils.formatDate(event.getStartDate()));
        getStartDateView().setOnClickListener(null);
        getToDateView().setText(DateUtils.formatDate(event.getToDate()));
        getToDateView().setOnClickListener(null);
        fillEventTypeSpinner(EventHelper.getVEventType(event));

        EventHelper.isWholeDay(event.getStartTime(), event.getToTime());
    }

    // Build and show the item category picker
    private void showCategoryPicker() {
        FragmentManager frgManager = getFragmentManager();

        Bundle params = new Bundle();
        params.putSerializable("ITEM_TYPE", (VItemType) getItemTypeSpinner().getSelectedItem());
        ItemCategoryPickerFragment dialog = new ItemCategoryPickerFragment();
        dialog.setArguments(params);
        dialog.setTargetFragment(AdvancedEventFragment.this, 7);
        dialog.show(frgManager, "fragment_pick_event_template_dialog");
    }

    private void loadChangedYearlyEvent() throws Exception {
        loadChangedEvent();
    }

    /**
     * Request code 155 sends the chosen template to applyItemTemplateResult.
     */
    private void showItemTemplateDialog() {
        FragmentManager frgManager = getFragmentManager();
        ItemTemplatePickerFragment dialog = new ItemTemplatePickerFragment();
        dialog.setTargetFragment(AdvancedEventFragment.this, 155);
        dialog.show(frgManager, "fragment_pick_event_template_dialog");
    }

    /**
     * Defaults for a new item: a single event with no reminder, the "/empty" image, an expense
     * type and the "uncategorized" category. The type listener is attached after those selections,
     * then the layout and default dates are built and the expense icon is set.
     */
    private void prepareNewEvent() throws Exception {
        eventType = EventType.SingleEvent;
        reminderMinutes = -1;
        associator = "/empty";
        startTime = DateUtils.setTimeOfDay(selectedDate, 8, 0).getTime();
        endTime = DateUtils.setTimeOfDay(selectedDate, 9, 0).getTime();
        resetDates();

        fillEventTypeSpinner(ActualVEventType.AllBaseEvents);
        populateItemTypes();
        selectExpenseType();
        VItemType.Type type = VItemType.Type.Expense;
        populateCategories(type);
        selectUncategorized();
        getItemTypeSpinner().setOnItemSelectedListener(itemTypeListener);
        this.refreshForEventType();
        updateTypeIcon(type);
    }

    /**
     * Only the five base types set default start dates; the changed and other types leave the
     * dates as they are.
     */
    private void setDefaultDatesForType() {
        switch (eventType) {
            case SingleEvent:
                setSingleDefaultDates();
                break;
            case RecurrentDailyEvent:
                setDailyDefaultDate();
                break;
            case RecurrentWeeklyEvent:
                setWeeklyDefaultDate();
                break;
            case RecurrentMonthlyEvent:
                setMonthlyDefaultDate();
                break;
            case RecurrentYearlyEvent:
                setYearlyDefaultDate();
                break;
        }
    }

    private CheckBox getFridayCheckBox() {
        return (CheckBox) rootView.findViewById(R.id.chkFriday);
    }

    /**
     * The fragment receives the menu clicks itself through onMenuItemClick.
     */
    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        // This fragment implements OnMenuItemClickListener
        popupMenu.setOnMenuItemClickListener(AdvancedEventFragment.this);
        popupMenu.getMenuInflater().inflate(R.menu.menu_set_event, popupMenu.getMenu());
        popupMenu.show();
    }

    private void setDailyDefaultDate() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        getDailyStartDateView().setText(DateUtils.formatDate(startDate));
    }

    /**
     * A null edited event together with a null parent key means a new item; anything else counts
     * as an update.
     */
    private void showSaveMessage(VBaseEvent modified, boolean isTemplate, String data) {
        if (modified == null && data == null) {
            if (!isTemplate) {
                showToastMessage(R.string.item_created);
            } else {
                showToastMessage(R.string.event_template_created);
            }
        } else {
            if (!isTemplate) {
                showToastMessage(R.string.item_saved);
            } else {
                showToastMessage(R.string.event_template_saved);
            }
        }
    }

    private void setAllWeekdaysChecked(boolean checked) {
        getMondayCheckBox().setChecked(checked);
        getTuesdayCheckBox().setChecked(checked);
        getWednesdayCheckBox().setChecked(checked);
        getThursdayCheckBox().setChecked(checked);
        getFridayCheckBox().setChecked(checked);
        getSaturdayCheckBox().setChecked(checked);
        getSundayCheckBox().setChecked(checked);
    }

    private void setMonthlyDefaultDate() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        getDateStartDateView().setText(DateUtils.formatDate(startDate));
    }

    /**
     * For single events, refuses to open the picker while startTime is 0 or already in the past,
     * and passes the start moment to the picker. Recurring events get no start, and request code 6
     * returns the pick to applyReminderResult.
     */
    private void showReminderDialog() {
        Date nowDate = new Date();
        if (eventType == EventType.SingleEvent && startTime == 0) {
            DialogHelper.show(R.string.start_time_is_not_set, null);
            return;
        }
        if (eventType == EventType.SingleEvent && (new Date(startTime).before(nowDate))) {
            DialogHelper.show(R.string.start_time_has_passed, null);
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        ReminderPickerDialog reminderPickerDialog = new ReminderPickerDialog();
        Bundle args = new Bundle();

        if (eventType == EventType.SingleEvent) {
            args.putSerializable("START_DATETIME", new Date(startTime));
        }
        reminderPickerDialog.setArguments(args);
        reminderPickerDialog.setTargetFragment(AdvancedEventFragment.this, 6);
        reminderPickerDialog.show(fragmentManager, "fragment_reminder_dialog");
    }

    /**
     * Rebuilds the form for the current eventType. The order matters: the show methods call
     * resetDates, so the default dates must be set after them or the reset would wipe them. The
     * reminder is suggested last, once startTime is final.
     */
    private void refreshForEventType() {
        //Hide all Layouts
        hideAllLayouts();
        //used to change the labels when selecting types
        updateDateLabels();

        switch (eventType) {
            // Show a layout with elements according to the event type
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
        }

        setDefaultDatesForType();
        suggestReminderIfSingle();
    }

    private void setWeeklyDefaultDate() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        getWeekStartDateView().setText(DateUtils.formatDate(startDate));
    }

    /**
     * Logs an analytics event before opening the balance dialog; request code 10000 has no case in
     * onActivityResult and is passed to the superclass.
     */
    private void showSetBalanceDialog() {
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getAppContext());

        //Manually log this event
        Bundle eventData = new Bundle();
        eventData.putString("did_press", "yes");
        firebaseAnalytics.logEvent("set_current_account_balance", eventData);

        FragmentManager fm = getFragmentManager();
        AccountBalanceDialog dialog = new AccountBalanceDialog();
        dialog.setTitle(AppUtils.getResourceString(R.string.quick_set_account_balance));
        dialog.setTargetFragment(AdvancedEventFragment.this, 10000);
        dialog.show(fm, "fragment_set_current_account_balance_dialog");
    }

    /**
     * Enables the box for a Calendar weekday constant; other values are ignored.
     */
    private void enableWeekday(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                getSundayCheckBox().setEnabled(true);
                break;
            case Calendar.MONDAY:
                getMondayCheckBox().setEnabled(true);
                break;
            case Calendar.TUESDAY:
                getTuesdayCheckBox().setEnabled(true);
                break;
            case Calendar.WEDNESDAY:
                getWednesdayCheckBox().setEnabled(true);
                break;
            case Calendar.THURSDAY:
                getThursdayCheckBox().setEnabled(true);
                break;
            case Calendar.FRIDAY:
                getFridayCheckBox().setEnabled(true);
                break;
            case Calendar.SATURDAY:
                getSaturdayCheckBox().setEnabled(true);
                break;
        }
    }

    private void setYearlyDefaultDate() {
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        getDateStartDateView().setText(DateUtils.formatDate(startDate));
    }

    /**
     * The picker opens on the current start date, or on selectedDate when none is chosen yet; the
     * request code chooses which apply method takes the result.
     */
    private void showDatePicker(int requestCode) {
        FragmentManager fm = getFragmentManager();
        DatePickerFragment datePicker = new DatePickerFragment();
        Bundle params = new Bundle();
        //choose start date or current date by default
        Date startingDate = startDate == null ? selectedDate : startDate;
        params.putSerializable("DATE", startingDate);
        datePicker.setArguments(params);
        datePicker.setTargetFragment(AdvancedEventFragment.this, requestCode);
        datePicker.show(fm, "datePicker");
    }

    private void setAllWeekdaysEnabled(boolean enabled) {
        getMondayCheckBox().setEnabled(enabled);
        getTuesdayCheckBox().setEnabled(enabled);
        getWednesdayCheckBox().setEnabled(enabled);
        getThursdayCheckBox().setEnabled(enabled);
        getFridayCheckBox().setEnabled(enabled);
        getSaturdayCheckBox().setEnabled(enabled);
        getSundayCheckBox().setEnabled(enabled);
    }

    /**
     * A single event by default spans the whole selected day, from 00:00 to 23:59.
     */
    private void setSingleDefaultDates() {
        //single event has start, end dates = selectedDate & 00:00, 23:59 accordingly
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        endDate = DateUtils.setTimeOfDay(selectedDate, 23, 59);

        getStartDateView().setText(DateUtils.formatDate(startDate));
        getToDateView().setText(DateUtils.formatDate(endDate));
    }

    // Build and show the day selection dialog
    private void showDayPicker() {
        // display a warning to select the month first
        if (month == -1) {
            DialogHelper.show(R.string.choose_month_first, null);
            return;
        }

        Bundle params = new Bundle();
        params.putSerializable("MENU_ITEMS", buildDayItems());

        FragmentManager frgManager = getFragmentManager();
        MenuDialogFragment dialog = new MenuDialogFragment();
        dialog.setTitle(activity.getResources().getString(R.string.choose_item));
        dialog.setArguments(params);
        dialog.setTargetFragment(AdvancedEventFragment.this, 40);
        dialog.show(frgManager, "fragment_set_day_dialog");
    }

    /**
     * Turns a recurring master into a single editable occurrence using EventHelper's converters
     * and keeps the master's key as the parent key. The form then shows the single-event layout
     * with fixed dates, while the spinner lists choices for the master's recurrence type.
     */
    private void loadOverriddenEvent(VBaseEvent event, boolean loadHeader) throws Exception {
        recurrentEventKey = event.getPk_key();

        VBaseEvent singleEvent = null;
        ActualVEventType actualEventType = EventHelper.getVEventType(event);
        switch (actualEventType) {
            case RecurrentWeeklyEvent:
                singleEvent = EventHelper.recurrentWeekToSingle((VRecurrentWeekEvent) event);
                break;
            case RecurrentDailyEvent:
                singleEvent = EventHelper.recurrentDateToSingle((VRecurrentDateEvent) event);
                break;
            case RecurrentMonthlyEvent:
                singleEvent = EventHelper.recurrentDateToSingle((VRecurrentDateEvent) event);
                break;
            case RecurrentYearlyEvent:
                singleEvent = EventHelper.recurrentDateToSingle((VRecurrentDateEvent) event);
                break;
            default:
                throw new Exception("Is not supported");
        }

        // The override is saved as a single event regardless of the master's recurrence type.
        eventType = EventType.SingleEvent;
        startDate = singleEvent.getStartDate();
        endDate = singleEvent.getToDate();
        startTime = singleEvent.getStartTime();
        endTime = singleEvent.getToTime();
        endTime = singleEvent.getToTime();
        reminderMinutes = singleEvent.getReminderInMinutes();
        associator = singleEvent.getAssociator();
        populateItemTypes();
        selectItemType(event.getItemCategory().getType());
        populateCategories(event.getItemCategory().getType());
        selectCategoryByTitle(event.getItemCategory().getTitle());

        fillEventTypeSpinner(EventHelper.getVEventType(event));

        getTitleEditText().setText(loadHeader ? event.getHeader() : "");

        // Hide all layouts
        hideAllLayouts();
        getSingleEventLayout().setVisibility(View.VISIBLE);

        getAmountEditText().setText(Double.toString(singleEvent.getAmount()));

        getDescriptionEditText().setText(singleEvent.getDescription());
        // Update the ui
        getReminderTextView().setText(ReminderUtils.describe(activity, reminderMinutes));

        getStartDateView().setText(DateUtils.formatDate(startDate));
        getStartDateView().setOnClickListener(null);
        getToDateView().setText(DateUtils.formatDate(endDate));
        getToDateView().setOnClickListener(null);

        CalendarDayViews.setImageFromSource(activity, singleEvent.getAssociator(), getCategoryImageView());
    }

    /**
     * Month items use ids 27 to 38 for the twelve month names in order; request code 39 returns
     * the pick to applyMonthResult.
     */
    private void showMonthPicker() {
        FragmentManager fm = getFragmentManager();
        MenuDialogFragment dialog = new MenuDialogFragment();
        dialog.setTitle(getResources().getString(R.string.choose_item));
        String[] months = getResources().getStringArray(R.array.months);
        ArrayList<CountedLabel> itemsList = new ArrayList<>();
        itemsList.add(new CountedLabel(27, months[0]));
        itemsList.add(new CountedLabel(28, months[1]));
        itemsList.add(new CountedLabel(29, months[2]));
        itemsList.add(new CountedLabel(30, months[3]));
        itemsList.add(new CountedLabel(31, months[4]));
        itemsList.add(new CountedLabel(32, months[5]));
        itemsList.add(new CountedLabel(33, months[6]));
        itemsList.add(new CountedLabel(34, months[7]));
        itemsList.add(new CountedLabel(35, months[8]));
        itemsList.add(new CountedLabel(36, months[9]));
        itemsList.add(new CountedLabel(37, months[10]));
        itemsList.add(new CountedLabel(38, months[11]));

        Bundle args = new Bundle();
        args.putSerializable("MENU_ITEMS", itemsList);
        dialog.setArguments(args);
        dialog.setTargetFragment(AdvancedEventFragment.this, 39);
        dialog.show(fm, "fragment_set_month_dialog");
    }

    private CheckBox getMondayCheckBox() {
        return (CheckBox) rootView.findViewById(R.id.chkMonday);
    }

    /**
     * Fills the daily layout from a recurring date event; the end shows "forever" when the stored
     * end equals the end-of-time marker.
     */
    private void loadDailyRecurrentEvent(VBaseEvent event) throws Exception {
        VRecurrentDateEvent ae = (VRecurrentDateEvent) event;

        month = ae.getMonth();
        day = ae.getDay();
        startTime = ae.getStartTime();
        startDate = ae.getStartDate();
        endDate = ae.getToDate();

        getDailyEventLayout().setVisibility(View.VISIBLE);

        fillEventTypeSpinner(ActualVEventType.RecurrentDailyEvent);
        getDailyStartDateView().setText(DateUtils.formatDate(startDate));

        if (DateUtils.isEndOfTime(ae.getToDate())) {
            showDailyForever();
        } else {
            getDailyEndDateView().setText(DateUtils.formatDate(endDate));
        }
    }

    // Build and show the repeat end dialog
    private void showEndChoiceDialog(int requestCode) {
        this.pendingPickerRequest = requestCode;

        FragmentManager fm = getFragmentManager();
        MenuDialogFragment dialog = new MenuDialogFragment();
        dialog.setTitle(getResources().getString(R.string.choose_item));

        ArrayList<CountedLabel> itemsList = new ArrayList<>();
        itemsList.add(new CountedLabel(65,
                getResources().getString(R.string.to)));
        itemsList.add(new CountedLabel(66,
                getResources().getString(R.string.forever)));

        Bundle args = new Bundle();
        args.putSerializable("MENU_ITEMS", itemsList);
        dialog.setArguments(args);
        dialog.setTargetFragment(AdvancedEventFragment.this, 67);
        dialog.show(fm, "fragment_set_month_dialog");
    }

    private CheckBox getSaturdayCheckBox() {
        return (CheckBox) rootView.findViewById(R.id.chkSaturday);
    }

    /**
     * Fills the monthly layout from a recurring date event; the month view is hidden because
     * monthly recurrences are chosen by day only.
     */
    private void loadMonthlyRecurrentEvent(VBaseEvent event) throws Exception {
        VRecurrentDateEvent ae = (VRecurrentDateEvent) event;

        month = ae.getMonth();
        day = ae.getDay();
        startTime = ae.getStartTime();
        startDate = ae.getStartDate();
        endDate = ae.getToDate();

        getDateEventLayout().setVisibility(View.VISIBLE);

        fillEventTypeSpinner(ActualVEventType.RecurrentMonthlyEvent);

        // Update layout elements
        getDateStartDateView().setText(DateUtils.formatDate(startDate));
        getDateStartMonthView().setVisibility(View.GONE);
        getDateStartDayView().setText(DateUtils.formatDayOfMonth(day));

        DateUtils.formatTimeMillis(use24Hour, ae.getStartTime());

        if (DateUtils.isEndOfTime(ae.getToDate())) {
            showDateForever();
        } else {
            getDateEndDateView().setText(DateUtils.formatDate(endDate));
        }
    }

    /**
     * Opening an end picker needs a start date; the picker opens on the current end date, or on
     * the start date when no end is set.
     */
    private void showEndDatePicker(int requestCode) {
        if (startDate == null) {
            DialogHelper.show(R.string.start_date_is_not_set, null);
        } else {
            FragmentManager fm = getFragmentManager();
            DatePickerFragment datePicker = new DatePickerFragment();
            Bundle params = new Bundle();
            //choose either previously set end date or default start date to show in the picker
            Date boundDate = endDate == null ? startDate : endDate;
            params.putSerializable("DATE", boundDate);
            datePicker.setArguments(params);
            datePicker.setTargetFragment(AdvancedEventFragment.this, requestCode);
            datePicker.show(fm, "datePicker");
        }
    }

    private CheckBox getSundayCheckBox() {
        return (CheckBox) rootView.findViewById(R.id.chkSunday);
    }

    /**
     * Fills the weekly layout. The stored weekday flags first enable and tick their days; then the
     * boxes are disabled again and only the weekdays inside the date range are re-enabled, while
     * the ticks stay. It relies on loadEvent having set startDate and endDate beforehand.
     */
    private void loadWeeklyRecurrentEvent(VBaseEvent event) throws Exception {
        getWeekdayEventLayout().setVisibility(View.VISIBLE);

        VRecurrentWeekEvent ae = (VRecurrentWeekEvent) event;

        // The flag map is keyed by Calendar weekday constants 1 to 7, the same values checkWeekday
        // and enableWeekday use.
        Map<Integer, Boolean> weekdays = EventHelper.parseWeekdayFlags(ae.getWeekdays());
        setAllWeekdaysEnabled(false);

        frequency = ae.getFrequency();
        getWeekFrequencyView().setText(EventHelper.getFrequencyName(activity, frequency));

        for (int i = 1; i <= 7; ++i) {
            if (weekdays.containsKey(i) && (weekdays.get(i))) {
                enableWeekday(i);
                checkWeekday(i);
            }
        }

        startTime = ae.getStartTime();
        endTime = ae.getToTime();

        // Extract all the dates between start and end date
        // and keep each day of the week only once
        List<Date> dates = DateUtils.getDatesInclusive(startDate, endDate);

        Map<Integer, String> result = new HashMap<>();

        Calendar cal = Calendar.getInstance();

        for (Date d : dates) {
            cal.setTime(d);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Same early stop as in updateWeekdaysFromRange: collection ends at the first repeated
            // weekday.
            if (result.containsKey(dayOfWeek)) {
                break;
            }
            result.put(dayOfWeek, "");
        }
        setAllWeekdaysEnabled(false);
        for (Map.Entry<Integer, String> entry : result.entrySet()) {
            enableWeekday(entry.getKey());
        }

        // Get week start date
        getWeekStartDateView().setText(DateUtils.formatDate(ae.getStartDate()));
        // Get week until date
        if (DateUtils.isEndOfTime(ae.getToDate())) {
            getWeekEndDateView().setText(getResources().getString(R.string.forever));
        } else {
            getWeekEndDateView().setText(DateUtils.formatDate(ae.getToDate()));
        }

        fillEventTypeSpinner(ActualVEventType.RecurrentWeeklyEvent);
    }

    private void showToastMessage(int stringId) {
        Toast.makeText(activity, activity.getResources().getString(stringId), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isWednesday() {
        return getWednesdayCheckBox().isChecked();
    }

    @Override
    public int getDay() {
        return this.day;
    }

    @Override
    public boolean isFriday() {
        return getFridayCheckBox().isChecked();
    }

    @Override
    public int getWeekFrequency() {
        return this.frequency;
    }

    protected EditText getDescriptionEditText() {
        return (EditText) rootView.findViewById(R.id.etEventDescription);
    }

    /**
     * Reloads the categories for the selected item type, for example after categories have been
     * changed elsewhere.
     */
    @Override
    public void onRefresh() {
        try {
            VItemType type = (VItemType) getItemTypeSpinner().getSelectedItem();
            populateCategories(type.getType());
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    protected ImageView getCategoryImageView() {
        return (ImageView) rootView.findViewById(R.id.ivCategoryImage);
    }

    /**
     * Routes every dialog result by the request code set when the dialog was shown; a result other
     * than RESULT_OK is ignored, and unknown codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    applyReminderResult(data);
                }
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    applyColorResult(data);
                }
                break;
            case 63:
                if (resultCode == Activity.RESULT_OK) {
                    applyFrequencyResult(data);
                }
                break;
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    applyCategoryPickerResult(data);
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    applySingleStartDateResult(data);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    applySingleEndDateResult(data);
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    applyWeekEndDateResult(data);
                }
                break;
            case 155:
                if (resultCode == Activity.RESULT_OK) {
                    applyItemTemplateResult(data);
                }
                break;
            case 39:
                if (resultCode == Activity.RESULT_OK) {
                    applyMonthResult(data);
                }
                break;
            case 40:
                if (resultCode == Activity.RESULT_OK) {
                    applyDateDayResult(data);
                }
                break;
            case 59:
                if (resultCode == Activity.RESULT_OK) {
                    applyDailyStartDateResult(data);
                }
                break;
            case 60:
                if (resultCode == Activity.RESULT_OK) {
                    applyDailyEndDateResult(data);
                }
                break;
            case 18:
                if (resultCode == Activity.RESULT_OK) {
                    applyWeekStartDateResult(data);
                }
                break;
            case 67:
                if (resultCode == Activity.RESULT_OK) {
                    applyRecurrentEndResult(data);
                }
                break;
            case 55:
                if (resultCode == Activity.RESULT_OK) {
                    applyDateStartDateResult(data);
                }
                break;
            case 56:
                if (resultCode == Activity.RESULT_OK) {
                    applyDateEndDateResult(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes the editor without saving.
     */
    public void onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeEditor();
        }
    }

    /**
     * rootView must be assigned before bindListeners, since every view getter reads from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_advanced_event, container, false);
        bindListeners();
        return rootView;
    }

    @Override
    public VItemCategory getCategory() {
        return this.selectedCategory;
    }

    @Override
    public String getDescription() {
        return getDescriptionEditText().getText().toString();
    }

    @Override
    public String getTitle() {
        return getTitleEditText().getText().toString();
    }

    @Override
    public String getAssociator() {
        //this is actually the category associator
        return this.associator;
    }

    @Override
    public void reload() {
        bindListeners();
    }

    @Override
    public EventType getEventType() {
        return this.eventType;
    }

    /**
     * Assumes the host activity is MainActivity2; any other host throws ClassCastException.
     */
    @Override
    public void setupActionBar() {
        ((MainActivity2) activity).setSearchVisibility(View.GONE);
        ((MainActivity2) activity).setSubMenuVisibility(View.VISIBLE);
    }

    public void closeEditor() {
        ((MainActivity2) activity).navigateBack();
    }

    /**
     * An empty field counts as 0.00; any other non-numeric text throws NumberFormatException.
     */
    @Override
    public double getAmount() {
        String amountTxt = getAmountEditText().getText().toString();
        return amountTxt.equals("") ? 0.00 : Double.parseDouble(amountTxt);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Date getStartDate() {
        return this.startDate;
    }

    @Override
    public final VBaseEvent getBaseEvent() {
        return this.event;
    }

    @Override
    public Date getEndDate() {
        return this.endDate;
    }

    @Override
    public int getReminderMinutes() {
        return this.reminderMinutes;
    }

    /**
     * Identifies the tapped view by comparing it with each lookup in rootView. Each date view
     * passes its own request code, and that code decides which apply method receives the result in
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v == rootView.findViewById(R.id.tvEventStartDate)) {
            showDatePicker(1);

        } else if (v == rootView.findViewById(R.id.tvEventToDate)) {
            showEndDatePicker(2);

        } else if (v == rootView.findViewById(R.id.tvRecurrentWeekEventStartDate)) {
            showDatePicker(18);

        } else if (v == rootView.findViewById(R.id.tvRecurrentWeekEventEndDate)) {
            showEndChoiceDialog(20);

        } else if (v == rootView.findViewById(R.id.tvRecurrentWeekEventFrequency)) {
            showFrequencyDialog();

        } else if (v == rootView.findViewById(R.id.tvRecurrentDailyEventStartDate)) {
            showDatePicker(59);

        } else if (v == rootView.findViewById(R.id.tvRecurrentDailyEventEndDate)) {
            showEndChoiceDialog(60);

        } else if (v == rootView.findViewById(R.id.tvRecurrentDateEventStartDate)) {
            showDatePicker(55);

        } else if (v == rootView.findViewById(R.id.tvRecurrentDateEventEndDate)) {
            showEndChoiceDialog(56);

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
     * Returning true marks the template and balance items as handled; other items fall through as
     * unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.load_item_template) {
            showItemTemplateDialog();
            return true;
        } else if (id == R.id.quick_set_account_balance) {
            showSetBalanceDialog();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The EventSaver always receives false here.
     */
    @Override
    public boolean isTemplate() {
        return false;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getParentKey() {
        return this.recurrentEventKey;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean isMonday() {
        return getMondayCheckBox().isChecked();
    }

    @Override
    public boolean isSaturday() {
        return getSaturdayCheckBox().isChecked();
    }

    @Override
    public int getMonth() {
        return this.month;
    }

    @Override
    public boolean isSunday() {
        return getSundayCheckBox().isChecked();
    }

    @Override
    public boolean isForever() {
        return this.isForever;
    }

    @Override
    public boolean isTuesday() {
        return getTuesdayCheckBox().isChecked();
    }

    @Override
    public boolean isThursday() {
        return getThursdayCheckBox().isChecked();
    }

    @Override
    public void onAction() {
    }

}
