/*
 * Serializable pair of an integer count and a label, set once in the constructor and read through
 * getters only.
 */
package app.ui.model;

import java.io.Serializable;

public class CountedLabel implements Serializable {
    private int count;
    private String label;

    public CountedLabel(int count, String label) {
        this.count = count;
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}
