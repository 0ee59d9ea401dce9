/*
 * Shows the categories of one item type in a list and lets the user pick one to edit, remove or
 * hand back. onCreateView inflates the layout and runs setupViews, which wires the listeners,
 * hides every action button, reads the type argument and loads the sorted list. showCategories
 * then decides which buttons appear. A row click stores selectedCategory and shows the edit
 * button. The add and edit dialogs report back through onActivityResult, which reloads the list
 * and calls the target's onRefresh. Choosing passes the category to the target fragment's
 * onActivityResult and dismisses this dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.nerenaapps.easybudget.R;

import app.error.CodedException;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.TitleHolder;
import app.settings.AppUtils;
import app.ui.adapter.CategoryAdapter;
import app.util.errors.DialogHelper;
import app.ui.callback.RefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static app.calendar.view2.CalendarDayViews.getDimensionDp;
import static app.calendar.view2.CalendarDayViews.setImageFromSource;

/**
 * Dialog listing the item categories of one item type, with add, edit, remove and choose buttons.
 * The ITEM_TYPE argument is required. The object returned by getTargetFragment() must implement RefreshListener,
 * or the cast in initDependencies fails.
 */
public class ItemCategoryPickerFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in initDependencies. loadCategories, fetchCategories and deleteCategory all go
     * through it, so it must be set before initData runs.
     */
    protected BudgetService dataManager;
    /**
     * Null means no row is picked. isNoneSelected reads this, and edit, remove and choose refuse
     * to act while it is null.
     */
    private VItemCategory selectedCategory = null;
    /**
     * Read from the ITEM_TYPE argument. Its title picks the header text and its type picks which
     * categories are loaded.
     */
    private VItemType itemType = null;
    private RefreshListener listener;
    /**
     * The same list object is handed to the adapter, so a click position in onItemClick indexes
     * straight into it.
     */
    private List<VItemCategory> categories;
    /**
     * Set in onCreateView. Every view getter searches it, so none of them may run before
     * inflation.
     */
    private View rootView;

    /**
     * Runs from onCreateView once rootView exists. Dependencies come first because initData loads
     * through dataManager.
     */
    private void setupViews() {
        initDependencies();
        getCategoryList().setOnItemClickListener(this);
        getEditButton().setOnClickListener(this);
        getAddButton().setOnClickListener(this);
        getRemoveButton().setOnClickListener(this);
        getChooseButton().setOnClickListener(this);

        // All four buttons start hidden. showCategories then shows add always, and choose and
        // remove only when the list has entries. Edit stays hidden until a row is clicked.
        getAddButton().setVisibility(View.GONE);

        getEditButton().setVisibility(View.GONE);
        getRemoveButton().setVisibility(View.GONE);
        getChooseButton().setVisibility(View.GONE);

        initData();
    }

    private void loadCategories() {
        try {
            // The service result is sorted in place by its elements' natural order. The later cast
            // requires the service to return an ArrayList.
            categories = dataManager.getItemCategoriesByType(itemType.getType());

            Collections.sort(categories);
            showCategories((ArrayList<VItemCategory>) categories);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * 43 is the add request and 46 the edit request, as passed to setTargetFragment in
     * showAddDialog and showEditDialog. Results that are not RESULT_OK are ignored, and other codes go to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 43:
                if (resultCode == Activity.RESULT_OK) {
                    onCategoryAdded(data);
                }
                break;
            case 46:
                if (resultCode == Activity.RESULT_OK)
                    onCategoryChanged(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void editSelectedCategory() {
        // The same toast guards edit, remove and choose while nothing is picked.
        if (isNoneSelected())
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.an_item_category_must_first_be_chosen), Toast.LENGTH_SHORT).show();
        else
            showEditDialog();
    }

    private void removeSelectedCategory() {
        if (isNoneSelected())
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.an_item_category_must_first_be_chosen), Toast.LENGTH_SHORT).show();
        else
            deleteCategory();
    }

    private void chooseCategory() {
        if (isNoneSelected()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.an_item_category_must_first_be_chosen), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent returnIntent = new Intent();
        // The whole category goes back under ITEM_CATEGORY. MENU_ITEM_ID, the key the menu dialogs
        // also return, is fixed here at 42.
        returnIntent.putExtra("ITEM_CATEGORY", selectedCategory);
        returnIntent.putExtra("MENU_ITEM_ID", 42);

        // The result is delivered by calling the target fragment's onActivityResult directly, with
        // the request code this dialog was given by its own caller. Only then is the dialog
        // dismissed.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        getDialog().dismiss();
    }

    private void deleteCategory() {
        try {
            // The category is removed by its pk_key wrapped in a TitleHolder. If this throws,
            // nothing below runs, so the views, list and listener stay untouched.
            dataManager.removeItemCategory(new TitleHolder(selectedCategory.getPk_key()));
            // The chosen label and image are cleared and edit is hidden, because the removed
            // category can no longer be picked.
            clearSelection();
            getEditButton().setVisibility(View.GONE);

            // The list is read again from the service rather than edited locally. showCategories
            // also hides choose and remove if the list is now empty.
            categories = fetchCategories();

            showCategories((ArrayList<VItemCategory>) categories);
            selectedCategory = null;
            // The target is told to refresh only after a successful removal.
            listener.onRefresh();
        } catch (CodedException e) {
            // A CodedException is shown to the user through its code. Any other exception goes to
            // ErrorLogger.logAndThrow.
            DialogHelper.showError(e.getCode(), null);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * Resets only the views. Callers that also drop the chosen object set selectedCategory to null
     * themselves. The background is made transparent as well, so nothing of the previous pick
     * stays visible.
     */
    private void clearSelection() {
        getChosenLabel().setText("");
        getChosenImage().setImageDrawable(null);
        getChosenImage().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Keeps the first 10 characters and appends an ellipsis when the text is longer. "Groceries
     * and food" (18 characters) becomes "Groceries ...", while a 10-character title is returned
     * unchanged.
     */
    private String abbreviate(String text) {
        if (text.length() > 10)
            text = text.substring(0, 10) + "...";

        return text;
    }

    private void initData() {
        // readArguments must come first, since updateHeader and loadCategories both read itemType.
        readArguments();
        updateHeader();
        loadCategories();

    }

    private void updateHeader() {
        // The type's title is compared with the localized income, expense and saving strings. A
        // title matching none of them leaves the header text as it was.
        if (itemType.getTitle().equals(AppUtils.getResourceString(R.string.income)))
            getHeader().setText(AppUtils.getResourceString(R.string.categories_for_incomes));
        else if (itemType.getTitle().equals(AppUtils.getResourceString(R.string.expense)))
            getHeader().setText(AppUtils.getResourceString(R.string.categories_for_expenses));
        else if (itemType.getTitle().equals(AppUtils.getResourceString(R.string.saving)))
            getHeader().setText(AppUtils.getResourceString(R.string.categories_for_savings));
    }

    private void showCategories(ArrayList<VItemCategory> categoryList) {
        // A new adapter is built on each call, so the list view always shows exactly the list
        // passed here.
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), categoryList);
        getCategoryList().setAdapter(adapter);
        // For an empty list only add stays visible. Otherwise choose, remove and add are shown.
        // Edit keeps whatever visibility it had, since only a row click shows it.
        if (categoryList.size() == 0) {
            getChooseButton().setVisibility(View.GONE);
            getRemoveButton().setVisibility(View.GONE);
            getEditButton().setVisibility(View.GONE);

            getAddButton().setVisibility(View.VISIBLE);
        } else {
            getChooseButton().setVisibility(View.VISIBLE);
            getRemoveButton().setVisibility(View.VISIBLE);

            getAddButton().setVisibility(View.VISIBLE);
        }
    }

    private void initDependencies() {
        dataManager = BudgetServiceFactory.createService();

        listener = (RefreshListener) getTargetFragment();
    }

    private void onCategoryAdded(Intent data) {
        // After an add, the list is reloaded from the service and resorted, the chosen views are
        // cleared and the target is refreshed.
        loadCategories();
        clearSelection();
        listener.onRefresh();
    }

    private void onCategoryChanged(Intent data) {
        loadCategories();
        clearSelection();
        // The selection is dropped too, so edit, remove and choose show the toast until a row is
        // picked again from the reloaded list.
        selectedCategory = null;
        listener.onRefresh();
    }

    /**
     * The 43 given to setTargetFragment is the code onActivityResult treats as an add.
     */
    private void showAddDialog() {
        Bundle arguments = new Bundle();

        // The new category's type goes to CategoryDialog under ITEM_TYPE.
        arguments.putSerializable("ITEM_TYPE", itemType);
        FragmentManager fm = getFragmentManager();
        CategoryDialog addCategoryDialog = new CategoryDialog();
        addCategoryDialog.setTitle(getActivity().getResources().getString(R.string.add_item_category));
        addCategoryDialog.setArguments(arguments);
        addCategoryDialog.setTitle(AppUtils.getResourceString(R.string.add_item_category));
        addCategoryDialog.setTargetFragment(this, 43);

        addCategoryDialog.show(fm, "fragment_add_item_category_dialog");
    }

    /**
     * Passes both the selected category and its type. The 46 given to setTargetFragment is
     * the code onActivityResult treats as an edit.
     */
    private void showEditDialog() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ITEM_CATEGORY", selectedCategory);

        arguments.putSerializable("ITEM_TYPE", itemType);

        FragmentManager fm = getFragmentManager();
        CategoryDialog editCategoryDialog = new CategoryDialog();
        editCategoryDialog.setTitle(getActivity().getResources().getString(R.string.change_item_category));
        editCategoryDialog.setArguments(arguments);
        editCategoryDialog.setTitle(AppUtils.getResourceString(R.string.change_item_category));
        editCategoryDialog.setTargetFragment(this, 46);

        editCategoryDialog.show(fm, "fragment_edit_item_category_dialog");
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            itemType = (VItemType) args.getSerializable("ITEM_TYPE");
        }
    }

    /**
     * Each view getter looks its view up in rootView on every call rather than caching it.
     */
    private ImageButton getAddButton() {
        return rootView.findViewById(R.id.imgBtnAddItemCategory);
    }

    private ImageButton getChooseButton() {
        return rootView.findViewById(R.id.imgBtnChooseItemCategory);
    }

    private ImageButton getEditButton() {
        return rootView.findViewById(R.id.imgBtnEditItemCategory);
    }

    private ImageButton getRemoveButton() {
        return rootView.findViewById(R.id.imgBtnRemoveItemCategory);
    }

    private ImageView getChosenImage() {
        return rootView.findViewById(R.id.ivChosenItemCategory);
    }

    private List<VItemCategory> fetchCategories() {
        // Starts as an empty list and is replaced by the service's result when the call succeeds.
        List<VItemCategory> dbCategories = new ArrayList<>();
        try {
            dbCategories = dataManager.getItemCategoriesByType(itemType.getType());
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }

        return dbCategories;
    }

    private ListView getCategoryList() {
        return rootView.findViewById(R.id.lstItemCategories);
    }

    private TextView getChosenLabel() {
        return rootView.findViewById(R.id.tvChosenItemCategory);
    }

    private TextView getHeader() {
        return rootView.findViewById(R.id.tvHeader);
    }

    private boolean isNoneSelected() {
        return selectedCategory == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before setupViews because every getter searches it.
        rootView = inflater.inflate(R.layout.fragmentdialog_item_category_picker, container);

        // The dialog's title bar is turned off before the view is handed back.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupViews();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the view found under each id. A click on any
        // other view does nothing.
        if (v == rootView.findViewById(R.id.imgBtnChooseItemCategory)) {
            chooseCategory();
        } else if (v == rootView.findViewById(R.id.imgBtnAddItemCategory)) {
            showAddDialog();
        } else if (v == rootView.findViewById(R.id.imgBtnRemoveItemCategory)) {
            removeSelectedCategory();
        } else if (v == rootView.findViewById(R.id.imgBtnEditItemCategory)) {
            editSelectedCategory();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing first removes the previous pick's image and background before the new ones are
        // set.
        clearSelection();

        // position indexes categories directly because showCategories gave the adapter the same
        // list.
        selectedCategory = categories.get(position);

        setImageFromSource(getActivity(), selectedCategory.getAssociator(), getChosenImage());

        // Edit is shown only after a pick, unlike remove and choose, whose visibility follows
        // whether the list is empty.
        getEditButton().setVisibility(View.VISIBLE);
        // The title is cut to 10 characters plus an ellipsis and shown in the medium text size.
        getChosenLabel().setText(abbreviate(selectedCategory.getTitle()));
        getChosenLabel().setTextSize(getDimensionDp(getActivity(), R.dimen.medium_text));


    }
}
