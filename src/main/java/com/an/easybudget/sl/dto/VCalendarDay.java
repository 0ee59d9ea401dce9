/*
 * Describes one calendar day: its date, a key, a string map for special-day data, a not-used flag,
 * and the events that fall on that day.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class VCalendarDay implements Serializable {
    private Date date;
    private String pk_key;
    private Map<String, String> specialCalendarDay;
    private boolean isNotUsed;

    /**
     * Starts as an empty ArrayList, so getEvents returns null only if setEvents was given null.
     */
    private List<VBaseEvent> events = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    /**
     * Returns the live list, so adding to it or removing from it changes this day directly.
     */
    public List<VBaseEvent> getEvents() {
        return events;
    }

    public boolean isNotUsed() {
        return isNotUsed;
    }

    public String getPkKey() {
        return pk_key;
    }

    public Map<String, String> getSpecialCalendarDay() {
        return specialCalendarDay;
    }


    public void setDate(Date date) {
        this.date = date;
    }

    public void setEvents(List<VBaseEvent> events) {
        this.events = events;
    }


    public void setNotUsed(boolean notUsed) {
        isNotUsed = notUsed;
    }

    public void setPk_key(String pk_key) {
        this.pk_key = pk_key;
    }

    public void setSpecialCalendarDay(Map<String, String> specialCalendarDay) {
        this.specialCalendarDay = specialCalendarDay;
    }
}
