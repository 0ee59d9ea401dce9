/*
 * Builds a VItemCategory from an ItemSource's title, type and symbol, and either adds it or
 * updates the category the source already holds, through BudgetService. execute() does the work
 * and returns a SlotCounter, catching exceptions into a code or message paired with 2. save()
 * wraps it for the UI: when isUnset() holds on the result it shows a toast and refreshes the
 * source, otherwise it passes getCount() to DialogHelper.
 */
package app.event.create;

import android.widget.Toast;

import app.error.CodedException;
import app.model.slot.SlotCounter;
import app.util.errors.DialogHelper;
import app.model.source.ItemSource;
import app.events.BudgetService;
import app.holder.CategoryHolder;
import app.holder.CategoryWrapper;

import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VItemCategory;
import com.nerenaapps.easybudget.R;

public class ItemCategorySaver {
    private final ItemSource categorySource;
    private final BudgetService bus;

    public ItemCategorySaver(ItemSource categorySource, BudgetService bus) {
        this.categorySource = categorySource;
        this.bus = bus;
    }

    private SlotCounter createCategory() throws Exception {
        VItemCategory item = new VItemCategory();
        item.setPk_key(null);
        item.setTitle(categorySource.getTitle());
        item.setType(categorySource.getType());
        item.setAssociator(categorySource.getSymbol());
        bus.addItemCategory(new CategoryWrapper(item));
        return new SlotCounter(0);
    }

    private void showSavedToast(VItemCategory category) {
        // Chooses the created text for a null category and the saved text otherwise; save() calls
        // this before refresh().
        if(category == null) {
            Toast.makeText(App.getAppContext(),
                    App.getAppContext().getResources().getString(R.string.category_created),
                    Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(App.getAppContext(),
                    App.getAppContext().getResources().getString(R.string.category_saved),
                    Toast.LENGTH_LONG)
                    .show();
        }


    }
    private SlotCounter updateCategory() throws Exception {
        VItemCategory item = new VItemCategory();
        // Only the key is taken from the existing category; title, type and symbol all come from
        // the source's current values.
        item.setPk_key(categorySource.getCategory().getPk_key());
        item.setTitle(categorySource.getTitle());
        item.setType(categorySource.getType());
        item.setAssociator(categorySource.getSymbol());
        bus.updateItemCategory(new CategoryHolder(item));
        return new SlotCounter(0);
    }


    public void save() {
        SlotCounter result = execute();
        if(result.isUnset()) {
            // The toast is chosen before refresh() runs, from whatever category the source holds
            // at that point.
            showSavedToast(categorySource.getCategory());
            categorySource.refresh();
        } else {
            DialogHelper.show(result.getCount(), null);
        }
    }

    /**
     * Public as well as save(), for callers that want the SlotCounter without a toast, refresh or
     * dialog.
     */
    public SlotCounter execute() {
        try {
            if(categorySource.getCategory() == null) {
                return createCategory();
            } else {
                return updateCategory();
            }
        } catch (CodedException ex) {
            return new SlotCounter(ex.getCode(), 2);
        } catch (Exception e) {
            return new SlotCounter(e.getMessage(), 2);
        }
    }
}
