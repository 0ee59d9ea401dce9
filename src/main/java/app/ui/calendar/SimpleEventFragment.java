/*
 * Shows a form for creating or editing one budget item (title, amount, item type, category and
 * start date) and hands it to a RecurrentInstanceSaver for saving. initializeForm wires the click
 * and spinner listeners, reads the optional EVENT and DATE arguments, creates the service and the
 * saver, then either fills the form from the event or resets it to defaults. The fragment passes
 * itself to the saver as an EventSummary, and its getters expose the current form values. The date
 * and category pickers report back through onActivityResult with request codes 1 and 7. A change
 * of item type reloads the category list for that type.
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.error.ErrorLogger;
import app.events.BudgetServiceFactory;
import app.notify.MainThreadToast;
import app.settings.AppState;
import app.settings.AppUtils;
import app.ui.callback.RefreshListener;
import app.event.create.RecurrentInstanceSaver;
import app.model.slot.SlotCounter;
import app.ui.dialog.DatePickerFragment;
import app.ui.dialog.ItemCategoryPickerFragment;
import app.model.source.EventSummary;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.ui.activities.MainActivity2;
import com.nerenaapps.easybudget.R;

import java.util.Date;
import java.util.List;

/**
 * Edit mode is chosen by a non-null event; otherwise the form creates a new single event on
 * selectedDate.
 */
public class SimpleEventFragment extends BaseFragment  implements EventSummary,
View.OnClickListener, PopupMenu.OnMenuItemClickListener, RefreshListener {

    /**
     * Day bounds of the item: 00:00 and 23:59 of the chosen day, set by initDates, fillFromEvent
     * or the date picker result.
     */
    private Date startDate, toDate;
    /**
     * Millisecond timestamps set only by initDates and fillFromEvent; picking a new date changes
     * startDate and toDate but leaves these as they were.
     */
    private long startTime, toTime;
    /**
     * event comes from the EVENT argument and stays null in create mode.
     */
    private VBaseEvent event, templateEvent;
    private EventType eventType;
    /**
     * -1 is the value a new form starts with; edit mode copies the event's reminder.
     */
    private int reminderMinutes;
    /**
     * associator holds a drawable key taken from the selected category, or from the item type when
     * the type spinner changes.
     */
    private String description, associator;
    /**
     * Built in initializeForm with this fragment and the service; saveItem depends on it.
     */
    private RecurrentInstanceSaver presenter;

    /**
     * Backs the type spinner, so a spinner position is an index into this list.
     */
    private List<VItemType> types;

    /**
     * Replaced on each loadCategories call; category listener positions index into the current
     * list.
     */
    private List<VItemCategory> categories;

    /**
     * Set only when a category title matches in selectCategory or by the category listener; a
     * failed match keeps the previous value.
     */
    private VItemCategory category;

    // The first callback of each spinner listener comes from setting the adapter, not from the
    // user. reload sets the adapters again, so it sets both counts back to 0.
    private int categorySelections, typeSelections;

    /**
     * Order matters: types must be loaded before one is selected, and Expense categories loaded
     * before Uncategorized is looked up. The associator is then read from the category that was
     * found.
     */
    private void resetForm() throws Exception{
        eventType = EventType.SingleEvent;
        reminderMinutes = -1;
        description = "";
        initDates();
        this.getStartDateView().setText(DateUtils.formatDate(startDate));
        loadTypes();
        selectExpenseType();
        loadCategories(VItemType.Type.Expense);
        selectUncategorized();
        associator = category.getAssociator();
    }

    /**
     * The day spans 00:00 to 23:59 of selectedDate, and the default time slot is 08:00 to 09:00 on
     * that day. That makes toTime minus startTime 3,600,000 ms.
     */
    private void initDates(){
        startDate = DateUtils.setTimeOfDay(selectedDate, 0, 0);
        toDate = DateUtils.setTimeOfDay(selectedDate, 23, 59);
        startTime = DateUtils.setTimeOfDay(startDate, 8, 0).getTime();
        toTime = DateUtils.setTimeOfDay(startDate, 9, 0).getTime();
    }


    /**
     * Double.parseDouble throws on an empty or non-numeric string, so "" and "abc" both show the
     * invalid-amount toast and return false, while "12.5" passes.
     */
    private boolean isAmountValid(){
        String amountString = this.getAmountField().getText().toString();
        try{
            Double.parseDouble(amountString);
        }catch(Exception e){
            this.showToast(R.string.invalid_value_for_amount);
            return false;
        }
        return true;
    }

    /**
     * The type and category are read from the event field rather than the parameter; the only
     * caller passes that same field. The type is selected before its categories are loaded, and
     * the category is matched by title.
     */
    private void fillFromEvent(VBaseEvent event, boolean includeHeader
                              ) throws Exception {
        this.eventType = EventHelper.getEventType(event);
        this.startDate = event.getStartDate();
        this.toDate = event.getToDate();
        this.startTime = event.getStartTime();
        this.toTime = event.getToTime();
        this.reminderMinutes = event.getReminderInMinutes();
        this.associator = event.getAssociator();
        this.description = event.getDescription();
        this.loadTypes();
        this.selectType(this.event.getItemCategory().getType());
        this.loadCategories(this.event.getItemCategory().getType());
        this.selectCategory(this.event.getItemCategory().getTitle());
        // The title field is cleared when includeHeader is false, so only the amount and settings
        // carry over.
        this.getTitleField().setText(
                includeHeader ? event.getHeader() : "");
        // Double.toString renders whole amounts with a fraction, so 12 appears as "12.0".
        this.getAmountField().setText(Double.toString(event.getAmount()));

        this.getStartDateView().setText(DateUtils.formatDate(startDate));
    }


    /**
     * Returns silently after the toast if the amount does not parse; otherwise the saver's
     * SlotCounter decides between success and an error toast built from its count.
     */
    private void saveItem(){

        if(!this.isAmountValid())
            return;

        SlotCounter slotCounter = this.presenter.save();

        if(slotCounter.isUnset()) {
            // isTemplate() always returns false here, so only item_created or item_saved can be
            // shown. Which one depends on whether an event or template name exists.
            showSaveMessage(this.getBaseEvent(), this.isTemplate(),
                    this.getParentKey());

            // openCategoryPicker reads this flag to decide whether to recreate the service.
            AppState.dataChanged = true;
            this.closeScreen();
        }else{
            MainThreadToast.showErrorToast(slotCounter.getCount(), null);
        }
    }

    /**
     * Only Expense, Income and Saving have a drawable key; any other type throws a
     * RuntimeException.
     */
    private void setAssociatorForType(VItemType.Type type){
        switch (type) {
            case Expense:
                this.associator = "/DRAWABLE_EXPENSE";
                break;
            case Income:
                this.associator = "/DRAWABLE_INCOME";
                break;
            case Saving:
                this.associator = "/DRAWABLE_SAVE";
                break;
            default:
                throw new RuntimeException("Not yet implemented");
        }
    }

    private void selectExpenseType(){
        this.selectType(VItemType.Type.Expense);
    }

    /**
     * Edit mode keeps the event header in the title field; any exception from loading goes to
     * ErrorLogger.logAndThrow.
     */
    private void loadInitialData(){
        try {
            if (this.isEditing()){
                this.fillFromEvent(this.event, true);
            } else {
                this.resetForm();
            }
            this.updateTextSizes();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * The service is queried on every call, so categories added elsewhere show up; a new adapter
     * is set each time.
     */
    private void loadCategories(VItemType.Type type) throws Exception {
        Spinner spinner = this.getCategorySpinner();
        this.categories = this.service.getItemCategoriesByType(type);
        ArrayAdapter<VItemCategory> adapter = new ArrayAdapter<>(
                activity, R.layout.spinner_item, this.categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Linear scan by exact title; the first match wins, and with no match both the spinner and the
     * category field keep their old values.
     */
    private void selectCategory( String category){
        for(int i = 0; i < this.categories.size(); i++){
            if(this.categories.get(i).getTitle().equals(category)){
                this.getCategorySpinner().setSelection(i);
                this.category = this.categories.get(i);
                break;
            }
        }
    }

    /**
     * After the counted first callback, each user pick updates category and associator from the
     * list at that position.
     */
    private AdapterView.OnItemSelectedListener categoryListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (categorySelections >= 1) {

                        try {
                            category = categories.get(position);
                            associator = category.getAssociator();
                        } catch (Exception e) {
                            ErrorLogger.logAndThrow(e);
                        }
                    }
                    categorySelections++;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            };

    /**
     * Compares enum values by identity and selects the first match; an unknown type leaves the
     * spinner as it is.
     */
    private void selectType( VItemType.Type type){
        for(int i = 0; i < this.types.size(); i++){
            if(this.types.get(i).getType() == type){
                this.getTypeSpinner().setSelection(i);
                break;
            }
        }
    }

    /**
     * The list comes from the service, and its order sets the spinner positions that typeListener
     * and selectType use.
     */
    private void loadTypes() throws Exception {
        Spinner spinner = this.getTypeSpinner();
        this.types = this.service.getItemTypes();
        ArrayAdapter<VItemType> adapter =
                new ArrayAdapter<>(activity, R.layout.spinner_item, this.types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Both fields use the medium_text dimension converted by CalendarDayViews.getDimensionDp.
     */
    private void updateTextSizes(){

        getTitleField().setTextSize(CalendarDayViews.getDimensionDp(activity, R.dimen.medium_text));
        getAmountField().setTextSize( CalendarDayViews.getDimensionDp(activity, R.dimen.medium_text));

    }

    /**
     * Looks the category up by its localized title, so the match depends on the current resource
     * string.
     */
    private void selectUncategorized(){
        this.selectCategory(AppUtils.getResourceString(
                R.string.uncategorized));
    }

    /**
     * A user change of type reloads the categories for that type, selects Uncategorized and sets
     * the associator from the type, overriding the category's associator.
     */
    private AdapterView.OnItemSelectedListener typeListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    if (typeSelections >= 1) {

                        try {
                            VItemType itemType = types.get(position);
                            VItemType.Type type = itemType.getType();
                            loadCategories(type);
                            selectUncategorized();
                            // Throws for a type without a drawable key, which reaches
                            // ErrorLogger.logAndThrow below.
                            setAssociatorForType(type);
                        } catch (Exception e) {
                            ErrorLogger.logAndThrow(e);
                        }
                    }
                    typeSelections++;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            };

    /**
     * Only the back key closes the screen; other key codes are ignored.
     */
    public void onBackKey(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){

            this.closeScreen();
        }
    }

    private boolean isEditing(){
        return this.event != null;
    }

    /**
     * Recreates the service first if data changed since the last load, then passes the currently
     * selected VItemType to the picker as ITEM_TYPE.
     */
    private void openCategoryPicker(){
        if(AppState.dataChanged){
            this.refreshService();
        }
        // The picker opens whether or not the service was recreated.
        Bundle args = new Bundle();
        args.putSerializable("ITEM_TYPE",
                (VItemType) this.getTypeSpinner().getSelectedItem());
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
        ItemCategoryPickerFragment fragment =
                new ItemCategoryPickerFragment();
        fragment.setArguments(args);
        // Request code 7 must match the category picker case in onActivityResult.
        fragment.setTargetFragment(this, 7);
        fragment.show(fragmentManager,
                "fragment_pick_event_template_dialog");
    }


    /**
     * Four outcomes: for a new item, saveEvent and templateName are both null and item_created is
     * shown, while editing an existing event gives item_saved. A true templateChanged swaps these
     * for the template messages.
     */
    private void showSaveMessage(VBaseEvent saveEvent, boolean templateChanged,
                                 String templateName){

        if(saveEvent == null && templateName == null){
            if(!templateChanged){
                this.showToast(R.string.item_created);
            }else{
                this.showToast(R.string.event_template_created);
            }
        }else{
            if(!templateChanged){
                this.showToast(R.string.item_saved);
            }else{
                this.showToast(R.string.event_template_saved);
            }
        }
    }

    /**
     * The dialog starts from startDate, falling back to selectedDate, and returns its result under
     * the given code.
     */
    private void openDatePicker(int code){
        final androidx.fragment.app.FragmentManager fm = getFragmentManager();
        DatePickerFragment dateDialog = new DatePickerFragment();
        Bundle data = new Bundle();
        data.putSerializable("DATE",
                this.startDate != null ? this.startDate : selectedDate);
        dateDialog.setArguments(data);
        dateDialog.setTargetFragment(this, code);
        dateDialog.show(fm, "datePicker");
    }

    private void showToast(int message){
        Toast.makeText(activity,
                activity.getResources().getString(message),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Categories are reloaded for the type currently in the spinner, and the ITEM_CATEGORY extra
     * is matched by title; a missing extra throws and goes to the error logger.
     */
    private void reloadCategories(Intent data){
        try {
            VItemType taken =
                    (VItemType) this.getTypeSpinner().getSelectedItem();
            loadCategories(taken.getType());
            selectCategory(((VItemCategory) data.getSerializableExtra("ITEM_CATEGORY")).getTitle());
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * Builds startDate at 00:00 of the picked day and toDate at 23:59 of it, then refreshes the
     * label; an intent without extras throws.
     */
    private void applyDateFromIntent(Intent data){
        int day, month, year;
        Bundle bundle = data.getExtras();
        if(bundle != null) {
            day = bundle.getInt("DAY");
            month = bundle.getInt("MONTH");
            year = bundle.getInt("YEAR");
            this.startDate = DateUtils.createDateTime(year, month, day, 0, 0);
            this.toDate = DateUtils.setTimeOfDay(this.startDate, 23, 59);
            this.getStartDateView().setText(DateUtils.formatDate(this.startDate));
        }else{
            throw new RuntimeException("No bundle");
        }
    }

    /**
     * Only RESULT_OK results are applied; any other request code is handled by the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: // date picker
                if (resultCode == Activity.RESULT_OK) {
                    this.applyDateFromIntent(data);
                }
                break;
            case 7: // category picker
                if (resultCode == Activity.RESULT_OK) {
                    // The list is reloaded, so that a category added in the picker is found,
                    // and the chosen category is selected in it.
                    this.reloadCategories(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The layout is inflated without attaching, and initializeForm runs here because every view
     * getter needs rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_set_simple_event, container,
                false);
        this.initializeForm();
        return rootView;
    }

    /**
     * Each view getter calls findViewById again, so rootView must already be inflated.
     */
    private EditText getAmountField(){
        return (EditText) rootView.findViewById(R.id.etItemAmount);
    }

    private EditText getTitleField(){
        return (EditText) rootView.findViewById(R.id.etItemTitle);
    }

    private ImageButton getCategoriesButton(){
        return (ImageButton)
                rootView.findViewById(R.id.imgBtnHandleItemCategories);
    }

    private ImageButton getSaveButton(){
        return (ImageButton) rootView.findViewById(R.id.imgBtnSaveEvent);
    }

    private Spinner getCategorySpinner() {
        return (Spinner) rootView.findViewById(R.id.spnItemCategories);
    }

    private Spinner getTypeSpinner() {
        return (Spinner) rootView.findViewById(R.id.spnItemTypes);
    }

    private TextView getStartDateView(){
        return (TextView)rootView.findViewById(
                R.id.tvEventStartDate);
    }

    /**
     * Listeners are attached before loadInitialData so the first callbacks caused by setting
     * adapters are counted and skipped.
     */
    private void initializeForm(){

        this.getSaveButton().setOnClickListener(this);
        this.getStartDateView().setOnClickListener(this);
        this.getCategoriesButton().setOnClickListener(this);
        this.getTypeSpinner().setOnItemSelectedListener(this.typeListener);
        this.getCategorySpinner().setOnItemSelectedListener(this.categoryListener);

        // Without an EVENT argument, event stays null and the form opens in create mode. A DATE
        // argument replaces selectedDate.
        Bundle data = this.getArguments();
        if(data != null){
            this.event = (VBaseEvent) data.getSerializable("EVENT");
            this.selectedDate = (Date) data.getSerializable("DATE");
        }

        // A new service and saver are created each time, so reload drops the old ones.
        this.service = BudgetServiceFactory.createService();
        this.presenter = new RecurrentInstanceSaver(this, this.service);
        this.loadInitialData();
    }

    /**
     * Matches the clicked view by identity against views looked up by id; request code 1 for the
     * date picker matches onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v == rootView.findViewById(R.id.imgBtnSaveEvent)) {
            this.saveItem();
        }else if (v == rootView.findViewById(R.id.imgBtnHandleItemCategories)) {
            this.openCategoryPicker();
        }else if (v == rootView.findViewById(R.id.tvEventStartDate)) {
            this.openDatePicker(1);
        }

    }

    /**
     * Returning false leaves every menu item unconsumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.getItemId();
        return false;
    }

    /**
     * An empty field counts as 0, while "3.5" gives 3.5; non-numeric text throws here, which
     * isAmountValid guards against before saving.
     */
    @Override
    public double getAmount() {
        String amountString = this.getAmountField().getText().toString();
        return amountString.equals("") ? 0 : Double.parseDouble(amountString);
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns toTime, which stays on the day set by initDates or the edited event.
     */
    @Override
    public long getEndTime() {
        return this.toTime;
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public int getReminderMinutes() {
        return this.reminderMinutes;
    }

    @Override
    public String getAssociator(){
        return this.associator;
    }

    /**
     * Read live from the field, so the value reflects edits made after the form was loaded.
     */
    @Override
    public String getTitle() {
        return this.getTitleField().getText().toString();
    }

    /**
     * Reloads categories for the selected type and selects the previously chosen category again by
     * title.
     */
    @Override
    public void onRefresh() {
        try {
            VItemType selected =
                    (VItemType) this.getTypeSpinner().getSelectedItem();
            loadCategories(selected.getType());
            selectCategory(category.getTitle());
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * The counts go back to 0 before the adapters are set again, so the next first callbacks are
     * skipped.
     */
    @Override
    public void reload() {
        this.categorySelections = 0;
        this.typeSelections = 0;
        this.initializeForm();
    }

    @Override
    public boolean isTemplate() {
        return false;
    }

    /**
     * templateEvent is null when no template was set, and then the parent key is null.
     */
    @Override
    public String getParentKey() {
        return this.templateEvent != null ?
                this.templateEvent.getPk_key() : null;
    }

    /**
     * Null in create mode; showSaveMessage uses that to choose the created message.
     */
    @Override
    public final VBaseEvent getBaseEvent() {
        return this.event;
    }

    @Override
    public VItemCategory getCategory(){
        return this.category;
    }

    /**
     * The cast requires the host activity to be a MainActivity2.
     */
    public void closeScreen(){
        ((MainActivity2)this.activity).navigateBack();
    }

    /**
     * The cast requires a MainActivity2 host; the submenu is hidden while this form is visible.
     */
    @Override
    public void setupActionBar(){
        ((MainActivity2)this.activity).setSubMenuVisibility(View.GONE);
    }

    /**
     * Holds the 00:00 bound of the item's day.
     */
    @Override
    public Date getStartDate(){
        return this.startDate;
    }

    /**
     * Holds the 23:59 bound of the item's day.
     */
    @Override
    public Date getEndDate(){
        return this.toDate;
    }


    /**
     * Only the base state is saved; the form values themselves are not stored in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
