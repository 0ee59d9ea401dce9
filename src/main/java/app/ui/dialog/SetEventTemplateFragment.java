/*
 * Runs a dialog that creates or edits an event template: header, description, amount, item type,
 * category and an associator image. onCreateView inflates the layout and calls initViews, which
 * wires listeners, creates the budget service and a SingleEventSaver that is given this fragment
 * as its EventInfo. It then fills the form from the ITEM_TEMPLATE argument or from defaults. The
 * type spinner drives the category spinner, and a category choice drives the image. Save validates
 * the amount, calls the saver, reports to the target fragment and dismisses; the category picker
 * answers through onActivityResult with request code 7.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.EventHelper;
import app.error.ErrorLogger;
import app.event.create.SingleEventSaver;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.model.event.EventItem;
import app.settings.AppState;
import app.settings.AppUtils;
import app.ui.adapter.ItemTypeAdapter;
import app.ui.callback.RefreshListener;
import app.ui.eventdata.EventInfo;
import app.util.errors.DialogHelper;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VItemType.Type;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog for creating or editing an event template
 */
public class SetEventTemplateFragment extends DialogFragment implements EventInfo, RefreshListener,  OnClickListener {

	/**
	 * Event template being edited
	 */
	private VBaseEvent event;

	/**
	 * The event type
	 */
	private EventType eventType;

    /**
     * Every view getter calls findViewById on this, so nothing that touches views may run before
     * onCreateView assigns it.
     */
    private View rootView;

    private SingleEventSaver presenter;

	private String title;

	private BudgetService repository;

	/**
	 * Image source string returned by getAssociator; it is set from a category or replaced by
	 * showTypeIcon with a fixed drawable path.
	 */
	private String associator;

	/**
	 * Backs the type spinner; spinner positions index straight into this list.
	 */
	private List<VItemType> itemTypes;

	/**
	 * Backs the category spinner; loadCategories replaces list and adapter together so listener
	 * positions stay valid.
	 */
	private List<VItemCategory> itemCategories;

	/**
	 * Changed only by a title match in selectCategoryByTitle or by onCategorySelected, so it stays
	 * null until one of them succeeds.
	 */
	private VItemCategory selectedCategory;

	/**
	 * Read from the ITEM_TYPE_TYPE argument and used only by fillDefaults to pick the starting
	 * type.
	 */
	private Type itemType;

	private OnItemSelectedListener itemTypeSelectedListener = new OnItemSelectedListener() {

		// Counts every callback this listener receives, so only the first one after attaching is
		// skipped, e.g. the spinner's own initial selection.
		int selectionCount = 0;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
										   long id) {
			/*
			 * The first selection event is ignored
			 */
			if(selectionCount >= 1) {
				// Failures are logged, not rethrown, so a failed load keeps the previous lists and
				// icon.
				try {
					onItemTypeSelected(position);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
			// Incremented even on the skipped call, so the second callback is the first one acted
			// on.
			selectionCount ++;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	};

	/**
	 * Attached in initViews before arguments load, earlier than the type listener; the same
	 * first-callback skip applies.
	 */
	private OnItemSelectedListener categorySelectedListener = new OnItemSelectedListener() {

		int selectionCount = 0;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
								   long id) {
			/*
			 * The first selection event is ignored
			 */
			if(selectionCount >= 1) {
				try {
					onCategorySelected(position);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
			selectionCount ++;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	};

	private ImageButton getSaveButton() {
		return rootView.findViewById(R.id.imgBtnSaveEventTemplate);
	}

	private Spinner getCategorySpinner() {
		return rootView.findViewById(R.id.spnItemCategories);
	}

	private Spinner getTypeSpinner() {
		return rootView.findViewById(R.id.spnItemTypes);
	}

	private TextView getTitleView() {
		return rootView.findViewById(R.id.tvTitle);
	}

	/**
	 * Initiate views
	 */
	private void initViews() {
		// Drops the dialog's own title bar; the title is shown in the layout's tvTitle by
		// showTitle instead.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSaveButton().setOnClickListener(this);
		getHandleCategoriesButton().setOnClickListener(this);
		getCategorySpinner().setOnItemSelectedListener(categorySelectedListener);
		// Must exist before loadArguments, because loading either spinner queries it.
		repository = BudgetServiceFactory.createService();
		presenter = new SingleEventSaver(this, repository);

		// Runs last because filling the form needs the service and the listeners set above.
		loadArguments();
	}

	/**
	 * Validates amount field
	 *
	 * @return True if validation succeeded, else false
	 */
	private boolean isAmountValid() {
		// parseDouble throws on an empty string, so an empty amount fails here even though
		// getAmount would map it to 0; "12.5" passes, "abc" shows the toast.
		String amountInput = getAmountField().getText().toString();
		try {
			Double.parseDouble(amountInput);
			return true;
		} catch (Exception e) {
			showToast(R.string.invalid_value_for_amount);
			return false;
		}
	}

	/**
	 * Use the picked category to set values
	 * @param category
	 * @param setHeader Overwrite header if set
	 * @throws Exception If an error occurs during selection of categories
	 */
	private void applyCategory(VItemCategory category, boolean setHeader)
            throws Exception {

		// The categories are reloaded for the type currently in the spinner; if the title is not
		// among them, the selection and selectedCategory stay unchanged.
		associator = category.getAssociator();
		if (setHeader)
			getHeaderField().setText(category.getTitle());
		loadCategories(getSelectedItemType().getType());
		selectCategoryByTitle(category.getTitle());
		// Clears the old image and background so a failed or slow load does not leave the previous
		// picture.
		getAssociatorImage().setImageDrawable(null);
		getAssociatorImage().setBackgroundColor(Color.TRANSPARENT);
		CalendarDayViews.setImageFromSource(getActivity(),
                category.getAssociator(), getAssociatorImage());
	}

	/**
	 * Fill view with an event (event context)
	 *
	 * @param template
	 * @throws Exception
	 */
	private void fillFromEvent(VBaseEvent template)
            throws Exception {
		// Types are loaded and selected before categories because the category list depends on the
		// type; the type listener is attached only at the end, so these programmatic selections
		// never reach onItemTypeSelected.
		eventType = EventHelper.getEventType(template);
		getAssociatorImage().setImageDrawable(null);
		getAssociatorImage().setBackgroundColor(Color.TRANSPARENT);
		getHeaderField().setText(template.getHeader());
		getDescriptionField().setText(template.getDescription());
		// Double.toString writes 100 as "100.0" and 12.5 as "12.5", both of which isAmountValid
		// accepts.
		getAmountField().setText(Double.toString(template.getAmount()));

		loadItemTypes();
		selectItemType(template.getItemCategory().getType());
		loadCategories(template.getItemCategory().getType());
		selectCategoryByTitle(template.getItemCategory().getTitle());
		// Sets associator to the type's drawable path, not to the template's category associator.
		showTypeIcon(template.getItemCategory().getType());
		getTypeSpinner().setOnItemSelectedListener(itemTypeSelectedListener);
	}

	/**
	 * Fill in defaults
	 */
	private void fillDefaults() {
		try {
			// A null itemType, from a missing argument, leads at the latest to a
			// NullPointerException in showTypeIcon's switch; the catch logs it and the type
			// listener is then never attached.
			eventType = EventType.SingleEvent;
			loadItemTypes();
			selectItemType(itemType);
			loadCategories(itemType);
			selectCategoryByTitle(getString(R.string.uncategorized));
			showTypeIcon(itemType);
			getTypeSpinner().setOnItemSelectedListener(itemTypeSelectedListener);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void saveEvent() {
		// Validates first, so the saver never reads an unparsable amount through getAmount.
		if (!isAmountValid()) return;

		EventItem result = presenter.save();

		// An unset result counts as success; otherwise its count is handed to DialogHelper for
		// display.
		if (result.isUnset()) {
			// A null template means a new one was created, which picks the "created" rather than
			// the "saved" toast.
			showSavedToast(getEvent());
			AppState.dataChanged = true;
			closeDialog();
		} else {
			DialogHelper.showMessage(result.getCount(), null);
		}
	}

	private void showTypeIcon(Type type) {
		// Maps each of the three types to a fixed drawable path; any other value throws, which the
		// callers here catch and log.
		switch(type) {
			case Income:
				associator = "/DRAWABLE_INCOME";
				break;
			case Expense:
				associator = "/DRAWABLE_EXPENSE";
				break;
			case Saving:
				associator = "/DRAWABLE_SAVE";
				break;
			default: throw new RuntimeException("Not yet implemented");
		}

		CalendarDayViews.setImageFromSource(getActivity(),
                associator, getAssociatorImage());
	}

	/**
	 * Both arguments are optional; with no bundle or no template the form falls back to defaults.
	 */
	private void loadArguments() {
		Bundle bundle = getArguments();
		try {
			if(bundle != null) {
				event = (VBaseEvent) bundle.getSerializable("ITEM_TEMPLATE");
				itemType = (Type) bundle.getSerializable("ITEM_TYPE_TYPE");
			}
			if (event != null)
				fillFromEvent(event);
			else
				fillDefaults();
			showTitle();
		}
		catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/*
	 * User selects a budget type item
	 */
	private void onItemTypeSelected(int position)
            throws Exception {
		// This local shadows the field, so the field keeps its argument value after user changes.
		Type itemType = itemTypes.get(position).getType();
		showTypeIcon(itemType);
		loadCategories(itemType);
		// Changing the type always resets the category to the uncategorized entry of the new list.
		selectUncategorized();
	}

	/*
	 * User selects a budget category
	 */
	private void onCategorySelected(int position)
            throws Exception {
		// Safe to index because the adapter was built on this same list object.
		selectedCategory = itemCategories.get(position);
		associator = selectedCategory.getAssociator();
		CalendarDayViews.setImageFromSource(getActivity(),
                associator, getAssociatorImage());
	}

	/**
	 * Load budget categories for a specific budget type
	 * into combo box
	 *
	 * @throws Exception
	 */
	private void loadCategories(Type itemType) throws Exception {
		Spinner itemCategoryComboBox = getCategorySpinner();
		// Sorted in place by the categories' natural order; since the adapter wraps this list,
		// spinner positions equal list indices.
		itemCategories = repository.getItemCategoriesByType(itemType);
		Collections.sort(itemCategories);
		ArrayAdapter<VItemCategory> adapter = new ArrayAdapter<VItemCategory>(
                getActivity(), R.layout.spinner_item, itemCategories);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		itemCategoryComboBox.setAdapter(adapter);
	}

	/**
	 * Find and select category from title string
	 *
	 * @param categoryTitle
	 */
	private void selectCategoryByTitle(String categoryTitle) {
		// Linear scan where the first equal title wins, so with duplicate titles only the first is
		// ever selected.
		for (int i = 0; i < itemCategories.size(); i++) {
			if (itemCategories.get(i).getTitle().equals(categoryTitle)) {
				getCategorySpinner().setSelection(i);
				selectedCategory = itemCategories.get(i);
				return;
			}
		}
	}

	/**
	 * Select budget item type from combo box
	 *
	 * @param type
	 */
	private void selectItemType(Type type) {
		for (int i = 0; i < itemTypes.size(); i++) {
			if (itemTypes.get(i).getType() == type) {
				// The false argument selects without the spinner's animation.
				getTypeSpinner().setSelection(i, false);
				return;
			}
		}
	}

	private ImageButton getHandleCategoriesButton() {
		return rootView.findViewById(R.id.imgBtnHandleItemCategories);
	}

	/**
	 * Load budget types into combo box
	 *
	 * @throws Exception
	 */
	private void loadItemTypes() throws Exception {

		Spinner itemTypeComboBox = getTypeSpinner();
		itemTypes = repository.getItemTypes();

        // The raw cast requires the service to return an ArrayList, otherwise a ClassCastException
        // is thrown.
        ArrayAdapter<VItemType> adapter = new ItemTypeAdapter(getActivity(), (ArrayList) itemTypes);
		itemTypeComboBox.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void showTitle() {
		getTitleView().setText(title);
	}

	private void selectUncategorized() {
		selectCategoryByTitle(AppUtils.getResourceString(R.string.uncategorized));
	}

	/**
	 * Passes the selected VItemType so the picker knows the type; request code 7 is what
	 * onActivityResult matches.
	 */
	private void openCategoryPicker() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("ITEM_TYPE", getSelectedItemType());
		FragmentManager fragmentManager = getFragmentManager();
		ItemCategoryPickerFragment dialog = new ItemCategoryPickerFragment();
		dialog.setArguments(bundle);
		dialog.setTargetFragment(this, 7);
		dialog.show(fragmentManager, "fragment_pick_event_template_dialog");
	}

	private void showSavedToast(VBaseEvent oldEvent) {
		if (oldEvent == null)
			Toast.makeText(getActivity(), getResources().getString(R.string.event_template_created),
					Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getActivity(), getResources().getString(R.string.event_template_saved),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows long toast from string resource identifier
	 *
	 * @param message Message Id
	 */
	private void showToast(int message) {
		Toast.makeText(getActivity(), getActivity().getResources().getString(message),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Reloads the list before applyCategory, which reloads it again and then selects the picked
	 * title.
	 */
	private void onCategoryPicked(Intent data) {
		try {
			loadCategories(getSelectedItemType().getType());
			readCategoryExtra(data);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void readCategoryExtra(Intent data) {
		// A null intent or missing extra leads to a NullPointerException that one of the two catch
		// blocks logs.
		VItemCategory category = (VItemCategory) data.getSerializableExtra("ITEM_CATEGORY");
		try {
			// False keeps whatever header the user already typed.
			applyCategory(category, false);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	protected ImageView getAssociatorImage() {
		return rootView.findViewById(R.id.ivEventAssociator);
	}

	@Override
	public void onRefresh() {
		// Reloads and reselects the previous category by title; with no category selected yet, the
		// resulting NullPointerException is logged.
		try {
			loadCategories(getSelectedItemType().getType());
			selectCategoryByTitle(selectedCategory.getTitle());
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the category picker's code 7 is handled here; other codes go to the superclass.
		switch (requestCode) {
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				onCategoryPicked(data);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public final VBaseEvent getEvent() {
		return event;
	}

	@Override
	public double getAmount() {
		// An empty field gives 0; any other unparsable text throws NumberFormatException, which
		// saveEvent avoids by validating first.
		String amount = getAmountField().getText().toString();
		if (amount.equals(""))
			return 0d;
		else
			return Double.parseDouble(amount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragmentdialog_set_event_template,
				container);
		// Called only after rootView is assigned, since every getter it uses depends on it.
		initViews();

		return rootView;
	}

	/**
	 * Set dialog title
	 *
	 * @param title Title
	 */
	public void setTitle(String title) {
		// Only shown if set before the view is created, because showTitle runs just once, from
		// loadArguments.
		this.title = title;
	}

	@Override
	public VItemCategory getItemCategory() {
		return selectedCategory;
	}

	protected EditText getAmountField() {
		return rootView.findViewById(R.id.etItemAmount);
	}

	protected EditText getDescriptionField() {
		return rootView.findViewById(R.id.etEventDescription);
	}

	@Override
	public String getDescription() {
		return getDescriptionField().getText().toString();
	}

	@Override
	public String getHeader() {
		return getHeaderField().getText().toString();
	}

	@Override
	public String getAssociator() {
		return associator;
	}

	@Override
	public EventType getEventType() {
		return eventType;
	}

	protected EditText getHeaderField() {
		return rootView.findViewById(R.id.etItemTitle);
	}

	public void closeDialog() {
		Intent intent = new Intent();
		// Needs a target fragment set by the caller; it receives RESULT_OK with an empty intent
		// and its own request code.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		getDialog().dismiss();
	}

	private VItemType getSelectedItemType() {
		// Returns null when the type spinner is empty, and callers that call getType then throw.
		return (VItemType)getTypeSpinner().getSelectedItem();
	}

	/**
	 * Overridden to be able to handle
	 * leaving fragment by pressing back
	 * key
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back press dismisses the dialog directly instead of the default cancel handling.
		Dialog dialog = new Dialog(getActivity(), getTheme()){
			@Override
			public void onBackPressed() {
				getDialog().dismiss();
			}
		};
		return dialog;
	}

	@Override
	public void onClick(View v) {

		// Identifies the clicked button by comparing against the views looked up again by id.
		if (v == rootView
				.findViewById(R.id.imgBtnSaveEventTemplate)) {
			saveEvent();
		} else if (v == rootView
				.findViewById(R.id.imgBtnHandleItemCategories)) {
			openCategoryPicker();
		}
	}
}
