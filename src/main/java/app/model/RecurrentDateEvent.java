/*
 * Adds to ActualEvent the month and day that a dated series is anchored on, its iteration text and
 * a flag for a series without end. Frequency, Endless and Forever are extra accessor names over
 * the iteration and toDateForever fields, so each alias pair reads and writes the same stored
 * value.
 */
package app.model;

/**
 * A daily, monthly or yearly series. The iteration holds the EventType's toString.
 */
public class RecurrentDateEvent extends ActualEvent {
    private int month;
    private int day;
    /**
     * Kept as a plain string rather than an enum, so this class accepts any text, including one
     * that matches no EventType.
     */
    private String iteration;
    private boolean toDateForever;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getIteration() {
        return iteration;
    }

    public void setIteration(String iteration) {
        this.iteration = iteration;
    }

    public String getFrequency() { return iteration; }
    public void setFrequency(String frequency) { iteration = frequency; }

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
