/*
 * Lists saved event templates of one type (expense, income or saving) and lets the user add, edit,
 * remove or hand one back. onCreateView inflates the layout and runs setupViews, which wires the
 * buttons and the three type icons, hides the action buttons and opens the expense filter. Each
 * filter sets itemType, reloads the sorted templates through loadTemplates and updates the header.
 * A row click stores selectedTemplate and shows edit. The add and edit dialogs report through
 * onActivityResult, which reloads and calls the target's onAction. Choosing sends the template to
 * the target fragment's onActivityResult, then dismisses.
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

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VItemType.Type;
import com.nerenaapps.easybudget.R;

import app.error.CodedException;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.EventFlagPair;
import app.settings.AppUtils;
import app.ui.adapter.EventTemplateAdapter;
import app.util.errors.DialogHelper;
import app.ui.callback.ActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static app.calendar.view2.CalendarDayViews.getDimensionDp;
import static app.calendar.view2.CalendarDayViews.setImageFromSource;

/**
 * Dialog listing event templates filtered by expense, income or saving, with add, edit, remove and
 * choose buttons. It opens on expenses. The object returned by getTargetFragment() must implement ActionListener,
 * or the cast in initDependencies fails.
 */
public class ItemTemplatePickerFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in initDependencies before selectDefaultType runs, since the first filter already
     * loads through it.
     */
    protected BudgetService dataManager;
    /**
     * Null means nothing is picked. Edit, remove and choose show a toast until a row click sets
     * it.
     */
    private VBaseEvent selectedTemplate = null;

    /**
     * The current filter. It stays null until selectDefaultType sets Expense. loadTemplates,
     * fetchTemplates, updateHeader and the add dialog all read it.
     */
    private Type itemType = null;

    private ActionListener listener;
    /**
     * The same list handed to the adapter, so click positions index into it directly.
     */
    private List<VBaseEvent> templates;

    /**
     * Set in onCreateView. All view getters search it.
     */
    private View rootView;

    private void setupViews() {
        initDependencies();
        getTemplateList().setOnItemClickListener(this);
        getEditButton().setOnClickListener(this);
        getAddButton().setOnClickListener(this);
        getRemoveButton().setOnClickListener(this);
        getChooseButton().setOnClickListener(this);
        // The three type icons share this click listener and switch the filter in onClick.
        getExpensesIcon().setOnClickListener(this);
        getIncomesIcon().setOnClickListener(this);
        getSavingsIcon().setOnClickListener(this);

        // Action buttons start hidden. showTemplates shows add always, and choose and remove when
        // templates exist. Edit waits for a row click.
        getAddButton().setVisibility(View.GONE);
        getEditButton().setVisibility(View.GONE);
        getRemoveButton().setVisibility(View.GONE);
        getChooseButton().setVisibility(View.GONE);

        // This runs last, so the listeners and hidden buttons are in place before the first load.
        selectDefaultType();
    }


    private void loadTemplates() {
        try {
            // The service filters by itemType. The list is sorted in place by its elements'
            // natural order, and the cast requires the service to return an ArrayList.
            templates = dataManager.getTemplatesByType(itemType);

            Collections.sort(templates);
            showTemplates((ArrayList<VBaseEvent>) templates);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private void filterSavings() {
        // itemType has to be set before loadTemplates, which queries by it, and the header follows
        // the load. For example, tapping the savings icon sets Saving, loads the saving templates
        // and shows the savings header.
        itemType = Type.Saving;

        loadTemplates();
        updateHeader();
    }

    private void filterExpenses() {
        itemType = Type.Expense;
        loadTemplates();
        updateHeader();
    }

    private void filterIncomes() {
        itemType = Type.Income;
        loadTemplates();
        updateHeader();
    }

    private void editTemplate() {
        if (isNoneSelected())
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.an_item_template_must_first_be_chosen), Toast.LENGTH_SHORT).show();
        else
            showEditDialog();
    }

    private void removeTemplate() {
        if (isNoneSelected())
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.an_item_template_must_first_be_chosen), Toast.LENGTH_SHORT).show();
        else
            deleteTemplate();
    }

    private void deleteTemplate() {
        try {
            // The template object itself is passed, paired with false, in an EventFlagPair. A
            // throw here skips everything below, so the views, list and listener stay as they
            // were.
            dataManager.removeEvent(new EventFlagPair(selectedTemplate, false));
            clearSelection();
            getEditButton().setVisibility(View.GONE);

            // Templates of the current type are read again and shown. If none remain,
            // showTemplates hides choose and remove.
            templates = fetchTemplates();

            showTemplates((ArrayList<VBaseEvent>) templates);
            selectedTemplate = null;
            // The target hears of the change only after the removal succeeded.
            listener.onAction();
        } catch (CodedException e) {
            // Coded errors are shown to the user by their code. Other exceptions go to
            // ErrorLogger.logAndThrow.
            DialogHelper.showError(e.getCode(), null);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * Clears only the label and image. Callers drop selectedTemplate themselves where needed. The
     * transparent background removes any color left from the previous pick.
     */
    private void clearSelection() {
        getChosenLabel().setText("");
        getChosenImage().setImageDrawable(null);
        getChosenImage().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Titles over 10 characters keep their first 10 and get an ellipsis, so "Monthly rent payment"
     * becomes "Monthly re...". Shorter or 10-character titles come back unchanged.
     */
    private String abbreviate(String text) {
        if (text.length() > 10)
            text = text.substring(0, 10) + "...";

        return text;
    }

    /**
     * Expense is the filter shown when the dialog opens.
     */
    private void selectDefaultType() {
        filterExpenses();
    }

    private void updateHeader() {
        // itemType is an enum, so identity comparison is enough. A type matching none of the three
        // leaves the header untouched.
        if (itemType == VItemType.Type.Income)
            getHeader().setText(AppUtils.getResourceString(R.string.templates_for_incomes));
        else if (itemType == VItemType.Type.Expense)
            getHeader().setText(AppUtils.getResourceString(R.string.templates_for_expenses));
        else if (itemType == VItemType.Type.Saving)
            getHeader().setText(AppUtils.getResourceString(R.string.templates_for_savings));
    }

    private void showTemplates(ArrayList<VBaseEvent> templateList) {
        // A fresh adapter on each call replaces whatever the list showed before.
        EventTemplateAdapter adapter = new EventTemplateAdapter(getActivity(), templateList);
        getTemplateList().setAdapter(adapter);

        // For an empty list only add stays visible. Otherwise choose, remove and add appear, and
        // edit keeps its current visibility.
        if (templateList.size() == 0) {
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
        listener = (ActionListener) getTargetFragment();
    }

    private void onTemplateAdded(Intent data) {
        // After an add, templates of the current type are reloaded and sorted, the chosen views
        // are cleared and the target is notified.
        loadTemplates();
        clearSelection();
        listener.onAction();
    }

    private void onTemplateChanged(Intent data) {
        loadTemplates();
        clearSelection();
        // The selection is dropped, so a template must be picked again from the reloaded list
        // before edit, remove or choose act.
        selectedTemplate = null;
        listener.onAction();
    }

    /**
     * The type goes under ITEM_TYPE_TYPE, not ITEM_TYPE as in the category picker. The 151 given
     * to setTargetFragment is the code onActivityResult treats as an add.
     */
    private void showAddDialog() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ITEM_TYPE_TYPE", itemType);

        FragmentManager fm = getFragmentManager();
        SetEventTemplateFragment addTemplateDialog = new SetEventTemplateFragment();
        addTemplateDialog.setTitle(getActivity().getResources().getString(R.string.add_item_template));
        addTemplateDialog.setArguments(arguments);
        addTemplateDialog.setTargetFragment(this, 151);

        addTemplateDialog.show(fm, "fragment_add_item_category_dialog");
    }

    private void chooseTemplate() {
        if (isNoneSelected()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.an_item_template_must_first_be_chosen), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent returnIntent = new Intent();
        // The whole template goes back under ITEM_TEMPLATE. MENU_ITEM_ID, the key the menu dialogs
        // use, is fixed here at 150.
        returnIntent.putExtra("ITEM_TEMPLATE", selectedTemplate);
        returnIntent.putExtra("MENU_ITEM_ID", 150);

        // The target's onActivityResult is called directly with this dialog's own target request
        // code, and the dialog is then dismissed.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        getDialog().dismiss();
    }

    /**
     * Only the template is passed, without the current type. The 153 given to setTargetFragment
     * is the code onActivityResult treats as an edit.
     */
    private void showEditDialog() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ITEM_TEMPLATE", selectedTemplate);
        FragmentManager fm = getFragmentManager();
        SetEventTemplateFragment editTemplateDialog = new SetEventTemplateFragment();
        editTemplateDialog.setTitle(getActivity().getResources().getString(R.string.change_item_template));
        editTemplateDialog.setArguments(arguments);
        editTemplateDialog.setTargetFragment(this, 153);

        editTemplateDialog.show(fm, "fragment_edit_item_category_dialog");
    }

    /**
     * Each view getter looks its view up in rootView on every call.
     */
    private ImageButton getAddButton() {
        return rootView.findViewById(R.id.imgBtnAddItemTemplate);
    }

    private ImageButton getChooseButton() {
        return rootView.findViewById(R.id.imgBtnChooseItemTemplate);
    }

    private ImageButton getEditButton() {
        return rootView.findViewById(R.id.imgBtnEditItemTemplate);
    }

    private ImageButton getRemoveButton() {
        return rootView.findViewById(R.id.imgBtnRemoveItemTemplate);
    }

    private ImageView getChosenImage() {
        return rootView.findViewById(R.id.ivChosenItemTemplate);
    }

    private List<VBaseEvent> fetchTemplates() {
        // Starts empty and is replaced by the service's templates for itemType when the call
        // succeeds.
        List<VBaseEvent> dbTemplates = new ArrayList<>();

        try {
            dbTemplates = dataManager.getTemplatesByType(itemType);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }

        return dbTemplates;
    }

    private ListView getTemplateList() {
        return rootView.findViewById(R.id.lstItemTemplates);
    }

    private TextView getChosenLabel() {
        return rootView.findViewById(R.id.tvChosenItemTemplate);
    }

    private TextView getHeader() {
        return rootView.findViewById(R.id.tvHeader);
    }

    private boolean isNoneSelected() {
        return selectedTemplate == null;
    }


    private ImageView getExpensesIcon() {
        return rootView.findViewById(R.id.ivExpenses);
    }

    private ImageView getIncomesIcon() {
        return rootView.findViewById(R.id.ivIncomes);
    }

    private ImageView getSavingsIcon() {
        return rootView.findViewById(R.id.ivSavings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 151 is the add code and 153 the edit code, as given in showAddDialog and showEditDialog.
        // Results that are not RESULT_OK are ignored, and other codes go to the superclass.
        switch (requestCode) {
            case 151:
                if (resultCode == Activity.RESULT_OK) {
                    onTemplateAdded(data);
                }
                break;
            case 153:
                if (resultCode == Activity.RESULT_OK)
                    onTemplateChanged(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before setupViews, whose getters all search it.
        rootView = inflater.inflate(R.layout.fragmentdialog_item_template_picker, container);
        // The dialog's title bar is turned off before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupViews();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against those found under each id, covering the four
        // buttons and the three type icons. Any other view is ignored.
        if (v == rootView.findViewById(R.id.imgBtnChooseItemTemplate)) {
            chooseTemplate();
        } else if (v == rootView.findViewById(R.id.imgBtnAddItemTemplate)) {
            showAddDialog();
        } else if (v == rootView.findViewById(R.id.imgBtnRemoveItemTemplate)) {
            removeTemplate();
        } else if (v == rootView.findViewById(R.id.imgBtnEditItemTemplate)) {
            editTemplate();
        } else if (v == rootView.findViewById(R.id.ivExpenses)) {
            filterExpenses();
        } else if (v == rootView.findViewById(R.id.ivIncomes)) {
            filterIncomes();
        } else if (v == rootView.findViewById(R.id.ivSavings)) {
            filterSavings();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The previous image and background are cleared first, so the new pick starts from a blank
        // view.
        clearSelection();

        // Valid because showTemplates gave the adapter this same list.
        selectedTemplate = templates.get(position);

        setImageFromSource(getActivity(), selectedTemplate.getAssociator(), getChosenImage());

        // Edit appears only once a row is picked.
        getEditButton().setVisibility(View.VISIBLE);
        // The template's header, cut to 10 characters plus an ellipsis, becomes the chosen label.
        getChosenLabel().setText(abbreviate(selectedTemplate.getHeader()));
        getChosenLabel().setTextSize(getDimensionDp(getActivity(), R.dimen.medium_text));
    }
}
