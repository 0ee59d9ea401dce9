/*
 * Adds to ActualEvent the weekday set, the week interval and an endless flag of a weekly series.
 * The weekdays stay one string in the encoded pair form and are not parsed here. Endless and
 * Forever are extra names for the toDateForever field.
 */
package app.model;

/**
 * A weekly series. Weekdays are "weekday:flag" pairs such as "1:1,2:0,", and the frequency is the
 * number of weeks between occurrences.
 */
public class RecurrentWeekEvent extends ActualEvent {
    private String weekdays;
    /**
     * Kept as an int with no range check here, so zero or negative values pass through unchanged.
     */
    private int frequency;
    private boolean toDateForever;

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public boolean isToDateForever() {
        return toDateForever;
    }

    public void setToDateForever(boolean toDateForever) {
        this.toDateForever = toDateForever;
    }

    public boolean isEndless() { return toDateForever; }
    public void setEndless(boolean endless) { toDateForever = endless; }
    public boolean isForever() { return toDateForever; }
    public void setForever(boolean forever) { toDateForever = forever; }
}
