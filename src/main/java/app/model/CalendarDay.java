/*
 * Holds one day's date together with the events and holiday entries shown on that day. Both
 * collections start empty, and the setters replace them whole rather than merging.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One day of the calendar with the events occurring on it.
 */
public class CalendarDay {
    private String pkKey;
    private Date date;
    /**
     * Starts as an empty list, so getEvents returns a list rather than null unless setEvents is
     * given null.
     */
    private List<ActualEvent> events = new ArrayList<>();
    /**
     * Holiday texts with string keys; it starts empty, and setHolidays swaps in the caller's map
     * as it is.
     */
    private Map<String, String> holidays = new HashMap<>();

    public CalendarDay(Date date) {
        this.date = date;
    }

    public String getPkKey() {
        return pkKey;
    }

    public Date getDate() {
        return date;
    }

    public List<ActualEvent> getEvents() {
        return events;
    }

    public void setEvents(List<ActualEvent> events) {
        this.events = events;
    }

    public Map<String, String> getHolidays() {
        return holidays;
    }

    public void setHolidays(Map<String, String> holidays) {
        this.holidays = holidays;
    }
}
