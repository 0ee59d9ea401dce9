/*
 * Shows a dialog for creating or editing an item category: a title, a type chosen from a spinner,
 * and an image path that follows the type. The arguments choose the mode. An ITEM_CATEGORY
 * argument fills the fields for editing; otherwise the ITEM_TYPE argument preselects the type for
 * a new category. The dialog is the ItemSource of an ItemCategorySaver, which the save button
 * calls, and it answers for the title, the selected type and the image path from its widgets and
 * fields. Closing reports a MENU_ITEM_ID to the target fragment: 45 through refresh and 47 on back
 * press.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.calendar.view2.CalendarDayViews;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.event.create.ItemCategorySaver;
import app.model.source.ItemSource;

import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.nerenaapps.easybudget.R;

import java.util.List;

public class CategoryDialog extends DialogFragment implements ItemSource, View.OnClickListener {

	private View dialogView;
	private String title;
	/**
	 * Path returned by getSymbol. When editing it comes from the stored category, and
	 * showTypeImage replaces it whenever the user picks a type.
	 */
	private String imagePath;
	/**
	 * Preselected type for a new category. showNewCategory dereferences it, so it must be passed
	 * as ITEM_TYPE whenever no category is given.
	 */
	private VItemType itemType = null;
	private VItemCategory category;
	private ItemCategorySaver presenter;
	private BudgetService dataService;
	private List<VItemType> itemTypes;

	private AdapterView.OnItemSelectedListener typeSelectionListener = new AdapterView.OnItemSelectedListener() {

		// The first selection comes from populating the spinner and is ignored
		int selectionCount = 0;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The counter never resets, so only the first callback of this dialog instance is
			// skipped. This way an edited category keeps its stored image until the user actually
			// picks a type.
			if (selectionCount >= 1) {
				try {
					// position indexes itemTypes, the same list that was given to the adapter.
					showTypeImage(itemTypes.get(position).getType());
				} catch (Exception error) {
					ErrorLogger.logAndThrow(error);
				}
			}
			selectionCount++;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void showTypeImage(VItemType.Type type) {
		// Each of the three known types maps to a fixed drawable path. The path is stored before
		// the image loads, so getSymbol returns the image that is shown.
		switch (type) {
			case Expense:
				imagePath = "/DRAWABLE_EXPENSE";
				break;
			case Income:
				imagePath = "/DRAWABLE_INCOME";
				break;
			case Saving:
				imagePath = "/DRAWABLE_SAVE";
				break;
			default:
				// Any other type throws here. From the spinner listener, that error goes to the
				// error logger.
				throw new RuntimeException("Not yet implemented");
		}
		CalendarDayViews.setImageFromSource(getContext(), imagePath, getImageView());
	}

	private void loadCategory() {
		try {
			loadArguments();
			if (hasCategory()) {
				showExistingCategory();
			} else {
				showNewCategory();
			}
		} catch (Exception error) {
			ErrorLogger.logAndThrow(error);
		}
	}

	private void populateTypeSpinner(VItemType.Type selectedItemType) throws Exception {
		Spinner spinner = getTypeSpinner();
		// Kept as a field because the selection listener looks up types by position in this list.
		itemTypes = dataService.getItemTypes();
		ArrayAdapter<VItemType> adapter = new ArrayAdapter<VItemType>(getContext(), R.layout.spinner_item, itemTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The loop has no break, so if several entries match, the last one is selected. If none
		// matches, the spinner keeps its default first position.
		for (int i = 0; i < itemTypes.size(); i++) {
			if (itemTypes.get(i).getType() == selectedItemType) {
				spinner.setSelection(i);
			}
		}
	}

	private boolean hasCategory() {
		return category != null;
	}

	private void loadArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key leaves the field null, which hasCategory reads as create mode.
			category = (VItemCategory) bundle.getSerializable("ITEM_CATEGORY");
			itemType = (VItemType) bundle.getSerializable("ITEM_TYPE");
		}
	}

	private EditText getTitleEdit() {
		return dialogView.findViewById(R.id.etCategoryTitle);
	}

	private ImageButton getSaveButton() {
		return dialogView.findViewById(R.id.imgBtnSaveAccountBalanceData);
	}

	private ImageView getImageView() {
		return dialogView.findViewById(R.id.ivCategoryImage);
	}

	private Spinner getTypeSpinner() {
		return dialogView.findViewById(R.id.spnItemTypes);
	}

	private TextView getTitleView() {
		return dialogView.findViewById(R.id.tvTitle);
	}

	private void setupView() {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getImageView().setOnClickListener(this);
		getSaveButton().setOnClickListener(this);
		// The listener is attached before loadCategory populates the spinner, which is why it
		// skips its first callback.
		getTypeSpinner().setOnItemSelectedListener(typeSelectionListener);
		// The service must exist before loadCategory, because populating the spinner reads the
		// item types from it.
		dataService = BudgetServiceFactory.createService();
		presenter = new ItemCategorySaver(this, dataService);
		loadCategory();
	}

	private void showNewCategory() throws Exception {
		getTitleView().setText(title);
		showTypeImage(itemType.getType());
		populateTypeSpinner(itemType.getType());
	}

	private void setImagePath(String path) {
		this.imagePath = path;
		CalendarDayViews.setImageFromSource(getContext(), imagePath, getImageView());
	}

	private void showExistingCategory() throws Exception {
		getTitleView().setText(title);
		getTitleEdit().setText(category.getTitle());
		// Editing shows the stored image path, not the default image for the category's type.
		setImagePath(category.getAssociator());
		populateTypeSpinner(category.getType());
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getSymbol() {
		return imagePath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the dialog layout
		dialogView = inflater.inflate(R.layout.fragmentdialog_set_item_category, container);
		setupView();
		return dialogView;
	}

	@Override
	public String getTitle() {
		return getTitleEdit().getText().toString();
	}

	@Override
	public VItemType.Type getType() {
		// Reads the spinner's current item, which is non-null once populateTypeSpinner has filled
		// it with a non-empty list.
		VItemType selectedItemType = (VItemType) getTypeSpinner().getSelectedItem();
		return selectedItemType.getType();
	}

	@Override
	public final VItemCategory getCategory() {
		return this.category;
	}

	/**
	 * This little helper method allows a finishing fragment to return the result
	 * to a target fragment onto which this one was shown.
	 */
	@Override
	public void refresh() {
		// Reports 45 to the target fragment and dismisses. handleBackKey also ends up here, while
		// onBackPressed sends 47 instead.
		Intent showCategoriesMenuIntent = new Intent();
		showCategoriesMenuIntent.putExtra("MENU_ITEM_ID", 45);
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, showCategoriesMenuIntent);
		getDialog().dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Instead of the default dialog we use this one
		Dialog dialog = new Dialog(getContext(), getTheme()) {

			@Override
			public void onBackPressed() {
				Intent showCategoriesMenuIntent = new Intent();
				showCategoriesMenuIntent.putExtra("MENU_ITEM_ID", 47);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, showCategoriesMenuIntent);
				getDialog().dismiss();
			}
		};
		return dialog;
	}

	@Override
	public void onClick(View view) {
		if (view == dialogView.findViewById(R.id.imgBtnSaveAccountBalanceData)) {
			// Only the save button acts here. The saver received this dialog as its ItemSource
			// during setupView.
			presenter.save();
		}
	}

	public void handleBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.refresh();
		}
	}
}
