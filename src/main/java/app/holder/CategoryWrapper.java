/*
 * Wraps a VItemCategory in a final field; getCategory returns the stored reference, null included.
 */
package app.holder;

import com.an.easybudget.sl.dto.VItemCategory;

public class CategoryWrapper {
  private final VItemCategory category;
  public CategoryWrapper(VItemCategory category) {
    this.category = category;
  }
  public VItemCategory getCategory() {
    return category;
  }
}
