/*
 * Drives the item-template picker, the item-category picker and the quick account-balance dialog
 * through Robolectric by clicking real views and popup-menu entries, then checks toasts, list
 * rows, editor fields and what the budget service stored. Each test starts a MainActivity and
 * opens either the full event editor or a month screen. It then reaches the dialogs through the
 * title bar's sub-menu or the editor's buttons. The private helpers follow one pattern: perform a
 * click or selection, then call AppTestSupport.settle so queued work finishes before the next
 * lookup or assertion.
 */
package com.an.easybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.calendar.view2.EventHelper;
import app.events.BudgetServiceFactory;
import app.settings.SettingsStore;
import app.ui.calendar.AdvancedEventFragment;
import app.ui.calendar.CalendarMonthFragment2;
import app.ui.calendar.MonthViewFragment;
import app.ui.dialog.AccountBalanceDialog;
import app.ui.dialog.CategoryDialog;
import app.ui.dialog.ItemCategoryPickerFragment;
import app.ui.dialog.ItemTemplatePickerFragment;
import app.ui.dialog.SetEventTemplateFragment;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item templates and item categories from the full editor, and the quick account balance from the
 * month views' sub-menus (jobs 22-25).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesCategoriesBalanceJobsTest {

    @Before
    public void freshDatabase() {
        // Runs before every test. The tests rely on starting with no templates or events and with
        // the four default categories, as their first picker and service assertions show.
        AppTestSupport.resetStaticState();
    }

    /**
     * Walks one expense template through add, edit, choose and remove. The picker is opened from
     * the full editor, so its header names expenses and the template is stored under
     * VItemType.Type.Expense.
     */
    @Test
    public void templatesAreAddedEditedChosenAndRemovedFromTheEditor() throws Exception {
        MainActivity activity = AppTestSupport.start();
        openEditor(activity);
        subMenu(activity, R.id.load_item_template);
        DialogFragment picker = dialog(activity, ItemTemplatePickerFragment.class);
        assertEquals(activity.getString(R.string.templates_for_expenses), text(picker, R.id.tvHeader));

        click(picker, R.id.imgBtnAddItemTemplate);
        DialogFragment editor = dialog(activity, SetEventTemplateFragment.class);
        type(editor, R.id.etItemTitle, "Rent");
        type(editor, R.id.etEventDescription, "flat");
        type(editor, R.id.etItemAmount, "700");
        click(editor, R.id.imgBtnSaveEventTemplate);
        assertEquals(activity.getString(R.string.event_template_created), ShadowToast.getTextOfLatestToast());
        // The picker instance opened earlier shows the new row after the save without being
        // reopened, so its list reloads in place.
        assertEquals(List.of("Rent"), rows(picker));

        // Row 0 is selected before editing because edit with no selected row only shows the
        // must-choose toast.
        pick(picker, 0);
        click(picker, R.id.imgBtnEditItemTemplate);
        editor = dialog(activity, SetEventTemplateFragment.class);
        assertEquals("Rent", text(editor, R.id.etItemTitle));
        type(editor, R.id.etItemAmount, "750");
        click(editor, R.id.imgBtnSaveEventTemplate);
        assertEquals(activity.getString(R.string.event_template_saved), ShadowToast.getTextOfLatestToast());
        // Reads storage through a new service. The amount is now 750, and the description "flat"
        // from the first save survives because the edit retyped only the amount.
        List<VBaseEvent> stored = BudgetServiceFactory.createService().getTemplatesByType(VItemType.Type.Expense);
        assertEquals(1, stored.size());
        assertEquals(750d, stored.get(0).getAmount(), 0);
        assertEquals("flat", stored.get(0).getDescription());

        pick(picker, 0);
        click(picker, R.id.imgBtnChooseItemTemplate);
        assertEquals("Rent", ((EditText) activity.findViewById(R.id.etItemTitle)).getText().toString());
        // Choosing copies the template into the full editor's fields. The amount comes back as the
        // text of a double, so "750" typed earlier reads "750.0".
        assertEquals("750.0", ((EditText) activity.findViewById(R.id.etItemAmount)).getText().toString());

        subMenu(activity, R.id.load_item_template);
        picker = dialog(activity, ItemTemplatePickerFragment.class);
        // The reopened picker has no selection yet, so this first remove is refused with the
        // must-choose toast.
        click(picker, R.id.imgBtnRemoveItemTemplate);
        assertEquals(activity.getString(R.string.an_item_template_must_first_be_chosen),
                ShadowToast.getTextOfLatestToast());
        pick(picker, 0);
        click(picker, R.id.imgBtnRemoveItemTemplate);
        assertEquals(List.of(), rows(picker));
        // Removal deletes from storage as well as from the list.
        assertTrue(BudgetServiceFactory.createService().getTemplatesByType(VItemType.Type.Expense).isEmpty());
    }

    /**
     * Checks the template editor's save-time validation order. An unparsable amount is checked
     * first, then an empty title, then a zero amount.
     */
    @Test
    public void templateEditorChecksItsInput() {
        MainActivity activity = AppTestSupport.start();
        openEditor(activity);
        subMenu(activity, R.id.load_item_template);
        DialogFragment picker = dialog(activity, ItemTemplatePickerFragment.class);
        click(picker, R.id.imgBtnEditItemTemplate);
        assertEquals(activity.getString(R.string.an_item_template_must_first_be_chosen),
                ShadowToast.getTextOfLatestToast());

        click(picker, R.id.imgBtnAddItemTemplate);
        DialogFragment editor = dialog(activity, SetEventTemplateFragment.class);
        // "ten" cannot be parsed, so the amount error comes before the still-empty title is
        // noticed.
        type(editor, R.id.etItemAmount, "ten");
        click(editor, R.id.imgBtnSaveEventTemplate);
        assertEquals(activity.getString(R.string.invalid_value_for_amount), ShadowToast.getTextOfLatestToast());
        type(editor, R.id.etItemAmount, "10");
        click(editor, R.id.imgBtnSaveEventTemplate);
        assertEquals(activity.getString(R.string.title_is_not_set), ShadowToast.getTextOfLatestToast());
        type(editor, R.id.etItemTitle, "Gym");
        // "0" parses, so it fails a separate check from an unparsable value.
        type(editor, R.id.etItemAmount, "0");
        click(editor, R.id.imgBtnSaveEventTemplate);
        assertEquals(activity.getString(R.string.amount_is_not_set), ShadowToast.getTextOfLatestToast());

        // Refused saves keep the editor open and store nothing, so the picker stays empty.
        assertTrue(editor.getDialog().isShowing());
        assertEquals(List.of(), rows(picker));
    }

    /**
     * Default categories are listed alphabetically, and a new or renamed one is placed in sorted
     * position.
     */
    @Test
    public void categoriesAreAddedEditedRemovedAndChosenFromTheEditor() {
        MainActivity activity = AppTestSupport.start();
        openEditor(activity);
        activity.findViewById(R.id.imgBtnHandleItemCategories).performClick();
        AppTestSupport.settle();
        DialogFragment picker = dialog(activity, ItemCategoryPickerFragment.class);
        assertEquals(activity.getString(R.string.categories_for_expenses), text(picker, R.id.tvHeader));
        assertEquals(List.of("Food", "Rent", "Transport", "Uncategorized"), rows(picker));

        click(picker, R.id.imgBtnAddItemCategory);
        DialogFragment editor = dialog(activity, CategoryDialog.class);
        type(editor, R.id.etCategoryTitle, "Pets");
        click(editor, R.id.imgBtnSaveAccountBalanceData);
        assertEquals(activity.getString(R.string.category_created), ShadowToast.getTextOfLatestToast());
        // "Pets" lands at index 1 between Food and Rent, so the list is re-sorted after a create.
        assertEquals(List.of("Food", "Pets", "Rent", "Transport", "Uncategorized"), rows(picker));

        // Index 1 is "Pets" in the list just asserted.
        pick(picker, 1);
        click(picker, R.id.imgBtnEditItemCategory);
        editor = dialog(activity, CategoryDialog.class);
        assertEquals("Pets", text(editor, R.id.etCategoryTitle));
        type(editor, R.id.etCategoryTitle, "Pet care");
        click(editor, R.id.imgBtnSaveAccountBalanceData);
        assertEquals(activity.getString(R.string.category_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Food", "Pet care", "Rent", "Transport", "Uncategorized"), rows(picker));

        // Index 3 is "Transport", which no item or template uses, so it can be removed.
        pick(picker, 3);
        click(picker, R.id.imgBtnRemoveItemCategory);
        // The list's real order is kept in left for the indexOf below. Only the comparison uses a
        // sorted copy, because the order after a removal comes from the service.
        List<String> left = rows(picker);
        assertEquals(List.of("Food", "Pet care", "Rent", "Uncategorized"), sorted(left));

        pick(picker, left.indexOf("Pet care"));
        click(picker, R.id.imgBtnChooseItemCategory);
        // Choosing sets the full editor's category spinner to the picked title.
        assertEquals("Pet care", ((Spinner) activity.findViewById(R.id.spnItemCategories)).getSelectedItem().toString());
    }

    /**
     * Checks that choose acts only on a row the user has picked in the list as currently shown,
     * for both pickers.
     */
    @Test
    public void pickersChooseOnlyASelectionTheyShow() {
        MainActivity activity = AppTestSupport.start();
        openEditor(activity);
        subMenu(activity, R.id.load_item_template);
        DialogFragment picker = dialog(activity, ItemTemplatePickerFragment.class);
        click(picker, R.id.imgBtnAddItemTemplate);
        DialogFragment editor = dialog(activity, SetEventTemplateFragment.class);
        type(editor, R.id.etItemTitle, "Rent");
        type(editor, R.id.etItemAmount, "700");
        click(editor, R.id.imgBtnSaveEventTemplate);
        String noTemplate = activity.getString(R.string.an_item_template_must_first_be_chosen);
        // After the add, the reloaded list has no picked row, so choose is refused.
        click(picker, R.id.imgBtnChooseItemTemplate);
        assertEquals(noTemplate, ShadowToast.getTextOfLatestToast());
        // An edit clears the shown selection, so choose asks for a row again.
        pick(picker, 0);
        click(picker, R.id.imgBtnEditItemTemplate);
        editor = dialog(activity, SetEventTemplateFragment.class);
        type(editor, R.id.etItemAmount, "750");
        click(editor, R.id.imgBtnSaveEventTemplate);
        click(picker, R.id.imgBtnChooseItemTemplate);
        assertEquals(noTemplate, ShadowToast.getTextOfLatestToast());
        // A refused choose leaves the picker open.
        assertTrue(picker.getDialog().isShowing());
        // The template picker is closed before the category picker is opened from the full editor.
        picker.getDialog().dismiss();
        AppTestSupport.settle();

        activity.findViewById(R.id.imgBtnHandleItemCategories).performClick();
        AppTestSupport.settle();
        picker = dialog(activity, ItemCategoryPickerFragment.class);
        String noCategory = activity.getString(R.string.an_item_category_must_first_be_chosen);
        click(picker, R.id.imgBtnChooseItemCategory);
        assertEquals(noCategory, ShadowToast.getTextOfLatestToast());
        // Index 1 is "Rent" in the default list. Renaming it to "Housing" reloads the list, so the
        // following choose is refused as well.
        pick(picker, 1);
        click(picker, R.id.imgBtnEditItemCategory);
        editor = dialog(activity, CategoryDialog.class);
        type(editor, R.id.etCategoryTitle, "Housing");
        click(editor, R.id.imgBtnSaveAccountBalanceData);
        click(picker, R.id.imgBtnChooseItemCategory);
        assertEquals(noCategory, ShadowToast.getTextOfLatestToast());
        assertTrue(picker.getDialog().isShowing());
    }

    /**
     * Builds two usages first: a template in Rent and a saved item in Food. It then checks that
     * removal of either is refused, that Uncategorized cannot be removed or renamed, and that an
     * unused category still can be removed.
     */
    @Test
    public void categoryRemovalIsRefusedForUncategorizedAndCategoriesInUse() throws Exception {
        MainActivity activity = AppTestSupport.start();
        openEditor(activity);
        // A template in Rent, chosen in the template editor's own category picker.
        subMenu(activity, R.id.load_item_template);
        DialogFragment templates = dialog(activity, ItemTemplatePickerFragment.class);
        click(templates, R.id.imgBtnAddItemTemplate);
        DialogFragment templateEditor = dialog(activity, SetEventTemplateFragment.class);
        type(templateEditor, R.id.etItemTitle, "Rent");
        type(templateEditor, R.id.etItemAmount, "700");
        // The template editor has its own category button, which opens an
        // ItemCategoryPickerFragment above it. Row 1 there is "Rent".
        click(templateEditor, R.id.imgBtnHandleItemCategories);
        DialogFragment picker = dialog(activity, ItemCategoryPickerFragment.class);
        pick(picker, 1);
        click(picker, R.id.imgBtnChooseItemCategory);
        click(templateEditor, R.id.imgBtnSaveEventTemplate);
        // Closing the template picker returns to the full editor for the item save below.
        templates.getDialog().dismiss();
        AppTestSupport.settle();
        // An item in Food, saved from the full editor.
        activity.findViewById(R.id.imgBtnHandleItemCategories).performClick();
        AppTestSupport.settle();
        picker = dialog(activity, ItemCategoryPickerFragment.class);
        // Row 0 is "Food".
        pick(picker, 0);
        click(picker, R.id.imgBtnChooseItemCategory);
        ((EditText) activity.findViewById(R.id.etItemTitle)).setText("Lunch");
        ((EditText) activity.findViewById(R.id.etItemAmount)).setText("12");
        activity.findViewById(R.id.imgBtnSaveEvent).performClick();
        AppTestSupport.settle();
        assertEquals(activity.getString(R.string.item_created), ShadowToast.getTextOfLatestToast());

        // The editor is opened again through the add button before a fresh category picker is
        // brought up.
        openEditor(activity);
        activity.findViewById(R.id.imgBtnHandleItemCategories).performClick();
        AppTestSupport.settle();
        picker = dialog(activity, ItemCategoryPickerFragment.class);
        // Nothing is picked yet, so remove asks for a row first.
        click(picker, R.id.imgBtnRemoveItemCategory);
        assertEquals(activity.getString(R.string.an_item_category_must_first_be_chosen),
                ShadowToast.getTextOfLatestToast());
        String inUse = activity.getString(
                R.string.item_category_is_used_by_at_least_one_item_and_can_therefore_not_be_removed);
        pick(picker, 0);
        click(picker, R.id.imgBtnRemoveItemCategory);
        assertEquals(inUse, ShadowToast.getTextOfLatestToast());
        // "Rent" is used only by the template, and removal is still refused with the in-use
        // message, so templates count as usage.
        pick(picker, 1);
        click(picker, R.id.imgBtnRemoveItemCategory);
        assertEquals(inUse, ShadowToast.getTextOfLatestToast());
        // Index 3 is "Uncategorized", which is refused by its own rule rather than the in-use one.
        pick(picker, 3);
        click(picker, R.id.imgBtnRemoveItemCategory);
        assertEquals(activity.getString(R.string.category_uncategorized_can_not_be_removed),
                ShadowToast.getTextOfLatestToast());
        // The refused removal leaves "Uncategorized" picked, so edit opens it, and the rename is
        // refused on save.
        click(picker, R.id.imgBtnEditItemCategory);
        DialogFragment editor = dialog(activity, CategoryDialog.class);
        type(editor, R.id.etCategoryTitle, "Misc");
        click(editor, R.id.imgBtnSaveAccountBalanceData);
        assertEquals(activity.getString(R.string.category_uncategorized_can_not_be_renamed),
                ShadowToast.getTextOfLatestToast());
        editor.getDialog().dismiss();
        AppTestSupport.settle();
        // The refusals changed nothing, so the list is still the default one in sorted order.
        assertEquals(List.of("Food", "Rent", "Transport", "Uncategorized"), rows(picker));

        // Index 2 is "Transport", which has no item or template, so removal succeeds.
        pick(picker, 2);
        click(picker, R.id.imgBtnRemoveItemCategory);
        assertEquals(List.of("Food", "Rent", "Uncategorized"), sorted(rows(picker)));
        picker.getDialog().dismiss();
        AppTestSupport.settle();
        subMenu(activity, R.id.load_item_template);
        // The template in Rent outlives the other category changes.
        assertEquals(List.of("Rent"), rows(dialog(activity, ItemTemplatePickerFragment.class)));
    }

    /**
     * The balance line shows the amount without savings, followed by the total in brackets. A
     * total of 1000 with 300 savings gives 1000 − 300 = 700, shown as amount(700) + " (" +
     * amount(1000) + ")".
     */
    @Test
    public void quickSetAccountBalanceFromTheMonthOverview() throws Exception {
        MainActivity activity = startOnOverview();
        subMenu(activity, R.id.quick_set_account_balance);
        DialogFragment balance = dialog(activity, AccountBalanceDialog.class);
        assertEquals(activity.getString(R.string.quick_set_account_balance), text(balance, R.id.tvTitle));
        type(balance, R.id.edAccountBalanceIncludingSavings, "1000");
        type(balance, R.id.edSavingsAmount, "300");
        click(balance, R.id.imgBtnSaveAccountBalanceData);

        assertEquals(activity.getString(R.string.new_account_balance_has_been_set_with_todays_date),
                ShadowToast.getTextOfLatestToast());
        layout(activity);
        assertEquals(amount(700) + " (" + amount(1000) + ")",
                ((TextView) activity.findViewById(R.id.tvAccountBalance)).getText().toString());

        // the month + day list screen (1600) offers the same entry in its sub-menu
        AppTestSupport.openFromDrawer(activity, 1600);
        // The savings field is left empty this time. The result 600 = 900 − 300 shows the earlier
        // savings of 300 still applies.
        subMenu(activity, R.id.quick_set_account_balance);
        balance = dialog(activity, AccountBalanceDialog.class);
        type(balance, R.id.edAccountBalanceIncludingSavings, "900");
        click(balance, R.id.imgBtnSaveAccountBalanceData);
        layout(activity);
        assertEquals(amount(600) + " (" + amount(900) + ")",
                ((TextView) activity.findViewById(R.id.tvAccountBalance)).getText().toString());
    }

    /**
     * The detailed month view is reached only after the setting unlocks it. Drawer entry 200 leads
     * to it, as the instanceof check confirms.
     */
    @Test
    public void quickSetAccountBalanceFromTheDetailedMonthViewAndTheEditorMovesItBothWays() {
        SettingsStore.setDetailedCalendarMonthViewUnlocked(true);
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 200);
        assertTrue(AppTestSupport.currentScreen(activity) instanceof MonthViewFragment);
        subMenu(activity, R.id.quick_set_account_balance);
        DialogFragment balance = dialog(activity, AccountBalanceDialog.class);
        type(balance, R.id.edAccountBalanceIncludingSavings, "1000");
        type(balance, R.id.edSavingsAmount, "300");
        click(balance, R.id.imgBtnSaveAccountBalanceData);
        layout(activity);
        assertEquals(amount(700) + " (" + amount(1000) + ")",
                ((TextView) activity.findViewById(R.id.tvAccountBalance)).getText().toString());

        AppTestSupport.openFromDrawer(activity, 1600);
        // From the full editor the same sub-menu entry opens the balance dialog.
        openEditor(activity);
        subMenu(activity, R.id.quick_set_account_balance);
        balance = dialog(activity, AccountBalanceDialog.class);
        // The dialog's hints show the last stored total and savings, formatted like the screens.
        assertEquals(amount(1000), hint(balance, R.id.edAccountBalanceIncludingSavings));
        assertEquals(amount(300), hint(balance, R.id.edSavingsAmount));
        type(balance, R.id.edAccountBalanceIncludingSavings, "800");
        type(balance, R.id.edSavingsAmount, "100");
        click(balance, R.id.imgBtnSaveAccountBalanceData);
        assertEquals(activity.getString(R.string.new_account_balance_has_been_set_with_todays_date),
                ShadowToast.getTextOfLatestToast());

        subMenu(activity, R.id.quick_set_account_balance);
        balance = dialog(activity, AccountBalanceDialog.class);
        // The values saved from the editor, 800 and 100, become the hints of the next dialog.
        assertEquals(amount(800), hint(balance, R.id.edAccountBalanceIncludingSavings));
        assertEquals(amount(100), hint(balance, R.id.edSavingsAmount));
    }

    /**
     * Each refused save shows a specific toast and stores nothing.
     */
    @Test
    public void quickSetAccountBalanceChecksItsInput() throws Exception {
        MainActivity activity = startOnOverview();
        subMenu(activity, R.id.quick_set_account_balance);
        DialogFragment balance = dialog(activity, AccountBalanceDialog.class);
        // With both fields empty, the dialog asks for input before checking any number.
        click(balance, R.id.imgBtnSaveAccountBalanceData);
        assertEquals(activity.getString(R.string.input_data), ShadowToast.getTextOfLatestToast());
        type(balance, R.id.edAccountBalanceIncludingSavings, "lots");
        click(balance, R.id.imgBtnSaveAccountBalanceData);
        assertEquals(activity.getString(R.string.invalid_value_for_total_account_amount),
                ShadowToast.getTextOfLatestToast());
        // With the total emptied, the unparsable savings field gets its own error.
        type(balance, R.id.edAccountBalanceIncludingSavings, "");
        type(balance, R.id.edSavingsAmount, "some");
        click(balance, R.id.imgBtnSaveAccountBalanceData);
        assertEquals(activity.getString(R.string.invalid_value_for_savings_amount),
                ShadowToast.getTextOfLatestToast());

        assertTrue(balance.getDialog().isShowing());
        // The service has no events after the refused saves.
        assertTrue(BudgetServiceFactory.createService().getEvents().isEmpty());
    }

    @Test
    public void balanceHelpTextExplainsBothAmounts() {
        MainActivity activity = startOnOverview();
        subMenu(activity, R.id.quick_set_account_balance);
        DialogFragment balance = dialog(activity, AccountBalanceDialog.class);
        type(balance, R.id.edAccountBalanceIncludingSavings, "1000");
        type(balance, R.id.edSavingsAmount, "300");
        click(balance, R.id.imgBtnSaveAccountBalanceData);
        layout(activity);
        // Placeholder {0} takes the total, 1000, and {1} takes the amount without savings, 1000 −
        // 300 = 700.
        String help = activity.getString(R.string.account_balance_help_text)
                .replace("{0}", amount(1000)).replace("{1}", amount(700));

        activity.findViewById(R.id.tvAccountBalanceHelpText).performClick();
        assertEquals(help, ShadowToast.getTextOfLatestToast());
        // The month + day list screen's help text gives the same toast from the same stored
        // balance.
        AppTestSupport.openFromDrawer(activity, 1600);
        activity.findViewById(R.id.tvAccountBalanceHelpText).performClick();
        assertEquals(help, ShadowToast.getTextOfLatestToast());
    }

    /** The month overview (100) has no drawer entry: it opens at start as the preferred view. */
    private static MainActivity startOnOverview() {
        // Preferred view 100 makes the month overview the start screen. The assertion below
        // confirms it.
        SettingsStore.setPreferredView(100);
        MainActivity activity = AppTestSupport.start();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof CalendarMonthFragment2);
        return activity;
    }

    /**
     * The month screens reload on their next layout pass (a global-layout listener); on a device the
     * closing dialog's keyboard brings one, here it is asked for.
     */
    private static void layout(MainActivity activity) {
        // Requests a new layout on the decor view, and settle lets the layout pass run so the
        // month screen's listener reloads.
        activity.getWindow().getDecorView().requestLayout();
        AppTestSupport.settle();
    }

    private static String amount(double value) {
        // Expected texts use the app's own formatter so they match the screens' number formatting.
        return EventHelper.formatAmount(value);
    }

    private static String hint(DialogFragment dialog, int id) {
        // Reads the hint rather than the text, because the balance dialog shows the stored values
        // as hints.
        return ((EditText) dialog.getView().findViewById(id)).getHint().toString();
    }

    private static void openEditor(MainActivity activity) {
        // The add button opens the full editor, an AdvancedEventFragment, as the assertion checks.
        activity.findViewById(R.id.imgBtnAddEvent).performClick();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
    }

    /** Taps the title bar's sub-menu button and the popup entry with the given id. */
    private static void subMenu(MainActivity activity, int itemId) {
        activity.findViewById(R.id.btnSubMenu).performClick();
        // ShadowPopupMenu records the most recently shown popup. Its click listener is called
        // directly with the entry found by id, since popup entries are not views to click.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        AppTestSupport.settle();
    }

    /** The newest shown dialog of that class. */
    private static DialogFragment dialog(MainActivity activity, Class<? extends DialogFragment> type) {
        // The loop keeps the last matching fragment in the manager's list rather than the first.
        DialogFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = (DialogFragment) f;
            }
        }
        // Fails with the class name when no such fragment exists or its dialog is not showing.
        assertTrue(type.getSimpleName() + " not shown", found != null && found.getDialog().isShowing());
        return found;
    }

    private static void click(DialogFragment dialog, int id) {
        // Settle after the click lets any dialog it opens or closes and any toast it posts appear
        // before the next step.
        dialog.getView().findViewById(id).performClick();
        AppTestSupport.settle();
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** After a removal the picker lists in the service's order, not sorted. */
    private static List<String> sorted(List<String> rows) {
        // Sorts a copy so the caller's list keeps the order needed for indexOf.
        List<String> copy = new ArrayList<>(rows);
        Collections.sort(copy);
        return copy;
    }

    private static ListView list(DialogFragment dialog) {
        // Template and category pickers use different list ids. The template list is tried first,
        // and the category list is used when it is absent.
        View view = dialog.getView().findViewById(R.id.lstItemTemplates);
        return (ListView) (view != null ? view : dialog.getView().findViewById(R.id.lstItemCategories));
    }

    private static void pick(DialogFragment dialog, int position) {
        ListView list = list(dialog);
        // Builds the row's view through the adapter and passes the position as both position and
        // id, so the list's item-click listener records the selection as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.settle();
    }

    /** The rows' titles: a template's header or a category's title. */
    private static List<String> rows(DialogFragment dialog) {
        ListView list = list(dialog);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Template rows are VBaseEvent objects and show their header. Category rows are read
            // through toString.
            result.add(row instanceof VBaseEvent ? ((VBaseEvent) row).getHeader() : row.toString());
        }
        return result;
    }
}
