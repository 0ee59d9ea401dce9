/*
 * Every field is assigned only in a constructor and read through getters; the class has no
 * setters.
 */
package app.ui.model;

import java.io.Serializable;

/**
 * Serializable number, label and note.
 */
public class NoteLabel implements Serializable {
    private int number;
    private String label;
    private final String note;

    public NoteLabel(int number, String label, String note) {
        this.number = number;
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
     * Delegates with an empty note, so a NoteLabel built this way returns "" rather than null from
     * getNote.
     */
    public NoteLabel(int number, String label) {
        this(number, label, "");
    }
}
