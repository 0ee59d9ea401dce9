package com.an.easybudget.ui.notification;

import java.io.Serializable;

/**
 * One reminder option: its option id, the minutes before the start and the text shown.
 */
public class ReminderItem implements Serializable {
    private final int id;
    private final int minutes;
    private final String text;

    public ReminderItem(int id, int minutes, String text) {
        this.id = id;
        this.minutes = minutes;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getText() {
        return text;
    }
}
