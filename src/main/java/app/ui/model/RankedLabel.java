package app.ui.model;

/**
 * Id, icon resource and label of a drawer entry. Unlike the other label models, this one is not
 * Serializable.
 */
public class RankedLabel {
    private int id;
    private final int iconId;
    private String label;

    public RankedLabel(int id, int iconId, String label) {
        this.id = id;
        this.iconId = iconId;
        this.label = label;
    }

    public int getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
