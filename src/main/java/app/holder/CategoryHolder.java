/*
 * Holds one VItemCategory, set by the constructor and returned as the same reference by
 * getCategory.
 */
package app.holder;

import com.an.easybudget.sl.dto.VItemCategory;

public class CategoryHolder {
  private final VItemCategory category;
  public CategoryHolder(VItemCategory category) {
    this.category = category;
  }
  public VItemCategory getCategory() {
    return category;
  }
}
