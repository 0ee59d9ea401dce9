/*
 * Read access to an item's symbol, title, type and category, plus refresh to update the
 * implementer's state.
 */
package app.model.source;

import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;

public interface ItemSource {

    String getSymbol();

    String getTitle();

    VItemType.Type getType();

    VItemCategory getCategory();

    void refresh();
}
