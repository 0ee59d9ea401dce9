/*
 * Has the same shape as ItemCategory (key, type, title, associator) but without alias accessors.
 * It also declares CategoryType, the enum that ItemCategory stores as its type.
 */
package app.model;

public class ItemType {

    public enum CategoryType {
        Expense, Income, Saving
    }

    private String key;
    private CategoryType type;
    private String title;
    private String associator;

    /**
     * Leaves all four fields null; the other constructor sets them in one step.
     */
    public ItemType() {
    }

    public ItemType(String key, CategoryType type, String title, String associator) {
        this.key = key;
        this.type = type;
        this.title = title;
        this.associator = associator;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CategoryType getType() {
        return type;
    }

    public void setType(CategoryType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAssociator() {
        return associator;
    }

    public void setAssociator(String associator) {
        this.associator = associator;
    }
}
