package app.model;

/**
 * The number of occurrences in one category in a period and their summed amount.
 */
public class CategorySummary {
    private ItemCategory category;
    private int count;
    private double total;

    public CategorySummary(ItemCategory category, int count, double total) {
        this.category = category;
        this.count = count;
        this.total = total;
    }

    public ItemCategory getCategory() {
        return category;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
