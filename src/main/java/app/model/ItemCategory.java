/*
 * Mutable category record holding a key, an expense, income or saving type, a title and an
 * associator string. getId/setId and getPkKey/setPkKey are further names for the same key field,
 * so writing through any of them changes what all the others return.
 */
package app.model;

public class ItemCategory {
    private String key;
    private ItemType.CategoryType type;
    private String title;
    private String associator;

    /**
     * Leaves every field null, for code that fills the object through its setters.
     */
    public ItemCategory() {
    }

    public ItemCategory(String key, ItemType.CategoryType type, String title, String associator) {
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

    public String getId() { return key; }
    public void setId(String id) { key = id; }
    public String getPkKey() { return key; }
    public void setPkKey(String pkKey) { key = pkKey; }

    public ItemType.CategoryType getType() {
        return type;
    }

    public void setType(ItemType.CategoryType type) {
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
