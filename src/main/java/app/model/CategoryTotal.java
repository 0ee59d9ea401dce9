package app.model;

/**
 * The number of occurrences of one event in a period and their summed amount.
 */
public class CategoryTotal {
    private ActualEvent event;
    private int count;
    private double total;

    public CategoryTotal(ActualEvent event, int count, double total) {
        this.event = event;
        this.count = count;
        this.total = total;
    }

    public ActualEvent getEvent() {
        return event;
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
