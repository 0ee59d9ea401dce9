package app.ui.model;

import java.io.Serializable;

/**
 * Serializable number, label and note. The constructor's count argument is stored as number.
 */
public class NoteLabel implements Serializable {
    private int number;
    private String label;
    private final String note;

    public NoteLabel(int count, String label, String note) {
        this.number = count;
        this.label = label;
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public int getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Two-argument form stores an empty note, so this path never leaves the note null.
     */
    public NoteLabel(int count, String label) {
        this(count, label, "");
    }
}
