/*
 * Bundles the results of one range query as six maps, each from a formatted day string to that
 * day's entries: holidays as DayInfo, and events split by kind into single, daily, weekly, monthly
 * and yearly series. Every map stays null until its setter runs. Each getter returns the stored
 * map itself, so changes made through it show up in this object.
 */
package app.model;

import app.country.model.DayInfo;

import java.util.List;
import java.util.Map;

/**
 * The events of a range, per kind, keyed by the formatted day they occur on.
 */
public class EventCollection {
    private Map<String, DayInfo> holidays;
    private Map<String, List<ActualEvent>> singleEvents;
    private Map<String, List<ActualEvent>> dailyEvents;
    private Map<String, List<ActualEvent>> weeklyEvents;
    private Map<String, List<ActualEvent>> monthlyEvents;
    private Map<String, List<ActualEvent>> yearlyEvents;

    /**
     * Replaces the holiday map whole; this class declares no getter for it.
     */
    public void setHolidays(Map<String, DayInfo> holidays) {
        this.holidays = holidays;
    }

    public Map<String, List<ActualEvent>> getSingleEvents() {
        return singleEvents;
    }

    public void setSingleEvents(Map<String, List<ActualEvent>> singleEvents) {
        this.singleEvents = singleEvents;
    }

    public Map<String, List<ActualEvent>> getDailyEvents() {
        return dailyEvents;
    }

    public void setDailyEvents(Map<String, List<ActualEvent>> dailyEvents) {
        this.dailyEvents = dailyEvents;
    }

    public Map<String, List<ActualEvent>> getWeeklyEvents() {
        return weeklyEvents;
    }

    public void setWeeklyEvents(Map<String, List<ActualEvent>> weeklyEvents) {
        this.weeklyEvents = weeklyEvents;
    }

    public Map<String, List<ActualEvent>> getMonthlyEvents() {
        return monthlyEvents;
    }

    public void setMonthlyEvents(Map<String, List<ActualEvent>> monthlyEvents) {
        this.monthlyEvents = monthlyEvents;
    }

    public Map<String, List<ActualEvent>> getYearlyEvents() {
        return yearlyEvents;
    }

    public void setYearlyEvents(Map<String, List<ActualEvent>> yearlyEvents) {
        this.yearlyEvents = yearlyEvents;
    }
}
