package app.ui.model;

/**
 * Count, rank and label. Unlike the other label models, this one is not Serializable.
 */
public class RankedLabel {
    private int count;
    private final int rank;
    private String label;

    public RankedLabel(int count, int rank, String label) {
        this.count = count;
        this.rank = rank;
        this.label = label;
    }

    public int getRank() {
        return rank;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}
